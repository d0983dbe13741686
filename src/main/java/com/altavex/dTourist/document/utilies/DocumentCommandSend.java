/*
 * Turns a DocumentCommand into the string form from MsgHandler.getDocString and sends it to the
 * device at deviceIp through the FlyMsg service, under the business name and type the caller
 * chooses.
 */
package com.altavex.dTourist.document.utilies;

import android.util.Log;

import com.altavex.command.DocumentCommand;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

public class DocumentCommandSend {
	private String deviceIp;
	private DocumentCommand documentCommand = null;

	
	public DocumentCommandSend(String deviceIp, DocumentCommand documentCommand) {
		this.deviceIp = deviceIp;
		this.documentCommand = documentCommand;
	}

	private String getDocumentCommandXML() throws Exception {
		MsgHandler mh = MsgHandler.getInstance();
		return mh.getDocString( documentCommand);
	}
	
	/**
	 * 发送文档命令
	 * 
	 * @param businessName
	 * @param businessType
	 */
	public void sendDocumentCommand(String businessName, String businessType) {
		IFlyMsgApi flyMsg = FlyMsgService.getFlyMsg();
		try {
			// The command is serialized twice, once to log and once to send; any exception is
			// printed and dropped, so the caller gets no failure signal.
			Log.d("dTourist", "CommandSend: sendDocumentCommand  " + getDocumentCommandXML());
			flyMsg.sendCommand(deviceIp, businessName, businessType, getDocumentCommandXML());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
