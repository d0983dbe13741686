/*
 * Parses a serialized media command with MsgHandler and, in play, starts the audio or video
 * activity that matches its type. The activity receives the original string, not the parsed
 * object, under the key equal to the type, so it must parse the command again itself.
 */
package com.altavex.dTourist.media.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.media.activity.AudioActivity;
import com.altavex.dTourist.media.activity.VideoActivity;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 命令过滤器
 * 
 */
public class CommandFilter {
	private Context context;
	private String mediaCommand;
	// 音频
	public static final String AUDIO_TYPE = "audio";
	// 视频
	public static final String VIDEO_TYPE = "video";

	public CommandFilter(Context context, String mediaCommand) {
		this.context = context;
		this.mediaCommand = mediaCommand;
	}

	/**
	 * Returns null on a parse failure and also when the result is not a MediaCommand, since the
	 * cast error is caught along with everything else.
	 */
	private MediaCommand getMediaCommandObject() {
		MediaCommand mc = null;
		MsgHandler mh = MsgHandler.getInstance();
		try {
			mc = (MediaCommand) mh.getObject(mediaCommand);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mc;
	}

	/**
	 * 播放
	 */
	public void play() {
		Log.d("dTourist", "CommandFilter: play");
		MediaCommand mediaCommandInfo = this.getMediaCommandObject();
		// 解析失败的命令与未知类型一样，什么也不启动
		if (mediaCommandInfo == null)
			return;
		// Calling equals on the constant keeps a null type from throwing; FLAG_ACTIVITY_NEW_TASK
		// is needed when the context is not an Activity.
		if (AUDIO_TYPE.equals(mediaCommandInfo.getType())) {
			Bundle bundle = new Bundle();
			bundle.putCharSequence("audio", mediaCommand);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			intent.setClass(context, AudioActivity.class);
			context.startActivity(intent);
		}

		if (VIDEO_TYPE.equals(mediaCommandInfo.getType())) {
			Bundle bundle = new Bundle();
			bundle.putCharSequence("video", mediaCommand);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			intent.setClass(context, VideoActivity.class);
			context.startActivity(intent);
		}
	}
}
