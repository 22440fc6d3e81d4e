/* Stand-in for the next task library: builds a task and starts it on the default queue. */
package com.mcxiaoke.next.task;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class TaskBuilder<Result> {
    private final Callable<Result> callable;
    private Success<Result> success;
    private Failure failure;
    private Object caller;

    private TaskBuilder(Callable<Result> callable) {
        this.callable = callable;
    }

    public static <Result> TaskBuilder<Result> create(Callable<Result> callable) {
        return new TaskBuilder<>(callable);
    }

    public TaskBuilder<Result> success(Success<Result> success) {
        this.success = success;
        return this;
    }

    public TaskBuilder<Result> failure(Failure failure) {
        this.failure = failure;
        return this;
    }

    public TaskBuilder<Result> with(Object caller) {
        this.caller = caller;
        return this;
    }

    public String start() {
        return TaskQueue.getDefault().add(new TaskCallable<Result>() {
            @Override
            public Result call() throws Exception {
                return callable.call();
            }
        }, new TaskCallback<Result>() {
            @Override
            public void onTaskSuccess(Result result, Bundle extras) {
                if (success != null) {
                    success.onSuccess(result, extras);
                }
            }

            @Override
            public void onTaskFailure(Throwable error, Bundle extras) {
                if (failure != null) {
                    failure.onFailure(error, extras);
                }
            }
        }, caller != null ? caller : this);
    }
}
