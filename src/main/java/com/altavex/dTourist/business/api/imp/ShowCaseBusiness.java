/*
 * Turns showcase command XML into screens. The click opens ShowCaseActivity. receiveCommand parses
 * the XML with MsgHandler into a ShowCaseCommand, then opens ShowCaseInfoActivity for a single
 * entry or ShowCaseCheckActivity for several. Peer, text and auto-play callbacks do nothing.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altavex.command.ShowCaseCommand;
import com.altavex.dTourist.showcase.activity.ShowCaseActivity;
import com.altavex.dTourist.showcase.activity.ShowCaseCheckActivity;
import com.altavex.dTourist.showcase.activity.ShowCaseInfoActivity;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.xmlobj.util.MsgException;
import com.altavex.xmlobj.util.MsgHandler;

import java.util.ArrayList;

public class ShowCaseBusiness implements IBusiness {

	private Context context;
	
	public void init(Context context) {
		this.context = context;
	}
 
	public void onClickBusinessButton() {
		Intent intent = new Intent();
		intent.setClass(context, ShowCaseActivity.class);		
		context.startActivity(intent);//启动新的Activity
	
	}

	
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		
		
	}

	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
	
		
	}

	public void receiveCommand(String command) {
		try {
			// The parsed object is cast to ShowCaseCommand. A MsgException from parsing is caught
			// below and printed, and no screen opens.
			ShowCaseCommand showCaseCommand = (ShowCaseCommand) MsgHandler.getInstance().getObject(command);
			ArrayList<ShowCaseCommand> showCaseList=showCaseCommand.getShowCaseList();
				
			// An empty list matches neither branch, so no activity starts; the two conditions
			// never both hold.
			if(showCaseList.size()==1){//一个直接仍ShowCaseInfoActivity
				
				ShowCaseCommand sCommand=showCaseList.get(0);
				Intent intent = new Intent(context, ShowCaseInfoActivity.class);
		    	// NEW_TASK lets startActivity work when the stored Context is not an Activity.
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	    	
		    	Bundle bundle = new Bundle();
		    	bundle.putString("SHOWCASEDIR", sCommand.getZipUrl());
		    	bundle.putString("zipFileName", sCommand.getFileName());
			    intent.putExtras(bundle);
				context.startActivity(intent);
			}
			if(showCaseList.size()>1){//多个仍ShowCaseCheckActivity
				Intent intent = new Intent(context, ShowCaseCheckActivity.class);
		    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	Bundle bundle = new Bundle();
		    	// With several entries the raw XML is passed on rather than the parsed list, so
		    	// three entries still send the whole command string for the check screen to read.
		    	bundle.putString("showCaseCommandXML",command);
			    intent.putExtras(bundle);
			    context.startActivity(intent);
			    
			}    
		} catch (MsgException e) {
			e.printStackTrace();
		}
			
	}

	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {

		
	}

	public void receiveText(String command) {

	
	}

}
