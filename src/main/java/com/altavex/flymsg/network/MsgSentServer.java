/*
 * Runs a sender thread that owns the broadcast-enabled send socket and drains sent_command_queue,
 * sending each command with UtilityNet.sendUdpPacket. A rock command instead opens a rock window:
 * the thread resets the rock device list and queue, broadcasts the command repeatedly for about
 * two seconds, closes the window and passes the collected peers to the callback.
 */
package com.altavex.flymsg.network;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.helper.CommandHelper;
import com.altavex.flymsg.helper.RockDeviceHelper;
import com.altavex.flymsg.helper.UtilityNet;
import com.altavex.flymsg.service.FlyMsgService;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * MsgSentServer: Takes commands from sent_command_queue and sends them over UDP.
 * Initialization mainly lies in instantiating the broadcast-enabled DatagramSocket.
 */
public class MsgSentServer implements Runnable {
	/**
	 * MsgSentServer temporary inside command.
	 */
	private Command command;

	public MsgSentServer(){
		super();
		try {
			// The socket is bound to a fixed port on the local IP, and broadcast must be enabled
			// for sends to the broadcast address to succeed.
			UtilityNet.sendSocket = new DatagramSocket(GlobalVar.flymsgSendSocketPort , InetAddress.getByName(GlobalVar.localIp));
			UtilityNet.sendSocket.setBroadcast(true);
		} catch (SocketException ex) {
			System.out.println("MsgDaemonServer:创建UDP发送实例报错");
			ex.printStackTrace();
		} catch (UnknownHostException e) {
			System.out.println("MsgDaemonServer:创建DatagramSocket实例的时候，IP设置错误");
			e.printStackTrace();
		}
		
	}

	public void run() {
		try {
			while (GlobalVar.msgSentServer) {
				command = CommandHelper.sent_command_queue.take();		
				//针对摇一摇的发送单独处理
				if(command.getFlag() == GlobalConstant.FLYMSG_ROCKME){
					RockDeviceHelper.isRock = true;
					// New containers discard the results of any earlier rock before collection
					// starts.
					RockDeviceHelper.rockDeviceList = new Hashtable<>();
					//重置循环队列
					CommandHelper.rock_command_queue = new LinkedBlockingQueue<>();
					//摇一摇发送时间为2s
					int _sendBordcastSpaceTime = 0;
					// Sends at counter values 0, 400, 800, 1200 and 1600, five broadcasts in all,
					// reusing the same Command object; this thread is blocked meanwhile, so other
					// queued commands wait.
					while (2000 > _sendBordcastSpaceTime) {
						UtilityNet.broadcastUdpPacket(command);	
						_sendBordcastSpaceTime += 400;
						try {
							Thread.sleep(400L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					RockDeviceHelper.isRock = false;
					// Peers collected during the window are copied into a new array that is passed
					// to the callback.
					FlyMsgService.getFlyMsgCallBack().onRockPeers(RockDeviceHelper.rockDeviceList.values().toArray(new RockDeviceInfo[0]));
				}else{
					UtilityNet.sendUdpPacket(command);
				}

			}			
			UtilityNet.sendSocket.close();
		} catch (InterruptedException e) {
			System.out.println("消息发送服务出现异常");
		}		
	}
}
