/*
 * Opens the screenshot editor with an image URI that points to no file and checks that the mark
 * tool starts selected. It then taps mosaic, presses save, and checks the result code, the saved
 * file and that the activity is finishing.
 */
package com.zallerex.mobikeapp.reportbug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zallerex.mobikeapp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The editor switches between its mark and mosaic tools and hands the edited picture back. */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotActivityTest {

    @Test
    public void editorSwitchesToolsAndSavesThePicture() {
        // No file exists at this path, so no picture is there to load, yet saving must still write
        // a file with content.
        Intent start = new Intent().putExtra("screen_shot_img_uri", "file:///nonexistent/shot.png");
        ScreenShotActivity activity = Robolectric.buildActivity(ScreenShotActivity.class, start).setup().get();
        assertTrue(activity.findViewById(R.id.screen_shot_mark).isSelected());

        // Selecting mosaic clears the mark selection: only one tool is selected at a time.
        activity.findViewById(R.id.screen_shot_mosaic).performClick();
        assertTrue(activity.findViewById(R.id.screen_shot_mosaic).isSelected());
        assertFalse(activity.findViewById(R.id.screen_shot_mark).isSelected());

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_submit_scan_edit_save);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result extra is read directly as a file path, under the same key the input used for
        // a URI.
        File saved = new File(shadow.getResultIntent().getStringExtra("screen_shot_img_uri"));
        assertTrue(saved.length() > 0);
        assertTrue(activity.isFinishing());
    }
}
