/*
 * Feeds a list of AudioInfo to a list view, one row per entry, showing title, artist, a playing or
 * idle icon and the duration as mm:ss. It reads the list it was given on every call, so rows
 * change once the owner edits that list and calls notifyDataSetChanged.
 */
package com.altavex.dTourist.media.player;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.dTourist.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 列表适配器
 * 
 */
public class AudioListAdapter extends BaseAdapter {

	private Activity activity;
	private List<AudioInfo> audioInfoes;

	public AudioListAdapter(Activity activity, List<AudioInfo> audioInfoes) {
		this.activity = activity;
		this.audioInfoes = audioInfoes;
	}

	public int getCount() {
		return audioInfoes.size();
	}

	public Object getItem(int position) {
		return audioInfoes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever it showed before, so every view below is set on each call,
		// including both icon branches.
		if (convertView == null) {
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.audio_listitem, null);
		}
		AudioInfo audioInfo = (AudioInfo) this.getItem(position);
		ImageView musicIcon = (ImageView) convertView
				.findViewById(R.id.music_icon);
		if (audioInfo.isPlaying())
			musicIcon.setImageResource(R.drawable.music_play_ico);
		else
			musicIcon.setImageResource(R.drawable.music_ico);
		TextView musicTagName = (TextView) convertView
				.findViewById(R.id.musicTagName);
		musicTagName.setText(audioInfo.getMusicName());
		TextView musicPlayer = (TextView) convertView
				.findViewById(R.id.musicPlayer);
		musicPlayer.setText(audioInfo.getMusicSinger());
		String timeStr = this.timeIntToStr(audioInfo.getTotalTimer());
		TextView musicTotalTimer = (TextView) convertView
				.findViewById(R.id.musicTotalTimer);
		musicTotalTimer.setText(timeStr);
		return convertView;
	}

	/**
	 * Treats the value as milliseconds from the epoch in GMT; 185,000 gives "03:05", and hours are
	 * not printed, so 3,725,000 also gives "02:05".
	 */
	private String timeIntToStr(int time) {
		DateFormat df = new SimpleDateFormat("mm:ss");
		// 时长按UTC格式化，避免时区偏移影响分钟数
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date(time);
		return df.format(date);
	}

}
