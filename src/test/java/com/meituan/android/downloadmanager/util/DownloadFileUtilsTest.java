/*
 * Checks that the extension is taken from the URL path, so the dot in the query v=2.1 is not
 * mistaken for one.
 */
package com.meituan.android.downloadmanager.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileUtilsTest {

    @Test
    public void extensionIsTakenFromThePathWhenTheQueryHoldsADot() {
        assertEquals(".apk", DownloadFileUtils.getFileExtension("https://example.com/app/bike.apk?v=2.1"));
    }
}
