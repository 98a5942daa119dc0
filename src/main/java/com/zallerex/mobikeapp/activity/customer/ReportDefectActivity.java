/*
 * Lets a rider pick one or more issue types for a bike, add an optional remark and one photo, and
 * submit them as a defect report. The bike id comes from the launching intent, else the last ride
 * store, else the newest trip-history entry fetched over the network, and a QR scan can replace it
 * later. The submit button is switched on by the selection listener and showBikeId only when a
 * bike id is present and at least one issue is selected. While a submission is pending, the
 * loading view blocks back navigation. The scanner and the image grid both return through
 * onActivityResult with request code 100, and are told apart by result code.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zallerex.android.ScreenKt;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.adapter.IssueSelectAdapter;
import com.zallerex.mobikeapp.api.BikeService;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.ReportIssueResponse;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.net.old_api.LegacyAsyncApi;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore;
import com.zallerex.mobikeapp.widget.GridViewAtMostView;
import com.zallerex.mobikeapp.widget.LoadingPageView;
import com.zallerex.view.NonFocusingScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Headers;

public class ReportDefectActivity extends ZallerexActivity {

    @BindView(R.id.report_title)
    TextView titleText;
    @BindView(R.id.report_content)
    TextView contentText;
    @BindView(R.id.num_remark)
    TextView numText;
    @BindView(R.id.remark)
    EditText remark;
    @BindView(R.id.submit)
    Button submitBtn;
    @BindView(R.id.select_img)
    ImageView imageView;
    @BindView(R.id.damage_grid)
    GridViewAtMostView gridView;
    @BindView(R.id.scroll_view)
    NonFocusingScrollView scrollView;
    @BindView(R.id.loading_page_view)
    LoadingPageView loadingView;


    /**
     * Bike id being reported: null or empty until onCreate, the trip-history fetch or a scan
     * supplies one, and sent as-is with the report.
     */
    private String bikeId;
    private ImagePicker imagePicker;
    /**
     * Path of the single chosen photo, set in onActivityResult; stays null when no photo was
     * picked and is passed unchanged to the request.
     */
    private String imagePath;

    /**
     * Its selected ids drive the submit button's enabled state and are joined into the request's
     * issue list.
     */
    IssueSelectAdapter issueAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_defect_report);



        // Binding must come before initViews and showBikeId, which both use the injected views.
        ButterKnife.bind(this);

        // Creates issueAdapter before any showBikeId call reads its selection, so this order must
        // stay.
        initViews();

        // Fallback order: intent extra first, then the last stored ride's bike id, then a network
        // lookup when both are missing or empty.
        bikeId = getIntent().getStringExtra(PreferenceKeys.bikeIdKey);
        if (bikeId == null) {
            bikeId = NetworkUtils.normalize(SaveMeLastRideStore.instance.getLastBikeId());
            if (!TextUtils.isEmpty(bikeId)) {
                trimBikeIdSuffix();
                showBikeId();
            } else {
                // Asynchronous; until it answers, the title keeps its layout text and submit stays
                // disabled.
                fetchLatestBikeId();
            }
        } else {
            trimBikeIdSuffix();
            showBikeId();
        }
    }

    @OnClick(R.id.scanner_bike_id)
    void onClickScanCode() {
        startQrScan();
    }

    @OnClick(R.id.select_img)
    void onClickImage() {
        requestReadExternalPermission();
    }

    private void initViews() {
        // Each pair couples a numeric issue id with its label; entries appear in this list order,
        // not in numeric order.
        issueAdapter = new IssueSelectAdapter(this, Arrays.asList(
                new Pair<Integer, String>(11, getString(R.string.zallerex_error_heavy)),
                new Pair<Integer, String>(3, getString(R.string.zallerex_issue_qrcode_lost)),
                new Pair<Integer, String>(12, getString(R.string.zallerex_error_glove)),
                new Pair<Integer, String>(13, getString(R.string.zallerex_error_ring)),
                new Pair<Integer, String>(14, getString(R.string.zallerex_error_pedal)),
                new Pair<Integer, String>(15, getString(R.string.zallerex_error_frame)),
                new Pair<Integer, String>(0, getString(R.string.zallerex_issue_brake_failure)),
                new Pair<Integer, String>(5, getString(R.string.zallerex_issue_type_other))));

        issueAdapter.setListener(new IssueSelectAdapter.OnIssueSelectedListener() {
            @Override
            public void onIssueSelected(int id) {
                // Re-checked on every selection change, so deselecting the last issue disables
                // submit again even after a bike id is shown.
                submitBtn.setEnabled(issueAdapter.getSelectedIds().size() > 0 && !TextUtils.isEmpty(bikeId));
            }
        });
        gridView.setAdapter(issueAdapter);

        // Starts the counter at the full 140; the text watcher keeps it at 140 minus the current
        // length, e.g. 25 characters show 115.
        numText.setText(getString(R.string.remark_num_140, 140));
        remark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Scrolls to the bottom 333 ms after the touch, once the layout has had time to
                // change, so the remark field ends up in view.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        scrollView.fullScroll(NonFocusingScrollView.FOCUS_DOWN);
                    }
                }, 333L);
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });
        remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                numText.setText(getString(R.string.remark_num_140, 140 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Configures the instance from getInstance for one cropped image from the gallery grid,
        // with no camera entry.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoaderImpl());
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setOpenCameraDirectly(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageEventsKt.sendPageBrowse(FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES);
    }

    private void fetchLatestBikeId() {
        // Asks for trip history; the first returned entry supplies the bike id.
        LegacyAsyncApi.a(System.currentTimeMillis(), 1, new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                TripHistoryDataInfo result = JsonUtils.fromJson(responseString, TripHistoryDataInfo.class);
                if (result != null) {
                    List<TripHistoryDataInfo.TripHistoryData> data = result.tripHistoryItems;
                    if (data != null && data.size() > 0) {
                        // Only the first item is read, so the id comes from whichever entry the
                        // server lists first.
                        bikeId = data.get(0).bikeId;
                    }
                }
                // Runs even when parsing failed or the list was empty; both helpers do nothing
                // while bikeId is empty, so the screen waits for a scan.
                trimBikeIdSuffix();
                showBikeId();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                // Same outcome as a success with no data: an empty bikeId leaves the title and
                // submit button untouched.
                trimBikeIdSuffix();
                showBikeId();
            }
        });
    }

    /**
     * Keeps only the text before the first underscore, e.g. "12345_7" becomes "12345"; ids without
     * an underscore are unchanged.
     */
    private void trimBikeIdSuffix() {
        if (!TextUtils.isEmpty(bikeId)) {
            if (bikeId.contains("_")) {
                int index = bikeId.indexOf("_");
                bikeId = bikeId.substring(0, index);
            }
        }
    }


    @OnClick(R.id.submit)
    void reportBikeDamage() {
        String issueList = issueAdapter.joinSelectedIds();
        String remarkStr = remark.getText().toString();
        // Without a network nothing happens and no message is shown; the button stays enabled.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // While this view is visible, onBackPressed ignores back presses until a callback
            // hides it or the activity finishes.
            loadingView.show();
            submitBtn.setEnabled(false);
            // The last order id from the ride store is sent along with the bike id, photo path,
            // joined issue ids and remark.
            LegacyRequestApi.requestWithListener(bikeId, imagePath, issueList, remarkStr, new StringHttpHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    // A null parse result is treated like a network failure; a parsed result with
                    // a non-zero code shows the server's own message instead.
                    ReportIssueResponse result = JsonUtils.fromJson(responseString, ReportIssueResponse.class);
                    if (result == null) {
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        loadingView.hide();
                        submitBtn.setEnabled(true);
                    } else {
                        // Code 0 means accepted: the activity finishes, so the loading view is not
                        // hidden on this path.
                        if (result.code == 0) {
                            ToastUtilsKt.showToast(R.string.zallerex_issue_submit_success);
                            finish();
                        } else {
                            ToastUtilsKt.showToast(result.message);
                            loadingView.hide();
                            submitBtn.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    loadingView.hide();
                    submitBtn.setEnabled(true);
                }
            }, SaveMeLastRideStore.instance.getLastOrderId());
        }
    }

    /**
     * Does nothing while bikeId is empty; otherwise it reads issueAdapter, so it must run after
     * initViews.
     */
    private void showBikeId() {
        if (!TextUtils.isEmpty(bikeId)) {
            // Enlarges and shifts the title and scales the content view to full size over 500 ms;
            // a repeat call animates to the same end state.
            titleText.setTextSize(18);
            titleText.setText(bikeId);
            titleText.animate().translationY(-14)
                    .translationX(ScreenKt.dpToPx(10))
                    .setDuration(500).start();

            contentText.animate().scaleX(1).scaleY(1).setDuration(500).start();
            // Only ever enables; with no selection the button keeps whatever the selection
            // listener last set.
            if (issueAdapter.getSelectedIds().size() > 0) {
                submitBtn.setEnabled(true);
            }
        }
    }

    // Back navigation is blocked while a report is being submitted
    @Override
    public void onBackPressed() {
        if (loadingView.getVisibility() != View.VISIBLE)
            super.onBackPressed();
    }

    /**
     * Shares request code 100 with the image grid; onActivityResult separates them by result code.
     */
    private void startQrScan() {
        Intent intent = QRCodeScannerActivity.createIntent(this);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onReadExternalPermissionGot() {
        Intent intent1 = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent1, 100);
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
        // RESULT_OK with code 100 is read as a scan; the image grid answers with its own
        // RESULT_ITEMS code instead.
        if (resultCode == RESULT_OK && requestCode == 100) {
            handleScanResult(data);
        } else if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == 100) {
                // With no network the chosen image is dropped silently and imagePath keeps its
                // earlier value.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // Any exception here, such as a missing or empty list or a failed cast,
                        // shows the no-data toast and leaves imagePath unchanged.
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                        imagePath = images.get(0).path;
                        // Only the first image is kept, matching the single-image mode set in
                        // initViews.
                        imagePicker.getImageLoader().displayImage(this, images.get(0).path, imageView);
                    } catch (Exception e) {
                        ToastUtilsKt.showToast(R.string.none_data);
                    }

                }
            } else
                ToastUtilsKt.showToast(R.string.none_data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleScanResult(Intent data) {
        String s = QRCodeScannerActivity.getBikeId(data);
        // When the scanner could not give a bike id directly, the raw QR code is resolved through
        // the bike service.
        boolean needParser = QRCodeScannerActivity.needsLookup(data);
        String mid = QRCodeScannerActivity.getQrCode(data);
        if (!needParser) {
            setBikeId(s);
        } else {
            BikeService service = new BikeService(InstanceHolderB.getInstance().api);
            // The subscription is handed to beforeDestroy; on error only a toast appears and
            // bikeId stays as it was.
            beforeDestroy(service.fetchBikeId(mid)
                    .subscribe(bikeIdResult -> setBikeId(bikeIdResult.getData().getBikeId()),
                            throwable -> ToastUtilsKt.showToast(R.string.zallerex_user_network_error_msg)));
        }
    }

    /**
     * Unlike the startup paths, this does not trim an underscore suffix. The reveal animation runs
     * only when no id was shown before, so a rescan just swaps the title text.
     */
    private void setBikeId(String s) {
        boolean wasEmpty = TextUtils.isEmpty(bikeId);
        bikeId = s;
        titleText.setText(bikeId);
        if (wasEmpty) {
            showBikeId();
        }
    }

}
