/*
 * Background task base that runs compute and records either its result or the exception it threw.
 * On the main thread it then calls onSuccess or onError, and always onTaskFinished.
 */
package com.sankuai.android.spawn.task;

public abstract class AbstractModelAsyncTask<T> extends android.support.v4.content.ConcurrentTask<Void, Integer, T>
{
    private Exception error;
    private T result;

    @Override
    protected Object doInBackground(Object[] params){
        return runTask((Void[]) params);
    }
    protected T runTask(Void... params) {
        try
        {
            // Afterwards at most one of result and error is non-null; both are null when compute
            // returns null.
            this.result = compute();
            this.error = null;
        } catch (Exception e) {
            this.result = null;
            this.error = e;
        }

        return getResult();
    }

    protected abstract T compute()
            throws Exception;

    public Exception getError()
    {
        return this.error;
    }

    public T getResult()
    {
        return result;
    }


    @Override
    protected void onPostExecute(T result) {
        // The branch follows the error field, not the passed result. Exceptions thrown by the
        // callbacks are printed and swallowed.
        try {
            if(error == null){
                onSuccess(result);
            }else{
                onError(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            onTaskFinished();
        }
    }

    public void onError(Exception exception)
    {
    }

    public void onTaskFinished()
    {
    }

    public void onSuccess(T result)
    {
    }
}
