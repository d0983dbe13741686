package com.altavex.dTourist.media.player;

/**
 * 定义播放器需要处理都方法
 */
public interface Player {

	/**
	 * 发送给主线程的消息类型：更新播放时间
	 */
	public static final int UPDATE_TIME = 2;

	/**
	 * 发送给主线程的消息类型：媒体文件的总播放时间
	 */
	public static final int TOTAL_TIME = 1;

	/**
	 * 发送给主线程的消息类型：更新音量大小
	 */
	public static final int UPDATE_VOLUME = 3;

	/**
	 * 发送给主线程的消息类型：更新视频列表
	 */
	public static final int UPDATE_VIDEOLIST = 4;

	/**
	 * 发送给主线程的消息类型：更新缓冲进度
	 */
	public static final int BUFFERED_UPDATE = 5;

	/**
	 * 暂停
	 */
	void pause();

	/**
	 * 播放
	 */
	void play();

	/**
	 * 停止
	 */
	void stop();

	/**
	 * 快进
	 */
	void forward();

	/**
	 * 快退
	 */
	void backward();

	/**
	 * 跳到所需的播放点
	 */
	void seekTo(int time);

	/**
	 * 获取当前播放的位置
	 * @return 播放位置整数值
	 */
	int getCurrentPosition();

	/**
	 * 音量变高
	 */
	void higherVoice();

	/**
	 * 音量变低
	 */
	void lowerVoice();

	/**
	 * 弹出菜单
	 */
	void showMenuSurface();

	/**
	 * 隐藏菜单
	 */
	void hideMenuSurface();

	/**
	 * 跳转到随机时间点继续播放
	 */
	void seekRandomLocation();

	/**
	 * 下一首 （下一首视频）
	 */
	void nextSong();

	/**
	 * 上一首 （上一首视频）
	 */
	void prevSong();

	/**
	 * 改变播放资源
	 */
	void changeDataSource(String path);

	/**
	 * 获取播放资源
	 */
	String getDataSource();

	/**
	 * 判断当前是否正在播放
	 */
	boolean isPlaying();
	
	/**
	 * 获取当前播放器音量
	 */
	int getVolume();
}
