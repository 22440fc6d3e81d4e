/* Stand-in for the next task library: the task queue (background threads, results on the main looper). */
package com.mcxiaoke.next.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A caller's tasks that were cancelled report nothing.
 */
public final class TaskQueue {
    private static final TaskQueue DEFAULT = new TaskQueue();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "next-task");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Object, List<Task>> tasks = new HashMap<>();
    private int count;

    private static final class Task {
        final AtomicBoolean cancelled = new AtomicBoolean();
        Future<?> future;
    }

    public static TaskQueue getDefault() {
        return DEFAULT;
    }

    public <Result> String add(final TaskCallable<Result> callable, final TaskCallback<Result> callback, final Object caller) {
        final Task task = new Task();
        final String tag;
        synchronized (tasks) {
            tag = "task-" + (++count);
            List<Task> list = tasks.get(caller);
            if (list == null) {
                tasks.put(caller, list = new ArrayList<>());
            }
            list.add(task);
        }
        task.future = executor.submit(() -> {
            Result result = null;
            Throwable error = null;
            try {
                result = callable.call();
            } catch (Throwable e) {
                error = e;
            }
            final Result done = result;
            final Throwable failed = error;
            handler.post(() -> {
                synchronized (tasks) {
                    List<Task> list = tasks.get(caller);
                    if (list != null && list.remove(task) && list.isEmpty()) {
                        tasks.remove(caller);
                    }
                }
                if (task.cancelled.get() || callback == null) {
                    return;
                }
                if (failed == null) {
                    callback.onTaskSuccess(done, new Bundle());
                } else {
                    callback.onTaskFailure(failed, new Bundle());
                }
            });
        });
        return tag;
    }

    public void cancelAll(Object caller) {
        List<Task> list;
        synchronized (tasks) {
            list = tasks.remove(caller);
        }
        if (list != null) {
            for (Task task : list) {
                task.cancelled.set(true);
                task.future.cancel(true);
            }
        }
    }
}
