/*
 * Persists one fingerprint string with its expiry time, plus two further long values, through a
 * single lazily created instance backed by the settings channel. saveDfp AES-encrypts the
 * fingerprint and Base64-encodes it before storing, and getDfp reverses both steps and decodes the
 * result as UTF-8. isExpired needs both a future time and a fingerprint that still decrypts, so
 * unreadable stored text counts as expired.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.common.mtguard.AesCipher;

import java.nio.charset.Charset;

public class LocalDfpStore extends DfpSettingsStore {

    private String dfpKey = "localDfp";
    private String dfpTimeKey = "localDfpTime";
    private String lastBKey = "lastB";

    private static LocalDfpStore instance = null;

    private LocalDfpStore(Context context) {
        super(context, "mtguard");
    }

    public static LocalDfpStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DfpSettingsStore.class) {
                if (instance == null) {
                    instance = new LocalDfpStore(context);
                }
            }
        }
        return instance;
    }

    public boolean isExpired() {
        long exp = getDfpTime();
        // exp is an absolute time in milliseconds compared with System.currentTimeMillis(). For
        // example, exp = now + 60000 with a decryptable fingerprint gives false for the next
        // minute, while the -1 of a missing entry gives true.
        if (exp <= 0) {
            return true;
        }
        if (exp > System.currentTimeMillis() && getDfp() != null) {
            return false;
        }
        return true;
    }

    public synchronized boolean saveDfp(String dfp, long exp) {
        // Rejects a missing context, an empty fingerprint or a non-positive expiry and returns
        // false without writing anything.
        if (context == null || dfp == null || dfp.isEmpty() || exp <= 0) {
            return false;
        }
        byte[] encodeBytes = AesCipher.encrypt(dfp.getBytes(), "aesKey".getBytes(), "AES");
        // A failed encryption returns false and leaves any earlier fingerprint and time in place.
        if (encodeBytes == null || encodeBytes.length == 0) {
            return false;
        }

        String encodeString = Base64.encodeToString(encodeBytes, Base64.DEFAULT);
        putString(dfpKey, encodeString);
        putLong(dfpTimeKey, exp);
        return true;
    }

    public synchronized String getDfp() {
        if (context == null) {
            return null;
        }
        String ret = getString(dfpKey);
        if (ret == null) {
            return null;
        }

        // Base64.DEFAULT matches the flag used by saveDfp, so the stored text decodes back to the
        // encrypted bytes.
        byte[] decodeBytes = Base64.decode(ret, Base64.DEFAULT);

        byte[] decryptBytes = AesCipher.decrypt(decodeBytes, "aesKey".getBytes(), "AES");
        if (decryptBytes == null || decryptBytes.length == 0) {
            return null;
        }

        return new String(decryptBytes, Charset.forName("UTF-8"));
    }

    public long getDfpTime() {
        if (context == null) {
            return -1;
        }
        long ret = getLong(dfpTimeKey);
        if (ret == -1) {
            return -1;
        }
        return ret;
    }

    public long getLastB() {
        return getLong(lastBKey);
    }

    public void setLastB(long lastB) {
        // Non-positive values are ignored, so getLastB keeps returning the previous value, or -1
        // if none was stored.
        if (lastB <= 0) {
            return;
        }
        putLong(lastBKey, lastB);
    }

    public void setFlt(long flt) {
        // Same rule as setLastB: only positive values are written under "flt".
        if (flt <= 0) {
            return;
        }
        putLong("flt", flt);
    }

    public long getFlt() {
        return getLong("flt");
    }
}
