/*
 * Holds one track's media-store details plus a flag marking the track now playing; it is a plain
 * bean with no logic beyond accessors and toString.
 */
package com.altavex.dTourist.media.player;

/**
 * equals is not overridden, so List.indexOf, which the player uses to find the current track,
 * matches only the very same instance.
 */
public class AudioInfo {

	// 媒体文件名
	private String fileName;
	// 媒体名称
	private String musicName;
	// 演奏者
	private String musicSinger;
	// 总播放时间
	private int totalTimer;
	// 专辑
	private String musicSpecial;

	// 年份
	private String musicYear;
	// 备注
	private String musicBookMark;
	// 是否正在播放该文件
	private boolean isPlaying;
	// 文件路径
	private String filePath;

	/**
	 * Leaves every string null and totalTimer 0, which toString prints as "null" and 0.
	 */
	public AudioInfo() {
		super();
	}

	/**
	 * LoadAudioListAsyncTask sets fileName to the last part of filePath, so "/music/a.mp3" gives
	 * "a.mp3", and passes false for isPlaying.
	 */
	public AudioInfo(String fileName, String musicName, String musicSinger,
			int totalTimer, String musicSpecial, String musicYear,
			String musicBookMark, boolean isPlaying, String filePath) {
		super();
		this.fileName = fileName;
		this.musicName = musicName;
		this.musicSinger = musicSinger;
		this.totalTimer = totalTimer;
		this.musicSpecial = musicSpecial;
		this.musicYear = musicYear;
		this.musicBookMark = musicBookMark;
		this.isPlaying = isPlaying;
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMusicName() {
		return musicName;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public String getMusicSinger() {
		return musicSinger;
	}

	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}

	/**
	 * Milliseconds, taken from the media store's DURATION column and shown by AudioListAdapter as
	 * mm:ss.
	 */
	public int getTotalTimer() {
		return totalTimer;
	}

	public void setTotalTimer(int totalTimer) {
		this.totalTimer = totalTimer;
	}

	public String getMusicSpecial() {
		return musicSpecial;
	}

	public void setMusicSpecial(String musicSpecial) {
		this.musicSpecial = musicSpecial;
	}

	public String getMusicYear() {
		return musicYear;
	}

	public void setMusicYear(String musicYear) {
		this.musicYear = musicYear;
	}

	public String getMusicBookMark() {
		return musicBookMark;
	}

	public void setMusicBookMark(String musicBookMark) {
		this.musicBookMark = musicBookMark;
	}

	/**
	 * AudioListAdapter picks the row icon from this; the player clears it on the outgoing track
	 * before setting it on the next one.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String toString() {
		return "AudioInfo [fileName=" + fileName + ", musicName=" + musicName
				+ ", musicSinger=" + musicSinger + ", totalTimer=" + totalTimer
				+ ", musicSpecial=" + musicSpecial + ", musicYear=" + musicYear
				+ ", musicBookMark=" + musicBookMark + ", isPlaying="
				+ isPlaying + ", filePath=" + filePath + "]";
	}

}
