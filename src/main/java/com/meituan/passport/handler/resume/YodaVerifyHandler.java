/*
 * Turns an ApiException that needs extra verification into an Observable of the retried result.
 * handleApiException passes the exception to VerificationExceptionHandler together with a
 * VerifyCallback. If no throwable comes back, the caller receives resultSubject and waits on it.
 * The callback later calls startYodaVerify, which starts the Yoda verification and, on success,
 * subscribes the Verifier's Observable to resultSubject. Cancel, error or a failed launch push an
 * error into resultSubject instead.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.exception.VerificationExceptionHandler;

import rx.Observable;

public class YodaVerifyHandler<T> extends ErrorResumeHandler<T> {

    /**
     * 验证实际逻辑
     */
    Verifier<T> verifier;

    /**
     * 验证结果，异步等待Yoda验证的回调
     */
    rx.subjects.PublishSubject<T> resultSubject = rx.subjects.PublishSubject.create();

    public YodaVerifyHandler(FragmentActivity activity, Verifier<T> verifier) {
        super(activity);
        this.verifier = verifier;
    }

    //处理需要Yoda验证的异常
    @Override
    public Observable<T> handleApiException(ApiException exception,
                                                        FragmentActivity activity) {
        //回调yoda
        VerificationExceptionHandler exceptionHandler = new VerificationExceptionHandler(activity,
                                                                   VerifyCallback.create(this, exception, activity));
        Throwable throwable = exceptionHandler.handle(exception);

        // A null result means the exception handler took the exception on and will answer later
        // through VerifyCallback.
        if (throwable == null) {
            //没有发生异常等待回调，之后直接返回结果
            return resultSubject;
        }
        //产生了异常
        return Observable.error(throwable);
    }

    void startYodaVerify(ApiException exception,
                         FragmentActivity activity,
                         String qrcodeToken) {
        // An empty token ends the stream with no items, so the caller sees a plain completion
        // rather than an error.
        if (TextUtils.isEmpty(qrcodeToken)) {
            //没有验证令牌，直接结束
            resultSubject.onCompleted();
        } else {
            ExceptionMonitor.getInstance().report(exception);
            try {
                //启动Yoda验证
                com.meituan.android.yoda.YodaVerification.create(activity, new YodaResponseListener() {
                    @Override
                    public void onYodaResponse(String requestCode, String result) {
                        // A response with an empty requestCode, or any response while verifier is
                        // null, pushes nothing into resultSubject.
                        if (!TextUtils.isEmpty(requestCode)) {
                            if (verifier != null) {
                                // requestCode is passed as verification and result as
                                // verificationType. The verifier's items, completion or error are
                                // all relayed to the waiting caller.
                                verifier.verify(requestCode, result).subscribe(resultSubject);
                            }
                        }
                    }

                    @Override
                    public void onCancel(String requestCode) {
                        //用户手动取消
                        resultSubject.onError(new ApiException("", 2,
                                ""));
                    }

                    @Override
                    public void onError(String requestCode, Error error) {
                        //用户执行验证码操作错误
                        resultSubject.onError(new ApiException("", 3,
                                ""));
                    }

                }).startVerify(qrcodeToken);
            } catch (Exception e) {
                //启动验证失败，将异常传给结果
                resultSubject.onError(e);
            }
        }
    }

    /**
     * Repeats the original call after verification succeeds. Its Observable becomes the caller's
     * result.
     */
    public interface Verifier<T> {
        Observable<T> verify(String verification, String verificationType);
    }

}
