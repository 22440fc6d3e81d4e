/*
 * Gives presenters a shared task tag so they can cancel all their tasks together.
 */
package com.ralrovio.android.prilalio.life.presenter;

import com.mcxiaoke.next.task.TaskQueue;

/**
 * 对应MVP中的Presenter
 */
public abstract class Presenter {
	protected final Object mCaller = new Object();
	/**
	 * 取消task
	 */
	protected void cancleTask(){
		TaskQueue.getDefault().cancelAll(mCaller);
	}

}
