/*
 * Reads the text fields of an ID3v1 tag from a byte block; every field stays an empty string
 * unless the block starts with the marker.
 */
package com.altavex.dTourist.media.command;

import java.io.UnsupportedEncodingException;

/**
 * ID3v1标签解析类：文件末尾128字节，"TAG"(3) 歌名(30) 歌手(30) 专辑(30) 年份(4) 备注(30) 流派(1)。
 * 没有"TAG"开头的标签各项为空字符串。
 */
public class AnalysisMp3ID3V1 {
	private String songName = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String comment = "";

	public AnalysisMp3ID3V1() {
	}

	public AnalysisMp3ID3V1(byte[] tag) {
		// Offsets count from the array start, so a longer array must begin with the tag itself;
		// null or fewer than 128 bytes leaves all fields empty.
		if (tag != null && tag.length >= 128 && tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
			songName = field(tag, 3, 30);
			artist = field(tag, 33, 30);
			album = field(tag, 63, 30);
			year = field(tag, 93, 4);
			comment = field(tag, 97, 30);
		}
	}

	/**
	 * 取出一个定长字段，到第一个0字节为止并去掉末尾空格；中文标签按GBK编码
	 */
	private static String field(byte[] tag, int start, int length) {
		// Example: field bytes "Hi  " then a 0 stop end at the 0, then the two trailing spaces are
		// trimmed, giving "Hi".
		int end = start;
		while (end < start + length && tag[end] != 0) {
			end++;
		}
		while (end > start && tag[end - 1] == ' ') {
			end--;
		}
		try {
			return new String(tag, start, end - start, "GBK");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if GBK is not available.
			return new String(tag, start, end - start);
		}
	}

	public String getSongName() {
		return songName;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getComment() {
		return comment;
	}
}
