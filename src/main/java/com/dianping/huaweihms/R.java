package com.dianping.huaweihms;

public final class R {

    public static final class string {
        public static final int hms_abort=2131755844;
        public static final int hms_abort_message=2131755845;
        public static final int hms_bindfaildlg_message=2131755846;
        public static final int hms_bindfaildlg_title=2131755847;
        public static final int hms_cancel=2131755848;
        public static final int hms_check_failure=2131755849;
        public static final int hms_check_no_update=2131755850;
        public static final int hms_checking=2131755851;
        public static final int hms_confirm=2131755852;
        public static final int hms_download_failure=2131755853;
        public static final int hms_download_no_space=2131755854;
        public static final int hms_download_retry=2131755855;
        public static final int hms_downloading=2131755856;
        public static final int hms_downloading_loading=2131755857;
        public static final int hms_downloading_new=2131755858;
        public static final int hms_gamebox_name=2131755859;
        public static final int hms_install=2131755860;
        public static final int hms_install_message=2131755861;
        public static final int hms_push_channel=2131755862;
        public static final int hms_retry=2131755863;
        public static final int hms_update=2131755864;
        public static final int hms_update_message=2131755865;
        public static final int hms_update_message_new=2131755866;
        public static final int hms_update_title=2131755867;
        public static final int third_app_dl_cancel_download_prompt_ex=2131759083;
        public static final int third_app_dl_install_failed=2131759084;
        public static final int third_app_dl_sure_cancel_download=2131759085;
        public static final int upsdk_app_dl_installing=2131759156;
        public static final int upsdk_app_download_info_new=2131759157;
        public static final int upsdk_app_size=2131759158;
        public static final int upsdk_app_version=2131759159;
        public static final int upsdk_cancel=2131759160;
        public static final int upsdk_checking_update_prompt=2131759161;
        public static final int upsdk_choice_update=2131759162;
        public static final int upsdk_detail=2131759163;
        public static final int upsdk_install=2131759164;
        public static final int upsdk_ota_app_name=2131759165;
        public static final int upsdk_ota_cancel=2131759166;
        public static final int upsdk_ota_force_cancel_new=2131759167;
        public static final int upsdk_ota_notify_updatebtn=2131759168;
        public static final int upsdk_ota_title=2131759169;
        public static final int upsdk_update_check_no_new_version=2131759170;
        public static final int upsdk_updating=2131759171;
        public static final int app_name = 2131755078;
        public static final int connect_server_fail_prompt_toast=2131755289;
        public static final int getting_message_fail_prompt_toast=2131755833;
        public static final int no_available_network_prompt_toast=2131758252;
    }

    public static final class style {
        public static final int upsdkDlDialog=2131821200;
    }

    public static final class layout {
        public static final int hms_download_progress=2131493124;
        public static final int hwpush_buttons_layout=2131493140;
        public static final int hwpush_icons_layout=2131493141;
        public static final int hwpush_layout2=2131493142;
        public static final int hwpush_layout4=2131493143;
        public static final int hwpush_layout7=2131493144;
        public static final int hwpush_layout8=2131493145;
        public static final int upsdk_app_dl_progress_dialog=2131493457;
        public static final int upsdk_ota_update_view=2131493458;
    }

    public static final class id {
        public static final int action=2131296268;
        public static final int appsize_textview=2131296352;
        public static final int big_pic=2131296387;
        public static final int cancel_imageview=2131296531;
        public static final int content_layout=2131296656;
        public static final int content_textview=2131296657;
        public static final int divider = 2131296742;
        public static final int download_info_progress=2131296752;
        public static final int hms_message_text=2131296997;
        public static final int hms_progress_bar=2131296998;
        public static final int hms_progress_text=2131296999;
        public static final int icon=2131297021;
        public static final int line1=2131297255;
        public static final int line3=2131297257;
        public static final int linear_buttons=2131297267;
        public static final int linear_icons=2131297269;
        public static final int name=2131297519;
        public static final int name_layout=2131297521;
        public static final int name_textview=2131297522;
        public static final int right_btn=2131297938;
        public static final int size=2131298070;
        public static final int size_layout=2131298071;
        public static final int small_btn=2131298077;
        public static final int smallicon=2131298078;
        public static final int status_bar_latest_event_content = 2131298127;
        public static final int text=2131298188;
        public static final int third_app_dl_progress_text=2131298236;
        public static final int third_app_dl_progressbar=2131298237;
        public static final int third_app_warn_text=2131298238;
        public static final int title = 2131298267;
        public static final int version=2131298612;
        public static final int version_layout=2131298613;
        public static final int version_textview=2131298614;
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer=2131232122;
        public static final int upsdk_cancel_normal=2131232123;
        public static final int upsdk_cancel_pressed=2131232124;
        public static final int upsdk_third_download_bg=2131232125;
        public static final int upsdk_update_all_button=2131232126;
    }

    public static final class dimen {
        public static final int upsdk_dialog_content_size=2131165603;
        public static final int upsdk_dialog_subtitle_size=2131165604;
    }

    public static final class color {
        public static final int upsdk_black=2131100306;
        public static final int upsdk_blue_text_007dff=2131100307;
        public static final int upsdk_category_button_select_pressed=2131100308;
        public static final int upsdk_white=2131100309;
    }
}
