package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.VerificationExceptionHandler;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.utils.RequestUtils;
import com.sankuai.meituan.android.ui.widget.DialogHandle;

/**
 * 本Handler包装Yoda弹框请求过程。
 * 相对于基类，重载了{@link #handleApiException}方法进行Yoda验证，验证页数据经由{@link PageDataFunc}请求，结果发送到resultSubject。
 * 本质为复用{@link com.meituan.passport.handler.exception.VerificationExceptionHandler}来统一Yoda流程，只是其回调都被封装到了{@link rx.Observable}上。
 */
public class YodaResumeHandler extends ErrorResumeHandler<YodaResult> {

    /**
     * Result of the verification is delivered through this subject; it is created once per
     * handler, so reusing the handler shares the same subject.
     */
    rx.subjects.PublishSubject<YodaResult> resultSubject = rx.subjects.PublishSubject.create();

    public YodaResumeHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public rx.Observable<YodaResult> handleApiException(final ApiException exception, final FragmentActivity activity) {
        // Verification is delegated to VerificationExceptionHandler; a null return means it took the
        // exception on and will report back through onResolved.
        final Throwable throwable = new VerificationExceptionHandler(activity, new VerificationExceptionHandler.ResolveCallback() {
            @Override
            public void onResolved(final String data) {
                // Empty verification data means the request failed: a network-error tip is shown
                // and the stream completes without a result.
                if (TextUtils.isEmpty(data)) {
                    if (activity != null && activity.getResources() != null) {
                        new DialogHandle(activity,
                                activity.getResources().getString(R.string.passport_tips_io_error), 0).show();
                    }
                    resultSubject.onCompleted();
                } else {
                    // Non-empty data is the page key; the page data request is sent with a token
                    // and its outcome is forwarded into the subject.
                    RequestUtils.requestWithToken(PageDataFunc.of(data)).subscribe((rx.Observer) resultSubject);
                }
            }
        }).handle(exception);
        if (throwable == null) {
            return resultSubject;
        }
        // A non-null return is an error VerificationExceptionHandler could not resolve, so it continues down
        // the chain.
        return rx.Observable.error(throwable);
    }
}
