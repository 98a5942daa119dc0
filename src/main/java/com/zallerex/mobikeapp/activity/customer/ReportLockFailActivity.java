/*
 * Shows a report screen for a lock-ring issue on one bike. The bike id comes from the launching
 * intent, the photo is taken with the camera once permission is granted, and the remark is typed
 * below it. The remark, the captured image path, the fixed code 21 and the last order id are then
 * sent through LegacyRequestApi. The remark watcher and the camera result share the imageSelected
 * flag and the picker's captured path, and together they decide whether submit is enabled. A
 * response with code 0 shows a toast and closes the screen; every other outcome re-enables submit
 * so the user can retry.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.ReportIssueResponse;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.view.NonFocusingScrollView;

import okhttp3.Headers;

public class ReportLockFailActivity extends ZallerexActivity {

    /**
     * Set in initViews after the remark listeners are attached, so it is non-null by the time any
     * listener or click can run.
     */
    private ImagePicker imagePicker;
    @BindView(R.id.bike_id)
    TextView mBikeIdView;
    @BindView(R.id.select_img)
    ImageView mImageView;
    /**
     * Bound from another package's R class; initViews also sets its text through a direct lookup
     * of the same id.
     */
    @BindView(com.synovia.yi.R.id.content)
    TextView content;
    @BindView(R.id.remark)
    EditText mRemark;
    @BindView(R.id.num_remark)
    TextView mEditTextNum;
    @BindView(R.id.submit)
    Button mSubmitBtn;
    @BindView(R.id.scroll_view)
    NonFocusingScrollView mScrollView;

    /**
     * Read from the intent extra; it may be null when the extra is absent, and it is sent as-is on
     * submit.
     */
    private String bikeId;
    /**
     * Becomes true either on the first successful camera result or on the first non-empty remark
     * edit that cannot yet enable submit.
     */
    private boolean imageSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_fail_report);
        // Binding must follow setContentView, because the generated binder looks the views up in
        // the inflated layout and throws if a required one is missing.
        ButterKnife.bind(this);
        initViews();

    }

    private void initViews() {
        bikeId = getIntent().getStringExtra(PreferenceKeys.bikeIdKey);
        mBikeIdView.setText(getString(R.string.zallerex_No_bike_format, bikeId));

        ((TextView) findViewById(R.id.title)).setText(R.string
                .zallerex_lock_ring_issue);
        ((TextView) findViewById(com.synovia.yi.R.id.content)).setText(R.string.zallerex_lock_ring_hint);
        ((TextView) findViewById(R.id.bike_id)).setText(getString(R.string
                .zallerex_No_bike_format, bikeId));
        // Clearing the background resource leaves only the selector drawable as the placeholder
        // image.
        mImageView.setBackgroundResource(0);
        mImageView.setImageResource(R.drawable.lock_ring_issue_selector);
        // The tap goes through the base class permission flow, which ends in
        // onCameraPermissionGot, Denied or NeverAskAgain.
        mImageView.setOnClickListener(view -> requestCameraPermission());
        mSubmitBtn.setOnClickListener(view -> submitReport());

        initRemarkInput();
        resetImage();
        initImagePicker();

    }

    /**
     * When no network is available nothing happens and no message is shown; otherwise submit is
     * disabled until a callback either finishes the screen or re-enables it, which blocks double
     * submission.
     */
    private void submitReport() {
        String remark = mRemark.getText().toString();
        if (NetworkUtils.isNetworkAvailable(this)) {
            mSubmitBtn.setEnabled(false);
            // The captured path is null or empty if no photo was taken; it is passed along
            // unchanged.
            LegacyRequestApi.requestWithListener(bikeId, imagePicker.getCapturedImagePath(), String.valueOf
                    (21), remark, new StringHttpHandler() {

                @Override
                public void onSuccess(int i, Headers headers, String s) {
                    ReportIssueResponse response = JsonUtils.fromJson(s, ReportIssueResponse
                            .class);
                    // A null parse result is treated the same as a transport failure.
                    if (response == null) {
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        mSubmitBtn.setEnabled(true);
                        return;
                    }
                    if (response.code == 0) {
                        onSubmitSuccess();
                    } else {
                        ToastUtilsKt.showToast(response.message);
                        mSubmitBtn.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int i, Headers headers, String s, Throwable throwable) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    mSubmitBtn.setEnabled(true);
                }
            }, SaveMeLastRideStore.instance.getLastOrderId());
        }
    }

    private void onSubmitSuccess() {
        ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
        finish();
    }

    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(false);
        imagePicker.setSaveRectangle(false);
    }

    private void resetImage() {
        mImageView.setImageResource(R.drawable.lock_ring_issue_selector);

    }

    private void initRemarkInput() {
        // The counter starts at 140 remaining; onTextChanged later shows 140 minus the current
        // length, so a 12-character remark shows 128.
        mEditTextNum.setText(getString(R.string.remark_num_140, 140));
        mRemark.setHint(R.string.zallerex_hint_lock_position);
        mRemark.setTextSize(13);
        // The scroll to the bottom is posted 333 ms later so it runs after the touch is processed.
        // Returning false lets the EditText still take focus and place the cursor.
        mRemark.setOnTouchListener((v, e) -> {
            new Handler().postDelayed(() -> {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }, 333);
            return false;
        });
        mRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEditTextNum.setText(getString(R.string.remark_num_140, 140 -
                        s.length()));

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    // Submit is enabled only when the flag was already set and a captured path
                    // exists. Otherwise the flag is set and submit stays off; for example, typing
                    // before any photo leaves it disabled until a photo arrives.
                    if (imageSelected && !TextUtils.isEmpty(imagePicker.getCapturedImagePath())) {
                        mSubmitBtn.setEnabled(true);
                    } else {
                        imageSelected = true;
                        mSubmitBtn.setEnabled(false);
                    }

                } else {
                    mSubmitBtn.setEnabled(false);
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the request code passed to takePicture in onCameraPermissionGot; cancelled
        // captures fall through with no action.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 请求的是相机拍照
            handleImageResult();
        }
    }

    private void handleImageResult() {
        // The capture is added to the gallery before the null check below.
        ImagePicker.addToGallery(this,
                imagePicker.getCapturedImagePath());
        if (imagePicker.getCapturedImagePath() != null) {
            // The first photo only sets the flag; a photo taken after the flag is set enables
            // submit when the remark is non-empty.
            if (imageSelected) {
                mSubmitBtn.setEnabled(!TextUtils.isEmpty(mRemark.getText()));
            } else {
                imageSelected = true;
            }
            // Clearing to transparent removes the selector drawable before the loaded photo is
            // shown.
            mImageView.setImageResource(android.R.color.transparent);
            imagePicker.getImageLoader().displayImage(this,
                    imagePicker.getCapturedImagePath(), mImageView);
        } else {
            ToastUtilsKt.showToast(R.string.image_not_found);
        }
    }

    @Override
    public void onCameraPermissionGot() {
        // takePicture reports false when no camera activity could be started, and the user gets a
        // toast instead.
        if (!imagePicker.takePicture(this, 1001)) {
            ToastUtilsKt.showToast(R.string.open_camera_error);
        }
    }

    @Override
    public void onCameraPermissionDenied() {
        ToastUtilsKt.showToast(R.string.camera_permission_hint_text_1);
    }

    @Override
    public void onCameraPermissionNeverAskAgain() {
        ToastUtilsKt.showToast(R.string.camera_permission_hint_text_1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
