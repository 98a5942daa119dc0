/*
 * Lets the user pick a country from a two-column grid, submits it, then applies the returned
 * account settings and routes onward. onCreate loads the list through LegacyRequestApi.b and wires
 * the next button to LegacyRequestApi.a with the chosen code. A successful submit reaches
 * onCountrySelected. For any country but China, it waits for an I18N_STATE sync through a
 * SyncListener before calling applyCountrySettings; China skips the sync and passes a null state.
 * applyCountrySettings writes preferences. It then finishes, either early after opening a consent,
 * password, email or membership screen, or after the progress-based step.
 */
package com.zallerex.mobikeapp.passport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;

import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.data.CountryListResponse;
import com.zallerex.mobikeapp.data.CountrySelectResponse;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.data.LoginInfo;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.adapter.CountryListAdapter;
import com.zallerex.mobikeapp.passport.util.PassportUtils;
import com.zallerex.mobikeapp.sync.SyncCategory;
import com.zallerex.mobikeapp.sync.SyncListener;
import com.zallerex.mobikeapp.sync.SyncService;
import com.zallerex.mobikeapp.ui.i18ncopy.CountryNameLookup;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.UserAccountManager;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import zallerex.android.common.services.ServiceLocator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import timber.log.Timber;

public class CountrySelectActivity extends ZallerexActivity {

    Button nextButton;

    RecyclerView countryRecycler;

    LoadingToastView loadingView;

    Button btnNext;

    /**
     * Code sent on Next; it stays 0 until a grid item is tapped.
     */
    private int selectedCountryCode = 0;

    /**
     * Holds only the entries that match a CountryEnum; index i matches grid position i. Stays null
     * until the list loads.
     */
    private List<CountryListResponse.CountryListData> countryList = null;

