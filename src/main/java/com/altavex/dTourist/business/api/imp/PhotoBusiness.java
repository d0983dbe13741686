/*
 * Handles the photo business's messaging callbacks. Commands go to PhotoCommandParse. For peer
 * lists, the IP of a peer whose business name matches COMMAND_BUSSINESS_NAME is recorded in
 * ApplicationTo.gameIp, and while ApplicationTo.isGame is set the list reaches the Game activity
 * as an "ips" array. Click, auto-play and single-peer callbacks do nothing.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.Game;
import com.altavex.dTourist.photo.utilies.PhotoCommandParse;
import com.altavex.dTourist.util.Log;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class PhotoBusiness implements IBusiness {

	private Context context;
	private static final String COMMAND_BUSSINESS_NAME="com.altavex.lottery";
	public void init(Context c) {
		context = c;
	}

	public void onClickBusinessButton() {
	}

	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
	}

	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
	}

	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {

		System.out.println("PhotoBusiness");
		String[] ips = new String[rockDeviceList.length];
		for (int i = 0; i < ips.length; i++) {
			ips[i] = rockDeviceList[i].getIp();
			//记住运行游戏业务的设备的IP
			if(COMMAND_BUSSINESS_NAME.equals(rockDeviceList[i].getBusinessName())){
				ApplicationTo.gameIp=rockDeviceList[i].getIp();
				System.out.println("GAME IP 保存"+ApplicationTo.gameIp);
			}
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		if (ApplicationTo.isGame) {
			Game.getActivityInstance().onRockpeers(intent);
		}
	}

	public void receiveCommand(String command) {
		Log.d("dTourist","调用到了");
		new PhotoCommandParse(context,command).go();
	}

	public void receiveText(String command) {

	}

}
