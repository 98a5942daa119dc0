/*
 * Lets a rider report an illegally parked bike with one photo, a remark and a bike number. The
 * bike number comes from the last ride while RideManager reports a reservation, otherwise from the
 * PreferenceKeys.bikeIdKey extra, and a scan can replace it. The remark watcher, the image result
 * and showBikeInfo each enable submit only when the other values are present, so a report needs
 * all three. Submitting sends the bike number, the image path, the fixed value "9", the remark and
 * the last order id through LegacyRequestApi. A reply with code 0 closes the screen, and back
 * presses are ignored while the loading page shows.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.android.ScreenKt;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.api.ApiInstanceHolder;
import com.zallerex.mobikeapp.api.BikeService;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.ReportIssueResponse;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.widget.LoadingPageView;
import com.zallerex.view.NonFocusingScrollView;

import java.util.ArrayList;

import okhttp3.Headers;

public class ReportViolationsActivity extends ZallerexActivity {
    private ImagePicker imagePicker;
    private ImageView selectImageView;
    private TextView titleView;
    private TextView contentView;
    /**
     * Path of the single chosen image; it stays null until the picker returns a selection.
     */
    private String imagePath;
    private EditText remarkEdit;
    private Button submitButton;
    private LoadingPageView loadingPageView;
    private TextView remarkCountView;
    private String bikeId;
    /**
     * Scrolled to the bottom after the remark field is touched so the field stays in view.
     */
    private NonFocusingScrollView rootScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporit_violation);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.CUSTOMER_ILLEGAL_PARKING);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageEventsKt.sendPageBrowse(FrontEnd.PageName.CUSTOMER_ILLEGAL_PARKING);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        loadingPageView = (LoadingPageView) findViewById(R.id.loading_page_view);

        selectImageView = (ImageView) findViewById(R.id.select_img);
        // Asks for read access to storage; the outcome arrives in one of the three
        // onReadExternalPermission callbacks below, and only a grant opens the picker.
        selectImageView.setOnClickListener(v -> requestReadExternalPermission());

        findViewById(R.id.scanner_bike_id).setOnClickListener(v -> openScanner());
        titleView = (TextView) findViewById(R.id.report_title);
        contentView = (TextView) findViewById(R.id.report_content);

        // The reservation case takes the stored last bike; otherwise a missing extra leaves bikeId
        // null until a scan.
        if (RideManager.getInstance().isReserving()) {
            bikeId = SaveMeLastRideStore.instance.getLastBikeId();
        } else {
            bikeId = getIntent().getStringExtra(PreferenceKeys.bikeIdKey);
        }
        // Runs before submitButton is looked up; the watcher reads the button only on later edits,
        // so the order holds.
        initRemarkInput();

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(v -> submitReport());

        initImagePicker();
        // Must run after submitButton is assigned, since it may call setEnabled on it.
        showBikeInfo();
    }

    private void initRemarkInput() {
        rootScrollView = (NonFocusingScrollView) findViewById(R.id.root_scroll_view);

        remarkCountView = (TextView) findViewById(R.id.num_remark);
        remarkCountView.setText(getString(R.string.remark_num_140, 140));
        remarkEdit = (EditText) findViewById(R.id.remark);
        // The scroll waits 333 ms on the view's own queue so it runs after focus and layout
        // changes; returning false keeps normal touch handling.
        remarkEdit.setOnTouchListener((v, event) -> {
            v.postDelayed(() -> {
                rootScrollView.fullScroll(View.FOCUS_DOWN);
            }, 333L);
            return false;
        });
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from 140; a 40-character remark shows 100.
                remarkCountView.setText(getString(R.string.remark_num_140, 140 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty remark always disables submit; a non-empty one enables it only if a
                // bike number and an image are both set.
                if (s.length() > 0) {
                    submitButton.setEnabled(!TextUtils.isEmpty(bikeId) && !TextUtils.isEmpty(imagePath));
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    private void initImagePicker() {
        // Settings go to the shared ImagePicker instance: camera entry shown, no cropping, and a
        // single selection, which is why only the first item is read later.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setSaveRectangle(false);
        imagePicker.setMultiMode(false);
    }

    private void showBikeInfo() {
        if (!TextUtils.isEmpty(bikeId)) {
            titleView.setTextSize(18);
            titleView.setText(bikeId);
            titleView.animate().translationY(-14).translationX(ScreenKt.dpToPx(10)).setDuration(500).start();
            contentView.animate().scaleX(1).scaleY(1).setDuration(500).start();
            // The bike number is known here, so submit depends only on whether an image and a
            // remark are also present.
            submitButton.setEnabled(!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(remarkEdit.getText()));
        }
    }

    private void openScanner() {
        startActivityForResult(QRCodeScannerActivity.createIntent(this), 100);
    }

    @Override
    public void onReadExternalPermissionGot() {
        // Reuses request code 100, which the scanner also uses; onActivityResult tells them apart
        // by result code, RESULT_OK for a scan and RESULT_ITEMS for images.
        startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
    }

    @Override
    public void onReadExternalPermissionDenied() {
        ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
    }

    @Override
    public void onReadExternalPermissionNeverAskAgain() {
        ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 100) {
            handleScanResult(data);
        } else if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            // the image picker returns its selection with result code 1004
            if (data != null && requestCode == 100) {
                // With no network the returned selection is not applied and the previous image
                // stays.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // Takes the first item of the returned list. Any exception here, such as a
                        // missing or empty list, leaves imagePath and the preview as they were.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                        imagePath = images.get(0).path;
                        imagePicker.getImageLoader().displayImage(this, images.get(0).path, selectImageView);
                        // The new image counts only with a bike number and a non-empty remark,
                        // matching the other two checks.
                        submitButton.setEnabled(!TextUtils.isEmpty(bikeId) && !TextUtils.isEmpty(remarkEdit.getText()));
                    } catch (Exception ex) {
                    }
                }
            } else {
                // Reached when the picker result has no data or comes back for a request code
                // other than 100.
                ToastUtilsKt.showToast(R.string.none_data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does not check the fields itself and relies on the button being enabled only when all three
     * are set. With no network, nothing is sent and no loading page appears.
     */
    private void submitReport() {
        final String content = remarkEdit.getText().toString();

        if (NetworkUtils.isNetworkAvailable(this)) {
            loadingPageView.show();
            submitButton.setEnabled(false);
            LegacyRequestApi.requestWithListener(bikeId, imagePath, "9", content, new StringHttpHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    ReportIssueResponse bean = JsonUtils.fromJson(responseString, ReportIssueResponse.class);
                    if (bean != null) {
                        if (bean.code == 0) {
                            onSubmitSuccess();
                        } else {
                            ToastUtilsKt.showToast(bean.message);
                            submitButton.setEnabled(true);
                            // On every outcome other than success, the loading page is hidden and
                            // the button is re-enabled so the rider can retry; success hides it in
                            // onSubmitSuccess.
                            loadingPageView.hide();
                        }
                    } else {
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        submitButton.setEnabled(true);
                        loadingPageView.hide();
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    submitButton.setEnabled(true);
                    loadingPageView.hide();
                }
            }, SaveMeLastRideStore.instance.getLastOrderId());
        }
    }

    private void onSubmitSuccess() {
        loadingPageView.hide();
        ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
        finish();
    }

    /**
     * Same flow as the unlock-fail screen: a direct bike number, or a BikeService lookup for codes
     * that need one, with lookup errors shown as a network toast.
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
     * showBikeInfo runs only when no number was set before, so the animation and its submit check
     * happen once; later scans only change the title text.
     */
    private void setBikeId(String bikeId) {
        boolean infoNotShown = TextUtils.isEmpty(this.bikeId);
        this.bikeId = bikeId;
        if (infoNotShown) {
            showBikeInfo();
        }
        titleView.setText(this.bikeId);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading page is visible, so the screen cannot be left while
        // the request is in flight.
        if (loadingPageView.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }
}
