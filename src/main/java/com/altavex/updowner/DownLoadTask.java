/*
 * Downloads one URL on a pool thread and reports to up to two listeners, a TaskListener and then a
 * NotificationTaskListener. run chooses by downType. DOWN_FILE streams the body straight to
 * filePath/fileName. DOWN_IMAGE first pulls the whole body into fileBytes through DownloadUtil and
 * decodes it. It may then save a thumbnail on a new thread and write the raw bytes to disk. The
 * constructor and setters set the fields before run. fileBytes is shared with the thumbnail
 * thread, which reads it after downingBitmap has filled it.
 */
package com.altavex.updowner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.altavex.updowner.progress.NotificationTaskListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadTask implements Task, Runnable {

	private NotificationTaskListener notificationTaskListener;
	private TaskListener taskListener;
	private String fileName;
	private String filePath;
	private URL url;
	private int downType;
	private SmallImage smallImage;
	/**
	 * Whole response body of an image download; downingBitmap sets it before the thumbnail thread
	 * starts, and that thread decodes it again.
	 */
	private byte[] fileBytes;
	public static final int DOWN_IMAGE = 1;
	public static final int DOWN_FILE = 2;

	/**
	 * downType should be DOWN_IMAGE or DOWN_FILE, since any other value makes run do nothing; with
	 * DOWN_IMAGE the image is also written to filePath/fileName.
	 */
	public DownLoadTask(int downType, String urlStr, String fileName, String filePath)
			throws MalformedURLException {
		this.downType = downType;
		url = new URL(urlStr);
		this.fileName = fileName;
		this.filePath = filePath;
	}

	/**
	 * Leaves fileName and filePath null, so the image is decoded and reported but
	 * downingFile(byte[]) writes nothing.
	 */
	public DownLoadTask(String urlStr) throws MalformedURLException {
		downType = DOWN_IMAGE;
		url = new URL(urlStr);
	}

	public void run() {
		switch (downType) {
		case DOWN_IMAGE:
			downingBitmap();
			break;
		case DOWN_FILE:
			downingFile(url);
			break;
		}
	}

	public void setSmallImageContent(SmallImage smallImage) {
		this.smallImage = smallImage;
	}

	public void setTaskListener(TaskListener taskListener) {
		this.taskListener = taskListener;
	}

	public TaskListener getTaskListener() {
		return taskListener;
	}

	public void setNotificationTaskListener(
			NotificationTaskListener notificationTaskListener) {
		this.notificationTaskListener = notificationTaskListener;
		// Passes the file name to the notification listener; it is null for tasks built from a URL
		// alone, and the argument itself must not be null.
		this.notificationTaskListener.setTaskName(fileName);
	}

	public NotificationTaskListener getNotificationTaskListener() {
		return notificationTaskListener;
	}

	/**
	 * Writes the already fetched bytes in one go; any exception goes up to downingBitmap, which
	 * reports it as a task error.
	 */
	private void downingFile(byte[] fileBytes) throws Exception {
		if (fileName != null) {
			new File(filePath).mkdirs();
			FileOutputStream output = new FileOutputStream(new File(filePath
					+ File.separator + fileName));
			BufferedOutputStream bfoutputStream = new BufferedOutputStream(
					output);

			bfoutputStream.write(fileBytes);
			bfoutputStream.flush();
			bfoutputStream.close();
			output.close();
			if (taskListener != null) {
				taskListener.onFileDownloaded(this, fileName, filePath);
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onFileDownloaded(this, fileName,
						filePath);
			}
		}
	}

	private void downingFile(URL url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			byte[] buffer = new byte[1024];

			int read;
			int readed = 0;

			// Creates the target directory first so the FileOutputStream can open the file.
			new File(filePath).mkdirs();
			FileOutputStream output = new FileOutputStream(new File(filePath
					+ File.separator + fileName));
			BufferedOutputStream bfoutputStream = new BufferedOutputStream(
					output);

			InputStream inputStream = connection.getInputStream();
			// Total is -1 when the server sends no Content-Length, and listeners receive it
			// unchanged.
			final int total = connection.getContentLength();
			while (true) {
				read = inputStream.read(buffer);
				if (read == -1) {
					break;
				}
				bfoutputStream.write(buffer, 0, read);
				// Cumulative count, e.g. reads of 1024, 1024 and 300 bytes report progress 1024,
				// 2048 and 2348.
				readed += read;
				if (taskListener != null) {
					taskListener.onProgressUpdate(this, readed, total);
				}
				if (notificationTaskListener != null) {
					notificationTaskListener.onProgressUpdate(this, readed,
							total);
				}
			}
			bfoutputStream.flush();
			bfoutputStream.close();
			inputStream.close();
			if (taskListener != null) {
				taskListener.onFileDownloaded(this, fileName, filePath);
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onFileDownloaded(this, fileName,
						filePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (taskListener != null) {
				taskListener.onTaskError(this, "下载文件失败");
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onTaskError(this, "下载文件失败");
			}
		}
	}

	private void downingBitmap() {
		Bitmap bitmap;
		try {
			// Blocks until the full body is in memory; DownloadUtil sends progress updates to both
			// listeners meanwhile.
			fileBytes = DownloadUtil.fetchUrlBytes(this, url);
			bitmap = BitmapFactory
					.decodeByteArray(fileBytes, 0, fileBytes.length);
			if (taskListener != null) {
				taskListener.onBitmapDownloaded(this, bitmap);
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onBitmapDownloaded(this, bitmap);
			}
			// The thumbnail is made on its own thread, so its callbacks may arrive before or after
			// the file callbacks below.
			creatingSmallImage(bitmap);
			downingFile(fileBytes);
		} catch (Exception e) {
			e.printStackTrace();
			if (taskListener != null) {
				taskListener.onTaskError(this, "下载Bitmap失败");
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onTaskError(this, "下载Bitmap失败");
			}
		} catch (OutOfMemoryError e) {
			Log.d("dTourist", "内存溢出");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			bitmap = BitmapFactory.decodeByteArray(fileBytes, 0,
					fileBytes.length, options);
			if (taskListener != null) {
				taskListener.onBitmapDownloaded(this, bitmap);
			}
			if (notificationTaskListener != null) {
				notificationTaskListener.onBitmapDownloaded(this, bitmap);
			}
			creatingSmallImage(bitmap);
			try {
				downingFile(fileBytes);
			} catch (Exception e1) {
				e1.printStackTrace();
				if (taskListener != null) {
					taskListener.onTaskError(this, "下载Bitmap失败");
				}
				if (notificationTaskListener != null) {
					notificationTaskListener.onTaskError(this, "下载Bitmap失败");
				}
			}
		}
	}

	private void creatingSmallImage(final Bitmap bitmap) {
		if (smallImage != null) {
			// A plain thread outside the pool, so small-image callbacks come from yet another
			// thread than the download ones.
			new Thread() {
				public void run() {
					try {
						float zoomScale = getZoomScale(bitmap);
						int tempWidth = (int) (bitmap.getWidth() * zoomScale);
						int tempHeight = (int) (bitmap.getHeight() * zoomScale);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.outWidth = tempWidth;
						options.outHeight = tempHeight;
						// The thumbnail is decoded from the shared fileBytes with inSampleSize 4.
						options.inSampleSize = 4;
						Bitmap tarBitmap = BitmapFactory.decodeByteArray(
								fileBytes, 0, fileBytes.length, options);
						if (taskListener != null) {
							taskListener
									.onSmallBitmapDownload(DownLoadTask.this,
											tarBitmap);
						}
						if (notificationTaskListener != null) {
							notificationTaskListener.onSmallBitmapDownload(
									DownLoadTask.this, tarBitmap);
						}

						new File(smallImage.getFilePath()).mkdirs();
						FileOutputStream fileoutputStream = new FileOutputStream(
								new File(smallImage.getFilePath()
										+ File.separator
										+ smallImage.getFileName()));
						tarBitmap.compress(smallImage.getCf(), 100,
								fileoutputStream);
						fileoutputStream.flush();
						fileoutputStream.close();
						// Listeners that want tarBitmap after onSmallBitmapDownload returns must
						// copy it there, since it is recycled here once saved.
						tarBitmap.recycle();

						if (taskListener != null) {
							taskListener.onSmallImageCreated(DownLoadTask.this,
									smallImage.getFileName(),
									smallImage.getFilePath());
						}
						if (notificationTaskListener != null) {
							notificationTaskListener.onSmallImageCreated(
									DownLoadTask.this,
									smallImage.getFileName(),
									smallImage.getFilePath());
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (taskListener != null) {
							taskListener.onTaskError(DownLoadTask.this, "保存小图失败");
						}
						if (notificationTaskListener != null) {
							notificationTaskListener.onTaskError(
									DownLoadTask.this, "保存小图失败");
						}
					}
				}
			}.start();
		}
	}

	/**
	 * Returns the factor that fits the bitmap inside smallImage's size by taking the smaller
	 * ratio; for a 200x100 target and an 800x800 bitmap, wZoom is 0.25 and hZoom 0.125, so 0.125;
	 * a zero width or height gives 0.5.
	 */
	private float getZoomScale(Bitmap bitmap) {
		float zoomScale;
		int smallImageW = smallImage.getWidth();
		int smallImageH = smallImage.getHeight();
		if ((smallImageW != 0) && (smallImageH != 0)) {
			float wZoom = (float) smallImageW / bitmap.getWidth();
			float hZoom = (float) smallImageH / bitmap.getHeight();
			if (wZoom < hZoom) {
				zoomScale = wZoom;
			} else {
				zoomScale = hZoom;
			}
		} else {
			zoomScale = 0.5f;
		}
		return zoomScale;
	}
}
