/*
 * Loads the device's audio library off the UI thread: doInBackground queries MediaStore and
 * publishes each row as an AudioInfo at once, and onProgressUpdate, on the UI thread, appends it
 * to the activity's list and refreshes the adapter, so rows appear one by one.
 */
package com.altavex.dTourist.media.player;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ListView;

import com.altavex.dTourist.media.activity.AudioActivity;

import java.io.File;
import java.util.List;

/**
 * 媒体内容读取异步线程
 * 
 * 
 */
public class LoadAudioListAsyncTask extends AsyncTask<Void, AudioInfo, Void> {

	private AudioActivity activity;
	// 音频信息对象列表
	private List<AudioInfo> audioInfoes;
	// 音频列表视图
	private ListView audioListView;

	public LoadAudioListAsyncTask(AudioActivity activity) {
		this.activity = activity;
		this.audioInfoes = activity.getAudioInfoes();
		this.audioListView = activity.getAudioListView();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// managedQuery hands the cursor's lifecycle to the activity; a null or empty result
		// publishes nothing.
		Cursor cursor = activity.managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		// 如果查询结果不为空，就开始扫描读取音频文件信息。
		if (null != cursor && cursor.moveToFirst()) {
			try {
				do {
					String filePath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
					String musicName = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					String musicSinger = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					int totalTimer = cursor
							.getInt(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
					String musicSpecial = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
					String musicYear = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
					String musicBookMark = cursor
							.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.BOOKMARK));
					// The name is the last path part, so "/sdcard/x/b.ogg" becomes "b.ogg"; every
					// entry starts as not playing.
					AudioInfo audioInfo = new AudioInfo(new File(filePath)
							.getName(), musicName, musicSinger, totalTimer,
							musicSpecial, musicYear, musicBookMark, false,
							filePath);
					// 把查询到的信息传递给主界面
					publishProgress(audioInfo);
				} while (cursor.moveToNext());
			} catch (RuntimeException re) {
				// getColumnIndexOrThrow throws when a column is missing; the task is then
				// cancelled, and rows already published stay in the list.
				re.printStackTrace();
				this.cancel(true);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(AudioInfo... values) {
		// One AudioInfo is published per call, so only the first value is read.
		this.audioInfoes.add(values[0]);
		AudioListAdapter adapter = (AudioListAdapter) audioListView
				.getAdapter();
		adapter.notifyDataSetChanged();
	}

}
