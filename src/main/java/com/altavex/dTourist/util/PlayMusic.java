package com.altavex.dTourist.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * PlayMusic
 * resource index can be found from: res/raw/xxx 
 * 资源索引
 */
public class PlayMusic implements MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener {
	private MediaPlayer mMediaPlayer;
	private int mMusicId;
	private Context mContext;
    /**
     * Static, so muting applies to every PlayMusic instance. It takes effect on the next palyMusic
     * call.
     */
    public static boolean  isStopVolumn = false;
    private AudioManager  audioManager;
    private int curVolumn;
	/**
	 * resource index can be found from: res/raw/xxx 
	 * 提供资源的ID
	 * @param nMusicId 资源的ID
	 */
	public PlayMusic(Context context, int nMusicId) {
		mMusicId = nMusicId;
		mContext = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}
	public int getCurVolumn()
	{
		return curVolumn;
	}
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}
	public void palyMusic() {
        // A player left from an earlier call is freed before it is replaced.
        freeMusic();
        // MediaPlayer.create already prepares the player, so onPrepared is called directly below.
        mMediaPlayer = MediaPlayer.create(mContext, mMusicId);
        if(isStopVolumn) {
        	mMediaPlayer.setVolume(0f, 0.0f);
        }else {
        	// 使用当前媒体音量
            curVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
      		// The stream volume is an integer step (0 to the stream maximum), but setVolume
      		// expects a scale from 0 to 1.
      		mMediaPlayer.setVolume(curVolumn, curVolumn);
        }
        mMediaPlayer.setLooping(false);
        mMediaPlayer.setOnCompletionListener(this);
        onPrepared(mMediaPlayer);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		android.util.Log.i("PlayMusic", "onCompletion");
		// Playback releases the player on its own when it finishes; the mMediaPlayer field still
		// points to the released player.
		freeMusic();
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		mMediaPlayer.start();
	}

	public void stopMusic() {
		android.util.Log.i("PlayMusic", "stopMusic");
		if (mMediaPlayer == null) {
            return;
		}
		 try {
			 mMediaPlayer.stop();
	     } catch (IllegalStateException e) {
	          e.printStackTrace();
	     }
	}

	public void freeMusic() {
		android.util.Log.i("PlayMusic", "freeMusic");
		if (mMediaPlayer == null) {
            return;
		}

		 try {
			 // Stopping a player that was never started or is already released throws
			 // IllegalStateException, which is caught here.
			 mMediaPlayer.stop();
	     } catch (IllegalStateException e) {
	          e.printStackTrace();
	     }
		 mMediaPlayer.release();
	}

	public void zeroVolumn() {
		// This toggles mute rather than setting it, so two calls return to the original state.
		isStopVolumn = !isStopVolumn;
		
	}
	
	
	
}
