/*
 * Common interface of upload and download tasks, letting callers attach a TaskListener.
 */
package com.altavex.updowner;

public interface Task {

	public void setTaskListener(TaskListener taskListener);
}
