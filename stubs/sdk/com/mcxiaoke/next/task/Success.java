/* Stand-in for the next task library: hears a task's result. */
package com.mcxiaoke.next.task;

import android.os.Bundle;

public interface Success<Result> {
    void onSuccess(Result result, Bundle extras);
}
