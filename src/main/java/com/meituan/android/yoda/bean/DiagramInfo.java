/*
 * Builds the nine-grid page's data from a parsed service answer. It succeeds only when all three
 * lists are present with at least two entries each, and every cut entry is a number.
 */
package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The nine-grid verification's page data: the two images (base64: the shuffled diagram, then the
 * tip), the caption around the tip image ("caption": before, after) and how the diagram was cut
 * ("split": axis, stripe count, then each stripe's 1-based place).
 */
public class DiagramInfo {

    /**
     * The raw list from the answer, with at least two elements guaranteed.
     */
    public List tipData;
    public String[] captions;
    /**
     * One int per split entry; for example, [0, 3, 2, 1, 3] gives five ints, the axis, the count
     * and three places.
     */
    public int[] splitCount;

    /** Null unless the answer for this request code carries the images, caption and cuts. */
    public static DiagramInfo parse(YodaResult result, String requestCode) {
        if (result == null || result.data == null || requestCode == null) {
            return null;
        }
        Object tips = result.data.get("tipData");
        Object caption = result.data.get("caption");
        Object split = result.data.get("split");
        if (!(tips instanceof List) || !(caption instanceof List) || !(split instanceof List)) {
            return null;
        }
        List captionList = (List) caption;
        List splitList = (List) split;
        if (((List) tips).size() < 2 || captionList.size() < 2 || splitList.size() < 2) {
            return null;
        }
        DiagramInfo info = new DiagramInfo();
        info.tipData = (List) tips;
        // String.valueOf turns a JSON null caption into the text "null" instead of failing.
        info.captions = new String[]{String.valueOf(captionList.get(0)), String.valueOf(captionList.get(1))};
        info.splitCount = new int[splitList.size()];
        for (int i = 0; i < info.splitCount.length; i++) {
            Object value = splitList.get(i);
            if (!(value instanceof Number)) {
                // One non-number entry rejects the whole data, not just that entry.
                return null;
            }
            // intValue truncates, so 2.0 becomes 2 and 2.7 also becomes 2.
            info.splitCount[i] = ((Number) value).intValue();
        }
        return info;
    }
}
