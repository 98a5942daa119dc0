/*
 * Static helpers with no shared state beyond compiled patterns and constants. Network checks all
 * go through isNetworkAvailable, and several methods are plain aliases of another. Photo uploads
 * flow through decodeScaled, which samples the image down by powers of two before
 * readBytesForUpload or createUploadCopy compresses it to JPEG. When decoding fails, each falls
 * back to the raw bytes or the original path.
 */
package com.zallerex.mobikeapp.model.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.meituan.android.time.NetworkClock;
import com.zallerex.mobikeapp.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's helpers around requests: the network state, the soft keyboard around forms, what the
 * forms send (passwords, phone numbers, e-mail addresses, bike codes) and the photos they upload.
 */
public class NetworkUtils {

    /** A bike's code: its number, six to twelve digits. */
    private static final Pattern BIKE_CODE = Pattern.compile("\\d{6,12}");
    /** The query parameter of a bike's QR link that holds its code. */
    private static final String BIKE_CODE_PARAM = "b";
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    /** Six to twenty letters and digits, with at least one of each. */
    private static final Pattern PASSWORD = Pattern.compile("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,20}");
    /** The longest side of a photo that is uploaded, in pixels. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale that Bitmap.compress takes.
     */
    private static final int UPLOAD_JPEG_QUALITY = 80;

