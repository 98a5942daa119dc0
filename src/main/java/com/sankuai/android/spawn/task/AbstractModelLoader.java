/*
 * Loader base that caches the last delivered data and turns a failing loadData into a null result
 * plus a stored exception, readable through getException. On start it reloads only when data is
 * missing or the content has changed.
 */
package com.sankuai.android.spawn.task;

import android.content.Context;
import android.support.v4.content.ConcurrentTaskLoader;
import android.util.Log;

import java.io.IOException;

public abstract class AbstractModelLoader<D> extends ConcurrentTaskLoader<D> {
    protected D data;

    private Exception exception;


    public AbstractModelLoader(Context context) {
        super(context);
    }

    @Override
    public D loadInBackground() {
        try {
            D localObject = loadData();
            exception = null;
            return localObject;
        } catch (RuntimeException localRuntimeException) {
            Log.e(getClass().getSimpleName(), localRuntimeException.toString());
            exception = localRuntimeException;
            return null;
        } catch (Exception localException) {
            exception = localException;
        }
        return null;
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered at once even when a reload follows, so callers may see the old
        // data before the new.
        if (this.data != null) {
            deliverResult(this.data);
        }
        if ((takeContentChanged()) || (this.data == null)) {
            try {
                forceLoad();
            } catch (Exception localIOException) {
            }
        }

    }

    @Override
    public void deliverResult(D newData) {
        // Results that arrive after reset are dropped and not cached.
        if (isReset()) {
            return;
        }

        data = newData;
        super.deliverResult(newData);
    }

    public Exception getException() {
        return exception;
    }

    @Override
    protected void onReset() {

        super.onReset();

        onStopLoading();

        data = null;
    }


    protected abstract D loadData()
            throws IOException;
}
