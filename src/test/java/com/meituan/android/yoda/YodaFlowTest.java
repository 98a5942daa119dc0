/*
 * Runs whole verification flows against a local stub server, whose address reaches the code under
 * test through a system property. Each test registers a request code on the server with a type and
 * the expected answer. It then starts the flow from a plain FragmentActivity, catches the intent
 * that opens YodaConfirmActivity and builds that screen from it. Work that has to wait on the
 * server is polled: sleep 10 ms, idle the main looper, and repeat up to 500 times. tearDown clears
 * the cached data of every request code used, so tests do not see each other's state.
 */
package com.meituan.android.yoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.meituan.android.yoda.activity.YodaConfirmActivity;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.fragment.FaceDetectionFragment;
import com.meituan.android.yoda.fragment.FaceDetectionLoginFragment;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubs.yoda.YodaServer;

/**
 * A verification started with the request code the server handed out opens the verification
 * screen on the first type offered. The face check (type 108) shows its guide; its start button
 * opens the camera page, which ends with the error that this build does no face verification;
 * without the camera the page offers the app's settings once the user refused it.
 * The voiceprint check (type 106) starts on its tips step, goes on to the recording step, which
 * shows the numbers to read out, and sends the recording as the answer. The voice call code
 * (type 40) is asked for once the user agrees to take the call, then the code heard is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class YodaFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private YodaServer server;
    private FragmentActivity caller;
    private final RecordingCallback listener = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        server = new YodaServer();
        // The value server.start() returns is set before any activity exists, so every request in
        // the test goes to the stub.
        System.setProperty(YodaServer.SETTING, server.start());
        caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty(YodaServer.SETTING);
        server.stop();
        // DataCache is used through static calls, so its entries would otherwise carry over into
        // the next test.
        DataCache.remove("rc-face");
        DataCache.remove("rc-voice");
        DataCache.remove("rc-call");
    }

    /** Starts the verification and opens the screen it asks for. */
    private YodaConfirmActivity start(String requestCode) throws InterruptedException {
        // The intent appears only after the server has answered. The loop below therefore sleeps
        // and idles for up to about five seconds (500 × 10 ms).
        YodaVerification.create(caller, listener).startVerify(requestCode);
        Intent intent = null;
        for (int i = 0; i < 500 && intent == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(caller).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(YodaConfirmActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent so it gets what the flow put in it. setup()
        // takes the screen through create, start and resume.
        return Robolectric.buildActivity(YodaConfirmActivity.class, intent).setup().get();
    }

    private Fragment page(FragmentActivity activity) {
        // The verification screen holds its current page in the container with this id.
        return activity.getSupportFragmentManager().findFragmentById(R.id.yoda_activity_rootView);
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Returns quietly when time runs out, and the caller's next assertion then reports the
        // failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void faceCheckGoesFromTheGuideToTheCameraPage() throws Exception {
        server.addVerification("rc-face", "108", null, null);
        // Camera permission is granted up front, so pressing start opens the camera page without a
        // permission request.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        YodaConfirmActivity screen = start("rc-face");
        assertTrue(page(screen) instanceof FaceDetectionFragment);

        screen.findViewById(R.id.yoda_face_guide_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(screen) instanceof FaceDetectionLoginFragment);

        // Moves the main looper's clock on by 500 ms, so work the page posted with a delay gets to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(listener::answered);
        assertEquals("rc-face", listener.requestCode);
        // The error has code -1 and no response arrives, so the flow has ended through onError and
        // not through onYodaResponse.
        assertEquals(-1, listener.error.code);
        assertNull(listener.response);
    }

    @Test
    public void refusedCameraOffersTheAppSettings() throws Exception {
        server.addVerification("rc-face", "108", null, null);
        // No camera permission is granted here, so the camera page has to ask for it.
        YodaConfirmActivity screen = start("rc-face");
        screen.findViewById(R.id.yoda_face_guide_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The system permission prompt is not shown under Robolectric, so the refusal is delivered
        // straight to the activity's result callback with request code 100.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The refusal leads to a dialog, and its positive button must start the system screen with
        // this app's details.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Opening the settings is not an answer, so the listener has neither a response nor an
        // error.
        assertFalse(listener.answered());
    }

    @Test
    public void voicePrintSendsTheRecordingAsTheAnswer() throws Exception {
        // The answer is expected under the key fileName with the value voice.wav, the same name
        // the recording file gets below.
        server.addVerification("rc-voice", "106", "fileName", "voice.wav");
        // The page must turn the voicetext value into the bitmap that caption_img shows.
        server.setPrompt("rc-voice", Collections.singletonMap("voicetext",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // RECORD_AUDIO is granted so the recording step is not held up by a permission request.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        YodaConfirmActivity screen = start("rc-voice");
        VoicePrintVerifyFragment page = (VoicePrintVerifyFragment) page(screen);

        // Start leaves the tips step. The recording step is then found by its tag in the page's
        // child fragment manager.
        screen.findViewById(R.id.btn_start_verify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoicePrintSubFragment2 recording =
                (VoicePrintSubFragment2) page.getChildFragmentManager().findFragmentByTag("voice_fragment2");
        ImageView caption = (ImageView) screen.findViewById(R.id.caption_img);
        waitFor(() -> caption.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) caption.getDrawable()).getBitmap());

        // A three-byte file in the TemporaryFolder rule's directory, which is deleted after the
        // test.
        File voice = folder.newFile("voice.wav");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The recording step's finish callback is called directly with the file, instead of
        // recording any audio.
        recording.onRecordFinished(voice);
        waitFor(listener::answered);
        assertEquals(server.responseCode("rc-voice"), listener.response);
        // A successful answer also finishes the verification screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceCallCodeIsAskedForThenTheRightOneBringsTheResponseCode() throws Exception {
        // Type 40 takes the code heard under the key voicecode, so the right input is 5531.
        server.addVerification("rc-call", "40", "voicecode", "5531");
        YodaConfirmActivity screen = start("rc-call");
        ((EditText) screen.findViewById(R.id.yoda_sms_voice_editText_phone)).setText("13800138000");
        // A phone number is typed in before the call is asked for.
        View send = screen.findViewById(R.id.yoda_sms_voice_btn_send_code);
        send.performClick();
        ArrayList<View> agree = new ArrayList<>();
        // Sending first opens a dialog, and its agree button is found by its text.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(agree,
                screen.getString(R.string.yoda_voice_user_tips2_convenient), View.FIND_VIEWS_WITH_TEXT);
        agree.get(0).performClick();
        View tip = screen.findViewById(R.id.yoda_sms_voice_tip_after_send);
        // The tip after sending becomes visible only once the request for the call has gone
        // through.
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        ((EditText) screen.findViewById(R.id.yoda_sms_voice_editText_code)).setText("5531");
        screen.findViewById(R.id.yoda_sms_voice_btn_verify).performClick();
        waitFor(listener::answered);
        assertEquals(server.responseCode("rc-call"), listener.response);
    }
}
