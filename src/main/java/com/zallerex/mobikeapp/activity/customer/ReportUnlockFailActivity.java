/*
 * Lets a rider report that a bike would not unlock, sending a bike number and an optional note of
 * up to 140 characters. The bike number starts as the last ride's bike from SaveMeLastRideStore
 * and can be replaced by scanning a code. Once a number is known, the title animates into place
 * and the submit button is enabled. Submitting sends the bike number, the note, the fixed value
 * "7" and the last order id through LegacyRequestApi. The screen closes only when the reply parses
 * and its code is 0; otherwise the button is re-enabled so the rider can retry.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallerex.android.ScreenKt;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.api.ApiInstanceHolder;
import com.zallerex.mobikeapp.api.BikeService;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.mobikeapp.widget.LoadingToastView;

import okhttp3.Headers;

public class ReportUnlockFailActivity extends ZallerexActivity {
    private String bikeId;
    private EditText issueText;
    private TextView issueTextNumber;
    private Button submitButton;
    /**
     * Created with the activity on the main thread, and used only to delay the scroll that follows
     * a touch on the note field.
     */
    private Handler handler = new Handler();
    private TextView reportTitle;
    private TextView reportContent;
    private LoadingToastView loadingToastView;
    private ScrollView issueFormContainer;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_unlock_fail);
        issueFormContainer = (ScrollView) findViewById(R.id.unlock_fail_issue_form_container);
        loadingToastView = (LoadingToastView) findViewById(com.synovia.yi.R.id.loading_toast_view);
        reportTitle = (TextView) findViewById(R.id.report_title);
        reportContent = (TextView) findViewById(R.id.report_content);
        findViewById(R.id.scanner_bike_id).setOnClickListener(v -> openScanner());
        issueText = (EditText) findViewById(R.id.unlock_fail_issue_text);
        // Keeps the remaining-character counter in step with the note after each edit.
        issueText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters are left out of 140; a 25-character note shows 115.
                issueTextNumber.setText(getString(R.string.remark_num_140, 140 - s.length()));
            }
        });
        // The scroll is posted 200 ms later so it runs after the field has gained focus and the
        // layout has changed; returning false lets the EditText handle the touch as usual.
        issueText.setOnTouchListener((v, event) -> {
            handler.postDelayed(() -> issueFormContainer.fullScroll(ScrollView.FOCUS_DOWN), 200L);
            return false;
        });
        // Looked up after the watcher is attached; the watcher reads it only on later edits, so no
        // text may be set on issueText before this line.
        issueTextNumber = (TextView) findViewById(R.id.unlock_fail_issue_text_number);
        issueTextNumber.setText(getString(R.string.remark_num_140, 140));

        submitButton = (Button) findViewById(R.id.unlock_fail_issue_submit_button);
        // Stays disabled until a bike number exists; it is enabled only by the check at the end of
        // onCreate or by setBikeId.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> {
            // When isNetworkAvailable is false, nothing more happens here and the button stays
            // enabled.
            NetworkUtils.hideSoftInput(ReportUnlockFailActivity.this, submitButton);
            if (NetworkUtils.isNetworkAvailable(ReportUnlockFailActivity.this)) {
                loadingToastView.show();
                // Disabled while the request is pending so repeated taps cannot send duplicate
                // reports.
                submitButton.setEnabled(false);
                LegacyRequestApi.requestWithListener(bikeId, null, "7", issueText.getText().toString(), new StringHttpHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        loadingToastView.hide();
                        // A null bean means the body could not be read as a CommonResponse, and
                        // that case is shown as service unavailable.
                        CommonResponse bean = JsonUtils.fromJson(responseString, CommonResponse.class);
                        if (bean != null) {
                            // Code 0 is success; any other code shows the server's message and
                            // lets the rider resubmit.
                            if (bean.code == 0) {
                                ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
                                finish();
                            } else {
                                ToastUtilsKt.showToast(bean.message);
                                submitButton.setEnabled(true);
                            }
                        } else {
                            ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                            submitButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                        // The loading view is hidden on failure as well as on success.
                        loadingToastView.hide();
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        submitButton.setEnabled(true);
                    }
                }, SaveMeLastRideStore.instance.getLastOrderId());
            }

        });
        // Uses the bike from the last ride when there is one, so no scan is needed in that case.
        bikeId = SaveMeLastRideStore.instance.getLastBikeId();
        if (!TextUtils.isEmpty(bikeId)) {
            animateTitle();
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.CUSTOMER_UNLOCK);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageEventsKt.sendPageBrowse(FrontEnd.PageName.CUSTOMER_UNLOCK);
    }

    private void openScanner() {
        // Request code 100 is the one onActivityResult matches to route the scan result.
        startActivityForResult(QRCodeScannerActivity.createIntent(this), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 100 is handled; cancelled scans and other requests go
        // to the base class.
        if (resultCode == RESULT_OK && requestCode == 100) {
            handleScanResult(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A scan that needs no lookup gives the bike number directly. Otherwise the scanned code is
     * resolved to a bike number through BikeService, with the subscription handed to
     * beforeDestroy. A failed lookup shows a network error and leaves the current bike number
     * unchanged.
     */
    private void handleScanResult(Intent data) {
        final String content = QRCodeScannerActivity.getBikeId(data);
        final boolean isQRCode = QRCodeScannerActivity.needsLookup(data);
        final String zallerexQR = QRCodeScannerActivity.getQrCode(data);
        if (!isQRCode) {
            setBikeId(content);
        } else {
            beforeDestroy(new BikeService(ApiInstanceHolder.getInstance()).fetchBikeId(zallerexQR).subscribe(
                    bikeIdResult -> setBikeId(bikeIdResult.getData().getBikeId()),
                    throwable -> ToastUtilsKt.showToast(R.string.zallerex_user_network_error_msg)
            ));
        }
    }

    /**
     * The emptiness check runs before the field is overwritten, so the title animates only for the
     * first number; later scans only replace the text. An empty result disables submit.
     */
    private void setBikeId(String bikeId) {
        boolean titleNotShown = TextUtils.isEmpty(this.bikeId);
        this.bikeId = bikeId;
        if (titleNotShown) {
            animateTitle();
        }
        reportTitle.setText(this.bikeId);
        submitButton.setEnabled(!TextUtils.isEmpty(this.bikeId));
    }

    /**
     * Enlarges the title and moves it 14 px up and 10 dp right over 500 ms, while the content view
     * scales to full size. Nothing happens while bikeId is empty.
     */
    private void animateTitle() {
        if (!TextUtils.isEmpty(bikeId)) {
            reportTitle.setTextSize(18);
            reportTitle.setText(bikeId);
            reportTitle.animate().translationY(-14).translationX(ScreenKt.dpToPx(10)).setDuration(500).start();
            reportContent.animate().scaleX(1).scaleY(1).setDuration(500).start();
        }
    }


}
