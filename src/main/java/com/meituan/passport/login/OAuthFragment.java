/*
 * Shows the other login options for the login type that opened this screen, and routes a tapped
 * option either to another login screen or to an external OAuth activity. readArguments reads the
 * source type from arg_fragment_type and fetches the matching items from OAuthCenter. It uses an
 * empty list when the result is null, so initViews can build the buttons and report one impression
 * per item without a null check. Taps travel from the button layout through
 * OAuthItemListenerAdapter into handleItemClick, which logs the click and dispatches on the item
 * type.
 */
package com.meituan.passport.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.passport.BasePassportFragment;
import com.meituan.passport.R;
import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.BundleHelper;
import com.meituan.passport.utils.OAuthButtonsLayout;
import com.meituan.passport.utils.OAuthLauncher;
import com.meituan.passport.utils.OAuthTracker;
import com.meituan.passport.utils.ToastUtils;
import com.sankuai.meituan.navigation.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他登录方式页面，按来源的登录类型展示可用的登录方式
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class OAuthFragment extends BasePassportFragment {
    private List<OAuthItem> oAuthItems;
    private OAuthButtonsLayout itemsView;
    private LinearLayout otherContainer;
    private String fragmentType;//来源的LoginType

    @Override
    protected void readArguments(Bundle arguments) {
        // Reads getArguments() rather than the bundle passed in. With no arguments, fragmentType
        // stays null and that null is passed to LoginRecord.LoginType.from.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getString("arg_fragment_type");
        }

        oAuthItems = OAuthCenter.INSTANCE.getoAuthItems(LoginRecord.LoginType.from(fragmentType));
        if (oAuthItems == null) {
            oAuthItems = new ArrayList<>();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.passport_fragment_login_other;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        otherContainer = (LinearLayout) rootView.findViewById(R.id.passport_other_container);
        // The listener field is set when the fragment is constructed, so it already exists when
        // the layout is built here.
        itemsView = new OAuthButtonsLayout(oAuthItems, otherContainer)
                .setListener(itemListener)
                .build();

        for (OAuthItem item : oAuthItems) {
            OAuthTracker.getInstance().reportItemShown(getActivity(), fragmentType, item.type);
        }
    }

    //OAuth点击事件
    OAuthButtonsLayout.OnItemClickListener itemListener = OAuthItemListenerAdapter.create(this);

    /**
     * Package-private so that OAuthItemListenerAdapter, in the same package, can call it.
     */
    void handleItemClick(OAuthItem item) {
        handleOAuthItem(item.type, item.name);
    }

    /**
     * 按上次登录记录的类型跳转至动态码登录或帐号密码登录
     */
    private void navigateByLoginRecord() {
        String account = LoginRecord.getInstance(getActivity()).getAccount();
        String cipher = LoginRecord.getInstance(getActivity()).getCipher();
        // The stored account and cipher travel in the bundle to whichever screen is chosen below.
        Bundle bundle = new BundleHelper.BundleBuilder().setAccount(account).setCipher(cipher).build();
        LoginRecord.LoginType lastLoginType = LoginRecord.getInstance(getActivity()).getLoginType();
        // Only ACCOUNT leads to account-password login. DYNAMIC and any other recorded type go to
        // dynamic-code login.
        switch (lastLoginType) {
            case DYNAMIC:
                NavigationHelper.findController(otherContainer).navigate(
                        LoginNavigateType.DynamicAccount.navigationId(), bundle);
                break;
            case ACCOUNT:
                NavigationHelper.findController(otherContainer).navigate(
                        LoginNavigateType.AccountPassword.navigationId(), bundle);
                break;
            default:
                NavigationHelper.findController(otherContainer).navigate(
                        LoginNavigateType.DynamicAccount.navigationId(), bundle);
                break;
        }
    }

    private void handleOAuthItem(String oauthType, String oauthName) {
        OAuthTracker.getInstance().reportItemClicked(getActivity(), fragmentType, oauthType);
        // When the source is china_mobile, password_free goes to the last-login screen instead of
        // reopening the China Mobile screen. From any other source it opens that screen.
        if (TextUtils.equals(oauthType, "password_free")) {
            if (TextUtils.equals("china_mobile", fragmentType)) {
                navigateByLoginRecord();
            } else {
                NavigationHelper.findController(otherContainer).navigateTo(LoginNavigateType.ChinaMobile.navigationId());
            }
        } else if (TextUtils.equals(oauthType, "same_account")) {
            NavigationHelper.findController(otherContainer).navigateTo(LoginNavigateType.UnionLogin.navigationId());
        } else if (TextUtils.equals(oauthType, "password_free")) {
            NavigationHelper.findController(otherContainer).navigateTo(LoginNavigateType.ChinaMobile.navigationId());
        } else if (TextUtils.equals(oauthType, "verification_code/password")) {
            navigateByLoginRecord();
        } else {
            /**
             * 进行oauth登录的登录
             */
            Intent intent = OAuthLauncher.createIntent(oauthType);
            // When createIntent gives no intent, nothing is launched and a toast formatted with
            // the option's display name is shown.
            if (intent == null) {
                ToastUtils.makeToast(getView(),
                        getResources().getString(R.string.passport_index_wechat_error, oauthName)).show();
            } else {
                // The result comes back through onActivityResult, which forwards every request
                // code, this 1 included, to OAuthLauncher.handleActivityResult together with
                // fragmentType.
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OAuthLauncher.handleActivityResult(this, fragmentType, requestCode, resultCode, data);
    }

}
