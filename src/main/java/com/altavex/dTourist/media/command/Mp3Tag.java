/*
 * Reads the ID3v1 tag from the last 128 bytes of a remote MP3: one request learns the length, a
 * ranged request fetches the tail, and am, the parsed result, serves every getter.
 */
package com.altavex.dTourist.media.command;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Mp3Tag标签解析类
 * 
 */
public class Mp3Tag extends AnalysisMp3ID3V1 {
	/**
	 * Empty instance so the getters still have something to delegate to when the constructor
	 * fails.
	 */
	private AnalysisMp3ID3V1 am = new AnalysisMp3ID3V1();

	public Mp3Tag(URL url) {
		byte buffer[] = new byte[128];
		try {
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			// 先获取该音频文件的长度，用于截取文件末尾128字节的标签.
			int length = http.getContentLength();
			http.disconnect();
			if (length <= 128)
				throw new Exception("mp3长度小于128");
			// For a 5,000,000-byte file this asks for bytes 4,999,872 through 5,000,000; an
			// unknown length of -1 has already failed the check above.
			ResumeBrokenDownloads rbd = new ResumeBrokenDownloads(url,
					length - 128, length);
			InputStream is = rbd.getInterceptedInputStream();
			// A single read may return fewer than 128 bytes. On any failure am stays empty and
			// every getter gives "".
			is.read(buffer);
			am = new AnalysisMp3ID3V1(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getYear() {
		return am.getYear();
	}

	@Override
	public String getAlbum() {
		return am.getAlbum();
	}

	@Override
	public String getSongName() {
		return am.getSongName();
	}

	@Override
	public String getComment() {
		return am.getComment();
	}

	@Override
	public String getArtist() {
		return am.getArtist();
	}
}
