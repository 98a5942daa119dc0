/*
 * Reports whether an app package is present, answering the page with "installed" set to 1 or 0.
 * The package name is first checked against a dotted-identifier pattern. Only a matching name is
 * looked up in the installed package list, and if it is absent there, by a directory of that name
 * beside this app's own folder in external storage. Failures along the way leave the answer at 0
 * rather than raising an error.
 */
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sankuai.meituan.android.knb.KnbManager;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IsInstalledAppJsHandler extends BaseJsHandler {

    @Override
    public void exec() {
        String pkny = jsBean().argsJson.optString("package");
        JSONObject json = new JSONObject();
        boolean flag = false;

        // Starts true, so an exception in the pattern check does not block the lookup.
        boolean isPkNameLegal = true;
        try {
            // Example: "com.example.app" matches, while "1abc", "a..b" or an empty string does
            // not, so those report 0 with no lookup.
            Pattern p = Pattern.compile("[a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*");
            isPkNameLegal = p.matcher(pkny).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context context = jsHost().getContext();
        if (isPkNameLegal) {
            try {
                PackageManager manager = context.getPackageManager();
                List<PackageInfo> packages = manager.getInstalledPackages(
                        PackageManager.MATCH_UNINSTALLED_PACKAGES);
                if (packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo packageInfo = packages.get(i);
                        if (pkny.equals(packageInfo.packageName)) {
                            flag = true;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                if (KnbManager.isDebugMode()) {
                    t.printStackTrace();
                }
            }

            // Fall back to checking for the package's folder beside this app's external files
            if (!flag) {
                try {
                    File externalFilesDir = context.getExternalFilesDir("files");
                    String filePath = externalFilesDir.getPath();
                    // Cutting the path just before this app's package name leaves the parent
                    // folder, e.g. ".../Android/data/com.me/files/files" becomes
                    // ".../Android/data/". A missing name gives index -1, and a null directory
                    // gives a NullPointerException; both throw and are caught, leaving false.
                    int index = filePath.indexOf(context.getPackageName());
                    filePath = filePath.substring(0, index);
                    File file = new File(filePath, pkny);
                    flag = file.exists();
                } catch (Throwable ignored) {
                }
            }
        }

        try {
            json.put("installed", flag ? 1 : 0);
        } catch (JSONException e) {
        }
        jsCallback(json);
    }

    @Override
    public int jsHandlerType() {
        return 1;
    }
}
