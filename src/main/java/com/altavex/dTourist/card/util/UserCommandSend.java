/*
 * Turns the UserCommand given to the constructor into an XML string with the MsgHandler singleton
 * and sends it to the stored device IP through the FlyMsg API, under the card business name and
 * type. sendUserCommand logs the XML first and prints and drops any exception, so callers never
 * see a send failure.
 */
package com.altavex.dTourist.card.util;

import android.util.Log;

import com.altavex.command.UserCommand;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

public class UserCommandSend {

	private String deviceIp = null;	
	private UserCommand userCommand = null;
	
	/**
	 * Public and not final, so callers can change the business name and type before sending.
	 */
	public String MY_BUSINESS_NAME = "com.altavex.card";
	public String MY_BUSINESS_TYPE = "card";
	
	public UserCommandSend(String deviceIp, UserCommand userCommand){
		this.deviceIp = deviceIp;
		this.userCommand = userCommand;
	}
	
	private String getUserCommandXML() throws Exception {
		MsgHandler mh = MsgHandler.getInstance();
		// Serializes the whole stored UserCommand; an exception here reaches sendUserCommand's
		// catch.
		return mh.getDocString(userCommand);
	}
	
	public void sendUserCommand() {
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		try {
			String userCommandXml = getUserCommandXML();
			Log.d("dTourist", "CommandSend: sendUserCommand  "
					+ userCommandXml);
			// The XML payload is sent to the single device IP given to the constructor.
			flyMsg.sendCommand(deviceIp, MY_BUSINESS_NAME,
					MY_BUSINESS_TYPE, userCommandXml);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
