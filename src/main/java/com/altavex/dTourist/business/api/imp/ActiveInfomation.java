/*
 * Reacts only to peer discovery: once init has stored the Context, each onRockPeers call opens
 * ShowHotPicActivity, whatever the list holds; the other callbacks of the business interface do
 * nothing.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.ShowHotPicActivity;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

/**
 * 活动信息业务
 */
public class ActiveInfomation implements IBusiness {
	private Context context;

	public void init(Context context) {
			this.context = context;
	}
	public void onClickBusinessButton() {
	}
	public void receiveCommand(String command) {
	}
	public void receiveText(String command) {
	}	
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		//发现对等体时显示热点图片
		Intent intent = new Intent();        
		// The peer array is never read, so even an empty list opens the screen.
		intent.setClass(context,ShowHotPicActivity.class);
        context.startActivity(intent);
		
	}
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
	}	
	//自动播放
	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
	}
}
