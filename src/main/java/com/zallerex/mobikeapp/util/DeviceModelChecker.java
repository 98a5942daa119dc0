/*
 * Decides whether the device counts as compatible by combining the location-enabled state from the
 * app context with a manufacturer and model blacklist. isCompatible checks location first and
 * consults isInBlacklist only when location is off. isInBlacklist reads Build.MANUFACTURER and
 * Build.MODEL and treats two manufacturers as listed outright. Otherwise it parses an embedded
 * JSON object that maps manufacturer keys to arrays of model names, and scans the matching array.
 * Callers reach it through the single INSTANCE, and no state is kept between calls.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.os.Build;

import com.zallerex.common.util.extensions.ContextExtensionsKt;
import com.zallerex.android.app.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机型号检测（黑名单）
 */
public final class DeviceModelChecker {
    /**
     * Private so that INSTANCE at the bottom is the only object, and callers go through
     * DeviceModelChecker.INSTANCE.
     */
    private DeviceModelChecker() {}

    /**
     * 定位可用时返回 false，否则返回手机型号是否不在黑名单内
     */
    public final boolean isCompatible() {
        // When location is on, that alone decides the result, and the blacklist is never parsed.
        if (ContextExtensionsKt.isLocationEnable((Context) AppContext.get())) {
            return false;
        }

        // With location off, the answer is the inverse of the blacklist check. A listed model, or
        // either of the two manufacturers short-circuited in isInBlacklist, gives false, and
        // anything else gives true.
        return !isInBlacklist();
    }

