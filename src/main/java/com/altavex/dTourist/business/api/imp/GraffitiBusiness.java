/*
 * Links the graffiti feature to messaging: a click opens GraffitiActivity with an "ip" extra, and
 * each incoming command is handed to GraffitiCommandParse with the stored Context. Text, auto-play
 * and peer callbacks are ignored. init must run before the click and command paths.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.document.activity.GraffitiActivity;
import com.altavex.dTourist.document.utilies.GraffitiCommandParse;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

/**
 * 涂鸦业务
 */
public class GraffitiBusiness implements IBusiness {
	private Context context;
	
	public void init(Context context) {
		this.context = context;
	}
	public void onClickBusinessButton() {
		//业务被点击
		Intent intent = new Intent();
		intent.setClass(context, GraffitiActivity.class);
		intent.putExtra("ip", "");
		context.startActivity(intent);
	}
	public void receiveCommand(String command) {
		//接收到指令
		System.out.println("command:"+command);
		
		// A new parser is created for every command and then run by go().
		new GraffitiCommandParse(context, command).go();
	}
	public void receiveText(String command) {
		
	}
	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
	}
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
	}
}
