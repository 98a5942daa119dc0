package com.zallerex.mobikeapp.data;

/**
 * Event for the change-mobile flow. type holds one of the four constants, from input mobile to
 * resend SMS code, and value carries that step's string.
 */
public class ChangeMobileEmitEvent {
    public int type;
    public static final int INPUT_MOBILE = 1;
    public static final int VOICE_VERIFY = 2;
    public static final int VERIFY_CODE = 3;
    public static final int RESEND_SMS_CODE = 4;
    public String value;

    public ChangeMobileEmitEvent(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
