/*
 * Plays one video at a time on the activity's SurfaceView with a MediaPlayer and reports to the
 * activity's Handler using the Player message codes. Surface creation starts the flow:
 * surfaceCreated builds a player for the command's URL and prepares it asynchronously. Playback
 * starts only after both onPrepared and a non-zero onVideoSizeChanged have fired, in either order.
 * A DelayThread then posts position and volume once a second. When a video completes, the player
 * is stopped and rebuilt for the next VideoInfo in the activity's list, and an unknown error falls
 * back to MediaPlayer.create.
 */
package com.altavex.dTourist.media.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.media.activity.VideoActivity;

import java.io.IOException;

/**
 * 视频播放接口实现类
 */
public class VideoPlayerImp implements Player, OnBufferingUpdateListener,
		OnCompletionListener, OnVideoSizeChangedListener, Callback,
		OnSeekCompleteListener, OnErrorListener, OnPreparedListener,
		OnInfoListener {

	private static final String TAG = "media_tag";

	/**
	 * 视频宽高
	 */
	private int surface_width, surface_height;

	/**
	 * 视频播放资源的地址
	 */
	private String dataSource;

	/**
	 * 播放器实体
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * 显示图片的视图控件实体
	 */
	private SurfaceView surfaceView;

	/**
	 * surfaceView的容器（Holder）
	 */
	private SurfaceHolder holder;

	/**
	 * 获取视频是否已经准备好播放的标识
	 */
	private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * 获取视频大小是否已经确定的标识
	 */
	private boolean mIsVideoSizeKnown = false;

	/**
	 * This is set true when a DelayThread is constructed, and cleared by stop() or by a runtime
	 * failure inside the polling loop.
	 */
	private boolean isDelayThreadAlive = false;
	/**
	 * 视频播放Activity实体
	 */
	private VideoActivity videoActivity;

	/**
	 * Every message sent here carries a Player constant in what and its value in arg1.
	 */
	private Handler handler;

	/**
	 * This supplies the URL opened on surface creation and a start position that
	 * startVideoPlayback uses once.
	 */
	private MediaCommand mediaCommand;

	/**
	 * onPrepared starts a thread only while this is null, and stop() clears it so the next
	 * prepared player gets a fresh one.
	 */
	private DelayThread delayThread;

	private AudioManager audioManager;

	/**
	 * The maximum STREAM_MUSIC index is read once and used to bucket the volume level.
	 */
	private int maxVolume;

	/**
	 * 对此Player的初始化操作
	 * 
	 * @param videoActivity
	 *            当前的Activity实例，用于获取其他对象
	 */
	public VideoPlayerImp(VideoActivity videoActivity) {
		this.videoActivity = videoActivity;
		this.handler = videoActivity.getHandler();
		this.mediaCommand = videoActivity.getMediaCommand();
		this.audioManager = (AudioManager) videoActivity
				.getSystemService(Context.AUDIO_SERVICE);
		this.maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Registering the callback is what triggers loading, because surfaceCreated, not the
		// constructor, opens the first URL.
		initHolder();
	}

	/**
	 * 初始化Holder相关内容为播放做准备
	 */
	private void initHolder() {


		surfaceView = videoActivity.getSurfaceView();
		holder = videoActivity.getSurfaceHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 初始化播放器对象
	 * 
	 * @param uri
	 *            视频文件的地址
	 */
	private void initPlayer(String uri) {
		// A null URI creates nothing and leaves the fields as they were.
		if (uri != null) {
			dataSource = uri;
			// 新的播放器要重新等待准备完成和视频大小
			mIsVideoReadyToBePlayed = false;
			mIsVideoSizeKnown = false;
				// changeDataSource calls stop() before reaching here, which releases the previous
				// player before this field is replaced.
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(uri);
					mediaPlayer.setDisplay(holder);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnCompletionListener(this);// 结束监听
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setOnErrorListener(this);// 错误监听
					mediaPlayer.setOnInfoListener(this);// 缓冲提醒
					mediaPlayer.setOnPreparedListener(this);// 准备情况监听
					// prepareAsync returns at once, and onPrepared later sets the ready flag.
					mediaPlayer.prepareAsync(); // prepare the player for
					// playback, asynchronously
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// Only an IOException is passed to onError, which releases this player and
					// retries with MediaPlayer.create; the other caught exceptions are only
					// logged.
					e.printStackTrace();
					// 打不开的文件按播放出错处理：释放播放器并提示
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
		}
	}

	private void startVideoPlayback() {
		// Removes any background that would otherwise cover the video frames.
		surfaceView.setBackgroundDrawable(null);
		Log.v(TAG, "startVideoPlayback");

		// The box size is read from the view only while both fields are zero, so later videos fit
		// the first surface size, not the size the previous video shrank it to.
		if (surface_width == 0 && surface_height == 0) {
			surface_width = surfaceView.getWidth();
			surface_height = surfaceView.getHeight();
		}

		int width = surface_width;
		int height = surface_height;
		Log.d("media_size", "width:" + width + " height:" + height);
		float boxWidth = width;
		float boxHeight = height;
		float vWidth = mediaPlayer.getVideoWidth();
		float vHeight = mediaPlayer.getVideoHeight();
		float wr = boxWidth / vWidth;
		float hr = boxHeight / vHeight;
		float ar = vWidth / vHeight;
		// The video is fitted inside the box while keeping its aspect ratio. For a 1280x720 box
		// and a 640x480 video, wr=2.0 and hr=1.5, so width becomes 720*1.333=960, giving 960x720.
		// For a 1920x800 video, wr=0.667 and hr=0.9, so height becomes 1280/2.4=533, giving
		// 1280x533.
		if (wr > hr)
			width = (int) (boxHeight * ar);
		else// video屏幕比例不能完整放在屏幕内
			height = (int) (boxWidth / ar);

		Log.i(TAG, String.format("Scaled to %dx%d", width, height));
		Log.d(TAG, "width:" + width + " height:" + height);

		// Both the buffer size and the layout are set to the scaled size, so the frame is
		// letterboxed rather than stretched.
		holder.setFixedSize(width, height);

		/* Set up the layout */
		ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		surfaceView.setLayoutParams(lp);

		holder.setFixedSize(width, height);
		mediaPlayer.start();

		Message msg = new Message();
		msg.what = TOTAL_TIME;
		msg.arg1 = mediaPlayer.getDuration();
		Log.d(TAG, "获取媒体的播放时间：" + msg.arg1);
		handler.sendMessage(msg);

		Log.d(TAG, "定位到播放的时间: " + mediaCommand.getPosition());
		// The command position is parsed as an int, and a non-numeric value throws
		// NumberFormatException.
		mediaPlayer.seekTo(Integer.parseInt(mediaCommand.getPosition()));
		// 命令中的位置只用一次，之后选择的视频从头播放
		mediaCommand.setPosition("0");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "onVideoSizeChanged called");
		// A size of zero means there is no video size yet, so playback keeps waiting.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;

		// Whichever of this callback and onPrepared fires second starts playback.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated called");
		// Each surface creation opens a fresh player for the command's URL.
		initPlayer(mediaCommand.getUrl());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
		// stop() nulls delayThread, so each prepared player after a stop starts a new polling
		// thread.
		if (delayThread == null) {
			delayThread = new DelayThread(1000);
			delayThread.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// indexOf relies on VideoInfo.equals, and if the current item is not in the list, nothing
		// plays next.
		int index = videoActivity.getVideoInfoes().indexOf(
				videoActivity.getNowVideoInfo());
		if (index != -1) {
			VideoInfo videoInfo;
			// With three items, index 2 wraps around to item 0.
			if (index < videoActivity.getVideoInfoes().size() - 1) {
				videoInfo = videoActivity.getVideoInfoes().get(index + 1);
			} else {
				videoInfo = videoActivity.getVideoInfoes().get(0);
			}
			if (videoInfo != null) {
				videoActivity.setNowVideoInfo(videoInfo);

				// The play button is hidden because the next video starts on its own.
				videoActivity.getPlayBtn().setVisibility(View.GONE);
				changeDataSource(videoInfo.getFilePath());
			}
		}
	}

	/* 停止视频播放 */
	public void stop() {
		Log.d(TAG, "mediaPlayer release()");

		// Setting the flag to false lets the polling thread leave its loop after its current
		// sleep; a thread that is no longer the current delayThread leaves even if a new thread
		// has set the flag again.
		isDelayThreadAlive = false;
		delayThread = null;

		/*
		 * Stop video
		 */
		if (mediaPlayer != null) {
			// A released player cannot be reused, which is why the field is nulled and the public
			// methods check for null.
			mediaPlayer.release();
			// A buffered value of 0 resets the activity's buffer indicator.
			Message msg = new Message();
			msg.what = BUFFERED_UPDATE;
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}

		mediaPlayer = null;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.v(TAG, "缓冲：" + mp.getDuration() * percent / 100 + "  播放时间："
				+ mp.getCurrentPosition());
		Message msg = new Message();
		msg.what = BUFFERED_UPDATE;
		// The percentage is turned into a time; 40 percent of a 150000 ms video gives arg1=60000.
		msg.arg1 = (int) ((float) percent * 0.01 * mp.getDuration());

		handler.sendMessage(msg);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.v(TAG, "onSeekComplete");
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	@Override
	public void backward() {

	}

	@Override
	public void forward() {

	}

	@Override
	public String getDataSource() {
		// This returns null once the player is released, even though dataSource still holds the
		// path that initErrorPlayer uses.
		if (mediaPlayer != null) {
			return dataSource;
		} else {
			return null;
		}
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer != null) {
			return mediaPlayer.getCurrentPosition();
		} else {
			return 0;
		}
	}

	@Override
	public void higherVoice() {
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol <= maxVolume) {
			// A flags value of 0 changes the volume without showing the system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol + 1,
					0);
		}
		// The level is sent even when the volume did not change, which keeps the UI in step.
		updateVolume();
	}

	@Override
	public void lowerVoice() {
		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (vol > 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol - 1,
					0);
		}
		updateVolume();
	}

	@Override
	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	@Override
	public void changeDataSource(String uri) {
		// stop() ends polling and releases the old player, and the new player's onPrepared starts
		// polling again.
		stop();

		initPlayer(uri);
	}

	@Override
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	@Override
	public void seekTo(int time) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(time);
		}
	}

	@Override
	public void showMenuSurface() {
	}

	@Override
	public void hideMenuSurface() {
	}

	@Override
	public void seekRandomLocation() {
	}

	@Override
	public void nextSong() {
	}

	@Override
	public void prevSong() {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError: what " + what + " extra " + extra);
		// Only MEDIA_ERROR_UNKNOWN with a live player triggers the fallback; other codes are only
		// logged.
		if (mediaPlayer != null && what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			stop();
			initErrorPlayer();
		}
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}

	/**
	 * 出错后用MediaPlayer.create重新创建播放器并开始播放
	 */
	public void initErrorPlayer() {
		// MediaPlayer.create prepares synchronously and returns null on failure, which shows the
		// unsupported-format toast.
		mediaPlayer = MediaPlayer.create(videoActivity, Uri.parse(dataSource));
		if (mediaPlayer == null) {
			Toast.makeText(videoActivity, R.string.nosupport_format,
					Toast.LENGTH_SHORT).show();
		} else {
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);// 结束监听
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);// 错误监听
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// create has already prepared the player, so onPrepared is called directly. No
			// prepared or info listener is set on this player, so onInfo does not toggle the
			// progress bar for it.
			this.onPrepared(mediaPlayer);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo: what " + what + " extra " + extra);
		// The progress bar shows while playback stalls to buffer and hides when buffering ends.
		if (MediaPlayer.MEDIA_INFO_BUFFERING_START == what) {
			videoActivity.getPlayProgressBar().setVisibility(View.VISIBLE);
		}
		if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
			videoActivity.getPlayProgressBar().setVisibility(View.GONE);
		}
		return false;
	}

	/**
	 * Sends the current position and volume to the main thread every interval until
	 * isDelayThreadAlive is cleared or another thread has become the current delayThread.
	 */
	private class DelayThread extends Thread {
		private int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
			// Setting the flag in the constructor means creating a thread turns the loop back on.
			isDelayThreadAlive = true;
		}

		public void run() {
			// Each pass sleeps first, so the first UPDATE_TIME arrives one interval after
			// onPrepared.
			while (isDelayThreadAlive && delayThread == this) {
				try {
					sleep(milliseconds);
					Message msg = new Message();
					msg.what = UPDATE_TIME;
					msg.arg1 = mediaPlayer.getCurrentPosition();
					handler.sendMessage(msg);

					updateVolume();
				} catch (InterruptedException e) {
					// An interrupt only skips one update, and the loop goes on.
					e.printStackTrace();
				} catch (RuntimeException re) {
					re.printStackTrace();
					// Any runtime failure clears the shared flag, which ends this loop and any
					// other DelayThread that reads the flag.
					isDelayThreadAlive = false;
				}
			}
		}
	}

	private void updateVolume() {
		Message msg = new Message();
		msg.what = UPDATE_VOLUME;

		int vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A double keeps the ratio below from being cut by integer division.
		double vol_double = new Integer(vol).doubleValue();

		// With maxVolume 15, a volume of 6 gives 2.5 and level 3, a volume of 3 gives 5 and level
		// 2, a volume of 2 gives 7.5 and level 1, and a volume of 0 gives level 0.
		if (vol == 0) {
			msg.arg1 = 0;
		} else if (maxVolume / vol_double < 3) {
			msg.arg1 = 3;
		} else if (maxVolume / vol_double < 6) {
			msg.arg1 = 2;
		} else {
			msg.arg1 = 1;
		}
		handler.sendMessage(msg);
	}

	@Override
	public int getVolume() {
		// This returns the raw index from 0 to maxVolume, unlike the 0–3 level that UPDATE_VOLUME
		// sends.
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
}
