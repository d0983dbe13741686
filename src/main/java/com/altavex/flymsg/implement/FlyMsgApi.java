/*
 * Implements the public API by turning each call into a Command with a flag, a target IP and a
 * separator-joined payload, then queuing it for MsgSentServer instead of sending it directly. The
 * send methods return 0 when setAdditional accepts the payload and the command is queued, and 2
 * when setAdditional rejects it, in which case nothing is queued. Unicast commands are marked for
 * resend until acknowledged, while broadcast ones are only flagged as broadcast. Profile setters
 * change DeviceInfoHelper statics and queue a new entry broadcast; the remaining methods read
 * device lists or set switches that the server threads consult.
 */
package com.altavex.flymsg.implement;

import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.DeviceInfo;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.CommandHelper;
import com.altavex.flymsg.helper.DeviceInfoHelper;
import com.altavex.flymsg.helper.RockDeviceHelper;
import com.altavex.flymsg.helper.SeachBranch;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.flymsg.helper.UtilityNet;

public class FlyMsgApi implements IFlyMsgApi {
//business接口方法实现  
	@Override
	//发送指令
	public int sendCommand(String deviceIp, String businessName, String businessType, String command) {
		Command _command = new Command(GlobalConstant.FLYMSG_SENDCOMMAND);
		_command.setIp(deviceIp);
		int addState = 0;
		// The receiver splits this payload with limit -1 and uses only the first three fields, so
		// a separator inside command cuts it short: for name, type, "a", "b" joined by separators,
		// the peer receives the command "a".
		boolean checkAdd = _command.setAdditional(businessName + GlobalConstant.sLineStr2 + businessType + GlobalConstant.sLineStr2 + command);
		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		// With addResend set, sendUdpPacket records the command in the resend buffer when
		// MsgSentServer sends it, and the peer's acknowledgement later removes it.
		_command.setAddResend(true);
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;
	}

	@Override
	//发送文本数据
	public int sendText(String deviceIp, String businessName, String businessType, String msg) {
		Command _command = new Command(GlobalConstant.FLYMSG_SENDMSG);
		_command.setIp(deviceIp);
		int addState = 0;
		boolean checkAdd = _command.setAdditional(businessName + GlobalConstant.sLineStr2 + businessType + GlobalConstant.sLineStr2 + msg);
		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		_command.setAddResend(true);		
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;
	}
	@Override
	//创建broadcastCommand指令
	public int broadcastCommand(String businessName, String businessType, String command){
		Command _command = new Command(GlobalConstant.FLYMSG_SENDCOMMAND);
		_command.setIp(GlobalVar.broadcastIp);
		int addState = 0;
		boolean checkAdd = _command.setAdditional(businessName + GlobalConstant.sLineStr2 + businessType + GlobalConstant.sLineStr2 + command);
		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		// Only the broadcast flag is set; receivers acknowledge only non-broadcast command and
		// text packets, so this command is not marked for resend.
		_command.setBroadcast(true);
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;		

	}
	@Override
	//广播发送文本数据
	public int broadcastText(String businessName, String businessType, String msg){
		Command _command = new Command(GlobalConstant.FLYMSG_SENDMSG);
		_command.setIp(GlobalVar.broadcastIp);
		int addState = 0;
		boolean checkAdd = _command.setAdditional(businessName + GlobalConstant.sLineStr2 + businessType + GlobalConstant.sLineStr2 + msg);
		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		_command.setBroadcast(true);
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;
	}

	@Override
	//获取所有未被删除的设备信息
	public DeviceInfo[] getAllDevices() {
		// Copies the map values into a new array, whose order follows the map's iteration order.
		return DeviceInfoHelper.getAllDevices().values().toArray(new DeviceInfo[0]);
	}

	@Override
	//通过IP的方式获取，未被删除的设备信息
	public DeviceInfo getDeviceInfoByIp(String deviceIp) {
		return DeviceInfoHelper.getDeviceInfoByIp(deviceIp);
	}

