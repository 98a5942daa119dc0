/*
 * Looks up a verification by token. When the reply's "type" is 1 or 71 and an activity is still
 * alive, it caches the reply with the listener and shows the matching action fragment. Every other
 * outcome ends in onError on the listener, if one is set: the reply's own error when it has one,
 * otherwise a generic data error that is also reported.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.DisplayUtils;

public final class VerifyTypeCallback extends ActivityCallback {

    private static final String TAG = "c";

    public VerifyTypeCallback(FragmentActivity context, YodaResponseListener listener) {
        super(context);
        this.listener = wrapListener(listener);
    }

    public void requestVerify(final String token) {
        NetworkHelper.getInstance().fetchResult(token, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult result) {
                if (result.data != null) {

                    Object typeObject = result.data.get("type");
                    // Any value is taken as text; an exception from parsing is printed, and the
                    // code falls through to the error path.
                    String verifyType = typeObject == null? null :typeObject.toString();

                    if (!TextUtils.isEmpty(verifyType)) {
                        try {
                            int type = DisplayUtils.parseInt(verifyType);
                            // Other types, or a missing activity, fall through to the error path
                            // below without showing anything.
                            if (type == 1 || type == 71) {
                                if (getActivity() != null) {
                                    ResultHolder resultHolder = new ResultHolder();
                                    resultHolder.result = result;
                                    resultHolder.listener = listener;
                                    // Keyed by the request code from the reply, unlike
                                    // DispatchCallback, which keys by token.
                                    DataCache.put(requestCode, resultHolder);
                                    // Launched with mode 0, scene -1 and no event listener,
                                    // whatever the launch configuration holds.
                                    YodaActionFactory.createFragment(type).show(0, requestCode, getActivity(), -1, listener, null);
                                    return;
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Also reached with null data or a missing type; a reply error takes priority over
                // the generic data error.
                if (result.error != null) {
                    if (listener != null) {
                        listener.onError(requestCode, result.error);
                    }
                } else {
                    ClickLogger.ErrorReporter.getInstance().report(DisplayUtils.getString(R.string.yoda_compact_data_tips1), VerifyTypeCallback.this, null);
                    if (listener != null) {
                        listener.onError(requestCode, DisplayUtils.getDataError());
                    }
                }
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                if (listener != null) {
                    listener.onError(requestCode, error);
                }
            }
        });
    }
}
