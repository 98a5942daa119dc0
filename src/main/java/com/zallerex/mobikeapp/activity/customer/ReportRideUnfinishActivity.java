/*
 * Lets the rider report a problem with the last ride through an optional photo from the gallery
 * and a remark, using the last bike id and last order id from SaveMeLastRideStore. The options
 * menu submit item is enabled once there is a remark or an image. Submitting shows a blocking
 * progress dialog and uploads the image first if one was picked. The upload's URL, the remark and
 * the current location then go to LegacyRequestApi.requestNearby. The response's autoEndTrip flag
 * chooses between a dialog and a toast before the screen closes. The progress dialog is dismissed
 * on upload failure or when the request handler finishes.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zallerex.common.model.asynchttp.JsonHttpHandler;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.LockNoFeeInfo;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.mobikeapp.util.LocationProviderHolder;
import com.zallerex.mobikeapp.util.PictureUploader;
import com.zallerex.mobikeapp.util.RetryPolicy;
import com.zallerex.android.graphics.DrawableFactoryKt;
import com.zallerex.android.ScreenKt;
import com.zallerex.theme.ThemeColors;
import com.zallerex.view.NonFocusingScrollView;

import java.util.ArrayList;

import okhttp3.Headers;

import org.json.JSONObject;

public class ReportRideUnfinishActivity extends ZallerexActivity {
    private ImagePicker imagePicker;
    private NonFocusingScrollView scrollView;
    private TextView remarkNumView;
    private TextView bikeIdView;
    private EditText remarkView;
    private BaseImageView lockImageView;
    /**
     * Set only from a gallery result; when empty, the report is sent without an upload.
     */
    private String imagePath;
    /**
     * Null until onCreateOptionsMenu runs, which happens after onCreate; updateSubmitEnabled
     * guards against that.
     */
    MenuItem menuSubmitItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_no_free);
        initViews();
    }

    private void initViews() {
        // The picker is set up before the remark watcher, so imagePicker is non-null whenever the
        // watcher reaches updateSubmitEnabled.
        initImagePicker();
        initRemarkInput();
        setTitle(R.string.zallerex_lock_no_pay);
        bikeIdView = (TextView) findViewById(R.id.bike_id);
        bikeIdView.setText(getString(R.string.zallerex_No_bike_format, SaveMeLastRideStore.instance.getLastBikeId()));
        lockImageView = (BaseImageView) findViewById(R.id.lock_img);
        // The tap goes through the base class storage permission flow, which opens the gallery
        // grid in onStoragePermissionGot.
        lockImageView.setOnClickListener(view -> requestStoragePermission());
        lockImageView.setForeground(
                DrawableFactoryKt.rippleStateColor(null, ThemeColors.TRANSLUCENT_WHITE, ScreenKt.dpToPx(5)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuSubmitItem = menu.add(R.string.zallerex_force_lock_submit);
        menuSubmitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuSubmitItem.setOnMenuItemClickListener(item -> {
            submitReport();
            return true;
        });
        // Computes the first state of the new item; with an empty remark and no image it starts
        // disabled.
        updateSubmitEnabled();
        return true;
    }

    private void updateSubmitEnabled() {
        // Text changes can fire before the menu exists, and the menu then sets the right state
        // itself when it is created.
        if (menuSubmitItem == null || remarkView == null) {
            return;
        }
        // Either a remark or an image is enough. The gallery result sets imagePath, which also
        // counts.
        menuSubmitItem.setEnabled(remarkView.getText().length() > 0 || !TextUtils.isEmpty(imagePath)
                || !TextUtils.isEmpty(imagePicker.getCapturedImagePath()));
    }

    private void submitReport() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            final String remark = remarkView.getText().toString();
            // The dialog is shown before branching, so each path has to dismiss it: the upload
            // failure below, or the request handler's onFinish.
            getModalUiProvider().blockingProgressDialog();
            // With no picked image the upload is skipped and null is sent in the image slot.
            if (TextUtils.isEmpty(imagePath)) {
                fetchNoFeeInfo(null, remark);
                return;
            }
            PictureUploader.getInstance().uploadPicture(imagePath, new PictureUploader.UploadListener() {
                @Override
                public boolean isUploadEnabled() {
                    // The decision to keep uploading is delegated to RetryPolicy, with this
                    // listener passed in.
                    return RetryPolicy.isRetryAllowed(this);
                }

                @Override
                public void onSuccess(String objectKey, String imageUrl) {
                    // The uploaded image URL becomes the first argument of fetchNoFeeInfo and is
                    // forwarded to requestNearby.
                    fetchNoFeeInfo(imageUrl, remark);
                }

                @Override
                public void onFailure(String errorMsg) {
                    getModalUiProvider().dismissProgressDialog();
                    ToastUtilsKt.showToast(errorMsg);
                }
            });
        } else {
            // Unlike the other report screens, being offline here shows a toast.
            ToastUtilsKt.showToast(R.string.zallerex_network_unavailable);
        }

    }

    private void fetchNoFeeInfo(String objectKey, String remark) {
        // Sends the last order id, the current location from the shared provider, the image value
        // and the remark.
        LegacyRequestApi.requestNearby(SaveMeLastRideStore.instance.getLastOrderId(),
                LocationProviderHolder.getProvider().getLocation(),
                new JsonHttpHandler() {

                    @Override
                    public void onSuccess(int i, Headers headers, JSONObject jsonObject) {
                        LockNoFeeInfo response = new Gson().fromJson(jsonObject.toString(), LockNoFeeInfo.class);
                        // A non-zero code or missing data shows the server message and keeps the
                        // screen open for another try.
                        if (response.code != 0 || response.data == null) {
                            ToastUtilsKt.showToast(response.message);
                            return;
                        }
                        showSubmitResult(response.data.autoEndTrip);
                    }

                    @Override
                    public void onFailure(int i, Headers headers, String s, Throwable throwable) {
                        ToastUtilsKt.showToast(R.string.zallerex_network_is_not_avalibale);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The dialog is dismissed here rather than in onSuccess or onFailure, so
                        // it closes on both outcomes.
                        getModalUiProvider().dismissProgressDialog();
                    }
                }, objectKey, remark);
    }

    private void showSubmitResult(boolean autoEndTrip) {
        // When the trip was ended automatically, a cancelable dialog explains it. Its dismiss
        // listener finishes the screen on back or outside tap too, and the button also calls
        // finish.
        if (autoEndTrip) {
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setOnDismissListener(dialog -> finish())
                    .setTitle(R.string.zallerex_issue_submit_received)
                    .setMessage(R.string.zallerex_issue_submit_auto_ended)
                    .setPositiveButton(R.string.zallerex_issue_submit_result_got, (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        } else {
            ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
            // finishSubmit dismisses the progress dialog again before closing; that dialog is also
            // dismissed by the handler's onFinish.
            finishSubmit();
        }
    }

    private void finishSubmit() {
        getModalUiProvider().dismissProgressDialog();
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

    private void initRemarkInput() {
        scrollView = (NonFocusingScrollView) findViewById(R.id.root_scroll_view);
        remarkNumView = (TextView) findViewById(R.id.num_remark);
        // The counter shows 140 minus the remark length, so 40 characters shows 100.
        remarkNumView.setText(getString(R.string.remark_num_140, 140));
        remarkView = (EditText) findViewById(R.id.remark);
        remarkView.setOnTouchListener((v, e) -> {
            // The scroll to the bottom is delayed 333 ms so it runs after the touch is processed.
            // Returning false keeps the normal focus and cursor handling.
            new Handler().postDelayed(() -> scrollView.fullScroll(View.FOCUS_DOWN), 333);
            return false;
        });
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
                // Re-evaluated after every edit, so clearing the remark disables submit again
                // unless an image is set.
                updateSubmitEnabled();
            }
        });
    }


    @Override
    public void onStoragePermissionGot() {
        // Code 100 is the value onActivityResult checks for gallery results.
        startActivityForResult(new Intent(this, ImageGridActivity.class), 100);
    }

    @Override
    public void onStoragePermissionDenied() {
        ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
    }

    @Override
    public void onStoragePermissionAskAgain() {
        ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only gallery results are handled here; everything else goes to the base class.
        if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == 100) {
                try {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                            .getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                    // Only the first selected item is used; multi-select is off in
                    // initImagePicker.
                    imagePath = images.get(0).path;
                    imagePicker.getImageLoader().displayImage(this,
                            images.get(0).path, lockImageView);
                    // A new image can enable submit even with an empty remark.
                    updateSubmitEnabled();
                } catch (Exception e) {

                }
            } else {
                ToastUtilsKt.showToast(R.string.none_data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
