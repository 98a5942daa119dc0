package com.dianping.titans.js.jshandler;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;

/**
 * Base of the handlers that set one button of the title bar. exec reads the button from the call:
 * "text", "icon" (an image URL), "disable", and "image" (a Base64 picture, which wins over text and
 * icon); each subclass puts it in its slot. In mode "0" a click runs mDefaultClickListener, which
 * goes back as the system back key would.
 */
public abstract class SetTitleButtonJsHandler extends BaseJsHandler {

    protected String mText;
    protected String mIcon;
    protected boolean mDisable;
    protected Bitmap mBitmap;
    protected final View.OnClickListener mDefaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity activity = jsHost() == null ? null : jsHost().getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.onBackPressed();
            }
        }
    };

    public abstract void setTitleButton();

    @Override
    public void exec() {
        JSONObject args = jsBean().argsJson;
        mText = args.optString("text");
        mIcon = args.optString("icon");
        mDisable = args.optBoolean("disable");
        mBitmap = decodeImage(args.optString("image"));
        setTitleButton();
        jsCallback();
    }

    @Override
    public int jsHandlerType() {
        return TYPE_NATIVE;
    }

    /**
     * A Base64 picture, with or without its "data:image/...;base64," prefix; null when there is
     * none or it is not a picture.
     */
    static Bitmap decodeImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        int comma = image.indexOf("base64,");
        String data = comma >= 0 ? image.substring(comma + 7) : image;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
