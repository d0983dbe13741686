/*
 * Turns a GraffitiCommand into the string form from MsgHandler.getDocString and sends it to the
 * device at deviceIp through the FlyMsg service, under the business name and type the caller
 * chooses.
 */
package com.altavex.dTourist.document.utilies;

import android.util.Log;

import com.altavex.command.GraffitiCommand;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

public class GraffitiCommandSend {

	private String deviceIp;
	private GraffitiCommand graffitiCommand = null;

	public GraffitiCommandSend(String deviceIp, GraffitiCommand graffitiCommand) {
		this.deviceIp = deviceIp;
		this.graffitiCommand = graffitiCommand;
	}

	private String getGraffitiCommandXML() throws Exception {
		MsgHandler mh = MsgHandler.getInstance();
		return mh.getDocString( graffitiCommand);
	}
	
	/**
	 * 发送涂鸦命令
	 * 
	 * @param businessName
	 * @param businessType
	 */
	public void sendGraffitiCommand(String businessName, String businessType) {
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		try {
			// The command is serialized twice, once to log and once to send, and exceptions are
			// only printed.
			Log.d("dTourist", "CommandSend: sendGraffitiCommand  " + getGraffitiCommandXML());
			// With no FlyMsg instance the step is dropped without any error.
			if (flyMsg != null) {
				flyMsg.sendCommand(deviceIp, businessName, businessType, getGraffitiCommandXML());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
