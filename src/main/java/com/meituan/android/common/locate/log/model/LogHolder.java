/*
 * Wraps one log message in a JSON envelope for upload and picks the channel key from an integer
 * type; the message is fixed at construction, and buildHolder can be called any number of times.
 */
package com.meituan.android.common.locate.log.model;

import com.meituan.android.common.locate.util.LogUtils;

import org.json.JSONObject;

/**
 * 日志上传格式
 */
public class LogHolder {

    private String message;

    public LogHolder(String msg){
        message=msg;
    }

    /**
     *
     * @param type 0 for the locate log channel, 1 for the bles log channel
     */
    public String buildHolder(int type){
        JSONObject jsonObject = new JSONObject();

        try {
            // Cases 0 and 1 differ only in the "key" value and the debug log prefix; putOpt skips
            // null values, so a null message gives JSON with no "message" field.
            switch (type){
                case 0:
                    jsonObject.putOpt("code", "YOUR_LOG_CODE");
                    jsonObject.putOpt("key", "YOUR_LOCATE_LOG_KEY");
                    jsonObject.putOpt("message", message);
                    jsonObject.putOpt("type", "Android");
                    LogUtils.d("locate holder : "+jsonObject.toString());
                    break;

                case 1:
                    jsonObject.putOpt("code", "YOUR_LOG_CODE");
                    jsonObject.putOpt("key", "YOUR_BLES_LOG_KEY");
                    jsonObject.putOpt("message", message);
                    jsonObject.putOpt("type", "Android");
                    LogUtils.d("bles holder : "+jsonObject.toString());
                    break;

                // Any other type returns null at once, without building or logging anything.
                default:
                    return null;
            }

            return jsonObject.toString();
        }catch (Throwable e){
            LogUtils.log(getClass(),e);
        }
        // Reached only when building the JSON threw, so callers must handle null.
        return null;
    }

}
