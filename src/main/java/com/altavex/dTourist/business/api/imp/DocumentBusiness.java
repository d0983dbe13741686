/*
 * Connects the document feature to messaging: a click opens FileExplorerActivity, and each command
 * string is parsed and acted on by DocumentCommandParse. Peer discoveries, single or listed, reach
 * the running PPTScrollActivity as an "ips" String array. The click and command paths use the
 * Context stored by init.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.document.activity.FileExplorerActivity;
import com.altavex.dTourist.document.activity.PPTScrollActivity;
import com.altavex.dTourist.document.utilies.DocumentCommandParse;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

/**
 * 文档业务
 */
public class DocumentBusiness implements IBusiness {
	private Context context;
	
	public void init(Context context) {
		this.context = context;
	}
	public void onClickBusinessButton() {
		//业务被点击
		Intent intent = new Intent();
		intent.setClass(context, FileExplorerActivity.class);
		context.startActivity(intent);
	}
	public void receiveCommand(String command) {
		//接收到指令
		System.out.println("command:"+command);
		
		// A fresh parser object is made for each command and handed this business's Context.
		new DocumentCommandParse(context, command).go();
	}
	public void receiveText(String command) {
		
	}
	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
		String ips = rockDeviceInfo.getIp();
		Intent intent = new Intent();
		// onRockpeers reads the ips as an array, as onRockPeers puts them
		intent.putExtra("ips", new String[] { ips });
		PPTScrollActivity.getActivityInstance().onRockpeers(intent);
	}
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		// For peers A and B this sends {A's IP, B's IP}, the same key and type that onRockPeer
		// uses for one peer.
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		PPTScrollActivity.getActivityInstance().onRockpeers(intent);		
	}
}
