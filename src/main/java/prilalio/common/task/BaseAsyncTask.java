package prilalio.common.task;

import android.os.AsyncTask;

/**
 * An {@link AsyncTask} that runs on the shared thread pool, so it does not wait behind other tasks.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void start(Params... params) {
        // Plain execute() runs tasks one at a time. The pool lets them run side by side.
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
