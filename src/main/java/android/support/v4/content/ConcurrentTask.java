// Stand-in (in src/main/java beside ConcurrentTaskLoader, which needs the support library's Loader): the group's support-library task, which no served support library has; the platform's AsyncTask runs it.
package android.support.v4.content;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * A background task whose result is handed to onPostExecute on the main thread; SERIAL_EXECUTOR
 * runs one task at a time, THREAD_POOL_EXECUTOR several at once.
 */
public abstract class ConcurrentTask<Params, Progress, Result> {

    /**
     * These are AsyncTask's own executors, so the tasks share their threads with every AsyncTask
     * in the process.
     */
    public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    /**
     * One AsyncTask per ConcurrentTask. Because an AsyncTask runs only once, calling
     * executeOnExecutor a second time on the same ConcurrentTask throws IllegalStateException.
     */
    private final AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
        @Override
        protected Object doInBackground(Object... params) {
            return ConcurrentTask.this.doInBackground(params);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            // The Object from doInBackground must be a Result; a value of another type fails with
            // ClassCastException here, on the main thread.
            ConcurrentTask.this.onPostExecute((Result) result);
        }
    };

    protected abstract Object doInBackground(Object[] params);

    protected abstract void onPostExecute(Result result);

    @SafeVarargs
    public final ConcurrentTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // The cast hands params over as the varargs array itself rather than as a single element.
        task.executeOnExecutor(executor, (Object[]) params);
        return this;
    }

    /** Cancels the task; a cancelled task's result is not handed to onPostExecute. */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }
}
