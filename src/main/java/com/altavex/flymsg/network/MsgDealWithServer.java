/*
 * Runs a worker loop that takes parsed incoming commands and acts on them. It acknowledges unicast
 * command, text and simulated-rock packets, skips those that isReceivedCommand flags, and then
 * dispatches by flag. Presence packets update DeviceInfoHelper and report a status to the callback
 * (1 entry, 2 answer to entry, 3 absence, 4 exit), command and text packets go to the callback,
 * rock packets feed RockDeviceHelper, and acknowledgements clear the resend buffer. While
 * RockDeviceHelper.isRock is set, the loop reads only the rock queue, so ordinary packets wait
 * until the rock window closes.
 */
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
	private Command command;
	/**
	 * Temporary variable to resolve Command of additional
	 */
	private int tmpPlace;
	/**
	 * Scratch fields hold values for the packet being handled and are overwritten before each use.
	 */
	private String groupName;
	private String headPhotoUrl;
	private String[] additionalArray;
	private int flag;

	@Override
	public void run() {
		try {
			while (GlobalVar.msgDaemonProcessor) {
				if(RockDeviceHelper.isRock){
					// The static queue field is read again on every pass, so the queue that
					// MsgSentServer replaces at the start of a rock is picked up.
					command = CommandHelper.rock_command_queue.poll();
					
				}else{
					command = CommandHelper.received_command_queue.poll();
				}
				if(command == null){
					// poll does not block, so this sleep keeps the loop from spinning on an empty
					// queue.
					Thread.sleep(50);
					continue;
				}
				flag = command.getFlag();				
				// 单播的指令、文本、模拟摇一摇: 回复收到; 重复的包只再回复, 不再处理
				if ((flag == GlobalConstant.FLYMSG_SENDCOMMAND || flag == GlobalConstant.FLYMSG_SENDMSG || flag == GlobalConstant.FLYMSG_SIMULATE_A_ROCKME) && !command.isBroadcast()) {
					// When isReceivedCommand returns true, the packet is neither acknowledged nor
					// dispatched here.
					if (CommandHelper.isReceivedCommand(command)) {
						continue;
					}
					UtilityNet.replyRecvMsg(command);
				}
					
				switch (flag) {
				
				//进入
				case GlobalConstant.FLYMSG_BR_ENTRY:
					// The sender is answered before its payload is checked, so a malformed entry
					// still gets a reply.
					UtilityNet.replyDeviceAnsentry(command.getIp());
					tmpPlace = command.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = command.getAdditional().substring(0, tmpPlace);
					// Splits at the first separator and skips one character after it: for "Sales"
					// plus separator plus "a.png", tmpPlace is 5, the group is "Sales" and the URL
					// starts at index 6.
					headPhotoUrl = command.getAdditional().substring(tmpPlace + 1, command.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(command.getIp(), command.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(command.getIp() , 1);
					break;
					
				//退出
				case GlobalConstant.FLYMSG_BR_EXIT:
					DeviceInfoHelper.deleteDevice(command.getIp());
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(command.getIp() , 4);
					// Clearing both per-IP duplicate records means a device that later rejoins
					// from the same IP is not compared against its old packet numbers.
					CommandHelper.received_command.remove(command.getIp());
					CommandHelper.received_command_rockme.remove(command.getIp());
					break;
					
				//应答进入
				case GlobalConstant.FLYMSG_ANSENTRY:
					tmpPlace = command.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = command.getAdditional().substring(0, tmpPlace);
					headPhotoUrl = command.getAdditional().substring(tmpPlace + 1, command.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(command.getIp(), command.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(command.getIp() , 2);
					break;
				
				//离开
				case GlobalConstant.FLYMSG_BR_ABSENCE:
					tmpPlace = command.getAdditional().indexOf(GlobalConstant.sLineStr2);
					if (tmpPlace < 0) {
						break;
					}
					groupName = command.getAdditional().substring(0, tmpPlace);
					headPhotoUrl = command.getAdditional().substring(tmpPlace + 1, command.getAdditional().length());
					DeviceInfoHelper.addOrUpdateDeviceInfo(command.getIp(), command.getSenderName(), groupName, headPhotoUrl);		
					FlyMsgService.getFlyMsgCallBack().onDeviceStatusChanged(command.getIp() , 3);
					break;
					
				//获取命令
				case GlobalConstant.FLYMSG_SENDCOMMAND:
					// Limit -1 keeps trailing empty fields, so an empty last field still yields
					// three elements, and any fields beyond the third are ignored.
					additionalArray = command.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 3) {
						break;
					}
					FlyMsgService.getFlyMsgCallBack().onReceivedCommand(command.getIp(), additionalArray[0], additionalArray[1], additionalArray[2]);
					break;
				
				//获取文本
				case GlobalConstant.FLYMSG_SENDMSG:
					additionalArray = command.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 3) {
						break;
					}
					FlyMsgService.getFlyMsgCallBack().onReceivedText(command.getIp() , additionalArray[0], additionalArray[1], additionalArray[2]);
					break;
					
				//摇一摇发送
				case GlobalConstant.FLYMSG_ROCKME:
					additionalArray = command.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 4) {
						break;
					}
					// The group name is passed as null because rock payloads carry none, and the
					// fourth field is the image URL.
					DeviceInfoHelper.addOrUpdateDeviceInfo(command.getIp(), command.getSenderName(), null, additionalArray[3]);
					RockDeviceHelper.addRockDevice(command.getIp(), additionalArray[0],  additionalArray[1],  additionalArray[2],  additionalArray[3], command.getSenderName());
					break;
					
				//摇一摇接收	
				case GlobalConstant.FLYMSG_SIMULATE_A_ROCKME:
					additionalArray = command.getAdditional().split(GlobalConstant.sLineStr2, -1);
					if (additionalArray.length < 4) {
						break;
					}
					DeviceInfoHelper.addOrUpdateDeviceInfo(command.getIp(), command.getSenderName(), null, additionalArray[3]);
					RockDeviceHelper.addRockDevice(command.getIp(), additionalArray[0],  additionalArray[1],  additionalArray[2],  additionalArray[3], command.getSenderName());
					break;

				//从发送队列中移除已确认的指令
				case GlobalConstant.FLYMSG_RECVMSG:
					// The payload is the packet number of the command being acknowledged, as
					// written by replyRecvMsg.
					CommandHelper.removeSentCommand(command.getAdditional());
					break;
				
				default:
					System.out.println("从"+command.getIp()+"上收到未定义消息");
					break;
				}
			}
		} catch (InterruptedException e) {
			// An interrupt during the idle sleep ends the loop and the thread.
			System.out.println("消息处理服务出现InterruptedException异常");
		}
	}
}
