package com.altavex.flymsg.network;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.CommandHelper;
import com.altavex.flymsg.helper.DeviceInfoHelper;
import com.altavex.flymsg.helper.RockDeviceHelper;
import com.altavex.flymsg.helper.UtilityNet;
import com.altavex.flymsg.service.FlyMsgService;

/**
 * Deal with data after receiving Packet
 * <br>Receive data: From received_command_queue to retrieve command message, create device object in device helper.
 * <br>Send data: Send it to CommandHelper. sent_command_queue.put.
 */
public class MsgDealWithServer implements Runnable {
	/**
	 * MsgDealWithServer temporary visible inside command.
	 */
	private Command com_2;
	/**
	 * Temporary variable to resolve Command of additional
	 */
	private int tmpPlace;
	private String groupName;
	private String headPhotoUrl;
	private String[] additionalArray;
	private int MOOD;

	@Override
	public void run() {
		try {
			while (GlobalVar.msgDaemonProcessor) {
				if(RockDeviceHelper.isRock){
					com_2 = CommandHelper.rock_command_queue.poll();
					
				}else{
					com_2 = CommandHelper.received_command_queue.poll();
				}
				if(com_2 == null){
					Thread.sleep(50);
					continue;
				}
				MOOD = com_2.getFlag();				
				// 单播的指令、文本、模拟摇一摇: 回复收到; 重复的包只再回复, 不再处理
				if ((MOOD == GlobalConstant.FLYMSG_SENDCOMMAND || MOOD == GlobalConstant.FLYMSG_SENDMSG || MOOD == GlobalConstant.FLYMSG_SIMULATE_A_ROCKME) && !com_2.isBroadcast()) {
					if (CommandHelper.isReceivedCommand(com_2)) {
						continue;
					}
					UtilityNet.replyRecvMsg(com_2);
				}
					
				switch (MOOD) {
				
				//进入
				case GlobalConstant.FLYMSG_BR_ENTRY:
					UtilityNet.replyDeviceAnsentry(com_2.getIp());
					tmpPlace = com_2.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = com_2.getAdditional().substring(0, tmpPlace);
					headPhotoUrl = com_2.getAdditional().substring(tmpPlace + 1, com_2.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(com_2.getIp(), com_2.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(com_2.getIp() , 1);
					break;
					
				//退出
				case GlobalConstant.FLYMSG_BR_EXIT:
					DeviceInfoHelper.deleteDevice(com_2.getIp());
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(com_2.getIp() , 4);
					CommandHelper.received_command.remove(com_2.getIp());
					CommandHelper.received_command_rockme.remove(com_2.getIp());
					break;
					
				//应答进入
				case GlobalConstant.FLYMSG_ANSENTRY:
					tmpPlace = com_2.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = com_2.getAdditional().substring(0, tmpPlace);
					headPhotoUrl = com_2.getAdditional().substring(tmpPlace + 1, com_2.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(com_2.getIp(), com_2.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(com_2.getIp() , 2);
					break;
				
				//离开
				case GlobalConstant.FLYMSG_BR_ABSENCE:
					tmpPlace = com_2.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = com_2.getAdditional().substring(0, tmpPlace);
					headPhotoUrl = com_2.getAdditional().substring(tmpPlace + 1, com_2.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(com_2.getIp(), com_2.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(com_2.getIp() , 3);
					break;
					
				//获取命令
				case GlobalConstant.FLYMSG_SENDCOMMAND:
					additionalArray = com_2.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 3) {
						break;
					}
					FlyMsgService.getFlyMsgCallBack().onReceivedCommand(com_2.getIp(), additionalArray[0], additionalArray[1], additionalArray[2]);
					break;
				
				//获取文本
				case GlobalConstant.FLYMSG_SENDMSG:
					additionalArray = com_2.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 3) {
						break;
					}
					FlyMsgService.getFlyMsgCallBack().onReceivedText(com_2.getIp() , additionalArray[0], additionalArray[1], additionalArray[2]);
					break;
					
				//摇一摇发送
				case GlobalConstant.FLYMSG_ROCKME:
					additionalArray = com_2.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 4) {
						break;
					}
					DeviceInfoHelper.addOrUpdateDeviceInfo(com_2.getIp(), com_2.getSenderName(), null, additionalArray[3]);
					RockDeviceHelper.addRockDevice(com_2.getIp(), additionalArray[0],  additionalArray[1],  additionalArray[2],  additionalArray[3], com_2.getSenderName());
					break;
					
				//摇一摇接收	
				case GlobalConstant.FLYMSG_SIMULATE_A_ROCKME:
					additionalArray = com_2.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 4) {
						break;
					}
					DeviceInfoHelper.addOrUpdateDeviceInfo(com_2.getIp(), com_2.getSenderName(), null, additionalArray[3]);
					RockDeviceHelper.addRockDevice(com_2.getIp(), additionalArray[0],  additionalArray[1],  additionalArray[2],  additionalArray[3], com_2.getSenderName());
					break;

				//从发送队列中移除已确认的指令
				case GlobalConstant.FLYMSG_RECVMSG:
					CommandHelper.removeSentCommand(com_2.getAdditional());
					break;
				
				default:
					System.out.println("从"+com_2.getIp()+"上收到未定义消息");
					break;
				}
			}
		} catch (InterruptedException e) {
			System.out.println("消息处理服务出现InterruptedException异常");
		}
	}
}
