/*
 * Reads a remote MP3's ID3v1 tag on a background thread, since building Mp3Tag makes network
 * requests, then fills the activity's text fields with it on the UI thread.
 */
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
		return new Mp3Tag(params[0]);
	}

	@Override
	protected void onPostExecute(Mp3Tag result) {
		// 没有ID3v1标签或读取失败时歌名为空，保留页面上命令中的信息
		if (result.getSongName().length() == 0)
			return;
		// The year goes into the view returned by getMusicTimer, and the comment into the notes
		// view.
		this.activity.getMusicName().setText(result.getSongName());
		this.activity.getMusicSinger().setText(result.getArtist());
		this.activity.getMusicSpecial().setText(result.getAlbum());
		this.activity.getMusicTimer().setText(result.getYear());
		this.activity.getMusicNotes().setText(result.getComment());
	}

}