    /**
     * Set only while an I18N_STATE sync is awaited. It is cleared on sync success, sync failure or
     * onDestroy.
     */
    SyncListener syncListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_select);

        nextButton = (Button) findViewById(R.id.btn_country_select_next);
        countryRecycler = (RecyclerView) findViewById(R.id.rv_country_list);
        loadingView = (LoadingToastView) findViewById(R.id.loading_toast_view);
        // Uses the same view id as nextButton, so both fields refer to one button. The click
        // listener is set through btnNext, while enabling and disabling go through nextButton.
        btnNext = (Button) findViewById(R.id.btn_country_select_next);

        btnNext.setOnClickListener(v -> LegacyRequestApi.a(selectedCountryCode, new StringHttpHandler() {
            @Override
            public void onStart() {
                loadingView.show();
                nextButton.setEnabled(false);
                // Saved when the request starts, before the server confirms; applyCountrySettings
                // later overwrites it with data.country.
                UserPreferences.getInstance().setCountry(CountrySelectActivity.this, selectedCountryCode);
            }

            @Override
            public void onFinish() {
                // Only re-enables the button. On success the loading view stays up until
                // onCountrySelected's sync callback or applyCountrySettings hides it.
                nextButton.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                loadingView.hide();
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                CountrySelectResponse response = JsonUtils.fromJson(responseString, CountrySelectResponse.class);

                // A null data body counts as unavailable even when code is 0, while a nonzero code
                // shows the server's own message.
                if (response != null && response.data != null) {
                    if (response.code == 0) {
                        onCountrySelected(response.data);
                    } else {
                        ToastUtilsKt.showToast(response.message);
                        loadingView.hide();
                    }
                } else {
                    loadingView.hide();
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                }
            }
        }));
        setTitle(R.string.zallerex_label_unsupported_country);
        countryRecycler.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        countryRecycler.setLayoutManager(gridLayoutManager);
        LegacyRequestApi.b(new StringHttpHandler() {
            @Override
            public void onStart() {
                loadingView.show();
                nextButton.setEnabled(false);
            }

            @Override
            public void onFinish() {
                // Hidden on finish whatever the outcome, so the failure and success paths do not
                // hide it themselves.
                loadingView.hide();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                Timber.d("register country list failed, status:%s, data:%s", statusCode, responseString);
                ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                Timber.d("register country list success: %s", responseString);
                CountryListResponse response = JsonUtils.fromJson(responseString, CountryListResponse.class);
                if(response == null) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                } else {
                    // A nonzero code or a missing list shows the server message; a response that
                    // fails to parse gets the generic toast instead.
                    if (response.code == 0 && response.list != null) {
                        countryList = new ArrayList<>();
                        List<String> defaultName = new ArrayList<>();
                        // Names are added only for codes that match a CountryEnum id. Only those
                        // entries are kept in countryList, so grid positions line up with
                        // countryList indices.
                        for (int j = 0; j < response.list.size(); j++) {
                            // Entries whose code matches no CountryEnum id are dropped. For
                            // example, server codes 1, 99 and 2 with only 1 and 2 known give two
                            // names, and grid position 1 maps to code 2.
                            for (CountryEnum e : CountryEnum.values()) {
                                if (e.id == response.list.get(j).code) {
                                    defaultName.add(CountryNameLookup.getCountryName(e));
                                    countryList.add(response.list.get(j));
                                }
                            }
                        }

                        CountryListAdapter countryListAdapter = new CountryListAdapter(defaultName, position -> {
                            // Position indexes countryList, not response.list, which is why both
                            // lists are filled together above.
                            selectedCountryCode = countryList.get(position).code;
                            nextButton.setEnabled(true);
                        });
                        countryRecycler.setAdapter(countryListAdapter);
                    } else {
                        ToastUtilsKt.showToast(response.message);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending sync listener, so a late sync result does not touch this
        // finished activity's views.
        if (syncListener != null) {
            SyncService.removeListener(syncListener);
            syncListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    private void onCountrySelected(final CountrySelectResponse.CountrySelectData data) {
        // Only China skips the I18N_STATE sync; that path hands applyCountrySettings a null state.
        if (data.country != CountryEnum.China.id) {
            if (syncListener == null) {
                syncListener = new SyncListener() {
                    @Override
                    public void onStart(SyncCategory category) {

                    }

                    @Override
                    public void onSuccess(SyncCategory category) {
                        loadingView.hide();
                        // The state is read from I18nStateSync after the sync completes; the
                        // callback itself carries no data.
                        applyCountrySettings(data, I18nStateSync.getInstance().getState());
                        if (syncListener != null) {
                            SyncService.removeListener(syncListener);
                            syncListener = null;
                        }
                    }

                    @Override
                    public void onFailure(SyncCategory category) {
                        loadingView.hide();
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        if (syncListener != null) {
                            SyncService.removeListener(syncListener);
                            syncListener = null;
                        }
                    }
                };
            }
            // Registered before startSync, so the listener is already in place when the sync
            // reports.
            SyncService.addListener(SyncCategory.I18N_STATE, syncListener);
            SyncService.startSync(SyncCategory.I18N_STATE);
        } else {
            applyCountrySettings(data, null);
        }
    }

    private void applyCountrySettings(final CountrySelectResponse.CountrySelectData data, I18nStateResponse.I18nState i18nResponse) {
        // Needed for the China path, which reaches here without any earlier hide.
        loadingView.hide();

        // Snapshot taken before restoreSession. The password, email, membership and progress
        // checks below use it; only the OB-finish check uses the later read.
        LoginInfo loginInfo = InstanceHolderB.getInstance().getLoginManager().getLoginInfo();

        UserPreferences preferences = UserPreferences.getInstance();
        UserAccountManager.getInstance().setUserType(data.deposit);
        UserAccountManager.getInstance().setGender(data.level);
        AppPreferences.getInstance().putInt("requested_deposit", data.requestedDeposit).apply();
        preferences.setRegisterProgress(CountrySelectActivity.this, data.progress);
        preferences.setCountrySelected(CountrySelectActivity.this, false);
        preferences.setCountry(CountrySelectActivity.this, data.country);
        preferences.setCurrency(CountrySelectActivity.this, data.currency);
        preferences.setConsent(CountrySelectActivity.this, data.needCollectConsent, data.minAge);
        preferences.setDynamicStripeToken(CountrySelectActivity.this, data.stripePublicKey);
        preferences.notifyUserChanged();

        // 如果需要授权，去授权，整个流程后被中断，后续流程都不再走
        if (data.needCollectConsent) {

            startActivity(ConsentCollectionActivity.Companion.createIntent(false));
            finish();
            return;
        }

        InstanceHolderB.getInstance().getLoginManager().restoreSession(false);
        // All three of these checks need a non-null state. On the China path none of them fires,
        // and flow falls through to the OB-finish check and the progress switch.
        if (loginInfo.passwordState != 1 && i18nResponse != null && i18nResponse.pwdCreateEnable()) {
            startActivity(new Intent(this, CreatePwdActivity.class));
            finish();
            return;
        }

        if (TextUtils.isEmpty(loginInfo.email) && i18nResponse != null && i18nResponse.emailCreateEnable()) {
            startActivity(new Intent(this, FirstBindEmailActivity.class));
            finish();
            return;
        }

        // Besides the state flag, this also skips users whose login-info country is China.
        if (loginInfo.country != CountryEnum.China.id && i18nResponse != null && i18nResponse.shouldPopupMembershipAcquireOnOB()) {
            startActivity(ServiceLocator.getInstance().membership.getMembershipIntent(this));
            finish();
            return;
        }

        // Login info is read again because restoreSession and the preference writes above may
        // have changed it.
        LoginInfo latest = InstanceHolderB.getInstance().getLoginManager().getLoginInfo();

        // Reports only for a new user when the state asks for it; a null state or null login info
        // skips the report.
        if (i18nResponse != null && i18nResponse.shouldReportOBFinish() && (latest != null && latest.isNew)) {
            InstanceHolderB.getInstance().api.serverTimeApi.reportObFinish();
        }

        // Only progress 2 and 3 to 5 act here. Values 0, 1, 6 and any others go straight to the
        // sync trigger and finish.
        switch (data.progress) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                PassportUtils.openCustomerService(CountrySelectActivity.this);
                break;
            case 3:
            case 4:
            case 5:
                // A userState of -1 opens the face verification screen; any other value opens ID
                // card verification.
                if (loginInfo.userState == -1) {
                    startActivity(BikeFaceIdActivity.Companion.buildIntent(this));
                } else {
                    startActivity(new Intent(CountrySelectActivity.this, IDCardVerifyActivity.class));
                }
                break;
            case 6:
                break;
        }

        // Reached on every path that did not return early, whatever the progress value.
        SyncService.startSyncByTrigger(64);

        finish();
    }
}
