package com.meituan.android.common.utils;

public final class R {

    public static final class string {
        public static final int commonutil_complete = 0x7f1000d4;
        public static final int commonutil_confirm = 0x7f1000d5;
        public static final int commonutil_data_loading = 0x7f1000d6;
        public static final int commonutil_noupdatelasttime = 0x7f10010a;

        public static final int commonutil_idutils_errorInfo_format = 0x7f100102;
        public static final int commonutil_idutils_errorInfo_invalid = 0x7f100103;
        public static final int commonutil_idutils_errorInfo_month_invalid = 0x7f100104;
        public static final int commonutil_idutils_errorInfo_date_invalid = 0x7f100101;
        public static final int commonutil_idutils_errorInfo_birthday_range = 0x7f100100;
        public static final int commonutil_idutils_errorInfo_birthday_invalid = 0x7f1000ff;
        public static final int commonutil_idutils_errorInfo_size = 0x7f100105;
        public static final int commonutil_idutils_errorInfo_areacode = 0x7f1000fe;
        public static final int commonutil_idutils_areacode_hainan = 0x7f1000e4;
        public static final int commonutil_idutils_areacode_shanxi_jin = 0x7f1000f5;
        public static final int commonutil_idutils_areacode_hubei = 0x7f1000e9;
        public static final int commonutil_idutils_areacode_shanxi_shan = 0x7f1000f6;
        public static final int commonutil_idutils_areacode_beijing = 0x7f1000dd;
        public static final int commonutil_idutils_areacode_gansu = 0x7f1000e0;
        public static final int commonutil_idutils_areacode_macau = 0x7f1000ef;
        public static final int commonutil_idutils_areacode_liaoning = 0x7f1000ee;
        public static final int commonutil_idutils_areacode_fujian = 0x7f1000df;
        public static final int commonutil_idutils_areacode_chongqing = 0x7f1000de;
        public static final int commonutil_idutils_areacode_shandong = 0x7f1000f3;
        public static final int commonutil_idutils_areacode_ningxia = 0x7f1000f1;
        public static final int commonutil_idutils_areacode_qinghai = 0x7f1000f2;
        public static final int commonutil_idutils_areacode_yunnan = 0x7f1000fc;
        public static final int commonutil_idutils_areacode_sichuan = 0x7f1000f7;
        public static final int commonutil_idutils_areacode_hunan = 0x7f1000ea;
        public static final int commonutil_idutils_areacode_hongkong = 0x7f1000e8;
        public static final int commonutil_idutils_areacode_abroad = 0x7f1000db;
        public static final int commonutil_idutils_areacode_guizhou = 0x7f1000e3;
        public static final int commonutil_idutils_areacode_tianjin = 0x7f1000f9;
        public static final int commonutil_idutils_areacode_jiangsu = 0x7f1000eb;
        public static final int commonutil_idutils_areacode_zhejiang = 0x7f1000fd;
        public static final int commonutil_idutils_areacode_shanghai = 0x7f1000f4;
        public static final int commonutil_idutils_areacode_xinjiang = 0x7f1000fa;
        public static final int commonutil_idutils_areacode_neimenggu = 0x7f1000f0;
        public static final int commonutil_idutils_areacode_guangdong = 0x7f1000e1;
        public static final int commonutil_idutils_areacode_xizang = 0x7f1000fb;
        public static final int commonutil_idutils_areacode_taiwan = 0x7f1000f8;
        public static final int commonutil_idutils_areacode_jilin = 0x7f1000ed;
        public static final int commonutil_idutils_areacode_guangxi = 0x7f1000e2;
        public static final int commonutil_idutils_areacode_anhui = 0x7f1000dc;
        public static final int commonutil_idutils_areacode_henan = 0x7f1000e7;
        public static final int commonutil_idutils_areacode_jiangxi = 0x7f1000ec;
        public static final int commonutil_idutils_areacode_heilongjiang = 0x7f1000e6;
        public static final int commonutil_idutils_areacode_heibei = 0x7f1000e5;

        public static final int commonutil_hour = 0x7f1000d9;
        public static final int commonutil_hr = 0x7f1000da;
        public static final int commonutil_week = 0x7f100113;
        public static final int commonutil_zhou = 0x7f100116;

        public static final int commonutil_minute = 0x7f100107;
        public static final int commonutil_min = 0x7f100106;

        public static final int commonutil_second = 0x7f10010c;
        public static final int commonutil_day = 0x7f1000d7;
        public static final int commonutil_tomorrow = 0x7f100110;
        public static final int commonutil_today = 0x7f10010f;
        public static final int commonutil_aftertomorrow = 0x7f1000d3;
        public static final int commonutil_yesterday = 0x7f100115;

        public static final int commonutil_sunday = 0x7f10010d;
        public static final int commonutil_saturday = 0x7f10010b;
        public static final int commonutil_thursday = 0x7f10010e;
        public static final int commonutil_wednesday = 0x7f100112;
        public static final int commonutil_friday = 0x7f1000d8;
        public static final int commonutil_tuesday = 0x7f100111;
        public static final int commonutil_monday = 0x7f100108;

        public static final int commonutil_month = 0x7f100109;
        public static final int commonutil_year = 0x7f100114;

    }

    public static final class id {
        public static final int bar = 0x7f090073;
        public static final int content = 0x7f09018c;

    }

    public static final class style {
        public static final int commonutil_progress_bar_style_small = 0x7f110253;
        public static final int commonutil_text_black_large = 0x7f110255;
        public static final int commonutil_giftcardDialog = 0x7f110252;
        public static final int commonutil_text_black = 0x7f110254;
    }

    public static final class layout {
        public static final int commonutil_progress_custome = 0x7f0c00ae;

    }

    public static final class drawable {
        public static final int commonutil_progress_bar = 0x7f08018c;
        public static final int commonutil_default_text_color = 0x7f080188;
        public static final int commonutil_ic_progress = 0x7f08018a;
        public static final int commonutil_ic_unknown_image = 0x7f08018b;
        public static final int commonutil_dialog_body = 0x7f080189;

    }

}
