/*
 * Passes a URL to the system DownloadManager, which fetches it in the background; the download id
 * returned by enqueue is discarded.
 */
package com.altavex.dTourist.media.command;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * 下载提供者
 * 
 */
public class DownloadProvider {
	private Context context;
	private DownloadManager dm;

	public DownloadProvider(Context context) {
		this.context = context;
	}

	public void startDownload(String url) {
		dm = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

		dm.enqueue(request);
	}

}
