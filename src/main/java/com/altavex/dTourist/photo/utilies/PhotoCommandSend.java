/*
 * Serializes one PhotoCommand to an XML document string with the shared MsgHandler and sends it to
 * one device through the messaging API from FlyMsgService. It uses a fixed business name and type.
 */
package com.altavex.dTourist.photo.utilies;

import android.util.Log;

import com.altavex.command.PhotoCommand;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

/**
 * 将消息体发送对方
 * 
 *
 */

public class PhotoCommandSend {
	/**
	 * Passed as the businessName argument of sendCommand, next to TOURSTAMP_TYPE as businessType.
	 */
	private static final String TOURSTAMP_NAME = "com.altavex.tourstamp";
	private static final String TOURSTAMP_TYPE = "photo";

	private PhotoCommand photoCommand = null;
	private String deviceIp;

	public PhotoCommandSend(String deviceIp, PhotoCommand photoCommand) {
		this.deviceIp = deviceIp;
		this.photoCommand = photoCommand;
	}

	private String getPhotoCommandXML() throws Exception{
		MsgHandler mh=MsgHandler.getInstance();
		return mh.getDocString(photoCommand);
	}
	
	/**
	 * 发送命令――照片命令
	 */
	public void sendPhotoCommand() {
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		try {
			// The XML is built twice, once for this log line and once for the send. If
			// serialization throws here, the catch skips the send as well.
			Log.d("dTourist","CommandSend: sendPhotoCommand  "
					+ getPhotoCommandXML());
			flyMsg.sendCommand(deviceIp, TOURSTAMP_NAME,
					TOURSTAMP_TYPE, this.getPhotoCommandXML());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
}