    public static boolean isNetworkAvailable(Context context) {
        // A null context or a missing ConnectivityManager both give false rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Whether the network is there; if not, the rider is told so. */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // With a null context there is nowhere to toast, so it just returns false.
        if (context != null) {
            Toast.makeText(context, R.string.network_unavailable_hint, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** The server's time, as far as the app knows it: the device clock corrected by the last offset. */
    public static long getCurrentTime() {
        return NetworkClock.currentTimeMillis();
    }

    public static void showKeyboard(Context context, View view) {
        // Unlike isNetworkAvailable, this throws on a null context.
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Focus comes first, since the input method shows for the focused view.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        hideKeyboard(context, view);
    }

    public static boolean isValidPassword(String password) {
        // abc123 passes; abcdef lacks a digit and abc12! has a symbol, so both fail; null is
        // false.
        return password != null && PASSWORD.matcher(password).matches();
    }

    /** A password as it is sent: the MD5 of its UTF-8 bytes, in lower-case hex. */
    public static String encodePassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null password throws NullPointerException.
            byte[] hash = digest.digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff turns a byte of -1 into 255, written ff; the result is always
                // 32 characters, unlike MD5Util's upper-case form.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is one of the algorithms every Java platform must offer, so this only wraps a
            // checked exception.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isEmail(String email) {
        return isValidEmail(email);
    }

    /** A phone number with its middle four digits hidden: 138****5678. */
    public static String maskPhone(String phone) {
        // Null and anything under seven characters come back unchanged.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        int end = phone.length() - 4;
        // For 11 digits, end is 7 and start is 3, giving 138****5678; for seven, end is 3 and
        // start clamps to 0, giving ***4567.
        int start = Math.max(0, end - 4);
        StringBuilder masked = new StringBuilder(phone.substring(0, start));
        for (int i = start; i < end; i++) {
            masked.append('*');
        }
        return masked.append(phone.substring(end)).toString();
    }

    /** The phone number shown for a rider with no nickname: masked. */
    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    /** An eleven-digit mobile number in groups of three, four and four; any other text as given. */
    public static String formatPhoneNumber(String phone) {
        // matches needs the whole text to be eleven digits, so 13812345678 becomes 138 1234 5678,
        // while a spaced or shorter number is returned as is.
        if (phone == null || !phone.matches("\\d{11}")) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    public static String formatMobile(String mobile) {
        return formatPhoneNumber(mobile);
    }

    public static String formatDateTime(long timestamp) {
        // Formatted in the device's default time zone and locale; a new formatter on each call
        // means none is shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /** A ride's start in the trip list: month, day and time. */
    public static String formatRideDate(long timestamp) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }

    /** A ride's minutes as the server sends them; 0 when they are not a number. */
    public static long parseRideMinutes(String minutes) {
        if (TextUtils.isEmpty(minutes)) {
            return 0;
        }
        try {
            // Decimals round to nearest: 12.5 gives 13 and 12.4 gives 12; text like abc falls to
            // the catch and gives 0.
            return Math.round(Double.parseDouble(minutes.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A stored bike id without surrounding blanks; null stays null. */
    public static String normalize(String bikeId) {
        return bikeId == null ? null : bikeId.trim();
    }

    /** Whether a text (an NFC tag's, a typed one) is a bike's code. */
    public static boolean isValidCode(String text) {
        // Surrounding blanks are ignored: " 12345678 " is a code, 12345 is too short and thirteen
        // digits are too long.
        return text != null && BIKE_CODE.matcher(text.trim()).matches();
    }

    /** Whether a link is a bike's QR link: a web link whose code parameter holds a bike's code. */
    public static boolean isQrCodeUrl(String url) {
        return extractBikeCode(url) != null;
    }

    /** The bike's code in its QR link, or null. */
    public static String extractBikeCode(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        // Rejects text without a scheme, non-web schemes and opaque forms, on which
        // getQueryParameter would throw.
        if (!uri.isHierarchical() || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        String code = uri.getQueryParameter(BIKE_CODE_PARAM);
        // A link whose b parameter is 12345678 gives 12345678; a missing or non-numeric b gives
        // null.
        return isValidCode(code) ? code.trim() : null;
    }

    /** A file's bytes, or null when it can't be read. */
    public static byte[] readBytes(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A missing or unreadable file, FileNotFoundException included, gives null; finally
            // still closes any stream that was opened.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** A photo's bytes as they are uploaded: scaled down and compressed; the file's own bytes when it is no image. */
    public static byte[] readBytesForUpload(String path) {
        Bitmap bitmap = decodeScaled(path);
        if (bitmap == null) {
            // When the file can't be decoded as an image, the raw bytes go instead, or null if the
            // file can't be read either.
            return readBytes(path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Always JPEG, whatever the source format was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
        // Frees the pixels at once; the bitmap must not be used after this.
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Writes the upload copy of a photo (scaled down, compressed) into the cache and gives its
     * path; null when the photo can't be read or written. The caller deletes the copy.
     */
    public static String createUploadCopy(Context context, String path) {
        Bitmap bitmap = decodeScaled(path);
        if (bitmap == null) {
            return null;
        }
        // nanoTime keeps the names of separate calls apart.
        File copy = new File(context.getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(copy);
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, out);
            return copy.getAbsolutePath();
        } catch (IOException e) {
            // A half-written copy is removed before null is returned.
            copy.delete();
            return null;
        } finally {
            closeQuietly(out);
            // finally runs after the return value is computed, so the bitmap is recycled on
            // success too.
            bitmap.recycle();
        }
    }

    /** The photo to send: its upload copy, or the photo itself when no copy can be made. */
    public static String prepareImage(Context context, String path) {
        String copy = createUploadCopy(context, path);
        // A null copy falls back to the original path; only a result that differs from path is a
        // cache copy.
        return copy != null ? copy : path;
    }

    private static Bitmap decodeScaled(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read and no pixels are allocated; the call
        // itself returns null.
        BitmapFactory.decodeFile(path, bounds);
        // A file that is not an image leaves outWidth at -1, so null is returned.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while halving again would still keep the longest side at or
        // above 1280. A 4000-pixel side gives 2 (about 2000 pixels) and a 2000-pixel side gives 1.
        // So the decoded side can exceed UPLOAD_MAX_SIDE but stays below twice it.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= UPLOAD_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // This can still return null if the full decode fails.
        return BitmapFactory.decodeFile(path, options);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // A failing close is ignored; the read or write result already stands.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
