/* Stand-in for the next task library: hears how a task ended. */
package com.mcxiaoke.next.task;

import android.os.Bundle;

public interface TaskCallback<Result> {
    void onTaskSuccess(Result result, Bundle extras);

    void onTaskFailure(Throwable error, Bundle extras);
}
