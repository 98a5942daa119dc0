/*
 * Each Loggable method hands off to this view's own PageInfo, so the image view holds no log
 * values itself and every read returns what the PageInfo holds.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;

import com.meituan.android.yoda.model.ClickLogger;

/**
 * An image view that carries the log values of the verification it belongs to, as {@link BaseView}.
 */
public class BaseImageView extends AppCompatImageView implements ClickLogger.Loggable {

    /**
     * Each view owns its own PageInfo, so the page fields are never shared between views.
     */
    private ClickLogger.PageInfo pageInfo = new ClickLogger.PageInfo();

    /**
     * These constructors only call AppCompatImageView's; the PageInfo already exists from the
     * field initialiser before any setter can be used.
     */
    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public ClickLogger.Loggable setBid(String bid) {
        // The value returned is what PageInfo's setter returns; this method never hands back the
        // image view.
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
        // The duration goes in as a String and comes out as a long; PageInfo does that conversion.
        return pageInfo.getPageDuration();
    }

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
        // No value is kept here: this getter, like the others, asks the PageInfo on every call.
        return pageInfo.getPageInfoKey();
    }
}
