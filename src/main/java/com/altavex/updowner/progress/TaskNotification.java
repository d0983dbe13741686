/*
 * Contract through which a transfer reports its name and byte progress.
 */
package com.altavex.updowner.progress;

public interface TaskNotification {
	
	void setProgress(int readedBytes, int contentLength);
	void setTaskName(String taskName);
}
