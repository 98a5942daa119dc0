package com.zallerex.mobikeapp.ui.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;

import com.zallerex.mobikeapp.model.utils.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Locale;

public class NfcTextReader {

  private static final String MIME_TEXT_PLAIN = "text/plain";
  private static final String US_ASCII = "US-ASCII";

  /**
   * Returns null when the intent carries no NDEF messages, or when no record passes the text and
   * code checks.
   */
  public static String getTextFromIntent(Intent intent) {
    String text;
    Parcelable[] parcelables = intent.getParcelableArrayExtra(
        NfcAdapter.EXTRA_NDEF_MESSAGES);
    if (parcelables != null) {
      NdefMessage[] ndefMessages = new NdefMessage[parcelables.length];
      for (int i = 0; i < parcelables.length; i++) {
        // NDEF messages arrive as a Parcelable array and have to be cast one element at a time.
        ndefMessages[i] = (NdefMessage) parcelables[i];
      }
      text = findTextRecord(ndefMessages);
    } else {
      text = null;
    }
    return text;
  }

  /**
   * Finds the first plain-text record whose payload passes the code check.
   *
   * @param messages messages holding the records
   * @return the payload text, or null if none matches
   */

  @SuppressWarnings("ConstantConditions")
  private static String findTextRecord(NdefMessage[] messages) {
    for (NdefMessage message : messages) {
      for (NdefRecord record : message.getRecords()) {
        if (MIME_TEXT_PLAIN.equalsIgnoreCase(getMimeType(record))) {
          try {
            // Payloads are read as US-ASCII. A well-known text record starts with a status byte
            // and a language code, which are skipped before the code check.
            byte[] payload = record.getPayload();
            int offset = record.getTnf() != NdefRecord.TNF_WELL_KNOWN || payload.length == 0 ? 0
                : Math.min(payload.length, 1 + (payload[0] & 0x3F));
            String text = new String(payload, offset, payload.length - offset, US_ASCII);
            if (NetworkUtils.isValidCode(text)) {
              return text;
            }
          } catch (UnsupportedEncodingException ignored) {
          }
        }
      }
    }
    return null;
  }

  /**
   * Maps a record to a MIME type: a well-known text record becomes "text/plain", and a media
   * record yields its declared type in lowercase. Any other TNF gives null.
   */
  public static String getMimeType(NdefRecord record) {
    switch (record.getTnf()) {
      case 1:
        if (Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
          return MIME_TEXT_PLAIN;
        }
        break;
      case 2:
        String mimeType = null;
        try {
          mimeType = new String(record.getType(), US_ASCII);
        } catch (UnsupportedEncodingException ignored) {

        }

        if (mimeType == null) {
          return null;
        }

        mimeType = mimeType.trim().toLowerCase(Locale.ROOT);
        // strip parameters after ';'
        int i = mimeType.indexOf(59);
        if (i != -1) {
          mimeType = mimeType.substring(0, i);
        }
        return mimeType;
    }
    return null;
  }
}
