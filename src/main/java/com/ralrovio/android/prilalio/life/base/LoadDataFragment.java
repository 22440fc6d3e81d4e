/*
 * Base fragment that loads a list of data off the call site through the default TaskQueue. load()
 * queues a callable that calls getData. On success the result goes to initData, and on failure
 * loadError is called. All tasks are tagged with mCaller, so onDestroyView can cancel any task
 * still pending for this fragment.
 */
package com.ralrovio.android.prilalio.life.base;

import android.os.Bundle;

import com.mcxiaoke.next.task.SimpleTaskCallback;
import com.mcxiaoke.next.task.TaskCallable;
import com.mcxiaoke.next.task.TaskCallback;
import com.mcxiaoke.next.task.TaskQueue;

import java.util.List;

import prilalio.common.fragment.BaseFragment;

public abstract class LoadDataFragment<T> extends BaseFragment {

    protected abstract List<T> getData() throws Exception;

    protected abstract void initData(List<T> data);

    protected abstract void loadData();

    protected abstract void loadError();

    /**
     * Tag object that groups this fragment's tasks so that they can all be cancelled together.
     */
    protected Object mCaller = new Object();

    final TaskCallback<List<T>> callback = new SimpleTaskCallback<List<T>>() {
        @Override
        public void onTaskSuccess(List<T> result, Bundle extras) {
            super.onTaskSuccess(result, extras);
            // Gets the list that getData returned.
            initData(result);
        }

        @Override
        public void onTaskFailure(Throwable ex, Bundle extras) {
            super.onTaskFailure(ex, extras);
            loadError();
        }
    };

    final TaskCallable<List<T>> callable = new TaskCallable<List<T>>() {
        @Override
        public List<T> call() throws Exception {
            return getData();
        }
    };

    protected void load() {
        // Each call to load() queues a new task under the same tag.
        TaskQueue.getDefault().add(callable, callback, mCaller);
    }

    @Override
    public void onDestroyView() {
        // Cancels every queued task tagged with mCaller before the view is destroyed.
        TaskQueue.getDefault().cancelAll(mCaller);
        super.onDestroyView();
    }

}
