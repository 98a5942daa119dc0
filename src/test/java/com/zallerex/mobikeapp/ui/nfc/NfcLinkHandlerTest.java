/*
 * Checks that NfcLinkHandler accepts a view intent whose scan link carries, in its text query
 * parameter, a download page address that includes a bikeid parameter.
 */
package com.zallerex.mobikeapp.ui.nfc;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NfcLinkHandlerTest {

    @Test
    public void aScanLinkWithABikeIdIsTakenAsTheBikesQrLink() {
        // appendQueryParameter encodes the inner address, so it reaches the handler as one encoded
        // parameter of the outer link.
        Uri link = Uri.parse("zallerex://home/scan").buildUpon()
                .appendQueryParameter("text", "http://www.bikeshare.example/download/app.html?bikeid=12345678").build();

        assertTrue(NfcLinkHandler.INSTANCE.extractUrl(new Intent(Intent.ACTION_VIEW, link)));
    }
}
