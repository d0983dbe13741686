/*
 * Mirrors the audio business for video: a click opens VideoActivity, and each command is logged
 * and then played through CommandFilter with the stored Context. Discovered peers reach the
 * running VideoActivity as an "ips" String array. init must run before the click and command
 * paths.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.media.activity.VideoActivity;
import com.altavex.dTourist.media.command.CommandFilter;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class VideoBusiness implements IBusiness {
	private Context context;

	public void init(Context context) {
		this.context = context;		
	}

	public void onClickBusinessButton() {
		Intent intent = new Intent();
		intent.setClass(context, VideoActivity.class);		
		context.startActivity(intent);//启动新的Activity
				
	}

	public void receiveCommand(String command) {	

       System.out.println("command:"+command);
       new CommandFilter(context,command).play();
	}

	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		
		
	}

	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		// IPs keep the order of rockDeviceList; an empty list still forwards an empty array.
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		VideoActivity.getActivityInstance().onRockpeers(intent);
	}

	public void receiveText(String command) {
		
	}

	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}
}