    /**
     * 手机型号是否在黑名单内
     */
    public final boolean isInBlacklist() {
        // The blacklist is rebuilt and reparsed on every call. It is one JSON object whose keys
        // are manufacturer names and whose values are arrays of model strings. The key lookup
        // below is exact, so a key matches only when its case equals Build.MANUFACTURER, while
        // model names are compared ignoring case. A new model goes into the right array with its
        // commas kept as valid JSON, or parsing throws JSONException.
        String blackListJson =
                "\n" +
                "  {\n" +
                "    \"Xiaomi\":[\n" +
                "        \"MI 6\",\n" +
                "        \"Mi Note 3\",\n" +
                "        \"MI 6X\",\n" +
                "        \"MI 5X\",\n" +
                "        \"Redmi 5 Plus\",\n" +
                "        \"MI MAX 2\",\n" +
                "        \"MI 5\",\n" +
                "        \"Redmi Note 4\",\n" +
                "        \"MI 5s Plus\",\n" +
                "        \"MI 8 Lite\",\n" +
                "        \"MI 5s\",\n" +
                "        \"MI MAX\",\n" +
                "        \"Redmi 4X\",\n" +
                "        \"Redmi Note 5A\",\n" +
                "        \"Redmi 6 Pro\",\n" +
                "        \"Redmi 6\",\n" +
                "        \"MI MAX 3\",\n" +
                "        \"MI Note 2\",\n" +
                "        \"Redmi 3S\",\n" +
                "        \"Redmi 5A\",\n" +
                "        \"Redmi 5\",\n" +
                "        \"MI NOTE LTE\",\n" +
                "        \"MI 4LTE\",\n" +
                "        \"Redmi 6A\",\n" +
                "        \"Mi-4c\",\n" +
                "        \"Redmi Pro\",\n" +
                "        \"Redmi 3\",\n" +
                "        \"Redmi S2\",\n" +
                "        \"MI 5C\",\n" +
                "        \"Redmi Note 2\",\n" +
                "        \"Mi Note Pro\",\n" +
                "        \"MI PLAY\",\n" +
                "        \"Redmi 3X\",\n" +
                "        \"MI 4S\",\n" +
                "        \"HM NOTE 1S\",\n" +
                "        \"2014813\",\n" +
                "        \"Redmi Note 6 Pro\",\n" +
                "        \"HM NOTE 1LTE\",\n" +
                "        \"HM 2A\"\n" +
                "    ],\n" +
                "    \"vivo\":[\n" +
                "        \"vivo X21A\",\n" +
                "        \"vivo X7\",\n" +
                "        \"vivo Y85A\",\n" +
                "        \"vivo X7Plus\",\n" +
                "        \"V1809A\",\n" +
                "        \"vivo Z1\",\n" +
                "        \"vivo X21i A\",\n" +
                "        \"vivo X21UD A\",\n" +
                "        \"vivo NEX A\",\n" +
                "        \"vivo NEX S\",\n" +
                "        \"vivo V3Max A\",\n" +
                "        \"V1816A\",\n" +
                "        \"vivo Y83A\",\n" +
                "        \"vivo X6S A\",\n" +
                "        \"V1813BT\",\n" +
                "        \"V1813A\",\n" +
                "        \"vivo Y71A\",\n" +
                "        \"vivo X20Plus A\",\n" +
                "        \"vivo X21\",\n" +
                "        \"vivo Xplay5A\",\n" +
                "        \"vivo Z1i\",\n" +
                "        \"vivo Y51A\",\n" +
                "        \"vivo Y85\",\n" +
                "        \"V1732A\",\n" +
                "        \"V1818A\",\n" +
                "        \"vivo Y66i A\",\n" +
                "        \"vivo X6A\",\n" +
                "        \"vivo X6SPlus D\",\n" +
                "        \"vivo V3M A\",\n" +
                "        \"vivo Y51\",\n" +
                "        \"vivo Y83\",\n" +
                "        \"vivo X6Plus A\",\n" +
                "        \"vivo Y71\",\n" +
                "        \"V1818CA\",\n" +
                "        \"V1809T\",\n" +
                "        \"vivo Y66i\",\n" +
                "        \"vivo X21i\",\n" +
                "        \"V1732T\",\n" +
                "        \"V1813BA\",\n" +
                "        \"V1821A\",\n" +
                "        \"vivo X20Plus\",\n" +
                "        \"vivo V3\",\n" +
                "        \"V1814A\",\n" +
                "        \"vivo Y35A\",\n" +
                "        \"vivo X5Pro D\",\n" +
                "        \"V1813T\",\n" +
                "        \"vivo X20Plus UD\",\n" +
                "        \"V1816T\",\n" +
                "        \"V1731CA\",\n" +
                "        \"vivo Y31A\",\n" +
                "        \"vivo Y37\",\n" +
                "        \"vivo X7L\",\n" +
                "        \"V1818T\",\n" +
                "        \"vivo X6SPlus A\",\n" +
                "        \"vivo X5M\",\n" +
                "        \"vivo NEX\",\n" +
                "        \"V1730EA\",\n" +
                "        \"vivo Y51t L\",\n" +
                "        \"V1818CT\",\n" +
                "        \"vivo X21UD\",\n" +
                "        \"vivo Y31\"\n" +
                "    ],\n" +
                "    \"Meizu\":[\n" +
                "        \"M5 Note\",\n" +
                "        \"MX6\",\n" +
                "        \"M2 E\",\n" +
                "        \"PRO 7-S\",\n" +
                "        \"PRO 6 Plus\",\n" +
                "        \"Meizu S6\",\n" +
                "        \"PRO 6s\",\n" +
                "        \"M1 E\",\n" +
                "        \"PRO 7 Plus\",\n" +
                "        \"PRO 7-H\",\n" +
                "        \"PRO 6\",\n" +
                "        \"MX5\",\n" +
                "        \"PRO 5\",\n" +
                "        \"15\",\n" +
                "        \"m1 metal\",\n" +
                "        \"MEIZU E3\",\n" +
                "        \"M3s\",\n" +
                "        \"m2 note\",\n" +
                "        \"M15\",\n" +
                "        \"15 Plus\",\n" +
                "        \"M3X\",\n" +
                "        \"M621C\",\n" +
                "        \"Meizu 6T\",\n" +
                "        \"M571C\",\n" +
                "        \"U10\",\n" +
                "        \"m2\",\n" +
                "        \"MX4 Pro\",\n" +
                "        \"M A5\",\n" +
                "        \"U20\"\n" +
                "    ],\n" +
                "    \"OPPO\":[\n" +
                "        \"OPPO R9m\",\n" +
                "        \"OPPO A59s\",\n" +
                "        \"OPPO R9tm\",\n" +
                "        \"OPPO R9 Plusm A\",\n" +
                "        \"OPPO A37m\",\n" +
                "        \"OPPO A59m\",\n" +
                "        \"OPPO R9 Plustm A\",\n" +
                "        \"OPPO R7sm\",\n" +
                "        \"OPPO R9km\",\n" +
                "        \"R7Plusm\",\n" +
                "        \"OPPO A33\",\n" +
                "        \"OPPO A33m\",\n" +
                "        \"OPPO R7sPlus\",\n" +
                "        \"R7Plus\",\n" +
                "        \"OPPO A53m\",\n" +
                "        \"OPPO A53\",\n" +
                "        \"OPPO R9t\",\n" +
                "        \"R8207\"\n" +
                "    ],\n" +
                "    \"smartisan\":[\n" +
                "        \"OS105\",\n" +
                "        \"DE106\",\n" +
                "        \"OE106\",\n" +
                "        \"OC105\",\n" +
                "        \"SM919\",\n" +
                "        \"OS103\"\n" +
                "    ]\n" +
                "}\n";

        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Build fields may be null, and mapping them to empty strings means every later comparison
        // and key lookup works with a non-null string.
        if (brand == null) brand = "";
        if (model == null) model = "";

        /*
         * 华为和三星直接视为在名单内
         */
        if (kotlin.text.StringsKt.equals(brand, "huawei", true) ||
            kotlin.text.StringsKt.equals(brand, "samsung", true)) {
            // These two manufacturers count as listed for any model, ahead of parsing, and the
            // match ignores case, so any capitalisation of either name hits.
            return true;
        }

        try {
            JSONObject blacklist = new JSONObject(blackListJson);
            // JSONObject.has is an exact, case-sensitive key test. A manufacturer reported in
            // lower case would miss a capitalised key and return false here.
            if (!blacklist.has(brand)) return false;

            Object modelNames = blacklist.get(brand);
            // Only an array value is scanned, and any other JSON type under the key is treated as
            // not listed.
            if (!(modelNames instanceof JSONArray)) return false;

            JSONArray modelNamesArray = (JSONArray) modelNames;

            for (int i = 0; i < modelNamesArray.length(); ++i) {
                Object item = modelNamesArray.get(i);

                // Non-string entries become null and then the empty string. Such an entry could
                // only match a device whose MODEL was null or empty.
                String modelName = (String) (!(item instanceof String) ? null : item);
                if (modelName == null) modelName = "";

                // A MODEL that differs from a listed entry only in letter case still matches, and
                // the first hit returns true without scanning the rest.
                if (kotlin.text.StringsKt.equals(model, modelName, true)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // 受检异常不声明，原样抛出
            throw rethrow(e);
        }

        // Reached when the manufacturer key exists but no entry equals the model.
        return false;
    }

    /**
     * Throws the given exception unchanged without declaring it. At the call site T is inferred as
     * RuntimeException, so the JSONException needs no throws clause. The declared RuntimeException
     * return type lets the caller write throw rethrow(e), so the compiler sees that branch end.
     * The method never actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Created eagerly, and since the class keeps no state, any caller can share it.
     */
    public static final DeviceModelChecker INSTANCE = new DeviceModelChecker();
}
