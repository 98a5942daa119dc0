/*
 * Loads emoji definitions from the "emoji" asset JSON, splits them into pages of 20 with a delete
 * entry added to each page, and maps each code to its image name. getExpressionString uses that
 * map to replace bracketed codes in text with scaled PNGs from assets/xiao, and addFace builds the
 * image span for a single picked emoji. ParseData must run before any code can be matched, because
 * the map starts empty. All callers share the single instance returned by getInstace, with its map
 * and pages.
 */
package com.synovia.yi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.synovia.yi.bean.FaceBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceConversionUtil {
    /** 每一页表情的个数 */
    private int pageSize = 20;

    private static FaceConversionUtil emojiParser = null;

    /** 表情代码到图片名的映射 */
    private HashMap<String, String> emojiMap = new HashMap<>();

    /** 保存每一页的表情图标 */
    private List<FaceBean> emojisList = new ArrayList<>();

    private List<List<FaceBean>> pageEmojisList = new ArrayList<>();

    /**
     * Created lazily on the first call, with no locking.
     */
    public static FaceConversionUtil getInstace() {
        if (emojiParser == null) {
            emojiParser = new FaceConversionUtil();
        }
        return emojiParser;
    }

    public SpannableString getExpressionString(Context context, String text) {
        SpannableString spannableString = new SpannableString(text);
        // 正则表达式比配字符串里是否含有表情，如： 我好[开心]啊
        String zhengze = "\\[[^\\]]+\\]";
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);

        try {
            // Any failure, such as a missing image asset, is swallowed. Codes not yet handled at
            // that point stay as plain text.
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    public SpannableString addFace(Context context, String imgTag,
                                   String imgId) {
        // Returns null when the code is empty, and also when the image asset cannot be opened.
        if (TextUtils.isEmpty(imgId)) {
            return null;
        }
        SpannableString spannableString = null;
        try {
            InputStream encodeImage = context.getAssets().open("xiao/" + imgTag+".png");
            Bitmap bitmapOrg = BitmapFactory.decodeStream(encodeImage);
            // A picked emoji is scaled to 30 dp square, while emoji found in text are scaled to 25
            // dp.
            Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrg, AppTools.dip2px(context, 30), AppTools.dip2px(context, 30), true);
            ImageSpan imageSpan = new ImageSpan(context, bitmap);
            spannableString = new SpannableString(imgId);
            spannableString
                    .setSpan(imageSpan, 0, imgId.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return spannableString;
    }

    private void dealExpression(Context context,
                                SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Every call rescans the string from the beginning, so matches before start, which
            // were already handled, are skipped.
            if (matcher.start() < start) {
                continue;
            }
            String imgTag = emojiMap.get(key);
            // Codes missing from the map give a null tag and are left as text, and the loop moves
            // on to the next match.
            if (!TextUtils.isEmpty(imgTag) && !AppTools.isEmptyString(imgTag)) {
                InputStream encodeImage = context.getAssets().open("xiao/" +imgTag + ".png");
                Bitmap bitmapOrg = BitmapFactory.decodeStream(encodeImage);
                Bitmap bitmap = Bitmap.createScaledBitmap(bitmapOrg, AppTools.dip2px(context, 25), AppTools.dip2px(context, 25), true);
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // 字符串还未处理完，则继续
                if (end < spannableString.length()) {
                    // Each call turns one code into an image and then recurses from that code's
                    // end, so the recursion depth equals the number of emoji in the text.
                    dealExpression(context, spannableString, patten, end);
                }
                break;
            }
        }
    }

    public void ParseData(Context context) {
        String faceStr = AppTools.getAssetsFile(context,"emoji");
        try {
            JSONArray jsonArray = new JSONArray(faceStr);
            // The lists and map are cleared first so that calling this again does not duplicate
            // pages.
            emojisList.clear();
            pageEmojisList.clear();
            emojiMap.clear();
            // Pads the array with "face_delete" placeholders up to a multiple of 20, so the last
            // page fills and gets closed below. For example, 45 entries leave a remainder of 5, so
            // 15 placeholders are added, making 60 entries and 3 pages.
            if (jsonArray.length() % pageSize != 0) {
                int count = jsonArray.length() % pageSize;
                for (int i = 0; i < (pageSize - count); i++) {
                    JSONObject object = new JSONObject();
                    object.put("key","face_delete");
                    object.put("code","face_delete");
                    jsonArray.put(object);
                }
            }
            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                JSONObject emojiObject = jsonArray.getJSONObject(i);
                FaceBean emoji = new FaceBean(emojiObject);

                emojisList.add(emoji);
                // After every 20th entry (i = 19, 39, …) a delete entry is appended, giving 21
                // items, and the page is stored. A fresh list is started so the stored page is not
                // modified afterwards.
                if (i > 0 && (i + 1) % pageSize == 0) {
                    FaceBean emoji1 = new FaceBean();
                    emoji1.setCode("face_delete");
                    emoji1.setKey("face_delete");
                    emojisList.add(emoji1);
                    pageEmojisList.add(emojisList);
                    emojisList = new ArrayList<>();
                }
                // Placeholders also go into the map, as "face_delete" to "face_delete".
                emojiMap.put(emoji.getCode(), emoji.getKey());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public List<List<FaceBean>> getPageFaceList() {
        return pageEmojisList;
    }
}
