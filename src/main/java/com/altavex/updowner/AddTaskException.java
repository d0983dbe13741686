/*
 * Checked exception for a task that cannot be queued; UpDownLoadHelper.addTask throws it with
 * "system busy!" when the pool rejects the work.
 */
package com.altavex.updowner;

public class AddTaskException extends Exception {

	private static final long serialVersionUID = 1L;

	public AddTaskException() {
		super();
	}

	public AddTaskException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AddTaskException(String detailMessage) {
		super(detailMessage);
	}

	public AddTaskException(Throwable throwable) {
		super(throwable);
	}


}
