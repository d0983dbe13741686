/*
 * Connects the audio feature to the messaging layer: a button click opens AudioActivity, incoming
 * command strings go to CommandFilter to be played, and discovered peers reach the running
 * AudioActivity as an IP array. init must run before the click and command paths, which use the
 * stored Context.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.media.activity.AudioActivity;
import com.altavex.dTourist.media.command.CommandFilter;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class AudioBusiness implements IBusiness {
	private Context context;

	public void init(Context context) {
		this.context = context;		
	}

	public void onClickBusinessButton() {
		Intent intent = new Intent();
		intent.setClass(context, AudioActivity.class);		
		context.startActivity(intent);//启动新的Activity		
	}

	public void receiveCommand(String command) {
			new CommandFilter(context,command).play();
	}

	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		
	}

	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		// One IP per peer in list order, so two peers give a two-element "ips" array; an empty
		// list still forwards an empty array.
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		AudioActivity.getActivityInstance().onRockpeers(intent);
	}

	public void receiveText(String command) {
		
	}

	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}

}
