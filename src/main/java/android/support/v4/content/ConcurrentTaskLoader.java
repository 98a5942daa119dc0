// Stand-in (in src/main/java, as it extends the support library's Loader): the group's support-library loader, which no served support library has.
package android.support.v4.content;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * A Loader that loads in the background on the executor that dispatchExecutor() names and
 * delivers the result on the main thread, unless a newer load replaced it or the loader was
 * abandoned.
 */
public abstract class ConcurrentTaskLoader<D> extends Loader<D> {

    /**
     * The latest load; replaced on every forced load, and null when idle or after cancelling.
     */
    private LoadTask task;

    public ConcurrentTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    protected Executor dispatchExecutor() {
        return ConcurrentTask.THREAD_POOL_EXECUTOR;
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        // Cancels the previous task before starting a new one. Its result is then dropped by the
        // check in onPostExecute even if it was already running.
        cancelLoad();
        task = new LoadTask();
        task.executeOnExecutor(dispatchExecutor());
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        // Does not interrupt a load that is running. Clearing task makes its late result stale.
        boolean cancelled = task.cancel(false);
        task = null;
        return cancelled;
    }

    private final class LoadTask extends ConcurrentTask<Void, Void, D> {
        @Override
        protected Object doInBackground(Object[] params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            // A result from a task that was replaced or cancelled is discarded.
            if (task != this) {
                return;
            }
            task = null;
            // An abandoned loader keeps no result: nothing is delivered and content changes are
            // not committed.
            if (!isAbandoned()) {
                commitContentChanged();
                deliverResult(data);
            }
        }
    }
}
