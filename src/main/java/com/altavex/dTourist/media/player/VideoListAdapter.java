/*
 * Adapts a list of VideoInfo to rows of the video_listitem layout, each showing a thumbnail,
 * title, formatted duration and sender. Every call reads the list it was given, so items added to
 * that list show up after notifyDataSetChanged.
 */
package com.altavex.dTourist.media.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.dTourist.R;
import com.altavex.dTourist.media.activity.VideoActivity;

import java.util.List;

/**
 * 视频列表显示的数据适配器
 */
public class VideoListAdapter extends BaseAdapter {

	/**
	 * 视频选择Activity实体
	 */
	private VideoActivity activity;

	/**
	 * 视频信息集合
	 */
	private List<VideoInfo> videoInfoes;

	public VideoListAdapter(VideoActivity activity,
			List<VideoInfo> videoInfoes) {
		this.activity = activity;
		this.videoInfoes = videoInfoes;
	}

	@Override
	public int getCount() {
		// The count follows the live list, so it is current after each notifyDataSetChanged.
		return videoInfoes.size();
	}

	@Override
	public Object getItem(int position) {
		return videoInfoes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused as they are, and every field below is set on each call, so
		// nothing from a previous item remains.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.video_listitem, null);
		}

		ImageView videoView = (ImageView) convertView
				.findViewById(R.id.video_bitmap);

		VideoInfo videoInfo = videoInfoes.get(position);
		Bitmap bitmap = videoInfo.getBitmap();

		// Items without a thumbnail show the bundled default image, which is decoded again on each
		// call.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(activity.getResources(),
					R.drawable.default_videobitmap);
		}
		videoView.setImageBitmap(bitmap);

		TextView videoName = (TextView) convertView
				.findViewById(R.id.videoName);
		videoName.setText(videoInfo.getVideoName());

		TextView videoDuration = (TextView) convertView
				.findViewById(R.id.videoDuration);
		// The activity's timeIntToStr turns the stored integer duration into display text.
		videoDuration
				.setText(activity.timeIntToStr(videoInfo.getVideoDuration()));

		TextView videoSender = (TextView) convertView
				.findViewById(R.id.videoSender);
		videoSender.setText(videoInfo.getVideoSender());
		
		return convertView;
	}
}
