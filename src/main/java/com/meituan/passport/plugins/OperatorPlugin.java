/*
 * Maps the SIM's operator code from TelephonyManager to one of four strings through a fixed
 * switch; any missing piece gives "0".
 */
package com.meituan.passport.plugins;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The SIM's carrier, for the password-free sign-in: "1" China Mobile, "2" China Unicom,
 * "3" China Telecom, "0" none of them.
 */
public class OperatorPlugin {
    private final Context context;

    public OperatorPlugin(Context context) {
        this.context = context;
    }

    public String getOperatorType() {
        String operator = null;
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operator = manager == null ? null : manager.getSimOperator();
        }
        // A null context or manager leaves operator null; isEmpty then returns "0" here, just as
        // it does for an empty code.
        if (TextUtils.isEmpty(operator)) {
            return "0";
        }
        // Matching is by exact string: "46002" gives "1", "46006" gives "2", and any code not
        // listed, including a shorter or longer string, falls to the default "0".
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "0";
        }
    }
}
