/*
 * Routes ticketing commands to CardMainActivity. A button click drains the queued "card" messages
 * from ApplicationTo into the launch Intent. A command either starts the activity with that
 * command in its extras or, when an instance already exists, is passed to it directly. Peer lists
 * are forwarded to the live activity as an "ips" array. init must be called first, because the
 * click and command paths use the stored Context.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.card.activity.CardMainActivity;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

/**
 * 票务业务
 */
public class CardBusiness implements IBusiness {
	/**
	 * Static, so pending commands outlive this object; cleared once they are handed to the activity.
	 */
	private static ArrayList<String> commands = new ArrayList<String>();
	private Context context;
	private final String business_type = "card";

	public void init(Context context) {
		this.context = context;
	}
	public void onClickBusinessButton() {
		//业务被点击 跳进另一个业务activity
		Intent intent = new Intent();
		Bundle buddle = new Bundle();
		ArrayList<String> myCommands = new ArrayList<String>();
		// This local list shadows the static field. Its entries are copied into myCommands so that
		// the bundle keeps them after the stored list is cleared below.
		ArrayList<String> commands = (ArrayList<String>)ApplicationTo.getMessageList(business_type);
		for(String command:commands){
			myCommands.add(command);
		}
		ApplicationTo.getMessageList(business_type).clear();
		buddle.putStringArrayList("commands", myCommands);
		intent.putExtras(buddle);
		intent.setClass(CardBusiness.this.context, CardMainActivity.class);	
		CardBusiness.this.context.startActivity(intent);
	}
	public void receiveCommand(String command) {
		//界面未打开时带着命令启动，否则直接交给界面处理
		if(CardMainActivity.getActivityInstance()==null){
		    Intent intent = new Intent();
		    Bundle buddle = new Bundle();
		    // The command is added, copied and cleared in one step, so the bundle here holds just
		    // this command and the static list is left empty.
		    commands.add(command);
	        buddle.putStringArrayList("commands", new ArrayList<String>(commands));
	        commands.clear();
	        intent.putExtras(buddle);
	        intent.setClass(CardBusiness.this.context, CardMainActivity.class);	
	        context.startActivity(intent);
		}else{
			CardMainActivity.getActivityInstance().receiveCommand(command);
		}
	}
	public void receiveText(String command) {
        //收到消息 显示给用户(先不做!!!)
	}
	
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		System.out.println("CardBusiness");
		// One IP per peer, in list order, placed under "ips" for CardMainActivity.onRockpeers.
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
        CardMainActivity cma = CardMainActivity.getActivityInstance();
        System.out.println(cma.toString());
        cma.onRockpeers(intent);
	}
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		
	}
	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}
}
