/*
 * Resolves a layout to the binding class to build for it. getLayoutId turns a root tag into a
 * layout id and caches that id's name. getDataBinder turns a layout id back into a name, first
 * from the cache and then from resources, and looks the name up in the static table. It then
 * checks the root's tag and builds the binding by reflection. Layouts missing from the table, and
 * classes that cannot be loaded, give null or 0 instead of an error, so callers treat them as
 * plain layouts.
 */
package android.databinding;

import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the app's data-binding layouts to their binding classes, which DataBindingUtil asks for when
 * it inflates or binds a layout. A layout's root carries the tag "layout/NAME_0"; the binding is
 * created with its (DataBindingComponent, View) constructor.
 */
public class DataBinderMapper {
    /** The manifest's minSdkVersion; ViewDataBinding reads it to choose how it schedules rebinds. */
    public static final int TARGET_MIN_SDK = 19;

    /**
     * Package prefix joined to every class name in the table; the bindings sit in its databinding,
     * pay.databinding and passport.databinding subpackages.
     */
    private static final String APP = "com.zallerex.mobikeapp.";

    /** Layout name to binding class name. */
    private static final Map<String, String> BINDINGS = new HashMap<>();

    static {
        // Each key must equal the layout's resource entry name, because getLayoutId looks up the
        // R.layout field by that name and layoutName gets it from getResourceEntryName. Values are
        // only class names, loaded on first use, so a wrong name shows up as a null binding at
        // runtime and never at compile time. One class may serve several layouts, as the two
        // InputNextBinding entries do.
        BINDINGS.put("main_tab_activity", APP + "databinding.MainDrawerBinding");
        BINDINGS.put("activity_my_messages", APP + "databinding.MessageListBinding");
        BINDINGS.put("activity_bike_unlock_confirm", APP + "databinding.UnlockConfirmBinding");
        BINDINGS.put("activity_zallerex_wallet", APP + "databinding.WalletBinding");
        BINDINGS.put("activity_deposit_select", APP + "databinding.DepositTypeBinding");
        BINDINGS.put("activity_i18n_renewal_cancle_dlg", APP + "databinding.RefundDialogBinding");
        BINDINGS.put("activity_ebike_unlock_confirm", APP + "databinding.MapHomeBinding");
        BINDINGS.put("activity_escooter_unlock_confirm", APP + "databinding.ActivityEscooterUnlockConfirmBinding");
        BINDINGS.put("fragment_minibus", APP + "databinding.MinibusRouteBinding");
        BINDINGS.put("toolbar", APP + "pay.databinding.ToolbarBinding");
        BINDINGS.put("loading_toast", APP + "pay.databinding.LoadingToastBinding");
        BINDINGS.put("number_picker", APP + "pay.databinding.NumberPickerBinding");
        BINDINGS.put("activity_payment_method_select", APP + "pay.databinding.PayMethodBinding");
        BINDINGS.put("drawer_content", APP + "databinding.DrawerContentBinding");
        BINDINGS.put("mo_beans_user_item", APP + "databinding.UserMoBinding");
        BINDINGS.put("search_action_bar_layout", APP + "databinding.SearchToolbarBinding");
        BINDINGS.put("home_riding_layout_section", APP + "databinding.RidingSectionBinding");
        BINDINGS.put("home_unlocking_status", APP + "databinding.HomeUnlockingStatusBinding");
        BINDINGS.put("home_park_lock_button", APP + "databinding.HomeParkLockButtonBinding");
        BINDINGS.put("ebike_prize_info", APP + "databinding.EbikeDescriptionBinding");
        BINDINGS.put("home_prize_info", APP + "databinding.TreasureConditionItemBinding");
        BINDINGS.put("home_red_packet_prize_info", APP + "databinding.BikeNotFoundButtonsBinding");
        BINDINGS.put("ebike_tab_button", APP + "databinding.HomeTabBinding");
        BINDINGS.put("home_unlock_button", APP + "databinding.QrCodeShareBinding");
        BINDINGS.put("home_ebike_lock_button", APP + "databinding.UnlockButtonsBinding");
        BINDINGS.put("home_status_bar", APP + "databinding.NotificationActionBinding");
        BINDINGS.put("red_packet_banner", APP + "databinding.RedTitleItemBinding");
        BINDINGS.put("bike_common_park_award_layout", APP + "databinding.EbikePrizeBinding");
        BINDINGS.put("bike_common_map_layer", APP + "databinding.NearbyMapBinding");
        BINDINGS.put("fragment_home", APP + "databinding.FragmentHomeBinding");
        BINDINGS.put("reminder_my_message_item", APP + "databinding.MessageCardBinding");
        BINDINGS.put("valid_my_message_item", APP + "databinding.MessageImageCardBinding");
        BINDINGS.put("item_present_recharge_package", APP + "databinding.RechargePackageItemBinding");
        BINDINGS.put("insufficient_tip", APP + "databinding.RechargePresentTipBinding");
        BINDINGS.put("recharge_tip", APP + "databinding.RechargePresentBinding");
        BINDINGS.put("ebike_map_layer", APP + "databinding.MapControlLayerBinding");
        BINDINGS.put("activity_reset_pwd", APP + "passport.databinding.ChangePasswordBinding");
        BINDINGS.put("activity_reset_email", APP + "passport.databinding.EmailBinding");
        BINDINGS.put("activity_i18n_yandex_deny_dlg", APP + "passport.databinding.RefundDialogBinding");
        BINDINGS.put("fragment_i18n_login", APP + "passport.databinding.I18nLoginBinding");
        BINDINGS.put("fragment_i18n_pwd_login", APP + "passport.databinding.I18nPwdLoginBinding");
        BINDINGS.put("fragment_i18n_verify_code", APP + "passport.databinding.I18nVerifyCodeBinding");
        BINDINGS.put("fragment_login_old", APP + "passport.databinding.LoginVerifyCodeBinding");
        BINDINGS.put("fragment_smslogin", APP + "passport.databinding.SsoLoginBinding");
        BINDINGS.put("passport_fragment_quick_login", APP + "passport.databinding.QuickLoginFragmentBinding");
        BINDINGS.put("activity_verify_phone", APP + "passport.databinding.SendSmsBinding");
        BINDINGS.put("sso_login_panel", APP + "passport.databinding.SsoThirdPartyLoginBinding");
        BINDINGS.put("item_terms_of_service", APP + "passport.databinding.TermItemBinding");
        BINDINGS.put("layout_register_title", APP + "passport.databinding.DepositBinding");
        BINDINGS.put("activity_manual_verify_id", APP + "passport.databinding.RegisterBinding");
        BINDINGS.put("activity_verify_result", APP + "passport.databinding.VerifyResultBinding");
        BINDINGS.put("sso_account_item", APP + "passport.databinding.SsoAccountItemBinding");
        BINDINGS.put("activity_login", APP + "passport.databinding.ActivityLoginBinding");
        BINDINGS.put("activity_create_pwd", APP + "passport.databinding.InputNextBinding");
        BINDINGS.put("activity_first_bind_email", APP + "passport.databinding.InputNextBinding");
        BINDINGS.put("activity_create_pwd_from_profile", APP + "passport.databinding.NewPasswordBinding");
        BINDINGS.put("activity_create_email_from_profile", APP + "passport.databinding.EmailBinding");
        BINDINGS.put("activity_consent_collection", APP + "passport.databinding.WalletSelectAllBinding");
        BINDINGS.put("activity_escooter_abnormal_return", APP + "databinding.PayTitleBinding");
    }

