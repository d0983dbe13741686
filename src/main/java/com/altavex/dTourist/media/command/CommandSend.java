/*
 * Serializes a MediaCommand to XML with MsgHandler and sends it to one device address through the
 * messaging API, together with the caller's business name and type.
 */
package com.altavex.dTourist.media.command;

import android.util.Log;

import com.altavex.command.MediaCommand;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 命令发送类
 * 
 */
public class CommandSend {
	private String deviceIp;
	private static final String COMMAND_TYPE = "MEDIACOMMAND01";
	private MediaCommand mediaCommand = null;

	public CommandSend(String deviceIp, MediaCommand mediaCommand) {
		this.deviceIp = deviceIp;
		this.mediaCommand = mediaCommand;
	}

	private String getMediaCommandXML() throws Exception {
		MsgHandler mh = MsgHandler.getInstance();
		return mh.getDocString(mediaCommand);
	}

	/**
	 * 发送媒体播放命令
	 */
	public void sendMediaCommand(String businessName, String businessType) {
		// The XML is built twice, once for the log and once for the send; a failure in either step
		// or in the send is printed and not rethrown, so the method returns normally.
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		try {
			Log.d("dTourist", "CommandSend: sendMediaCommand  "
					+ getMediaCommandXML());
			flyMsg.sendCommand(deviceIp, businessName, businessType,
					this.getMediaCommandXML());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
