/*
 * Plays the audio screen's tracks with an Android MediaPlayer and reports to the screen's handler
 * through messages. A source is prepared asynchronously; when it is ready, playback starts at the
 * command's position, TOTAL_TIME carries the duration, a background thread posts UPDATE_TIME each
 * second, and buffering posts BUFFERED_UPDATE. Completion, nextSong and prevSong walk the
 * activity's list with wraparound, move the playing flag and rebuild the player through stop then
 * initPlayer. A failed player is released and recreated with MediaPlayer.create, or a toast
 * reports an unsupported format.
 */
package com.altavex.dTourist.media.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.R;
import com.altavex.dTourist.media.activity.AudioActivity;

import java.io.IOException;

/**
 * 音频播放器，需要实现播放器接口
 * 
 * 
 */
public class AudioPlayerImp implements Player, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private static final String TAG = "media_audio_tag";

	private String dataSource;
	private MediaPlayer mediaPlayer;
	private boolean isDelayThreadAlive = false;
	private DelayThread delayThread;
	private AudioActivity audioActivity;
	private Handler handler;
	private MediaCommand mediaCommand;

	/**
	 * 构造函数，使用媒体命令中的URL作为默认播放地址
	 * 
	 * @param activity
	 */
	public AudioPlayerImp(AudioActivity activity) {
		this.audioActivity = activity;
		this.handler = activity.getHandler();
		this.mediaCommand = activity.getMediaCommand();
		// The handler and command must be set before this call: an unreadable source reaches
		// onPrepared synchronously through onError, and that path uses both.
		this.initPlayer(mediaCommand.getUrl());
	}

	/**
	 * 初始化音频播放器设置
	 */
	private void initPlayer(String dataSource) {
		// A null path builds nothing, so after changeDataSource the player stays null and every
		// control becomes a no-op.
		if (dataSource != null) {
			this.dataSource = dataSource;

			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(dataSource);
				// Listeners are attached before prepareAsync so the prepared callback cannot be
				// missed.
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.prepareAsync();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// 打不开的文件按播放出错处理：释放播放器并提示
				this.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}

	}

	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}

	}

	public void stop() {
		// 同时停掉正在执行的延迟线程
		Log.d(TAG, "mediaPlayer release()");
		// Only clears the flag; the running thread ends after its current sleep, even if a new
		// thread has set the flag again, since it is then no longer the current delayThread.
		this.isDelayThreadAlive = false;
		delayThread = null;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	public void seekTo(int time) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(time);
		}
	}

	public void higherVoice() {
	}

	public void lowerVoice() {
	}

	public void forward() {
	}

	public void backward() {
	}

	public void showMenuSurface() {
	}

	public void hideMenuSurface() {
	}

	public void seekRandomLocation() {
	}

	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public void nextSong() {
		// Reuses the completion logic, which ignores its player argument, so skipping forward
		// wraps to the first track just as natural completion does.
		onCompletion(mediaPlayer);
	}

	public void prevSong() {
		AudioInfo audioInfo = null;
		int index = audioActivity.getAudioInfoes().indexOf(
				audioActivity.getNowAudioInfo());
		if (index == -1) {
			return;
		}
		// With three tracks and the first one current, index 0 wraps to index 2; a current track
		// not found in the list, as with an empty list, changes nothing.
		if (index > 0) {
			audioInfo = audioActivity.getAudioInfoes().get((index - 1));
		} else {
			audioInfo = audioActivity.getAudioInfoes().get(
					(audioActivity.getAudioInfoes().size() - 1));
		}
		if (audioInfo != null) {
			if (audioActivity.getNowAudioInfo() != null)
				audioActivity.getNowAudioInfo().setPlaying(false);
			audioActivity.setNowAudioInfo(audioInfo);
			audioInfo.setPlaying(true);
			// Unchecks the activity's play button before the new source loads; playback itself
			// starts in onPreparedStart.
			audioActivity.getMusicPlayBtn().setChecked(false);
			this.changeDataSource(audioInfo.getFilePath());
			AudioListAdapter adapter = (AudioListAdapter) audioActivity
					.getAudioListView().getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	public void changeDataSource(String path) {
		this.stop();
		this.initPlayer(path);
	}

	public String getDataSource() {
		// Null once stop has run, even though the last path is still held for error recovery.
		return mediaPlayer != null ? dataSource : null;
	}

	public int getVolume() {
		return 0;
	}

	/**
	 * 缓冲监听器
	 */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Message msg = new Message();
		msg.what = BUFFERED_UPDATE;
		// Converts the buffered percentage to milliseconds: 40 percent of a 200,000 ms track gives
		// 80,000.
		msg.arg1 = (int) ((float) percent * 0.01 * mp.getDuration());
		handler.sendMessage(msg);
	}

	public void onPrepared(MediaPlayer mp) {
		this.onPreparedStart();

	}

	/**
	 * 媒体文件准备完成后开始播放
	 */
	private void onPreparedStart() {
		// 播放同时开启延迟线程，定时更新播放时间。
		// 如果此延迟线程未曾运行，就启动它
		if (delayThread == null) {
			// stop nulls this field, so a fresh thread starts for each newly prepared source.
			delayThread = new DelayThread(1000);
			delayThread.start();
		}
		// 媒体文件准备完成，就开始播放
		mediaPlayer.start();
		// Throws if the command position is null or not an integer. The position is used once:
		// items chosen later start from the beginning.
		mediaPlayer.seekTo(Integer.parseInt(mediaCommand.getPosition()));
		mediaCommand.setPosition("0");

		// 第一个消息，传递播放总时间
		Message msg = new Message();
		msg.what = TOTAL_TIME;
		msg.arg1 = mediaPlayer.getDuration();
		Log.d(TAG, "获取媒体的播放时间：" + msg.arg1);
		handler.sendMessage(msg);
	}

	/**
	 * 自动播放列表中的下一个音频文件
	 */
	public void onCompletion(MediaPlayer mp) {
		AudioInfo audioInfo = null;
		int index = audioActivity.getAudioInfoes().indexOf(
				audioActivity.getNowAudioInfo());
		if (index == -1) {
			return;
		}
		// With three tracks, index 2 wraps to 0; a one-track list replays the same entry.
		if (index < audioActivity.getAudioInfoes().size() - 1) {
			audioInfo = audioActivity.getAudioInfoes().get((index + 1));
		} else {
			audioInfo = audioActivity.getAudioInfoes().get(0);
		}
		if (audioInfo != null) {
			if (audioActivity.getNowAudioInfo() != null)
				audioActivity.getNowAudioInfo().setPlaying(false);
			audioActivity.setNowAudioInfo(audioInfo);
			audioInfo.setPlaying(true);
			audioActivity.getMusicPlayBtn().setChecked(false);
			this.changeDataSource(audioInfo.getFilePath());
			AudioListAdapter adapter = (AudioListAdapter) audioActivity
					.getAudioListView().getAdapter();
			adapter.notifyDataSetChanged();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	/**
	 * 播放出错，作出的处理
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError: what " + what + " extra " + extra);
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion and advance the list.
		if (mediaPlayer != null) {
			this.stop();
			initErrorPlayer();
		}
		return true;
	}

	/**
	 * 出错后用MediaPlayer.create重新创建播放器，无法创建时提示格式不支持。
	 */
	public void initErrorPlayer() {
		// create returns a player that is already prepared, or null, which is why onPrepared is
		// called directly and no prepared listener is set.
		this.mediaPlayer = MediaPlayer.create(audioActivity, Uri
				.parse(this.dataSource));
		// On null, mediaPlayer stays null and the controls do nothing until another source is
		// chosen.
		if (mediaPlayer == null) {
			Toast.makeText(audioActivity, R.string.nosupport_format,
					Toast.LENGTH_SHORT).show();
		} else {
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.onPrepared(mediaPlayer);
		}

	}

	/**
	 * 延迟线程，一秒钟延迟，不断地发送消息给播放界面
	 * 
	 * 
	 */
	private class DelayThread extends Thread {

		private int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
			// Sets the outer flag that the loop and stop share, so constructing a thread
			// re-enables updates.
			isDelayThreadAlive = true;
		}

		public void run() {
			while (isDelayThreadAlive && delayThread == this) {
				try {
					sleep(this.milliseconds);
					Message msg = new Message();
					msg.what = UPDATE_TIME;
					// Once stop has nulled mediaPlayer this throws a NullPointerException, caught
					// below, which clears the flag and ends the loop.
					msg.arg1 = mediaPlayer.getCurrentPosition();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (RuntimeException re) {
					re.printStackTrace();
					isDelayThreadAlive = false;
				}
			}
		}

	}
}
