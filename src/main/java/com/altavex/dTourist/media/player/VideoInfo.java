/*
 * Holds one video list entry; every value is fixed in the constructor and can only be read
 * afterwards.
 */
package com.altavex.dTourist.media.player;

import android.graphics.Bitmap;

/**
 * 视频列表中的一条视频信息，videoDuration 以毫秒计
 */
public class VideoInfo {

	// 视频名称
	private String videoName;
	// 视频文件名
	private String fileName;
	// 文件路径或网络地址
	private String filePath;
	// 总播放时间
	private int videoDuration;
	// 发送者
	private String videoSender;
	// 缩略图
	private Bitmap bitmap;

	/**
	 * VideoActivity creates entries with a null bitmap, so getBitmap can return null; filePath may
	 * be a local path or an http URL, which sendCommands tells apart.
	 */
	public VideoInfo(String videoName, String fileName, String filePath,
			int videoDuration, String videoSender, Bitmap bitmap) {
		this.videoName = videoName;
		this.fileName = fileName;
		this.filePath = filePath;
		this.videoDuration = videoDuration;
		this.videoSender = videoSender;
		this.bitmap = bitmap;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getVideoDuration() {
		return videoDuration;
	}

	public String getVideoSender() {
		return videoSender;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
