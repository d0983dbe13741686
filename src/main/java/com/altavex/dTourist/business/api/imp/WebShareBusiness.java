/*
 * Connects web sharing to messaging. A click gathers the queued "webshare", "travel" and "webshow"
 * messages from ApplicationTo into the launch Intent of WebShareActivity and empties those queues.
 * Commands go straight to an open WebShareActivity, or else to the ReceiveCommand background
 * worker. The static currentActivity string picks which of the two web activities receives peer
 * lists.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.webshare.activity.WebShareActivity;
import com.altavex.dTourist.webshare.activity.WebViewActivity;
import com.altavex.dTourist.webshare.util.ReceiveCommand;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class WebShareBusiness implements IBusiness {

	private Context context;
	private final String business_type = "webshare";
	/**
	 * Compared against "WebShareActivity" and "WebViewActivity" in onRockPeers; any other value
	 * sends peers to WebShareActivity.
	 */
	public static String currentActivity="";
	public void init(Context context) {
		this.context = context;
	}
 
	public void onClickBusinessButton() {
		//业务被点击 跳进另一个业务activity
		ArrayList<String> myCommands = new ArrayList<String>();
		ArrayList<String> commands = (ArrayList<String>)ApplicationTo.getMessageList(business_type);
		// 景点信息(travel)与网页展示(webshow)的命令也排在各自类型下, 一并取出
		for(String type:new String[]{"travel", "webshow"}){
			// The other types' messages are appended to the webshare list itself, so they are sent
			// along with it and their source lists can be cleared right away.
			commands.addAll(ApplicationTo.getMessageList(type));
			ApplicationTo.getMessageList(type).clear();
		}
		for(String command:commands){
			// Copying into myCommands keeps the bundle's contents intact when the webshare list is
			// cleared after the launch.
			myCommands.add(command);
		}
		Intent intent = new Intent();
		Bundle data= new Bundle();		
		data.putStringArrayList("commands", myCommands);//MSGS
		intent.putExtras(data);	
		intent.setClass(context, WebShareActivity.class);			
		context.startActivity(intent);//启动新的Activity	
		//把消息清空
		ApplicationTo.getMessageList(business_type).clear();
	}

	
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
	}

	//发现对等体
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		if("WebShareActivity".equals(currentActivity)){
	        WebShareActivity.getActivityInstance().onRockpeers(intent);
		}else if("WebViewActivity".equals(currentActivity)){
		    WebViewActivity.getActivityInstance().onRockpeers(intent);
		}else{
	        WebShareActivity.getActivityInstance().onRockpeers(intent);
		}
	}

	public void receiveCommand(String command) {
		// 如果activity没有被打开
		if (WebShareActivity.getActivityInstance() == null) {
			// 如果接收到消息处理线程没有被打开
			if (!ReceiveCommand.isRuning) {
				// The first command starts the worker with that command. While the worker runs,
				// later commands join its queue, and a string equal to one already queued is
				// skipped, so "A" arriving twice is queued once.
				ReceiveCommand rc = new ReceiveCommand(command, context);
				new Thread(rc).start();
			} else {
				//如果已经在对里面了 就不再重复加载了
				if (!ReceiveCommand.getCommands().contains(command)) {
					ReceiveCommand.addCommand(command);
				}
			}
		} else {
			//如果activity已经被打开，直接通过监听器更新
			WebShareActivity.getActivityInstance().receiveCommand(command);
		}
	   
	}

	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {

		
	}

	public void receiveText(String command) {

	
	}

}
