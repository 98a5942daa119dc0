/*
 * Collects a front and a back identity-card photo plus a required remark, uploads both photos,
 * then sends them with the name, ID number and secret words that arrive in the launching intent.
 * Tapping a photo slot goes through the read-storage permission flow into an image grid, using the
 * slot's request code. onActivityResult stores the picked path, shows a preview and recomputes
 * whether submit is enabled. On submit the remark is copied, the photos are uploaded under
 * generated names, the names are mapped to URLs, and the verification request is sent. On a zero
 * response code a dialog appears whose button opens the home deep link.
 */
package com.zallerex.mobikeapp.passport.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.zallerex.android.ScreenKt;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.model.CustomDialog;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.network.restClient.RequestResult;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;
import com.zallerex.mobikeapp.net.old_api.LegacyLocationApi;
import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.databinding.RegisterBinding;
import com.zallerex.mobikeapp.passport.util.PassportUtils;
import com.zallerex.mobikeapp.util.PictureUploader;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ManualVerifyIDActivity extends ZallerexActivity {

  /**
   * Local paths of the picked images; both must be non-empty for the submit button to enable and
   * for uploadPhotos to proceed.
   */
  private String frontPhotoPath;
  private String backPhotoPath;

  /**
   * Upload names regenerated on every submit; the upload callback looks up URLs by these keys, so
   * they are assigned before the upload starts.
   */
  private String frontPhotoKey;
  private String backPhotoKey;
  /**
   * Copied from the remark box only when submit is tapped, then sent unchanged with the
   * verification request.
   */
  private String remark = "";
  private VerifyInfo verifyInfo; //认证信息
  /**
   * Main-looper handler used to defer the scroll out of the touch callback.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  RegisterBinding binding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_manual_verify_id);
    initImagePicker();
    initViews();
  }

  @Override
  protected ToolbarConfig getToolbarConfig() {
    return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void initViews() {
    binding.layoutRegisterTitle.title.setText(R.string.zallerex_upload_photo_of_the_id_card);
    int dp20 = ScreenKt.dpToPx(20);
    binding.layoutRegisterTitle.subTitle.setPadding(dp20, 0, dp20, 0);
    binding.layoutRegisterTitle.subTitle.setText(R.string.zallerex_secret_words_of_the_id_card);
    // Identity details come from the "verify_info" extra; when present they prefill the ID number
    // and name fields.
    verifyInfo = getIntent().getParcelableExtra("verify_info");
    if (verifyInfo != null) {
      binding.userIdNumbers.setTextNumber(verifyInfo.idNumber);
      binding.userName.setText(verifyInfo.realName);
    }
    binding.verifyHintOne.setText(R.string.zallerex_photo_add_click);
    binding.verifyHintTwo.setText(R.string.zallerex_photo_add_click);
    binding.remark.setHint(R.string.zallerex_description_problems);
    // The counter starts at 0, and afterTextChanged rewrites it with the current length, so typing
    // 12 characters shows the format filled with 12.
    binding.numRemark.setText(getString(R.string.remark_num_140, 0));
    binding.remark.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        binding.numRemark.setText(getString(R.string.remark_num_140,
            s.length()));
        // Re-checked after every edit so that clearing the remark disables submit again.
        updateSubmitState();
      }
    });
    // The scroll is posted instead of run inline, so it happens after the current touch is
    // handled. Returning false leaves the event to the text box, so it still takes focus.
    binding.remark.setOnTouchListener((view, motionEvent) -> {
      handler.post(() -> binding.submitIdInfoFormContainer.smoothScrollTo(0, binding.remark.getBottom()));
      return false;
    });
    binding.submit.setOnClickListener(view -> collectRemarkAndUpload());
    // 101: front photo, 102: back photo
    binding.userVerifyPhotoOne.setOnClickListener(view -> {
      NetworkUtils.hideKeyboard(this, binding.remark);
      requestPickImage(101);
    });
    binding.userVerifyPhotoTwo.setOnClickListener(view -> {
      NetworkUtils.hideKeyboard(this, binding.remark);
      requestPickImage(102);
    });
  }

  /**
   * Enabled only when both photos are picked and the remark has at least one character. For
   * example, two photos with an empty remark leave submit disabled.
   */
  private void updateSubmitState() {
    boolean success = !TextUtils.isEmpty(frontPhotoPath) && !TextUtils.isEmpty(backPhotoPath) && binding.remark.getText().length() > 0;
    binding.submit.setEnabled(success);
  }

  /**
   * The slot code is handed to the permission request as its request code. The granted callback
   * starts the picker with the code it receives, so onActivityResult knows which slot to fill.
   */
  private void requestPickImage(int action) {
    requestReadExternalPermission(null, action);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 1004: image picker returned selected items
    if (resultCode == ImageGridActivity.RESULT_ITEMS) {
      // Without result data there are no items to read, so only a toast is shown.
      if (data == null) {
        ToastUtilsKt.showToast(R.string.none_data);
        return;
      }
      // Multi-select is turned off in initImagePicker, so only the first item is used.
      ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
      switch (requestCode) {
        case 101:
          frontPhotoPath = items.get(0).path;
          Picasso.with(this)
              .load(new File(frontPhotoPath))
              .fit()
              .into(binding.userVerifyPhotoOne);
          // The hint overlay is hidden once a preview occupies the slot.
          binding.verifyHintOne.setVisibility(View.GONE);
          updateSubmitState();
          break;
        case 102:
          backPhotoPath = items.get(0).path;
          Picasso.with(this)
              .load(new File(backPhotoPath))
              .fit()
              .into(binding.userVerifyPhotoTwo);
          updateSubmitState();
          binding.verifyHintTwo.setVisibility(View.GONE);
          break;
      }
    }

  }

  @Override
  public void onReadExternalPermissionForResultGot(Intent intent, int requestCode) {
    // The intent argument is not used; a fresh image grid is opened with the received request
    // code.
    startActivityForResult(new Intent(ManualVerifyIDActivity.this, ImageGridActivity.class), requestCode);
  }

  @Override
  public void onReadExternalPermissionDenied() {
    // Denial and never-ask-again both show the same hint, and no picker opens.
    ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
  }

  @Override
  public void onReadExternalPermissionNeverAskAgain() {
    ToastUtilsKt.showToast(R.string.zallerex_deny_report_hint);
  }

  private void collectRemarkAndUpload() {
    // Only non-empty text overwrites the remark field.
    if (!TextUtils.isEmpty(binding.remark.getText())) {
      remark = binding.remark.getText().toString();
    }
    uploadPhotos();
  }

  private void submitVerify(String frontPhotoUrl, String backPhotoUrl) {
    LegacyLocationApi.a(this, verifyInfo.realName, verifyInfo.idNumber, verifyInfo.idSecretWords, remark, frontPhotoUrl, backPhotoUrl, new RestClientBase() {
      @Override public void onSuccess(RequestResult requestResult) {
        CommonResponse response = JsonUtils.fromJson(requestResult.getResult().a(), CommonResponse.class);
        if (requestResult != null) {
          // A nonzero code is treated as an error and its server message is toasted. A zero code
          // stores register progress 4 and shows the success dialog.
          if (response.code != 0) {
            ToastUtilsKt.showToast(response.message);
          } else {
            UserPreferences.getInstance().setRegisterProgress(ManualVerifyIDActivity.this, 4);
            showSuccessDialog();
          }
        }
      }

      @Override public void onFailure(RequestResult requestResult) {

      }

      // The loading view follows the request lifecycle, being shown on start and hidden on finish.
      @Override public void onStart() {
        binding.loadingToastView.show();
      }

      @Override public void onFinish() {
        binding.loadingToastView.hide();
      }
    });
  }

  private void uploadPhotos() {
    // Returns without feedback if either photo is missing; the disabled submit button normally
    // keeps this from happening.
    if (TextUtils.isEmpty(frontPhotoPath) || TextUtils.isEmpty(backPhotoPath)) {
      return;
    }
    frontPhotoKey = PassportUtils.buildTraceId("manual_verify_photo_1");
    backPhotoKey = PassportUtils.buildTraceId("manual_verify_photo_2");
    // The loading view shown here covers the upload. On success it stays up into submitVerify,
    // whose onFinish hides it. Both failure paths below hide it themselves.
    binding.loadingToastView.show();
    PictureUploader.getInstance().uploadPicturesWithNames(Arrays.asList(frontPhotoPath, backPhotoPath),
        Arrays.asList(frontPhotoKey, backPhotoKey),
        new PictureUploader.UploadCallback() {
          @Override
          public void onUploaded(Map<String, String> urlKeyMap) {
            String frontPhotoUrl = "";
            String backPhotoUrl = "";
            if (urlKeyMap.containsKey(frontPhotoKey)) {
              frontPhotoUrl = urlKeyMap.get(frontPhotoKey);
            }
            if (urlKeyMap.containsKey(backPhotoKey)) {
              backPhotoUrl = urlKeyMap.get(backPhotoKey);
            }
            // If either URL is missing from the map, the upload is reported as failed and no
            // verification request is sent.
            if (TextUtils.isEmpty(frontPhotoUrl) || TextUtils.isEmpty(backPhotoUrl)) {
              ToastUtilsKt.showToast(R.string.zallerex_report_detail_upload_picture_fail);
              binding.loadingToastView.hide();
              return;
            }
            submitVerify(frontPhotoUrl, backPhotoUrl);
          }

          @Override
          public void onFailure(String error) {
            ToastUtilsKt.showToast(error);
            binding.loadingToastView.hide();
          }
        });
  }

  private void initImagePicker() {
    // The picker instance comes from getInstance and is configured each time this screen is
    // created: camera shown, no cropping, single selection.
    ImagePicker imagePicker = ImagePicker.getInstance();
    imagePicker.setImageLoader(new ImageLoaderImpl());
    imagePicker.setShowCamera(true);
    imagePicker.setCrop(false);
    imagePicker.setMultiMode(false);
    imagePicker.setSaveRectangle(false);
  }

  private void showSuccessDialog() {
    // Only the dialog's submit button gets a listener; it dismisses the dialog and then opens
    // home.
    ManualVerifyDialog simpleDialog = new ManualVerifyDialog(this);
    List<Pair<Integer, View.OnClickListener>> listeners = new ArrayList<>();
    listeners.add(new Pair<>(R.id.submit, view1 -> {
      simpleDialog.dismiss();
      goToHome();
    }));
    simpleDialog.addClickListeners(listeners);
    simpleDialog.show();
  }


  private void goToHome() {
    // Opens home through an ACTION_VIEW intent on the deep-link URI; this activity itself is not
    // finished here.
    ContextCompat.startActivity(ManualVerifyIDActivity.this, new Intent(Intent.ACTION_VIEW, Uri.parse("zallerex://home/")), null);
  }

  static class ManualVerifyDialog extends CustomDialog {

    public ManualVerifyDialog(Context context) {
      super(context);
      // The dialog uses a fixed layout, and touches outside it do not cancel it, so the button is
      // the way out.
      setLayoutId(R.layout.dialog_manual_verify_layout);
      setWidthOffset(85);
      setCanceledOnTouchOutside(false);
    }
  }


  /**
   * Parcelable carrier for the three identity strings passed in through the intent extra.
   */
  static class VerifyInfo implements Parcelable {
    public String idNumber = "";
    public String realName = "";
    public String idSecretWords = "";

    /**
     * Reads the strings in the same order writeToParcel writes them; changing either order would
     * swap the fields.
     */
    protected VerifyInfo(Parcel in) {
      idNumber = in.readString();
      realName = in.readString();
      idSecretWords = in.readString();
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(idNumber);
      dest.writeString(realName);
      dest.writeString(idSecretWords);
    }

    /**
     * Used by getParcelableExtra to rebuild VerifyInfo from the parcel.
     */
    public static final Creator<VerifyInfo> CREATOR = new Creator<VerifyInfo>() {
      @Override public VerifyInfo createFromParcel(Parcel in) {
        return new VerifyInfo(in);
      }

      @Override public VerifyInfo[] newArray(int size) {
        return new VerifyInfo[size];
      }
    };
  }

}
