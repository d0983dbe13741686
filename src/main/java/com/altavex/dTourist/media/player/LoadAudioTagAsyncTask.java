package com.altavex.dTourist.media.player;

import android.os.AsyncTask;

import com.altavex.dTourist.media.activity.AudioActivity;
import com.altavex.dTourist.media.command.Mp3Tag;

import java.net.URL;

/**
 * 解析音频中内嵌的Tag标签，异步处理线程
 * 
 * 
 */
public class LoadAudioTagAsyncTask extends AsyncTask<URL, Void, Mp3Tag> {

	private AudioActivity activity;

	public LoadAudioTagAsyncTask(AudioActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Mp3Tag doInBackground(URL... params) {
		// Only the first URL is used.
		return new Mp3Tag(params[0]);
	}

	@Override
	protected void onPostExecute(Mp3Tag result) {
		// If the tag could not be read, these getters throw on the UI thread.
		this.activity.getMusicName().setText(result.getSongName());
		this.activity.getMusicSinger().setText(result.getArtist());
		this.activity.getMusicSpecial().setText(result.getAlbum());
		// The year is shown in the view named for the timer.
		this.activity.getMusicTimer().setText(result.getYear());
		this.activity.getMusicNotes().setText(result.getComment());
	}

}
