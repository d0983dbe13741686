/*
 * Shows one system notification per instance for a file download, built from a custom RemoteViews
 * layout holding a file name, a progress bar and two size texts. The constructor builds the
 * notification once. Each setter edits the shared RemoteViews in place and then posts a message,
 * so the Handler calls NotificationManager.notify on its own thread. Every update reuses the same
 * ID, so later calls replace the shown notification instead of adding new ones.
 */
package com.altavex.updowner.progress;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.altavex.dTourist.R;

public class DownLoadNotification implements TaskNotification {
	
	/**
	 * Single Notification reused for every update; its contentView is changed in place before each
	 * repost.
	 */
	private Notification notification;
	private NotificationManager notificationManager;
	/**
	 * Notification ID taken from this object's hashCode, so separate instances post separate
	 * notifications.
	 */
	private int nId;
	private Context context;
	
	private static final int SHOW_NOTIFICATION = 0x01;
	/**
	 * Built with the no-arg constructor, so it is bound to the Looper of the thread that
	 * constructs this object. That thread must have a Looper. All notify calls run there, which
	 * lets the setters be called from another thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOTIFICATION:
				notificationManager.notify(nId, notification);
				break;
			}
		}
	};
	
	public DownLoadNotification(Context context) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.context = context;
		inflateNotification();
	}
	
	private void inflateNotification() {
		nId = this.hashCode();
        notification = new Notification(R.drawable.down_icon, "文件下载", System.currentTimeMillis());
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_progress);
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The default tap target is the class of the given Context; setContentIntent replaces it.
        Intent notificationIntent = new Intent(context, context.getClass());
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
	}

	/**
	 * Every setter ends here, so each change is pushed to the status bar at once rather than
	 * batched.
	 */
	private void showNotification() {
		Message msg = new Message();
		msg.what = SHOW_NOTIFICATION;
		handler.sendMessage(msg);
	}
	
	@Override
	public void setTaskName(String taskName) {
		notification.contentView.setTextViewText(R.id.notiFileName, taskName);
		showNotification();
	}

	@Override
	public void setProgress(int readedBytes, int contentLength) {
        // The bar's maximum is contentLength and its position is readedBytes; false keeps it
        // determinate.
        notification.contentView.setProgressBar(R.id.notiProBar,
                contentLength, readedBytes,
                false);

        notification.contentView.setTextViewText(R.id.notiUpdate, "已完成"
                + getFormatSize(readedBytes));
        notification.contentView.setTextViewText(R.id.notiTotal, "总共"
                + getFormatSize(contentLength));
        showNotification();
	}
	
	/**
	 * Replaces the tap action, using request code 0 and flags 0 as inflateNotification does.
	 */
	public void setContentIntent(Intent intent) {
		notification.contentIntent = PendingIntent.getActivity(context, 0,
                intent, 0);
		showNotification();
	}
	
	/**
	 * Scales a byte count to B, KB, MB or GB in steps of 1024, with two decimals above plain
	 * bytes. For example, 500 gives 500B, 1536 gives 1.50KB and 3145728 gives 3.00MB. Counts under
	 * 1024, negatives included, print as whole bytes. String.format uses the default locale, so
	 * the decimal separator can vary.
	 */
	private String getFormatSize(int data) {
		String dataStr = "00.00";
		float dataf;
		if (data < 1024) {
			dataStr = String.valueOf(data);
			return dataStr + "B";
		} else if (data >= 1024 && data < 1024 * 1024) {
			dataf = (float)data / 1024;
			dataStr = String.valueOf(String.format("%.2f", dataf));
			return dataStr + "KB";
		} else if (data >= 1024 * 1024 && data < 1024f * 1024 * 1024) {
			dataf = (float)data / (1024 * 1024);
			dataStr = String.valueOf(String.format("%.2f", dataf));
			return dataStr + "MB";
		} else if (data >= 1024 * 1024 * 1024){
			dataf = (float)data / (1024 * 1024 * 1024);
			dataStr = String.valueOf(String.format("%.2f", dataf));
			return dataStr + "GB";
		}
		return dataStr + "B";
	}
}
