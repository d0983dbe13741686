/*
 * Task listener that shows a task's progress, errors and finished download in a status-bar
 * notification. The constructor picks the notification by type, and only the download type creates
 * one; with any other type every callback does nothing. Progress goes straight to the
 * notification, an error replaces the shown task name, and a finished download attaches an intent
 * that views the saved file. The image and finish callbacks are left empty.
 */
package com.altavex.updowner.progress;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.altavex.updowner.Task;
import com.altavex.updowner.TaskListener;

import java.io.File;

/**
 * 用状态栏通知显示任务进度的监听器
 */
public class NotificationTaskListener implements TaskListener {

	// 下载通知
	public static final int DOWNLOAD_NOTIFICATION = 1;

	private TaskNotification taskNotification;

	/**
	 * @param context 点击通知时回到的界面
	 * @param notificationType 通知类型, 1 为下载通知
	 */
	public NotificationTaskListener(Context context, int notificationType) {
		// Any other type leaves taskNotification null, and each method checks for that before use.
		if (notificationType == DOWNLOAD_NOTIFICATION) {
			taskNotification = new DownLoadNotification(context);
		}
	}

	public void setTaskName(String taskName) {
		if (taskNotification != null) {
			taskNotification.setTaskName(taskName);
		}
	}

	@Override
	public void onProgressUpdate(Task task, int readedBytes, int totalBytes) {
		if (taskNotification != null) {
			taskNotification.setProgress(readedBytes, totalBytes);
		}
	}

	// 下载完成后点击通知打开文件
	@Override
	public void onFileDownloaded(Task task, String fileName, String filePath) {
		if (taskNotification instanceof DownLoadNotification) {
			// The file is fileName inside directory filePath, and ACTION_VIEW lets the system
			// choose a viewer for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(filePath, fileName)));
			((DownLoadNotification) taskNotification).setContentIntent(intent);
		}
	}

	@Override
	public void onTaskError(Task task, String errorMessage) {
		// The error text is shown in place of the task name.
		setTaskName(errorMessage);
	}

	@Override
	public void onSmallImageCreated(Task task, String smallImageName, String smallImagePath) {
	}

	@Override
	public void onBitmapDownloaded(Task task, Bitmap bitmap) {
	}

	@Override
	public void onSmallBitmapDownload(Task task, Bitmap smallBitmap) {
	}

	@Override
	public void onTaskFinished(Task task) {
	}
}
