/*
 * Copies a share's title, content and URL to the clipboard as one plain-text string, then shows a
 * toast and reports the COPY type to the listener. The result is COMPLETE when the text is
 * non-empty and FAILED when all three parts are empty. The two append helpers share one rule: a
 * single space is added only when text already precedes the new part.
 */
package com.sankuai.android.share.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.share.R;
import com.sankuai.android.share.ShareToaster;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.IShareBase;
import com.sankuai.android.share.interfaces.OnShareListener;

/**
 * 复制到剪贴板的分享方式
 */
public class CopyShareAction extends ShareAction {

    public CopyShareAction(Context context) {
        super(context);
    }

    @Override
    public void share(ShareBaseBean shareBaseBean, OnShareListener shareListener) {
        // A null bean only shows the toast; the listener is not told.
        if (shareBaseBean == null) {
            ShareToaster.show(context, R.string.share_cannot_empty);
            return;
        }
        StringBuilder content = new StringBuilder(shareBaseBean.getTitle());
        appendContent(content, shareBaseBean);
        appendUrl(content, shareBaseBean);
        // The text is empty only when title, content and URL are all empty; the listener then gets
        // FAILED and nothing is copied.
        if (TextUtils.isEmpty(content)) {
            ShareToaster.show(context, R.string.share_cannot_empty);
            if (shareListener != null) {
                shareListener.onShareResult(IShareBase.ShareType.COPY, OnShareListener.ShareStatus.FAILED);
            }
        } else {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The label is a description shown with the clip; only the second argument is pasted.
            ClipData data = ClipData.newPlainText("Label", content.toString());
            clipboard.setPrimaryClip(data);
            ShareToaster.show(context, R.string.share_copy_success);
            if (shareListener != null) {
                shareListener.onShareResult(IShareBase.ShareType.COPY, OnShareListener.ShareStatus.COMPLETE);
            }
        }

    }

    private void appendContent(StringBuilder content, ShareBaseBean shareBaseBean) {
        // An empty content adds nothing and no separator.
        if (TextUtils.isEmpty(shareBaseBean.getContent())) {
            return;
        }
        // E.g. an empty title with content "abc" gives "abc", and a URL "u" then gives "abc u".
        if (TextUtils.isEmpty(content)) {
            content.append(shareBaseBean.getContent());
        } else {
            content.append(' ');
            content.append(shareBaseBean.getContent());
        }
    }

    private void appendUrl(StringBuilder content, ShareBaseBean shareBaseBean) {
        if (TextUtils.isEmpty(shareBaseBean.getUrl())) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            content.append(shareBaseBean.getUrl());
        } else {
            content.append(' ');
            content.append(shareBaseBean.getUrl());
        }
    }
}
