/* Stand-in for the next task library: the work of a task. */
package com.mcxiaoke.next.task;

import java.util.concurrent.Callable;

public abstract class TaskCallable<Result> implements Callable<Result> {
}
