/*
 * Reads one serializable account from the intent and shows its source and name in a fixed layout.
 * A source of 0 picks one string, and any other value picks the second.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.os.Bundle;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.SsoUserInfo;

/**
 * Shows a third-party account bound to the rider (passed as {@link #EXTRA_INFO}): where it is from
 * (source 0 WeChat, 1 QQ) and its nickname there.
 */
public class SsoUserInfoActivity extends ZallerexActivity {

    public static final String EXTRA_INFO = "com.zallerex.intent.sso.extra.info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sso_user_info);
        SsoUserInfo info = (SsoUserInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        // Without the extra the screen finishes before filling any view, and the return stops the
        // code below from reading a null info.
        if (info == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.sso_source)).setText(info.getSource() == 0
                ? R.string.zallerex_sso_login_desc3 : R.string.zallerex_sso_login_desc4);
        ((TextView) findViewById(R.id.sso_user_name)).setText(info.getUserName());
    }
}
