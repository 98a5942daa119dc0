/*
 * Runs the camera screen that scans a bike QR code and reacts to what it decodes. onCreate reads
 * the launching intent's action, which picks one of two modes: return the code to the caller, or
 * send an unlock request. onResume builds a new camera manager each time. If a preview surface
 * already exists, it starts the camera at once; otherwise it registers this activity as the
 * surface callback so that surfaceCreated starts it. onPause tears the handler and helpers down
 * again. The hasSurface flag is the state shared by onResume, onPause and the surface callbacks.
 * handleDecode receives each decoded code and either calls returnResult or issues the unlock.
 */
package com.google.zxing.client.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.client.android.view.ViewfinderView;
import com.zallerex.mobikeapp.BaseActivity;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.net.INetReceiver;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.Logger;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.widget.LockAnimView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * Scans a bike QR code. With the "com.zallerex.action.getQRCode" action it returns the bike code to
 * the caller; otherwise it starts an unlock.
 */
public class QRCodeScannerActivity extends BaseActivity implements SurfaceHolder.Callback {

  private static final String TAG = QRCodeScannerActivity.class.getSimpleName();

  private com.google.zxing.client.android.camera.f cameraManager;
  private com.google.zxing.client.android.a.a_2 captureHandler;
  private ViewfinderView viewfinderView;
  /**
   * True from surfaceCreated until surfaceDestroyed. onResume uses it to decide whether to start
   * the camera now or wait for the callback, and onPause uses it to decide whether the callback
   * must be removed.
   */
  private boolean hasSurface;
  private c inactivityTimer;
  private b beepManager;
  private a_2 ambientLightManager;
  Button flashLightButton;
  private Button qrcodeInputButton;
  View cameraPermissionLayout;
  LockAnimView lockAnimView;

  /**
   * Taken once from the launching intent. onCreateOptionsMenu and surfaceChanged compare it
   * against the fixed action strings to choose the mode.
   */
  String action;
  /**
   * Lets the guide counting in surfaceChanged run once per activity instance, even though the
   * surface can change many times.
   */
  private boolean shouldUnlock = true;

  public ViewfinderView getViewfinderView() {
    return viewfinderView;
  }

  public Handler getHandler() {
    return captureHandler;
  }

  public com.google.zxing.client.android.camera.f getCameraManager() {
    return cameraManager;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.qrcode_scanner);

    action = getIntent().getAction();

    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    hasSurface = false;
    inactivityTimer = new c(this);
    beepManager = new b(this);
    ambientLightManager = new a_2(this);

