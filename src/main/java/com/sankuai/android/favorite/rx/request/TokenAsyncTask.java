/*
 * Async task base that sends user-locked errors to the account handler instead of the normal
 * result delivery, then ends the task.
 */
package com.sankuai.android.favorite.rx.request;

import android.app.Activity;

import com.sankuai.android.favorite.rx.config.FavoriteConfig;
import com.sankuai.android.spawn.task.AbstractModelAsyncTask;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.lang.ref.WeakReference;

public abstract class TokenAsyncTask<T> extends AbstractModelAsyncTask<T> {

    /**
     * A weak reference does not stop the activity from being garbage-collected, so getActivity may
     * return null.
     */
    private WeakReference<Activity> activityRef;

    public TokenAsyncTask(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onPostExecute(T result) {
        if (this.getError() instanceof UserLockedErrorException) {
            handleError(this.getError());
        } else {
            super.onPostExecute(result);
        }
    }

    protected Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Calls onUserLocked only while the activity is still reachable, but finishes the task either
     * way.
     */
    protected void handleError(Exception error) {
        Activity acivity = getActivity();
        if(acivity != null){
            FavoriteConfig.accountHandler.onUserLocked(acivity, error);
        }
        finishTask();
    }

    protected void finishTask() {
        onTaskFinished();
    }

}
