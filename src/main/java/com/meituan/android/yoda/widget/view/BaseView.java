/*
 * Plain View that implements ClickLogger.Loggable by keeping the page fields in its own PageInfo
 * and forwarding each getter and setter to it, so subclasses can be handed to ClickLogger without
 * extra code. It does no drawing or measuring of its own.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.yoda.model.ClickLogger;

public class BaseView extends View implements ClickLogger.Loggable {

    /**
     * One PageInfo per view instance, and nothing else in this class reads or writes it.
     */
    private ClickLogger.PageInfo pageInfo = new ClickLogger.PageInfo();

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * As with the other setters, the returned Loggable is PageInfo's result, so chained calls go
     * on to that object rather than necessarily this view.
     */
    @Override
    public ClickLogger.Loggable setBid(String bid) {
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
     * Takes the duration as a string while getPageDuration returns a long, so any parsing lives in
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
