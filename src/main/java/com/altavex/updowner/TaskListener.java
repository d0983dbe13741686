/*
 * Callbacks raised by DownLoadTask and UpLoadTask while they run; they are called on the task's
 * worker thread, and the small-image ones on a separate thread.
 */
package com.altavex.updowner;

import android.graphics.Bitmap;

public interface TaskListener {

	// 文件下载完成时回调
	public void onFileDownloaded(Task task, String fileName, String filePath);

	// 文件下载进度更新时回调
	public void onProgressUpdate(Task task, int readedBytes, int totalBytes);

	// 小图制作完成
	public void onSmallImageCreated(Task task, String smallImageName,
			String smallImagePath);

	// 下载完成
	public void onBitmapDownloaded(Task task, Bitmap bitmap);

	public void onSmallBitmapDownload(Task task, Bitmap smallBitmap);

	public void onTaskError(Task task, String errorMessage);

	// 上传完成时回调
	public void onTaskFinished(Task task);
}
