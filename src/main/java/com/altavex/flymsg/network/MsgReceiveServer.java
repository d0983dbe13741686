/*
 * Runs a listener thread that reads datagrams on the shared receive socket, ignores those sent
 * from this device's own IP, parses the rest into Commands and routes them to queues for
 * MsgDealWithServer. Rock packets take a separate path: with on-time reporting they are forwarded
 * at once and deduplicated per sender, otherwise they are kept only while a rock window is open
 * and dropped when none is.
 */
package com.altavex.flymsg.network;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.CommandHelper;
import com.altavex.flymsg.helper.RockDeviceHelper;
import com.altavex.flymsg.helper.UtilityNet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 *Put the command received from the server UDP listening ports,receiveSocket.
 *<br>Put the data to received_command_queue.
 */
public class MsgReceiveServer implements Runnable {
	/**
	 * MsgReceiveServer temporary visible inside command.
	 */
	private Command tmpCom;
	private byte[] buf;
	private byte[] data;
	private DatagramPacket recv;

	public MsgReceiveServer(){		
		//init msgReceiveServer
			try {
				// 重用地址, 同一台机器上绑定具体IP的另一端也能收这个端口
				UtilityNet.receiveSocket = new DatagramSocket(null);
				// Address reuse must be set before binding, which is why the socket is created
				// unbound.
				UtilityNet.receiveSocket.setReuseAddress(true);
				UtilityNet.receiveSocket.bind(new InetSocketAddress(GlobalVar.flymsgReceiveSocketPort));
			} catch (SocketException ex) {
				System.out.println("MsgDaemonServer:创建UDP发送实例报错");
				ex.printStackTrace();
			}
	}
	
	public void run() {
		try {
			while (GlobalVar.msgDaemonServer) {
				buf = new byte[GlobalConstant.COMMAND_LEN];
				recv = new DatagramPacket(buf,buf.length);
				// Blocks until a datagram arrives, so the loop flag is checked again only after
				// one does; a datagram longer than COMMAND_LEN is truncated to the buffer.
				UtilityNet.receiveSocket.receive(recv);
			
				// This device's own broadcasts come back to this socket, so packets from the local
				// IP are ignored.
				if (!GlobalVar.localIp.equals(recv.getAddress().getHostAddress())) {
					data = new byte[recv.getLength()];
					// Copies only the received bytes so the parser does not see the buffer's
					// unused tail.
					System.arraycopy(recv.getData(), 0, data, 0, recv.getLength());					
					tmpCom = Command.createCommand(data, recv.getAddress().getHostAddress());							
					if (tmpCom != null) {
						//针对摇一摇的广播进行特殊处理
						if(tmpCom.getFlag() == GlobalConstant.FLYMSG_ROCKME || tmpCom.getFlag() == GlobalConstant.FLYMSG_SIMULATE_A_ROCKME){
							if(RockDeviceHelper.isReportRockPeerOnTime){
								// A packet whose number matches the last one recorded for the
								// sending IP is dropped, while the first packet from a new IP is
								// compared with null and kept.
								if(!tmpCom.getPacketNo().equals(CommandHelper.received_command_rockme.get(tmpCom.getIp()))){
									CommandHelper.received_command_queue.put(tmpCom);
									CommandHelper.received_command_rockme.put(tmpCom.getIp(),tmpCom.getPacketNo());
								}									
							}else if(RockDeviceHelper.isRock){
								CommandHelper.rock_command_queue.put(tmpCom);
							}
								
						}else{
							CommandHelper.received_command_queue.put(tmpCom);
						}	
					} 
				}
			}
			UtilityNet.receiveSocket.close();
		} catch (SocketException e) {
			System.out.println("消息接收服务出现Socket异常");
		} catch (IOException e) {
			System.out.println("消息接收服务出现Io异常");
		} catch (InterruptedException e) {
			System.out.println("消息接收服务出现InterruptedException异常");
		}
	}
}
