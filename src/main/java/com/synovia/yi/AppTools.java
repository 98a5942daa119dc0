/*
 * Static helpers for the chat screens, and none of them keeps state. They cover string emptiness
 * checks, toasts, showing and hiding the soft keyboard, long-press detection from raw touch data,
 * dp-to-pixel conversion, reading a text asset, a device UUID kept in preferences, clickable text
 * lines that send messages, a digit check, and choosing a local or remote image path. The methods
 * are independent, except that getUuid depends on PreferencesUtil to persist the generated value.
 */
package com.synovia.yi;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.manager.YIConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppTools {
    /**
     * 判断字符串是否为null,"null"和""
     */
    public static boolean isEmptyString(String str) {
        // The literal "null" also counts as empty. Calling equals on the constants cannot throw,
        // so the null check can safely come last.
        return "".equals(str) || "null".equals(str) || str == null;
    }

    public static void showToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        if(isEmptyString(msg)){
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless the view has focus and is attached to a window, which is when it has a
     * non-null window token.
     */
    public static void hiddenSoftInput(Context context, View view) {
        InputMethodManager manager = ((InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null && view != null && view.isFocused()) {
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                manager.hideSoftInputFromWindow(binder, 0);
            }
        }
    }

    public static void showInput(Context context, View view) {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A press counts as long only when the finger stays within 10 pixels on both axes and the
     * press lasts at least longPressTimeout ms. For example, moving 4 and 6 px over 600 ms with a
     * 500 ms timeout returns true, while moving 12 px on either axis returns false.
     */
    public static boolean isLongPressed(float lastX, float lastY, float finalX, float finalY,
                                        long timeTouchDown, long timeTouchUp, long longPressTimeout) {
        float offsetX = Math.abs(finalX - lastX);
        float offsetY = Math.abs(finalY - lastY);
        // 忽略小幅度移动抖动的干扰
        int touchSlop = 10;
        long timeSpan = timeTouchUp - timeTouchDown;
        return offsetX <= touchSlop && offsetY <= touchSlop && timeSpan >= longPressTimeout;
    }

    public static int dip2px(Context context, float dipValue) {
        // When context is null, the application context held in YIConfig is used instead.
        final float scale = (context != null ? context : YIConfig.applicationContext).getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 30 dp at density 2.75 is
        // 82.5, plus 0.5 gives 83.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 获取assets文件中的json数据
     */
    public static String getAssetsFile(Context context, String fileName) {

        try {
            AssetManager manager = context.getResources().getAssets();
            InputStream is = manager.open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line = "";
            // readLine strips line breaks, so the lines of the asset are joined with no separator
            // between them.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            // Returns null for an empty asset as well as for any read error, so callers must
            // handle null.
            if (result.length() > 0) {
                return result.toString();
            } else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static String getUuid(Context context) {
        PreferencesUtil sp = new PreferencesUtil(context);
        String uuid = sp.getValue("uuid");
        // The UUID is generated only once and stored under "uuid", so later calls return the same
        // stored value.
        if (uuid.isEmpty()) {
            uuid = generateUuid();
            sp.putKeyValue("uuid", uuid);
        }
        return uuid;
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }



    public static void clickableText(final Context context, TextView textView, List<String> data){
        if (textView == null){
            return;
        }
        // start and end mark where each entry sits in the built text. Each entry is followed by
        // one newline, so the next entry starts at length + 1. For example, ["ab","cde"] gives
        // spans 0–2 and 3–6.
        int start = 0;
        int end = 0;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The captured str is final, so each span sends its own entry. The context must implement
        // ChatInterface, or a click throws ClassCastException.
        for (final String str :data) {
            end = start + str.length();
            builder.append(str);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ((ChatInterface)context).sendTextMessage(str);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#1081FF"));
                }
            };
            builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("\n");
            start = start + str.length() + 1;
        }
        textView.setText(builder);
        // Without LinkMovementMethod, ClickableSpan never receives clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static boolean isNum(String num) {
        if(num == null ||num.isEmpty()){
            return false;
        }
        // matches() requires the whole string to be digits, and the empty case was already
        // rejected above. So "0123" returns true, while "-1" and "1.5" return false.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    public static String getImagePath(YINewsBean yINewsBean) {
        String imagePath = "";
        String imageUrl = yINewsBean.getYIImImageMessage().getImageUrl();
        String imageData = "";
        // A local file at the imageData path wins if it exists. Otherwise the remote URL is used
        // only when the send status is "1", and in every other case the result is an empty string.
        if (yINewsBean.getYIImImageMessage().getImageData() != null){
            imageData = yINewsBean.getYIImImageMessage().getImageData().toString();
        }
        File file = new File(imageData);
        if (file.exists()) {
            imagePath = imageData;
        } else if (yINewsBean.getSendStatus().equals("1")) {
            imagePath = imageUrl;
        }
        return imagePath;
    }
}
