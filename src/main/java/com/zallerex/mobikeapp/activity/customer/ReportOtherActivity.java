/*
 * Reports a general problem with a bike, together with an optional gallery picture and a remark.
 * The bike id can come from a "bikeid" URI query parameter or from an intent extra, and the user
 * can replace it by scanning a QR code. Scanned codes that need a lookup are resolved through
 * BikeService. The scanner and the gallery grid are both started with request code 100, so
 * onActivityResult tells them apart by result code. Submission sends the bike id, the picked image
 * path, the fixed code 30, the remark and the last order id. The screen closes only when the
 * response code is 0.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.api.ApiInstanceHolder;
import com.zallerex.mobikeapp.api.BikeService;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.ReportIssueResponse;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;

import java.util.ArrayList;

import okhttp3.Headers;

public class ReportOtherActivity extends ZallerexActivity {

    private EditText remarkView;
    private TextView remarkNumView;
    private TextView bikeIdView;
    private Button submitBtn;
    private ImageView imageView;
    /**
     * Set only from a gallery result; it stays null when no picture is chosen.
     */
    private String imagePath;
    private ImagePicker imagePicker;
    private String bikeId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_other_issue);
        // The URI value is read first, so initViews can replace it with a non-empty intent extra.
        readBikeIdFromUri();
        initViews();
        readBikeIdFromUri();

    }

    private void readBikeIdFromUri() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // getQueryParameter returns null when the parameter is absent, which also clears
                // any earlier value.
                bikeId = uri.getQueryParameter("bikeid");
            }
        }
    }

    private void initViews() {
        String bId = getIntent().getStringExtra(PreferenceKeys.bikeIdKey);
        // A null or empty extra keeps whatever value came from the URI.
        if (!TextUtils.isEmpty(bId)) {
            bikeId = bId;
        }
        bikeIdView = (TextView) findViewById(R.id.bike_id);
        bikeIdView.setText(bikeId);
        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(view -> submitReport());
        ((TextView) findViewById(com.synovia.yi.R.id.content)).setText(R.string
                .zallerex_other_upload_image_hint);
        findViewById(R.id.scanner_bike_id).setOnClickListener(view -> openQRCodeScanner());

        imageView = (ImageView) findViewById(R.id.select_img);
        // The tap goes through the base class read-storage permission flow, which ends in
        // onReadExternalPermissionGot or one of the denial callbacks.
        imageView.setOnClickListener(view -> requestReadExternalPermission());
        bikeIdView = (TextView) findViewById(R.id.bike_id);
        initRemarkInput();
        initImagePicker();
    }

    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(false);
    }

    /**
     * Offline, the tap is ignored silently. Online, submit stays disabled until the response
     * re-enables it or closes the screen.
     */
    private void submitReport() {
        String remark = remarkView.getText().toString();
        if (NetworkUtils.isNetworkAvailable(this)) {
            submitBtn.setEnabled(false);
            LegacyRequestApi.requestWithListener(bikeId, imagePath, String.valueOf
                    (30), remark, new StringHttpHandler() {
                @Override
                public void onSuccess(int i, Headers headers, String s) {
                    ReportIssueResponse response = JsonUtils.fromJson(s, ReportIssueResponse
                            .class);
                    if (response == null) {
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        submitBtn.setEnabled(true);
                        return;
                    }
                    // Only code 0 counts as success; any other code shows the server message and
                    // allows a retry.
                    if (response.code == 0) {
                        onSubmitSuccess();
                    } else {
                        ToastUtilsKt.showToast(response.message);
                        submitBtn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int i, Headers headers, String s, Throwable throwable) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    submitBtn.setEnabled(true);
                }
            }, SaveMeLastRideStore.instance.getLastOrderId());
        }
    }

    private void onSubmitSuccess() {
        ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
        finish();
    }

    private void initRemarkInput() {
        remarkNumView = (TextView) findViewById(R.id.num_remark);
        // The counter shows 140 minus the remark length, so a 30-character remark shows 110.
        remarkNumView.setText(getString(R.string.remark_num_140, 140));
        remarkView = (EditText) findViewById(R.id.remark);
        remarkView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                remarkNumView.setText(getString(R.string.remark_num_140, 140 -
                        s.length()));
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Unlike the lock-ring screen, a non-empty remark alone enables submit; no picture
                // is needed.
                if (editable.length() > 0) {
                    submitBtn.setEnabled(true);
                } else {
                    submitBtn.setEnabled(false);
                }

            }
        });

    }

    private void openQRCodeScanner() {
        // Uses the same request code as the gallery grid; onActivityResult routes on result code
        // instead.
        startActivityForResult(QRCodeScannerActivity.createIntent(this), 100);
    }


    @Override
    public void onReadExternalPermissionGot() {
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
        // RESULT_OK with code 100 is a scan result, and RESULT_ITEMS is a gallery pick; every
        // other combination goes to the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 请求的是扫描二维码
            handleScanResult(data);
        } else if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == 100) {
                // When offline, the picked picture is dropped without any message.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // The cast is unchecked. A missing list, an empty list or a wrong type
                        // ends in the catch and shows the none_data toast, leaving imagePath
                        // unchanged.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                                .getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                        imagePath = images.get(0).path;
                        imagePicker.getImageLoader().displayImage(this,
                                images.get(0).path, imageView);

                    } catch (Exception e) {
                        ToastUtilsKt.showToast(R.string.none_data);
                    }
                }
            } else {
                ToastUtilsKt.showToast(R.string.none_data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleScanResult(Intent data) {
        // This local shadows the field; setBikeId is what updates the field and the label.
        final String bikeId = QRCodeScannerActivity.getBikeId(data);
        boolean isFake = QRCodeScannerActivity.needsLookup(data);
        final String qrcodeUrl = QRCodeScannerActivity.getQrCode(data);
        // When needsLookup is false, the scanner already supplied the id. When it is true, the QR
        // URL is sent to the server and the returned id is applied asynchronously. On error only a
        // toast is shown and the current id stays.
        if (!isFake) {
            setBikeId(bikeId);
        } else {
            // The subscription is handed to beforeDestroy from the base class.
            beforeDestroy(new BikeService(ApiInstanceHolder.getInstance()).fetchBikeId(qrcodeUrl)
                    .subscribe(result -> setBikeId(result.getData().getBikeId()),
                            e -> ToastUtilsKt.showToast(R.string.zallerex_user_network_error_msg)));
        }
    }

    /**
     * Keeps the field sent on submit and the visible label in step.
     */
    private void setBikeId(String bikeId) {
        this.bikeId = bikeId;
        bikeIdView.setText(this.bikeId);
    }

}