    flashLightButton = (Button) findViewById(R.id.flash_light_btn);
    flashLightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the inverse of the button's current selected state and only then flips that
        // state, so the button ends up matching the value last passed.
        getCameraManager().a(!flashLightButton.isSelected());
        flashLightButton.setSelected(!flashLightButton.isSelected());
      }
    });

    qrcodeInputButton = (Button) findViewById(R.id.qrcode_input_btn);
    qrcodeInputButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // In the return-code mode, the block below replaces this listener with one that passes
        // true instead of false.
        AppUtils.openBikeCodeInput(QRCodeScannerActivity.this, false);
        finish();
      }
    });

    // The isEmpty check also covers a null action, so equals is never called on null.
    if (!TextUtils.isEmpty(action) && action.equals("com.zallerex.action.getQRCode")) {
      setTitle(R.string.scan_qrcode);
      qrcodeInputButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppUtils.openBikeCodeInput(QRCodeScannerActivity.this, true);
          finish();
        }
      });
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A new instance on every resume, handed to the viewfinder here and then used by initCamera2,
    // so both always work with the same object.
    cameraManager = new com.google.zxing.client.android.camera.f(getApplication());

    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    viewfinderView.setCameraManager(cameraManager);

    beepManager.a();
    ambientLightManager.a(cameraManager);
    inactivityTimer.c();

    SurfaceView surfaceView1 = (SurfaceView) findViewById(R.id.preview_view);
    SurfaceHolder surfaceHolder = surfaceView1.getHolder();
    if (hasSurface) {
      // The surface still exists, so init the camera here.
      initCamera2(surfaceHolder);
    } else {
      // Install the callback and wait for surfaceCreated() to init the camera.
      surfaceHolder.addCallback(this);
    }
  }

  @Override
  protected void onPause() {
    // The handler is dropped so that the next initCamera2 builds a new one against the new camera
    // manager.
    if (captureHandler != null) {
      captureHandler.a();
      captureHandler = null;
    }
    inactivityTimer.b();
    ambientLightManager.a();
    beepManager.close();
    cameraManager.b();
    // Without a surface this activity is still registered as the callback; removing it keeps a
    // late surfaceCreated from starting the camera while paused.
    if (!hasSurface) {
      SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
      SurfaceHolder surfaceHolder = surfaceView.getHolder();
      surfaceHolder.removeCallback(this);
    }
    super.onPause();
  }

  @Override
  protected void onStop() {
    cameraManager.c();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    inactivityTimer.d();
    // Passes false to the same call the flash button uses, and clears the button's selection so
    // the two stay in step.
    getCameraManager().a(false);
    flashLightButton.setSelected(false);
    super.onDestroy();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The return-code mode shows no unlock menu and defers to the superclass.
    if (action != null && action.equals("com.zallerex.action.getQRCode")) {
      return super.onCreateOptionsMenu(menu);
    }

    getMenuInflater().inflate(R.menu.menu_unlock, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        // While the lock animation runs, Home shows a hint instead of leaving, the same rule as
        // onBackPressed.
        if (lockAnimView != null && lockAnimView.isAnimating()) {
          AppUtils.showMessage(QRCodeScannerActivity.this, getString(R.string.unlock_scanner_hint));
          break;
        }
        finish();
        break;
      case R.id.action_helps:
        AppUtils.openHelp(this);
        break;
      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  /**
   * The stored count defaults to 5 when absent. Each call while it is positive shows the guide and
   * stores one less. For example, a stored 1 shows the guide and saves 0, after which nothing is
   * shown again.
   */
  private void decreaseShowTimes() {
    SharedPreferences preferences = getSharedPreferences("settings_prefs", MODE_PRIVATE);
    int showTime = preferences.getInt("scanner_show_times", 5);
    if (showTime > 0) {
      AppUtils.showScannerGuide(this);
      showTime--;
      preferences.edit().putInt("scanner_show_times", showTime).apply();
    }
  }

  private void initCamera2(SurfaceHolder surfaceHolder) {
    // Hides any permission hint left from an earlier failed attempt before trying again.
    if(cameraPermissionLayout != null){
      cameraPermissionLayout.setVisibility(View.GONE);
    }
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // If a() reports true, the method returns early and the existing handler is left as it is.
    if (cameraManager.a()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      cameraManager.a(surfaceHolder);
      // A non-null handler is kept; onPause nulls it, so a resume always gets a fresh one.
      if (captureHandler == null) {
        captureHandler = new com.google.zxing.client.android.a.a_2(this, null, null, null, cameraManager);
      }
    } catch (IOException ioe) {
      // An IOException is only logged, and no permission hint is shown for it.
      Log.w(TAG, ioe);
    } catch (RuntimeException e) {
      // Camera could not be opened: show the camera permission hint.
      Log.w(TAG, "Unexpected error initializing camera", e);
      // Inflating a ViewStub replaces it in the layout, so on later failures findViewById returns
      // null here and the layout found the first time is reused.
      ViewStub viewStub = (ViewStub) findViewById(R.id.camera_permission_stub);
      if(viewStub != null){
        viewStub.inflate();
        cameraPermissionLayout=findViewById(R.id.camera_permission_exception_layout);
      }
      if(cameraPermissionLayout != null)  cameraPermissionLayout.setVisibility(View.VISIBLE);
    }
  }
  /**
   * A barcode has been decoded: returns the bike code to the caller or starts unlocking the bike.
   *
   * @param rawResult The contents of the barcode.
   * @param barcode   A bitmap of the camera data which was decoded.
   */
  public void handleDecode(com.google.zxing.l rawResult, Bitmap barcode, float scaleFactor) {
    inactivityTimer.a();
    beepManager.b();
    String content = rawResult.a();
    if(AppUtils.isValidQRCode(content) ){
      // This local shadows the field and is read again from the intent.
      String action = getIntent().getAction();
      String bikeCode = AppUtils.getBikeCode(content);
      Logger.log("bikeCode ="+bikeCode);
      // The return-code mode hands back the bike code extracted from the content, while the unlock
      // request below sends the raw content.
      if(!TextUtils.isEmpty(action) && action.equals("com.zallerex.action.getQRCode")) {
        returnResult(bikeCode);
      }else if (AppUtils.isUnlockEnabled(this)) {
        // Unlocking is switched off before the request and back on in its reply. A decode that
        // arrives in between falls to the else branch and just finishes.
        AppUtils.setUnlockEnabled(this, false);
        RideManager.getInstance().unlock(this, content, new INetReceiver<RideManager.UnlockResult>() {
          @Override
          public void handleMessage(int code, RideManager.UnlockResult result, String msg) {
            AppUtils.setUnlockEnabled(QRCodeScannerActivity.this, true);
            // On code 0 nothing more happens here and the screen stays open; any other code shows
            // the message and closes the screen.
            if (code == 0) {
              return;
            }
            showToast(msg);
            finish();
          }
        });
        MobclickAgent.c(getApplicationContext(), "00011");
      }else{
        finish();
      }
    } else{
      AppUtils.showToast(QRCodeScannerActivity.this, R.string.invalid_qrcode, Toast.LENGTH_LONG);
      finish();
    }
  }

  private void showToast(String msg){
    // A null or empty message falls back to the generic unlock-failed text.
    if (!TextUtils.isEmpty(msg)) {
      AppPrefs.getInstance().showToast(msg);
    } else {
      AppPrefs.getInstance().showToast(getString(R.string.unlock_failed_text));
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // A null holder is only logged; initCamera2 then throws IllegalStateException for it.
    if (holder == null) {
      Logger.log("*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Ignores a repeated surfaceCreated while a surface is already recorded.
    if (!hasSurface) {
      hasSurface = true;
      initCamera2(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Counts guide displays only when launched with the unlock-bike action.
    if(action != null && action.equals("com.zallerex.action.unlockBike")){
      if(shouldUnlock){
        shouldUnlock = false;
        decreaseShowTimes();
      }
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Makes the next onResume wait for surfaceCreated instead of starting the camera directly.
    hasSurface = false;
  }

  public void drawViewfinder() {
    viewfinderView.a();
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 100 is expected to return a qrcode extra; returnResult dereferences it, so it must
    // not be null.
    if (resultCode == RESULT_OK && requestCode == 100) {
      String result = data.getStringExtra("qrcode");
      returnResult(result);
    }
  }

  /**
   * Keeps the text before the first underscore: "12345_ab" becomes "12345", "_x" becomes an empty
   * string, and a code without an underscore is returned unchanged. It then sets RESULT_OK and
   * finishes.
   */
  private void returnResult(String result) {
    String qrcode = result;
    // Keep only the part before the first underscore.
    int index = qrcode.indexOf("_");
    if(qrcode.contains("_")) qrcode = qrcode.substring(0, index);

    Intent intent = new Intent();
    intent.putExtra("qrcode", qrcode);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    // While the lock animation runs, Back shows a hint instead of closing the screen.
    if (lockAnimView != null && lockAnimView.isAnimating()) {
      AppUtils.showMessage(QRCodeScannerActivity.this, getString(R.string.unlock_scanner_hint));
    } else {
      finish();
    }
  }
}