	@Override
	//获取所有设备IP
	public String [] getAllDeviceIp(){
		return DeviceInfoHelper.getAllDeviceIp();
	}
	@Override
	//设置用户名信息
	public void setUserName(String userName) {
		DeviceInfoHelper.userName=userName;
		// Queuing an entry broadcast makes peers update this device's record without waiting for
		// the periodic hello.
		UtilityNet.entry();
	}
	@Override
	//设置组名信息
	public void setGroupName(String groupName){
		DeviceInfoHelper.groupName=groupName;
		UtilityNet.entry();
	}
	@Override
	//更新设备头像
	public void setHeadPhotoUrl(String photoFilePath) {
		DeviceInfoHelper.headPhotoUrl=photoFilePath;
		UtilityNet.entry();
	}
	@Override
	//针对某一台设备设置摇一摇
	public int simulateARockMe(String deviceIp, boolean sendOrReceive, String businessName,String businessType, String headPhotoUrl, String userName) {
		// Overwrites the global user name as a side effect before the command is built.
		DeviceInfoHelper.userName=userName;
		Command _command = new Command(GlobalConstant.FLYMSG_SIMULATE_A_ROCKME);

		_command.setIp(deviceIp);

		int addState = 0;

		String _imgURL;
		_imgURL = " ";
		// An empty URL is sent as a single space, while a null URL is not equal to "" and ends up
		// as the text "null" in the payload.
		if (!"".equals(headPhotoUrl)) {
			_imgURL = headPhotoUrl;
		}
		// The payload fields are sendOrReceive as "true" or "false", business name, business type
		// and image URL, and the receiver drops the packet unless all four are present.
		boolean checkAdd = _command.setAdditional(sendOrReceive + GlobalConstant.sLineStr2 + businessName + GlobalConstant.sLineStr2 + businessType + GlobalConstant.sLineStr2 +
		_imgURL);

		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		_command.setAddResend(true);		
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;	
	}
	@Override
	//针对所有设备设置摇一摇
	public int rockMe(boolean sendOrReceive, String businessName, String businessType, String headPhotoUrl, String userName) {
		DeviceInfoHelper.userName=userName;
		// MsgSentServer handles this flag on its own path: it opens a rock window, broadcasts the
		// command repeatedly and then reports the peers that answered.
		Command _command = new Command(GlobalConstant.FLYMSG_ROCKME);

		_command.setIp(GlobalVar.broadcastIp);

		int addState = 0;
		String _imgURL;
		_imgURL = " ";
		if (!"".equals(headPhotoUrl)) {
			_imgURL = headPhotoUrl;
		}
		boolean checkAdd = _command.setAdditional(sendOrReceive + GlobalConstant.sLineStr2 + businessName + GlobalConstant.sLineStr2 + businessType
		  + GlobalConstant.sLineStr2 + _imgURL);

		if (checkAdd) {
			addState = 0;
		}else{
			addState = 2;
		}
		_command.setBroadcast(true);
		if(addState==0){
			try {
				CommandHelper.sent_command_queue.put(_command);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}	
		return addState;
	}
	
	@Override
	public void setBroadcastHelloInterval(int min, int max){
		// BroadcastHelloServer draws each timeout as min plus a random share of max - min and
		// compares it directly with Date.getTime() differences; new values take effect at the next
		// draw, so 1000 and 3000 give a timeout from 1000 to 2999.
		GlobalVar.minimumSeconds = min;
		GlobalVar.mostSeconds = max;
	}
	
	// 非业务数据接口
	@Override
	public String createUrl(String ip, String port, String filePath)
			throws Exception {
		// A null port falls back to HTTPSERVERPORT, and the file path goes through
		// UtilityGlobal.encrypt before it is appended.
		return "http://" + ip + ":" 
				+ (port == null ? GlobalConstant.HTTPSERVERPORT : port)
				+ GlobalConstant.FILE_PATH_DELIMITER + UtilityGlobal.encrypt(filePath);
	}

	@Override
	public String createUrl(String fileName, String urlConfigPath)
			throws Exception {
		return new SeachBranch(fileName, urlConfigPath).searchUrl();

	}

	@Override
	public void setReportRockPeerOnTime(boolean isReportRockPeerOnTime) {
		// When true, MsgReceiveServer forwards rock packets to the normal queue as they arrive
		// instead of only during a rock window.
		RockDeviceHelper.isReportRockPeerOnTime = isReportRockPeerOnTime;
	}

}
