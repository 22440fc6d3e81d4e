/* Stand-in for the next task library: a task callback that ignores what it is not given. */
package com.mcxiaoke.next.task;

import android.os.Bundle;

public class SimpleTaskCallback<Result> implements TaskCallback<Result> {
    @Override
    public void onTaskSuccess(Result result, Bundle extras) {
    }

    @Override
    public void onTaskFailure(Throwable error, Bundle extras) {
    }
}
