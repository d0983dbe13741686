/*
 * Scans the device's external video store on a background thread, sorted by title, and builds a
 * VideoInfo for each row with a micro thumbnail, file name, duration and a sender name from
 * CommonUtil. Each entry goes to the UI thread through publishProgress. There, onProgressUpdate
 * appends it to the activity's video list and refreshes the list's adapter, so the activity must
 * already have set a VideoListAdapter.
 */
package com.altavex.dTourist.media.player;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ListView;

import com.altavex.dTourist.media.activity.VideoActivity;
import com.altavex.dTourist.util.CommonUtil;

import java.io.File;
import java.util.List;

/**
 * 读取SDcard中的视屏信息的异步类
 */
public class LoadVideoBitmapAsyncTask extends AsyncTask<Void, VideoInfo, Void> {

	/**
	 * 当前的Activity实体
	 */
	private VideoActivity activity;

	/**
	 * 视屏信息集合
	 */
	private List<VideoInfo> videoInfoes;
	/**
	 * 视屏list列表
	 */
	private ListView videoList;

	/**
	 * The list and ListView references are taken once; entries are later added to this same list
	 * object.
	 */
	public LoadVideoBitmapAsyncTask(VideoActivity activity) {
		this.activity = activity;
		videoInfoes = activity.getVideoInfoes();
		videoList = activity.getVideoList();
	}

	@Override
	protected Void doInBackground(Void... voids) {

		// A null projection returns every column; the title sort order decides the order in which
		// entries are appended.
		Cursor cursor = activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null, null, null, MediaStore.Video.Media.TITLE);
		if (cursor != null) {
			// An empty result skips the loop, and nothing is published.
			if (cursor.moveToFirst()) {
				try {
					do {
						String filePath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
						Bitmap videoBitmap = ThumbnailUtils
								.createVideoThumbnail(
										filePath,
										MediaStore.Video.Thumbnails.MICRO_KIND);
						String videoName = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
						
						File videoFile = new File(filePath);
						String fileName = videoFile.getName();
						int videoDuration = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						
						String videoSender = CommonUtil.getPersonalName(activity);
						
						publishProgress(new VideoInfo(videoName, fileName,
								filePath, videoDuration,videoSender, videoBitmap));
					} while (cursor.moveToNext());
				} catch (RuntimeException re) {
					re.printStackTrace();
					// A missing column or a failed read stops the whole scan, but entries already
					// published stay in the list.
					cancel(true);
				}
			}
		}
		
		return null;
	}

	@Override
	protected void onProgressUpdate(VideoInfo... values) {
		// Rows whose thumbnail came back null are dropped, but the adapter is still notified.
		if(values[0].getBitmap() != null){
			this.videoInfoes.add(values[0]);
		}
		VideoListAdapter videoListAdapter = (VideoListAdapter)videoList.getAdapter();
		videoListAdapter.notifyDataSetChanged();
	}
}
