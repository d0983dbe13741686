/*
 * Fetches part of a remote file by sending an HTTP Range header for a byte window, and can
 * separately ask for the file's total length. Positions of -1 mean no window is set, and then no
 * stream is returned.
 */
package com.altavex.dTourist.media.command;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点下载类，按指定范围读取远程文件。
 * 
 */
public class ResumeBrokenDownloads {
	private URL url = null;
	private int startPos = -1;
	private int endPos = -1;

	/**
	 * Leaves both positions at -1, so SetInterceptedPos must be called before
	 * getInterceptedInputStream or it returns null.
	 */
	public ResumeBrokenDownloads(URL url) {
		this.url = url;
	}

	public ResumeBrokenDownloads(URL url, int startPos, int endPos) {
		this.url = url;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	public void SetInterceptedPos(int startPos, int endPos) {
		this.startPos = startPos;
		this.endPos = endPos;
	}

	/**
	 * 获取设置好开始位置和结束位置的输入流
	 * 
	 * @return 指定范围的输入流，失败时为null
	 */
	public InputStream getInterceptedInputStream() throws Exception {
		InputStream is = null;
		try {
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setRequestProperty("User-Agent", "NetFox");
			if (startPos >= 0 && endPos >= 0) {
				// 设置范围，格式为Range：bytes x-y;
				http
						.setRequestProperty("Range", "bytes=" + startPos + "-"
								+ endPos);
				http.setRequestProperty("Connection", "Keep-Alive");
				// 206 shows the range was honoured; any other code, like every other failure here,
				// yields null rather than a thrown exception.
				if (http.getResponseCode() == 206) {
					is = http.getInputStream();
				} else
					throw new Exception("返回码不是206");

			} else
				throw new Exception("长度小于128");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 获取文件长度
	 * 
	 * @return 文件长度，失败时为0
	 */
	public int obtainFileLength() {
		int totalLength = 0;
		try {
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			// Gives -1 when the server reports no length; only an exception leaves 0.
			totalLength = http.getContentLength();
			http.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalLength;
	}
}
