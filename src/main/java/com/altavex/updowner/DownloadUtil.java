/*
 * Reads an HTTP response body fully into a byte array and reports progress to the listeners of the
 * DownLoadTask that asked for it. Reads of up to 1024 bytes are packed into full 8192-byte chunks,
 * which are joined into one array once the stream ends.
 */
package com.altavex.updowner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadUtil {

	private static final int BUFFERSIZE = 1024;
	private static final int CHUNKSIZE = 8192;

	/**
	 * The task must be a DownLoadTask, as any other Task fails the cast with ClassCastException;
	 * an empty body gives a zero-length array.
	 */
	public static byte[] fetchUrlBytes(Task task, URL url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(5000);
		final int total = connection.getContentLength();
		byte[] buffer = new byte[BUFFERSIZE];
		byte[] chunkBuffer = new byte[CHUNKSIZE];
		ArrayList<byte[]> BufferChunkList = new ArrayList<byte[]>();
		int spaceLeft = CHUNKSIZE, responseSize, readed = 0;
		int previousLength = 0;

		DataInputStream in = new DataInputStream(connection.getInputStream());

		while (true) {
			int length = in.read(buffer);
			if (length == -1) {
				break;
			}
			readed += length;
			if (((DownLoadTask) task).getTaskListener() != null) {
				((DownLoadTask) task).getTaskListener().onProgressUpdate(task,
						readed, total);
			}
			if (((DownLoadTask) task).getNotificationTaskListener() != null) {
				((DownLoadTask) task).getNotificationTaskListener()
						.onProgressUpdate(task, readed, total);
			}
			// A read that overflows the chunk fills it, stores it and starts a new chunk with the
			// rest; with 7800 bytes held, a 1024-byte read puts 392 in the old chunk and 632 in
			// the new one; reads never exceed 8192, so one new chunk suffices.
			if (length > spaceLeft) {
				System
						.arraycopy(buffer, 0, chunkBuffer, previousLength,
								spaceLeft);
				BufferChunkList.add(chunkBuffer);
				chunkBuffer = new byte[CHUNKSIZE];
				previousLength = length - spaceLeft;
				System
						.arraycopy(buffer, spaceLeft, chunkBuffer, 0,
								previousLength);
			} else {
				System.arraycopy(buffer, 0, chunkBuffer, previousLength, length);
				previousLength += length;
			}
			spaceLeft = CHUNKSIZE - previousLength;
			if (buffer == null) {
				buffer = new byte[BUFFERSIZE];
			}

		}
		if (in != null) {
			in.close();
		}
		// Only full chunks are in the list, so two of them plus 632 leftover bytes give 2 × 8192 +
		// 632 = 17016.
		responseSize = BufferChunkList.size() * CHUNKSIZE + previousLength;
		byte[] responseBody = new byte[responseSize];
		int index = 0;
		for (byte[] b : BufferChunkList) {
			System.arraycopy(b, 0, responseBody, index, CHUNKSIZE);
			index += CHUNKSIZE;
		}
		System.arraycopy(chunkBuffer, 0, responseBody, index, previousLength);
		return responseBody;
	}
}
