/*
 * Runs a camera preview on a SurfaceView and decodes QR codes frame by frame on a background
 * thread with ZXing, while a hidden input panel lets the rider type a code instead. Three
 * conditions must all hold before the camera opens: the surface exists, onResume has made the
 * decode thread, and camera permission is granted. startCamera is called as each of them arrives
 * and opens the camera only once all three hold. Frames are handled one at a time: a one-shot
 * callback posts a frame to the decode thread, which hands the outcome back to the UI thread to
 * either finish or ask for the next frame. The first code, scanned or typed, ends the screen
 * through finishWith, and the static getters read its result intent.
 */
package com.zallerex.mobikeapp.activity.riding;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zallerex.mobikeapp.R;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a bike or parking QR code with the camera, or takes a code typed by hand, and returns it
 * to the caller with setResult. The static getters read that result.
 */
public class QRCodeScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * resultOf writes the first four of these keys and the static getters read them back, so both
     * sides must use these constants.
     */
    private static final String EXTRA_CODE = "com.zallerex.extra.scanner.code";
    private static final String EXTRA_RAW = "com.zallerex.extra.scanner.raw";
    private static final String EXTRA_NEEDS_LOOKUP = "com.zallerex.extra.scanner.needs_lookup";
    private static final String EXTRA_MANUAL_INPUT = "com.zallerex.extra.scanner.manual_input";
    /**
     * This is read only in onCreate, to decide whether the input panel starts visible.
     */
    private static final String EXTRA_INPUT_MODE = "com.zallerex.extra.scanner.input_mode";
    /**
     * onRequestPermissionsResult matches this code so that it ignores answers to other requests.
     */
    private static final int REQUEST_CAMERA = 1;

    /**
     * Holds the open camera, or null when it is closed; startCamera and stopCamera use null as the
     * open or closed flag, so neither acts twice.
     */
    private Camera camera;
    /**
     * Created in onResume and quit in onPause, so decoding lives only while the screen is in the
     * foreground.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    /**
     * One reader is reused for every frame. After onCreate sets its hints, it is used only on the
     * decode thread and is reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set by the SurfaceHolder callbacks; the preview needs a live surface, so startCamera waits
     * for this flag.
     */
    private boolean surfaceReady;
    /**
     * Once set it is never cleared, so only the first code gives a result and no further frames
     * are requested.
     */
    private volatile boolean done;
    private SurfaceView preview;
    private View inputLayout;
    private EditText inputView;

    /**
     * Opens with the camera only; the input panel stays hidden until it is switched on.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, QRCodeScannerActivity.class);
    }

    /** Opens with the hand input shown, the camera still scanning behind it. */
    public static Intent scannerModeIntent(Context context) {
        return createIntent(context).putExtra(EXTRA_INPUT_MODE, true);
    }

    /** The bike id: the typed code, or the scanned text before its first "_". */
    public static String getBikeId(Intent data) {
        // Both a null intent and a link scan, which stores no code, give an empty string rather
        // than null.
        return data == null || data.getStringExtra(EXTRA_CODE) == null ? "" : data.getStringExtra(EXTRA_CODE);
    }

    /** The scanned text as read; for a link code the server resolves it to a bike id. */
    public static String getQrCode(Intent data) {
        // Unlike getBikeId, this returns null when there is no intent.
        return data == null ? null : data.getStringExtra(EXTRA_RAW);
    }

    /** True when the scan was a link, which carries no bike id of its own. */
    public static boolean needsLookup(Intent data) {
        // An absent extra reads as false; resultOf never marks a typed code as a link.
        return data != null && data.getBooleanExtra(EXTRA_NEEDS_LOOKUP, false);
    }

    /**
     * True only for codes confirmed from the input panel, because a scanned code is stored with
     * false.
     */
    public static boolean isManualInput(Intent data) {
        return data != null && data.getBooleanExtra(EXTRA_MANUAL_INPUT, false);
    }

    /** The result intent for a scanned or typed code. */
    static Intent resultOf(String text, boolean manual) {
        Intent result = new Intent();
        // Both paths store the trimmed text; for example, " AB12_3 " becomes "AB12_3".
        String code = text.trim();
        // A typed code is never treated as a link, even if it contains "://"; only scans are
        // looked up.
        boolean link = !manual && code.contains("://");
        result.putExtra(EXTRA_RAW, code);
        result.putExtra(EXTRA_NEEDS_LOOKUP, link);
        result.putExtra(EXTRA_MANUAL_INPUT, manual);
        // For a link no bike id is stored, which is why getBikeId falls back to an empty string.
        if (!link) {
            // Examples: "AB12_3" stores "AB12", "AB12" with no underscore is stored whole, and
            // "_X" stores an empty id.
            int index = code.indexOf('_');
            result.putExtra(EXTRA_CODE, index >= 0 ? code.substring(0, index) : code);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riding_qrcode_scanner);
        preview = findViewById(R.id.scanner_preview);
        inputLayout = findViewById(R.id.scanner_input_layout);
        inputView = findViewById(R.id.scanner_input);
        // The callback is registered before the surface exists, so surfaceCreated can start the
        // camera.
        preview.getHolder().addCallback(this);
        // Limiting the reader to QR codes keeps it from trying other barcode formats on every
        // frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
        // Input mode only changes whether the panel starts visible; the camera starts the same way
        // in both modes.
        boolean inputMode = getIntent().getBooleanExtra(EXTRA_INPUT_MODE, false);
        inputLayout.setVisibility(inputMode ? View.VISIBLE : View.GONE);
        // Toggles the panel without touching the camera, which keeps scanning behind it.
        findViewById(R.id.scanner_input_switch).setOnClickListener(v ->
                inputLayout.setVisibility(inputLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        findViewById(R.id.scanner_input_confirm).setOnClickListener(v -> {
            // The untrimmed text is passed on, and resultOf trims it. The check here trims too, so
            // blank input keeps the screen open.
            String typed = inputView.getText().toString();
            if (!TextUtils.isEmpty(typed.trim())) {
                finishWith(typed, true);
            }
        });
        // Permission is requested only when it is missing, and the answer arrives in
        // onRequestPermissionsResult. If it is already granted, surfaceCreated or onResume opens
        // the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on every resume because onPause quits the old one. It must
        // exist before startCamera, which returns early while decodeHandler is null.
        decodeThread = new HandlerThread("qr-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        startCamera();
    }

    @Override
    protected void onPause() {
        // Releasing the camera first drops its preview callback, so no new frame is posted as the
        // thread quits; quitSafely still runs decodes that are already queued.
        stopCamera();
        decodeThread.quitSafely();
        decodeThread = null;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array, which means the request was interrupted, counts as a
        // refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // startCamera still waits for the surface and the decode thread, so this call may do
            // nothing, and a later callback then opens the camera.
            startCamera();
        } else {
            // Without the camera a code can still be typed.
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set before startCamera because startCamera checks it.
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview cannot outlive its surface, so the camera is released here and reopened only
        // at the next surfaceCreated.
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        // Called from surfaceCreated, onResume and the permission answer; whichever condition is
        // met last opens the camera, and an already open camera makes any further call return
        // here.
        if (camera != null || !surfaceReady || decodeHandler == null
                || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // Camera.open() returns null on a device with no back-facing camera, and then the
            // rider is offered typing instead.
            camera = Camera.open();
            if (camera == null) {
                inputLayout.setVisibility(View.VISIBLE);
                return;
            }
            // Only the on-screen preview is rotated; the frame bytes handed to decode keep the
            // sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
            // Starts the frame loop; each frame asks for the next one only after it has been
            // decoded.
            requestFrame();
        } catch (IOException | RuntimeException e) {
            stopCamera();
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // Dropping the preview callback before stopPreview and release keeps a frame from
            // being delivered for a camera that is closing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Setting the field to null marks the camera closed and lets startCamera open it again
            // later.
            camera = null;
        }
    }

    private void requestFrame() {
        // Copied to a local so the callback is set on the camera that was open when this ran, even
        // if the field changes afterwards.
        final Camera current = camera;
        // After a result, or when the camera is closed, the frame loop ends here.
        if (current == null || done) {
            return;
        }
        current.setOneShotPreviewCallback((frame, cam) -> {
            // The buffer is read as a frame of the current preview size, and decode takes its
            // first width*height bytes as luminance.
            Camera.Size size = cam.getParameters().getPreviewSize();
            // The handler is read once. A frame that arrives with no handler is dropped, and no
            // further frame is requested from it.
            Handler handler = decodeHandler;
            if (handler != null) {
                handler.post(() -> decode(frame, size.width, size.height));
            }
        });
    }

    /**
     * Runs on the decode thread. It tries one frame, then always hands control back to the UI
     * thread, either to finish with the text or to request another frame.
     */
    private void decode(byte[] frame, int width, int height) {
        String text = null;
        try {
            // The search area is the whole frame: no crop, offset 0,0, full width and height, and
            // not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            // decodeWithState keeps the QR-only hints set in onCreate, whereas
            // decode(BinaryBitmap) would clear them.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            text = result.getText();
        } catch (ReaderException e) {
            // No code in this frame: try the next one.
        } finally {
            // The reader's per-decode state is reset in every case, so nothing from one frame
            // carries into the next.
            reader.reset();
        }
        final String found = text;
        // finishWith and requestFrame touch the activity and the camera, so they run on the UI
        // thread.
        runOnUiThread(() -> {
            // A decoded text made only of whitespace counts as no code, and scanning goes on.
            if (found != null && !TextUtils.isEmpty(found.trim())) {
                finishWith(found, false);
            } else {
                requestFrame();
            }
        });
    }

    private void finishWith(String text, boolean manual) {
        // finish() does not stop queued callbacks, so a second scan or a typed confirm after the
        // first result is ignored here.
        if (done) {
            return;
        }
        // Setting done also stops requestFrame from asking for more frames.
        done = true;
        setResult(Activity.RESULT_OK, resultOf(text, manual));
        finish();
    }
}
