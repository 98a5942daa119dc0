/*
 * Edit text that themes itself from the shared UI configuration, picks a background and a cursor
 * color, and logs a click event each time it gains focus. The page fields ClickLogger reads
 * through the Loggable interface live in one PageInfo, and every getter and setter forwards to it.
 * The cursor color is resolved during construction but only applied once the view is attached to a
 * window.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.util.StyledAttributes;

public class BaseEditText extends AppCompatEditText implements ClickLogger.Loggable {

    private ClickLogger.PageInfo pageInfo = new ClickLogger.PageInfo();
    private int cursorColor = Color.WHITE;

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme from UiConfigManager wraps the caller's context before the superclass sees it,
        // while initAttributes still receives the unwrapped context.
        super(new ContextThemeWrapper(context, UiConfigManager.getInstance().getThemeId()), attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public BaseEditText(Context context) {
        this(context, null);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The stock background is set only when DisplayUtils reports that a default is needed and
        // the UI config is not customized.
        if (DisplayUtils.needsDefaultBackground(context, attrs)) {
            applyBackground();
        }
        initCursorColor(context, attrs, defStyleAttr);
    }

    private void applyBackground() {
        boolean customize = UiConfigManager.getInstance().isCustomized();
        if (!customize) {
            setBackgroundResource(R.drawable.yoda_edittext_background);
        }
    }

    private void initCursorColor(Context context, AttributeSet attrs, int defStyleAttr) {
        // White acts as the unset marker here: a configured color other than white wins, otherwise
        // the yodaCursorColor attribute is read, falling back to the default resource color.
        // Because of this, a white cursor is never applied in onAttachedToWindow.
        cursorColor = UiConfigManager.getInstance().getCursorColor();

        if (cursorColor == Color.WHITE) {
            StyledAttributes styledAttributes = StyledAttributes.obtain(context, attrs, R.styleable.YodaBase, defStyleAttr, R.style.YodaBase_TextInputView);
            cursorColor = styledAttributes.getColor(R.styleable.YodaBase_yodaCursorColor, DisplayUtils.getColor(R.color.yoda_default_cursor_color));
            styledAttributes.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cursorColor != Color.WHITE) {
            KeyboardUtils.setCursorColor(this, cursorColor);
        }
        // Set on every attach, so it replaces any focus listener a caller registered earlier.
        setOnFocusChangeListener(this::handleFocusChange);
    }

    final void handleFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ClickLogger.from(this).log();
        }
    }

    @Override
    public ClickLogger.Loggable setBid(String bid) {
        // Setters return whatever PageInfo returns, so chained calls continue on that Loggable.
        return pageInfo.setBid(bid);
    }

    @Override
    public String getBid() {
        return pageInfo.getBid();
    }

    @Override
    public ClickLogger.Loggable setConfirmType(int tag) {
        return pageInfo.setConfirmType(tag);
    }

    @Override
    public int getConfirmType() {
        return pageInfo.getConfirmType();
    }

    @Override
    public ClickLogger.Loggable setRequestCode(String requestCode) {
        return pageInfo.setRequestCode(requestCode);
    }

    @Override
    public String getRequestCode() {
        return pageInfo.getRequestCode();
    }

    @Override
    public long getPageDuration() {
        return pageInfo.getPageDuration();
    }

    /**
     * The duration goes in as a string and comes back as a long, so the conversion happens inside
     * PageInfo.
     */
    @Override
    public ClickLogger.Loggable setPageDuration(String pageDuration) {
        return pageInfo.setPageDuration(pageDuration);
    }

    @Override
    public String getAction() {
        return pageInfo.getAction();
    }

    @Override
    public ClickLogger.Loggable setAction(String action) {
        return pageInfo.setAction(action);
    }

    @Override
    public String getPageCid() {
        return pageInfo.getPageCid();
    }

    @Override
    public ClickLogger.Loggable setPageCid(String pageCid) {
        return pageInfo.setPageCid(pageCid);
    }

    @Override
    public String getPageInfoKey() {
        return pageInfo.getPageInfoKey();
    }
}
