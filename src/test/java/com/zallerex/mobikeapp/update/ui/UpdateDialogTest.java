/*
 * Drives the update flow's dialogs under Robolectric. It covers the update dialog from an offered
 * version through to the download's error dialog, the close button's background download, a
 * download dialog on a finished activity, and UpdateTracker's once-a-day popup check. Dialogs show
 * through posted work, so the main looper is idled before ShadowDialog.getLatestDialog is read.
 */
package com.zallerex.mobikeapp.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.meituan.android.uptodate.model.VersionInfo;
import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.passport.PassportService;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void anOfferedVersionShowsTheUpdateDialogWhoseButtonStartsTheDownload() {
        // a signed-out user: the sign-in part registers the real service once it is built
        ServiceLocator.register(PassportService.class, (PassportService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{PassportService.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == String.class ? "" : null));
        // The proxy registered above answers every boolean method with false, every String method
        // with an empty string and everything else with null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialogs are styled from AppTheme, which is set on the activity before any dialog is
        // built.
        activity.setTheme(R.style.AppTheme);
        VersionInfo info = new VersionInfo();
        info.forceupdate = 0;
        info.changeLog = "Faster unlocking";
        // UpdateCallback is passed before the version info and its key, so it is in place when the
        // info arrives.
        com.meituan.android.uptodate.a.a(activity).a(new UpdateCallback(activity, true));
        com.meituan.android.uptodate.a.a(activity).a(info, "bike_platform_update");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog);
        assertTrue(update.isShowing());
        assertEquals("Faster unlocking", ((TextView) update.findViewById(R.id.content)).getText().toString());

        update.findViewById(R.id.btn_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // no update service answers here, so the download fails and its error is shown
        assertFalse(update.isShowing());
        // The download's dialog replaces the update dialog and carries the network-error text.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertEquals(activity.getString(R.string.zallerex_update_download_error_net),
                ((TextView) progress.findViewById(R.id.dwonload_error)).getText().toString());
    }

    @Test
    public void theCloseButtonStartsOneBackgroundDownload() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        int[] downloads = {0};
        com.meituan.android.uptodate.a.a(activity).a(new com.meituan.android.uptodate.interfac.c() {
            @Override public boolean a() { return true; }
            // The counter rises only for state 8; after one close click it must be exactly 1.
            @Override public void a(int state, VersionInfo info, Exception exception) { if (state == 8) downloads[0]++; }
            @Override public void a(long downloadSize, long totalSize) { }
        });
        VersionInfo info = new VersionInfo();
        info.forceupdate = 0;
        UpdateDialog update = new UpdateDialog(activity);
        // The dialog is built and shown directly here, with no UpdateCallback involved.
        update.showUpdateInfo(info, true);

        update.findViewById(R.id.iv_btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(update.isShowing());
        assertEquals(1, downloads[0]);
    }

    @Test
    public void aClosingScreenShowsNoDownloadDialogAndDoesNotCrash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity finishes before the dialog is made, so neither showDownloading nor
        // showError may show it.
        activity.finish();
        VersionInfo info = new VersionInfo();
        info.forceupdate = 1;
        DownloadProgressDialog progress = new DownloadProgressDialog(activity, info);

        progress.showDownloading(1, info, 0);
        progress.showError(true, "");

        assertFalse(progress.isShowing());
        // Dismissing a dialog that never showed must not throw.
        progress.dismiss();
    }

    @Test
    public void theUpdatePopupShowsAgainOnALaterDay() {
        com.meituan.android.uptodate.util.e prefs = com.meituan.android.uptodate.util.e.a(RuntimeEnvironment.getApplication());
        // 2 * 24 * 3600 * 1000L is two days, 172800000 ms, before now.
        prefs.a("test_update_time", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        prefs.a("test_update_count", 1);

        // With the same keys the first call returns false and the second true, so the first call
        // has to change the stored time or count.
        assertFalse(UpdateTracker.INSTANCE.shouldShowDialog(0, "test_update_time", "test_update_count"));
        assertTrue(UpdateTracker.INSTANCE.shouldShowDialog(0, "test_update_time", "test_update_count"));
    }
}
