/*
 * Builds the callback that opens the face-collection screen after a login risk check. When no view
 * is given or face collection is off in LoginRiskConfig, it logs why and returns null, so callers
 * must accept a null callback. Otherwise the returned callback navigates from the given view.
 */
package com.meituan.passport.utils;

import android.os.Bundle;
import android.view.View;

import com.meituan.passport.LoginRiskConfig;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.login.LoginNavigateType;
import com.sankuai.meituan.navigation.Navigation;

import java.util.Map;

public class FaceUtil {

    public static ResultCallback2<Map<String, String>> getFaceCollectCallback(final View view) {
        if (view == null || !LoginRiskConfig.isFaceEnabled()) {
            PassportLog.log("FaceUtil.getFaceCollectCallback", "no face collect: ", "view is: " + (view == null) + "faceEnable: " + LoginRiskConfig.isFaceEnabled());
            return null;
        }
        return new ResultCallback2<Map<String, String>>() {

            @Override
            public void onResult(Map<String, String> map) {
                // A null map still navigates, just with an empty bundle; the maintitle and
                // subtitle entries become heading and subheading.
                Bundle bundle = new Bundle();
                if (map != null) {
                    bundle.putString("heading", map.get("maintitle"));
                    bundle.putString("subheading", map.get("subtitle"));
                }
                Navigation.findNavController(view).navigate(LoginNavigateType.FaceCollect.navigationId(), bundle);
            }
        };
    }

}