    /**
     * Layout id to layout name, filled by getLayoutId and by layoutName; both lock on this map
     * because bindings can be created on different threads.
     */
    private final Map<Integer, String> namesById = new HashMap<>();

    /**
     * Example: a layoutId whose entry name is fragment_home, on a root tagged
     * "layout/fragment_home_0", builds FragmentHomeBinding(bindingComponent, view). With the tag
     * "layout/fragment_home_1" it throws IllegalArgumentException, and with an unlisted layout it
     * returns null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        String name = layoutName(view, layoutId);
        String type = name == null ? null : BINDINGS.get(name);
        if (type == null) {
            return null;
        }
        // Only a layout known to the table reaches this check, so a missing or wrong tag there
        // means the view did not come from that layout's inflation, and it fails loudly.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // equals against the expected String also rejects a tag that is not a String, since the
        // expected tag is never equal to another type.
        if (!("layout/" + name + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + name + " is invalid. Received: " + tag);
        }
        try {
            // getConstructor finds only a public constructor taking exactly (DataBindingComponent,
            // View).
            Constructor<?> constructor = Class.forName(type).getConstructor(DataBindingComponent.class, View.class);
            return (ViewDataBinding) constructor.newInstance(bindingComponent, view);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create the binding of " + name, e);
        }
    }

    /** No layout of the app has a merge root, so there is no binding over several root views. */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Accepts only the root tag of index 0. Example: "layout/fragment_home_0" is 22 characters, so
     * the substring from 7 to 20 gives "fragment_home". "layout/fragment_home_1", a null tag, or a
     * name missing from the table all give 0.
     */
    public int getLayoutId(String tag) {
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        String name = tag.substring("layout/".length(), tag.length() - 2);
        if (!BINDINGS.containsKey(name)) {
            return 0;
        }
        try {
            // Reads the static int field named after the layout from R.layout by reflection, so
            // getInt takes null. The id is cached so that a later getDataBinder for it skips the
            // resource lookup.
            int id = com.zallerex.mobikeapp.R.layout.class.getField(name).getInt(null);
            synchronized (namesById) {
                namesById.put(id, name);
            }
            return id;
        } catch (ReflectiveOperationException e) {
            // A table name with no R.layout field gives 0, just as an unknown tag does.
            return 0;
        }
    }

    /** The bindings set their variables by number and name none of them. */
    public String convertBrIdToString(int id) {
        return null;
    }

    /**
     * Holds the cache lock during the resource lookup. An id that resources cannot name returns
     * null and is not cached, so it is looked up again on the next call.
     */
    private String layoutName(View view, int layoutId) {
        synchronized (namesById) {
            String name = namesById.get(layoutId);
            if (name == null) {
                try {
                    name = view.getResources().getResourceEntryName(layoutId);
                } catch (android.content.res.Resources.NotFoundException e) {
                    return null;
                }
                namesById.put(layoutId, name);
            }
            return name;
        }
    }
}
