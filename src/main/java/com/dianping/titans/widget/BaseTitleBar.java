package com.dianping.titans.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Base of the web container's title bars: it hands the events of its buttons and title to the
 * page through the listener a JS handler set.
 */
public abstract class BaseTitleBar extends FrameLayout {

    /**
     * Receives every event of the title bar, before the page's listener.
     */
    public interface TitleBarListener {
        void onTitleBarEvent(JSONObject event);
    }

    /**
     * The page's listener, set by the setTitle handler.
     */
    public interface TitleBarEventListener {
        void onEvent(JSONObject jsonObject);
    }

    /**
     * One button slot of the bar: left (ll), second left (lr), middle (rl) and close (rr).
     */
    public static class Button extends TextView {
        public Button(Context context) {
            super(context);
        }

        /**
         * Back to an empty, hidden slot.
         */
        public void reset() {
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setOnClickListener(null);
            setVisibility(View.GONE);
        }
    }

    public final Button ll;
    public final Button lr;
    public final Button rl;
    public final Button rr;

    private TitleBarEventListener eventListener;
    private TitleBarListener titleBarListener;

    public BaseTitleBar(Context context) {
        super(context);
        ll = new Button(context);
        lr = new Button(context);
        rl = new Button(context);
        rr = new Button(context);
    }

    public void setOnTitleBarEventListener(TitleBarEventListener listener) {
        this.eventListener = listener;
    }

    public void setTitleBarListener(TitleBarListener listener) {
        this.titleBarListener = listener;
    }

    /**
     * Hands an event to the title bar listener, then to the page.
     */
    protected void dispatchEvent(JSONObject event) {
        if (titleBarListener != null) {
            titleBarListener.onTitleBarEvent(event);
        }
        if (eventListener != null) {
            eventListener.onEvent(event);
        }
    }
}
