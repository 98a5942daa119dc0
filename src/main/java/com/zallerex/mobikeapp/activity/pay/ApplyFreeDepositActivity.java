/*
 * Runs the screen where a user applies to skip the deposit by entering a name, an ID number and
 * either the account phone or a typed phone confirmed by an SMS or voice code. Four FieldWatchers
 * call isFormValid after every edit to enable the submit button, and the code button follows the
 * phone field until a code is sent, after which a 60-second countdown drives it. submitApply
 * validates locally and calls requestApply, whose handler either stores the credit info and
 * finishes with RESULT_OK or opens a failure dialog whose buttons depend on the returned code.
 * Back and home return RESULT_FIRST_USER, and onDestroy stops pending work so no callback touches
 * views afterwards.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerex.android.app.AppContext;
import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.data.AppFreeInfo;
import com.zallerex.mobikeapp.data.CheckPaySourceDataInfo;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException;
import com.zallerex.mobikeapp.net.network.restClient.RequestResult;
import com.zallerex.mobikeapp.net.network.restClient.RestClient;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;
import com.zallerex.mobikeapp.net.old_api.LegacyLocationApi;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.pay.net.PayApi;
import com.zallerex.mobikeapp.ui.ErrorHandler;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.util.ConfigManager;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.web.AndroidWebActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.mobikeapp.widget.LoadingToastView;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.passport.IPassportStatus;

import io.reactivex.disposables.Disposable;
import okhttp3.Headers;

public class ApplyFreeDepositActivity extends ZallerexActivity implements View.OnClickListener {
  private EditText etUsername;
  private EditText etIdCard;
  private TextView txtRequestAuthCode;
  private TextView txtModifyPhone;
  private TextView txtCommit;
  private TextView txtVoiceVerify;
  private TextView txtCommitTips;
  private TextView tvPhoneNo;
  private EditText etPhoneNo;
  private EditText etAuthCode;
  private LoadingToastView loadingToastView;
  /**
   * Its visibility is the mode flag. Visible means the account phone is used and no auth code is
   * needed, and both isFormValid and submitApply read it.
   */
  private View layoutPhoneModify;
  private View layoutInputPhone;
  private View layoutGetAuthCode;
  private CountDownTimer countDownTimer;
  /**
   * Set true when an SMS code request succeeds. From then on, edits to the phone field stop
   * toggling the code button and leave it to the countdown. Only response code 144 resets it.
   */
  private boolean codeSent = false;
  /**
   * Holds the latest voice-code subscription so onDestroy can dispose it. Each new request
   * overwrites the reference.
   */
  private Disposable voiceCodeDisposable;

  @Override protected ToolbarConfig getToolbarConfig() {
    return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_apply_free_cash);
    initViews();
  }

  private void initViews() {
    etUsername = (EditText) findViewById(R.id.edt_tencent_username);
    etIdCard = (EditText) findViewById(R.id.edt_tencent_id_card);
    etAuthCode = (EditText) findViewById(R.id.edt_tencent_auth_code);
    etPhoneNo = (EditText) findViewById(R.id.edt_tencent_credit_phoneNO);
    txtCommit = (TextView) findViewById(R.id.txt_tencent_credit_commit);
    txtCommitTips = (TextView) findViewById(R.id.txt_tencent_credit_commit_tips);
    txtRequestAuthCode = (TextView) findViewById(R.id.txt_request_auth_code);
    txtModifyPhone = (TextView) findViewById(R.id.txt_modify_phoneNO);
    txtVoiceVerify = (TextView) findViewById(R.id.txt_user_phone_voice);
    tvPhoneNo = (TextView) findViewById(R.id.txt_phoneNO);
    loadingToastView = (LoadingToastView) findViewById(com.synovia.yi.R.id.loading_toast_view);
    layoutGetAuthCode = findViewById(R.id.layout_get_auth_code);
    layoutInputPhone = findViewById(R.id.layout_input_phoneNO);
    layoutPhoneModify = findViewById(R.id.layout_phoneNO_modify);

    ((TextView) findViewById(R.id.txt_tips)).setText(getString(R.string.zallerex_tencent_crdit_cash_tips, 630));
    loadPaySourceTips(20);
    initProtocolText();

    String phoneNO = ServiceLocator.Holder.getInstance().passport.getPhoneNumber();
    // This row shows the account phone, which is the number submitted while layoutPhoneModify is
    // visible.
    tvPhoneNo.setText(getString(R.string.zallerex_tencent_crdit_phone_no) + ": " + phoneNO);

    txtVoiceVerify.setOnClickListener(this);
    txtCommit.setOnClickListener(this);
    txtRequestAuthCode.setOnClickListener(this);
    txtModifyPhone.setOnClickListener(this);
    // When the passport status is AllOver, name and ID are locked and filled with placeholder
    // text. This drops the name and ID checks in isFormValid and makes submitApply send an empty
    // ID.
    if (ServiceLocator.Holder.getInstance().passport.getPassportStatus() == IPassportStatus.AllOver) {
      etIdCard.setEnabled(false);
      etUsername.setEnabled(false);
      String use_name = UserPreferences.getInstance().getUsername(this);
      if (!TextUtils.isEmpty(use_name)) {
        etUsername.setText(use_name);
      } else {
        etUsername.setText(R.string.zallerex_tencent_credit_use_default_user_name);
      }
      etIdCard.setText(R.string.zallerex_tencent_credit_use_default_id_card);
    }

    // The watchers are attached after the setText calls above, so prefilling does not trigger
    // them. The next line therefore sets the initial button state explicitly.
    etPhoneNo.addTextChangedListener(new FieldWatcher(etPhoneNo));
    etIdCard.addTextChangedListener(new FieldWatcher(etIdCard));
    etUsername.addTextChangedListener(new FieldWatcher(etUsername));
    etAuthCode.addTextChangedListener(new FieldWatcher(etAuthCode));
    setCommitEnabled(isFormValid());
  }

  /**
   * Replaces the tip count with the num of the pay source whose id equals payNo. Offline, an empty
   * body, a non-zero code, an empty list, no match or a failure all leave the current text
   * unchanged.
   */
  void loadPaySourceTips(final int payNo) {
    if (!NetworkUtils.isNetworkAvailable(this)) {
      return;
    }

    PayApi.queryPaymentByNo(this, String.valueOf(payNo), new StringHttpHandler() {

      @Override public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
        if (TextUtils.isEmpty(rawJsonResponse)) {
          return;
        }
        CheckPaySourceDataInfo resp = JsonUtils.fromJson(rawJsonResponse, CheckPaySourceDataInfo.class);
        if (resp != null && resp.code == 0) {
          if (resp.data == null ||
              resp.data.mPaySources == null ||
              resp.data.mPaySources.size() == 0) {
            return;
          }

          for (CheckPaySourceDataInfo.PaySource paySource : resp.data.mPaySources) {
            // The first matching source wins. For example, a source with num 500 rewrites the same
            // tip string with 500.
            if (paySource.paySource == payNo) {
              int free = paySource.num;
              ((TextView) findViewById(R.id.txt_tips)).setText(getString(R.string.zallerex_tencent_crdit_cash_tips,
                  free));
              break;
            }
          }
        } else {
          return;
        }
      }

      @Override
      public void onFailure(int statusCode, Headers headers, String rawJsonResponse, Throwable throwable) {
      }
    });
  }

  private void setCommitEnabled(boolean enabled) {
    // The enabled state and the background color are always changed together, so the button's look
    // matches whether it accepts clicks.
    txtCommit.setEnabled(enabled);
    txtCommit.setBackgroundColor(getResources().getColor(enabled ? R.color.tencent_commit_enable : R.color
        .tencent_commit_disable));
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        // RESULT_FIRST_USER marks that the user left without a result. This is distinct from
        // RESULT_OK on success and RESULT_CANCELED from the failure dialog.
        setResult(RESULT_FIRST_USER);
        finish();
        return true;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onBackPressed() {
    // Back reports the same result as the toolbar home button.
    setResult(RESULT_FIRST_USER);
    super.onBackPressed();
  }

  /**
   * Decides whether submit may be enabled. In account-phone mode, a locked name and ID only need
   * the passport phone to be non-empty. In typed-phone mode, an editable form with phone "138",
   * name "A", ID "1" and an empty code returns false until a code is typed.
   */
  private boolean isFormValid() {

    boolean verify = layoutPhoneModify.getVisibility() == View.VISIBLE;

    String phoneNo;
    if (verify) {
      phoneNo = ServiceLocator.Holder.getInstance().passport.getPhoneNumber();
    } else {
      phoneNo = etPhoneNo.getText().toString();
    }
    String username = etUsername.getText().toString();
    String idCard = etIdCard.getText().toString();

    // Name and ID count only while at least one of them is editable. Locked fields hold
    // placeholder text.
    if (etUsername.isEnabled() || etIdCard.isEnabled()) {
      if (TextUtils.isEmpty(phoneNo)
          || TextUtils.isEmpty(username)
          || TextUtils.isEmpty(idCard)) {
        return false;
      }
    } else if (TextUtils.isEmpty(phoneNo)) {
      return false;
    }

    if (!verify) {
      // The auth code is required only when the user typed their own phone.
      if (TextUtils.isEmpty(etAuthCode.getText().toString())) {
        return false;
      }
    }
    return true;
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.txt_request_auth_code: {
        submitText();
        break;
      }
      case R.id.txt_modify_phoneNO: {
        // Switches to typed-phone mode. Commit is disabled at once because the new mode needs a
        // phone and a code that are not yet entered.
        toggleInputMode(true);
        setCommitEnabled(false);
        break;
      }
      case R.id.txt_tencent_credit_commit: {
        submitApply();
        break;
      }
      case R.id.txt_user_phone_voice: {
        requestVoiceCode();
        break;
      }

    }
  }

  /**
   * Rechecks the form, validates a typed phone, and normalises and validates an editable ID. It
   * stops with a toast when offline, and otherwise picks the phone and code for the current mode.
   */
  private void submitApply() {
    if (!isFormValid()) return;
    boolean verify = layoutPhoneModify.getVisibility() == View.VISIBLE;
    if (!verify) {
      if (!validatePhone()) {
        return;
      }
    }

    String idCard = "";
    if (etIdCard.isEnabled()) {
      idCard = etIdCard.getText().toString();
      // A trailing lowercase x makes every x upper case, so "123x" becomes "123X" before the ID
      // check.
      if (idCard.endsWith("x")) {
        idCard = idCard.replace("x", "X");
      }
      if (!UserPreferences.getInstance().isValidIdCard(idCard)) {
        ToastUtilsKt.showToast(R.string.zallerex_error_invalid_idcard_number);
        return;
      }
    }

    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtilsKt.showToast(R.string.zallerex_network_is_not_avalibale);
      return;
    }

    final String username = etUsername.getText().toString();
    String phoneNo = null;
    String verifyCode = null;
    // toggleInputMode keeps txtModifyPhone in step with layoutPhoneModify, so this picks the same
    // mode as isFormValid. In account-phone mode verifyCode stays null.
    if (txtModifyPhone.getVisibility() == View.VISIBLE) {
      phoneNo = ServiceLocator.Holder.getInstance().passport.getPhoneNumber();
    } else {
      phoneNo = etPhoneNo.getText().toString();
      verifyCode = etAuthCode.getText().toString();
    }

    requestApply(username, phoneNo, verifyCode, idCard);
  }

  private void requestApply(final String username, String phoneNo, String verifyCode, final String idCard) {
    LegacyRequestApi.a(this, username, phoneNo, idCard, verifyCode,
        new StringHttpHandler() {

          // onStart and onFinish bracket the request with the loading overlay and a disabled
          // submit button, so the form cannot be sent twice while it is pending.
          @Override public void onStart() {
            loadingToastView.setLoadingText(R.string.zallerex_tencent_crdit_applying);
            setLoading(true);
            setCommitEnabled(false);
          }

          @Override
          public void onFailure(int statusCode, Headers headers, String rawJsonResponse, Throwable throwable) {
            // A transport failure only toasts, and onFinish then re-enables submit for another
            // try.
            ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
          }

          @Override public void onFinish() {
            setLoading(false);
            setCommitEnabled(true);
          }

          @Override public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
            AppFreeInfo resp = JsonUtils.fromJson(rawJsonResponse, AppFreeInfo.class);
            if (resp != null) {
              switch (resp.code) {
                case 0:
                  showSuccessToast();
                  // On success the prerogative object is stored re-serialised as JSON, or as an
                  // empty string when the response has none.
                  if (resp.data != null && resp.data.prerogative != null) {
                    saveCreditInfo(username, idCard, JsonUtils.toJson(resp.data.prerogative));
                  } else {
                    saveCreditInfo(username, idCard, "");
                  }

                  break;
                // Code 203 has no break, so it stores name and ID with an empty prerogative and
                // then also shows the failure dialog from the default branch.
                case 203:
                  saveCreditInfo(username, idCard, "");
                default:
                  showFailDialog(resp.code, resp.message);
                  break;
              }
            }
          }
        });
  }

  /**
   * Writes the three keys in one chained edit committed by apply(), overwriting any earlier
   * values.
   */
  private void saveCreditInfo(String username, String idCard, String user_prerogative) {
    AppPreferences.getInstance().putString("TENCENT_CREDIT_NAME", username)
        .putString("TENCENT_CREDIT_ID_CARD", idCard)
        .putString("user_prerogative", user_prerogative).apply();
  }

  /**
   * Shows a centred custom-layout toast for LENGTH_LONG, then closes the screen with RESULT_OK.
   */
  private void showSuccessToast() {
    Toast toast = new Toast(this);
    ToastUtilsKt.fix(toast);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_tencent_credit_success, null);
    toast.setView(view);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    toast.show();
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Chooses which of the three failure buttons to show from the response code and from whether the
   * name field is editable.
   */
  private void updateFailButtons(int code, TextView txtEditAgain, TextView txtPutCash, TextView txtKnowIt) {
    int editAgainVis, putCashVis, knowItVis;

    if (etUsername.isEnabled()) {
      // With an editable form, put-cash is always shown and know-it always hidden. The listed
      // codes also hide edit-again, while any other code shows it.
      switch (code) {
        case 101:
        case 102:
        case 104:
        case 105:
        case 106:
        case 107:
        case 204:
        case 301:
        case 304:
        case 305:
        case 308:
        case 309:
          knowItVis = View.GONE;
          putCashVis = View.VISIBLE;
          editAgainVis = View.GONE;
          break;
        default:
          putCashVis = View.VISIBLE;
          knowItVis = View.GONE;
          editAgainVis = View.VISIBLE;
          break;
      }
    } else {
      // With locked fields, codes 103 and 202 show edit-again and put-cash, and every other code
      // shows only know-it.
      if (103 != code && 202 != code) {
        editAgainVis = View.GONE;
        knowItVis = View.VISIBLE;
        putCashVis = View.GONE;
      } else {
        editAgainVis = View.VISIBLE;
        knowItVis = View.GONE;
        putCashVis = View.VISIBLE;
      }
    }

    txtEditAgain.setVisibility(editAgainVis);
    txtPutCash.setVisibility(putCashVis);
    txtKnowIt.setVisibility(knowItVis);
  }

  private void showFailDialog(final int code, final String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(R.layout.dialog_tencet_credit_fail);
    // Tapping outside does not close the dialog, so the user must pick one of its buttons.
    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    // The dialog is shown before findViewById because an AlertDialog's content views are not
    // installed until then, and the lookups would return null.
    dialog.show();

    final TextView txtEditAgain = (TextView) dialog.findViewById(R.id.txt_edit_again);
    final TextView txtPutCash = (TextView) dialog.findViewById(R.id.txt_put_cash);
    final TextView txtKnowIt = (TextView) dialog.findViewById(R.id.txt_know_it);

    updateFailButtons(code, txtEditAgain, txtPutCash, txtKnowIt);

    txtPutCash.setOnClickListener(v -> {
      dialog.dismiss();
      setResult(RESULT_CANCELED);
      finish();
    });
    // Edit-again only dismisses the dialog and leaves the form open for correction. The other two
    // buttons close the screen with RESULT_CANCELED.
    txtEditAgain.setOnClickListener(v -> dialog.dismiss());
    txtKnowIt.setOnClickListener(v -> {
      dialog.dismiss();
      setResult(RESULT_CANCELED);
      finish();
    });

    // A non-empty server message replaces the dialog's default text.
    if (!TextUtils.isEmpty(message)) {
      ((TextView) dialog.findViewById(R.id.txt_tencent_content)).setText(message);
    }
  }

  /**
   * Requests an SMS code for the typed phone after local validation and a network check. The
   * callbacks drive the loading overlay, the code button and the countdown.
   */
  void submitText() {
    String phoneNO = etPhoneNo.getText().toString();
    if (!validatePhone()) return;
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtilsKt.showToast(R.string.zallerex_network_is_not_avalibale);
      return;
    }
    LegacyLocationApi.locateByKey(phoneNO, new RestClientBase() {
      @Override public void onSuccess(RequestResult reqResult) {
        if (reqResult == null || reqResult.getResult() == null) {
          return;
        }
        CommonResponse resp =
            JsonUtils.fromJson(reqResult.getResult().a(), CommonResponse.class);
        // An unparseable response re-enables the code button so the user can retry.
        if (resp == null) {
          setAuthCodeButtonEnabled(true);
          return;
        }

        switch (resp.code) {
          case 0:
            // Any running timer is cancelled first so two countdowns never write to the same
            // label.
            cancelCountDown();
            codeSent = true;
            // Counts down 60 s in 1 s steps. Each tick writes the whole seconds left, so 42000 ms
            // shows 42, and keeps the button disabled. The finish step restores the label and
            // enables the button.
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
              @Override public void onTick(long millisUntilFinished) {
                txtRequestAuthCode.setText(
                    String.format(getResources().getString(R.string.zallerex_get_verify_code_countdown_text),
                        millisUntilFinished / 1000));
                setAuthCodeButtonEnabled(false);
              }

              @Override public void onFinish() {
                txtRequestAuthCode.setText(R.string.zallerex_get_verify_code_again);
                setAuthCodeButtonEnabled(true);
              }
            }.start();
            etAuthCode.requestFocus();
            ToastUtilsKt.showToast(R.string.zallerex_sent_verify_code_success);
            break;
          // Code 144 is treated as an invalid phone. codeSent is cleared so phone edits control
          // the button again.
          case 144:
            codeSent = false;
            showPhoneError();
            setAuthCodeButtonEnabled(true);
            break;
          default:
            ToastUtilsKt.showToast(resp.message);
            setAuthCodeButtonEnabled(true);
            break;
        }
      }

      @Override public void onFailure(RequestResult reqResult) {
        setAuthCodeButtonEnabled(true);
      }

      @Override public void onStart() {
        // The button is disabled before the request starts, so repeated taps cannot send a second
        // request.
        txtRequestAuthCode.setEnabled(false);
        loadingToastView.setLoadingText(R.string.zallerex_getting_verify_code);
        setLoading(true);
      }

      @Override public void onFinish() {
        setLoading(false);
      }
    });
  }

  private void cancelCountDown() {
    if (countDownTimer != null) countDownTimer.cancel();
  }

  private void setLoading(boolean loading) {
    if (loading) {
      loadingToastView.show();
    } else {
      loadingToastView.hide();
    }
  }

  /**
   * Fails with an error on the phone field and moves focus there when the field is empty or is not
   * a valid number for the configured country's ISO code.
   */
  boolean validatePhone() {
    String phoneNO = etPhoneNo.getText().toString();

    if (TextUtils.isEmpty(phoneNO)) {
      etPhoneNo.setError(getString(R.string.zallerex_error_field_required));
      etPhoneNo.requestFocus();
      return false;
    } else if (!CommonUtils.isValidPhoneNumber(phoneNO,
        ConfigManager.getInstance().getCountry().iso)) {
      etPhoneNo.setError(getString(R.string.zallerex_error_invalid_mobile_number));
      etPhoneNo.requestFocus();
      return false;
    }

    return true;
  }

  /**
   * Asks for a voice code for the typed phone after the same local checks as submitText. Success
   * explains the call in a dialog and focuses the code field.
   */
  void requestVoiceCode() {
    String phone = etPhoneNo.getText().toString();
    if (!validatePhone()) return;
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtilsKt.showToast(R.string.zallerex_network_is_not_avalibale);
      return;
    }

    voiceCodeDisposable = InstanceHolderB.getInstance().getAccountApi().a(phone, true, false)
        .subscribe(() -> {
          new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
              .setTitle(R.string.zallerex_voice_verify_code)
              .setMessage(R.string.zallerex_voice_verify_code_message)
              .setPositiveButton(R.string.zallerex_info_known_text, (dialog, which) -> {
                dialog.dismiss();
              })
              .show();
          etAuthCode.requestFocus();
        }, throwable -> {
          if (throwable instanceof ApiStatusCodeException) {
            ApiStatusCodeException e = (ApiStatusCodeException) throwable;
            // Code 144 gets the same inline invalid-phone error as the SMS path. Other API status
            // codes show a toast through ErrorHandler.
            if (e.getCode() == 144) {
              showPhoneError();
            } else {
              ErrorHandler.showErrorToast(throwable);
            }
          }
        });
  }

  private void showPhoneError() {
    etPhoneNo.setError(getString(R.string.zallerex_error_invalid_mobile_number));
    etPhoneNo.requestFocus();
  }

  /**
   * Passing true shows the phone input, the code row and the voice link, and hides the modify link
   * and the account-phone row. Passing false reverses this, so the two groups are never visible
   * together.
   */
  void toggleInputMode(boolean inputMode) {
    int inputVisibility;
    if (inputMode) {
      inputVisibility = View.VISIBLE;
    } else {
      inputVisibility = View.GONE;
    }

    layoutInputPhone.setVisibility(inputVisibility);
    layoutGetAuthCode.setVisibility(inputVisibility);
    txtVoiceVerify.setVisibility(inputVisibility);
    txtModifyPhone.setVisibility(inputMode ? View.GONE : View.VISIBLE);
    layoutPhoneModify.setVisibility(inputMode ? View.GONE : View.VISIBLE);
  }

  private void setAuthCodeButtonEnabled(boolean enabled) {
    // Color and enabled state change together, as in setCommitEnabled.
    txtRequestAuthCode.setBackgroundColor(getResources().getColor(enabled ? R.color.tencent_commit_enable : R
        .color.tencent_commit_disable));
    txtRequestAuthCode.setEnabled(enabled);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pending requests tagged with this activity are cancelled, the voice code request is
    // disposed, and the timer is stopped so no callback touches views after destroy.
    RestClient.a(this);
    if (voiceCodeDisposable != null) {
      voiceCodeDisposable.dispose();
    }
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
  }

  /**
   * Re-evaluates the form after each edit of the field it watches. Each of the four inputs gets
   * its own instance.
   */
  private class FieldWatcher implements TextWatcher {
    private EditText watchedField;

    public FieldWatcher(EditText field) {
      watchedField = field;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override public void afterTextChanged(Editable s) {
      if (watchedField.getId() == R.id.edt_tencent_credit_phoneNO) {
        // The code button follows whether the phone field is non-empty only until a code is sent.
        // After that, the countdown owns it.
        if (!codeSent) {
          boolean hasPhoneNO = s.length() > 0;
          setAuthCodeButtonEnabled(hasPhoneNO);
        }
      }
      setCommitEnabled(isFormValid());
    }
  }

  /**
   * Builds the agreement line: a black prefix followed by each protocol name. A name becomes a
   * link when the URL at the same index is non-empty.
   */
  public void initProtocolText() {
    String[] protocols = getResources().getStringArray(R.array.apply_tencent_credit_protocols);
    String[] urls = H5UrlBuilder.ProtocolHolder.Companion.getUrls();

    if (protocols != null && protocols.length > 0) {
      SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
      String tips = getString(R.string.zallerex_tencent_protocol_prefix);
      spannableStringBuilder.append(tips);
      spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, tips.length(), Spannable
          .SPAN_EXCLUSIVE_EXCLUSIVE);

      for (int i = 0; i < protocols.length; i++) {
        String protocol = protocols[i];
        // URLs are read by the same index as the protocol names, so the two arrays must stay in
        // the same order.
        String url = urls[i];

        spannableStringBuilder.append(protocol);
        if (!TextUtils.isEmpty(url)) {
          // The span covers only the name just appended. With a 6-character prefix and an
          // 8-character name, it runs from 6 to 14.
          spannableStringBuilder.setSpan(createProtocolSpan(url), spannableStringBuilder.length() - protocol.length(), spannableStringBuilder.length(), Spannable
              .SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }

      txtCommitTips.setEnabled(true);
      // LinkMovementMethod is what lets the ClickableSpans receive taps.
      txtCommitTips.setMovementMethod(LinkMovementMethod.getInstance());
      txtCommitTips.setText(spannableStringBuilder);
    }
  }

  private ClickableSpan createProtocolSpan(final String url) {
    return new ClickableSpan() {

      // Links are drawn in light red without an underline.
      @Override public void updateDrawState(TextPaint ds) {
        ds.setColor(getResources().getColor(R.color.light_red_color));
        ds.setUnderlineText(false);
      }

      @Override public void onClick(View widget) {
        final String info = AppContext.getInstance().getLanguage();
        // The stored URL is a format pattern that gets the app language inserted, then goes
        // through H5UrlBuilder with "/app" before the web screen opens.
        final String rawURL = String.format(url, info);
        final String finalURL = H5UrlBuilder.instance.buildUrl(rawURL, "/app", null);
        final Intent intent = AndroidWebActivity.Companion.createIntent("", finalURL);
        startActivity(intent);
      }
    };
  }
}
