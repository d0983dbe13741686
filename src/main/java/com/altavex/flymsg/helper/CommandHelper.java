/*
 * Static buffers shared between threads for received, rock and outgoing commands. Commands
 * awaiting a reply are stored twice under their packet number: in send_commands_map for lookup and
 * in send_commands_link for checking in order. pushSentCommand and removeSentCommand keep the two
 * structures in step. isReceivedCommand filters repeated point-to-point packets.
 */
package com.altavex.flymsg.helper;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.SentCommands;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandHelper {

//	 收到的终端发来的Command,作为Receive缓冲
	public static LinkedBlockingQueue<Command> received_command_queue = new LinkedBlockingQueue<Command>();

//	 摇一摇收到Command,作为队列缓冲
	public static LinkedBlockingQueue<Command> rock_command_queue = new LinkedBlockingQueue<Command>();

//	 待发送Command包的队列缓冲
	public static LinkedBlockingQueue<Command> sent_command_queue = new LinkedBlockingQueue<Command>();

//	 已发送的Command包的缓冲,相关命令具有需要回应的
	public static Hashtable<String, SentCommands> send_commands_map = new Hashtable<String, SentCommands>();

//	 已发送的Command包的链缓冲,用于线性检查发送Commands
	public static LinkedBlockingQueue<String> send_commands_link = new LinkedBlockingQueue<String>();

//	 曾收到 commandID 的缓冲
	public static Hashtable<String, String> received_command = new Hashtable<String, String>();

	// 摇一摇 command 缓冲
	public static Hashtable<String, String> received_command_rockme = new Hashtable<String, String>();
	

	/**
	 * The map entry is written first. If the queue put is interrupted, the map keeps an entry with
	 * no matching key in the queue.
	 */
	public static void pushSentCommand(SentCommands sentCommand){
		CommandHelper.send_commands_map.put(sentCommand.getCommand()
				.getPacketNo(), sentCommand);
		try {
			CommandHelper.send_commands_link.put(sentCommand.getCommand()
					.getPacketNo());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public static void removeSentCommand(String pkgKey){
		// Removing from the queue scans it and drops the first equal key.
		CommandHelper.send_commands_link.remove(pkgKey);
		CommandHelper.send_commands_map.remove(pkgKey);
	}
	
	public static boolean isReceivedCommand(Command command) {
		boolean flag = false;
		Command tmpCom;
		if (!command.isBroadcast()) {
			if (command.getPacketNo().equals(
					received_command.get(command.getIp()))) {
				tmpCom = new Command(GlobalConstant.FLYMSG_RECVMSG);
				tmpCom.setAdditional(command.getPacketNo());
				tmpCom.setIp(command.getIp());
				
				UtilityNet.sendUdpPacket(tmpCom);	//发送
				
				flag = true;
			} else {
				if (!command.isBroadcast()) {
					received_command.put(command.getIp(), command.getPacketNo());
				}
			}
		}
		return flag;
	}
	
}
