/* Stand-in for the next task library: hears a task's failure. */
package com.mcxiaoke.next.task;

import android.os.Bundle;

public interface Failure {
    void onFailure(Throwable error, Bundle extras);
}
