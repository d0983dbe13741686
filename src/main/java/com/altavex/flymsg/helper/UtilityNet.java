/*
 * Sends protocol commands over UDP, builds the presence broadcasts (entry, absence, answer to
 * entry, exit) and provides small socket helpers. The two static sockets are created by the send
 * and receive server constructors, so they must exist before sendUdpPacket runs or a receive
 * starts. Except for replyRecvMsg, the command builders put their Command on
 * CommandHelper.sent_command_queue, and the sender thread later calls sendUdpPacket; replyRecvMsg
 * sends at once on the caller's thread. readDelimiter reads a ':'-terminated field from a stream
 * one byte at a time.
 */
package com.altavex.flymsg.helper;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.etc.SentCommands;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class UtilityNet {

	//Device Helper Datagram Socket
	public static DatagramSocket sendSocket;
	/**
	 * sendSocket is opened by MsgSentServer's constructor with broadcast enabled and receiveSocket
	 * by MsgReceiveServer's constructor; each stays null until its constructor has run.
	 */
	public static DatagramSocket receiveSocket;
	/**
	 * Command protocol for sending Packet.
	 */
	public static void sendUdpPacket(Command com) {
		byte[] bText = com.exportToBuf();
		// 需确认的包先记入已发送缓冲, SentCommandsServer补发直至收到确认(10)
		if (com.isAddResend()) {
			// Registering before the send means an acknowledgement that arrives quickly can
			// already find the entry that MsgDealWithServer removes by packet number.
			CommandHelper.pushSentCommand(new SentCommands(com, 1000, 3));
		}
		try {
			// Each packet goes to the same fixed receive port on the target, whether the IP is a
			// single peer or the broadcast address.
			DatagramPacket sendPacket = new DatagramPacket(bText, bText.length, InetAddress.getByName(com.getIp()), GlobalVar.flymsgReceiveSocketPort);
			sendSocket.send(sendPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command protocol for broadcast Packet.
	 */
	public static void broadcastUdpPacket(Command com) {
		com.setBroadcast(true);
		// Clearing addResend keeps this broadcast out of the resend buffer, since receivers
		// acknowledge only non-broadcast packets.
		com.setAddResend(false);
		com.setIp(GlobalVar.broadcastIp);
		sendUdpPacket(com);
	}

	/**
	 * Building "Entry Command" and queuing it as a broadcast.
	 */
	public static void entry() {
		Command _command = new Command(GlobalConstant.FLYMSG_BR_ENTRY);
		// The payload is group name, separator, photo URL, and the receiver splits it at the first
		// separator, so a group name that contains the separator arrives cut short.
		_command.setAdditional(DeviceInfoHelper.groupName + GlobalConstant.sLineStr2 + DeviceInfoHelper.headPhotoUrl);
		_command.setIp(GlobalVar.broadcastIp);
		_command.setBroadcast(true);
		try {
			CommandHelper.sent_command_queue.put(_command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Building "Absence Command" and queuing it as a broadcast.
	 */
	public static void absence() {
		Command _command = new Command(GlobalConstant.FLYMSG_BR_ABSENCE);
		_command.setAdditional(DeviceInfoHelper.groupName + GlobalConstant.sLineStr2 + DeviceInfoHelper.headPhotoUrl);
		_command.setIp(GlobalVar.broadcastIp);
		_command.setBroadcast(true);
		try {
			CommandHelper.sent_command_queue.put(_command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回复收到(10), 附带所收包的包号
	 */
	public static void replyRecvMsg(Command com) {
		Command _command = new Command(GlobalConstant.FLYMSG_RECVMSG);
		// The acknowledgement carries the received packet number so the original sender's
		// removeSentCommand can drop the matching entry.
		_command.setAdditional(com.getPacketNo());
		_command.setIp(com.getIp());
		sendUdpPacket(_command);
	}

	/**
	 * Building "Ansentry Command"for reply For Device Entry
	 */
	public static void replyDeviceAnsentry(String Ip) {
		Command _command = new Command(GlobalConstant.FLYMSG_ANSENTRY);
		_command.setAdditional(DeviceInfoHelper.groupName + GlobalConstant.sLineStr2 + DeviceInfoHelper.headPhotoUrl);
		// Unlike ansentry, this answer is addressed only to the device that announced its entry
		// and is not flagged as broadcast.
		_command.setIp(Ip);

		try {
			CommandHelper.sent_command_queue.put(_command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Building "Ansentry Command" and queuing it as a broadcast.
	 */
	public static void ansentry() {
		Command _command = new Command(GlobalConstant.FLYMSG_ANSENTRY);
		_command.setAdditional(DeviceInfoHelper.groupName + GlobalConstant.sLineStr2 + DeviceInfoHelper.headPhotoUrl);
		_command.setIp(GlobalVar.broadcastIp);
		_command.setBroadcast(true);
		try {
			CommandHelper.sent_command_queue.put(_command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Building "Exit Command" and queuing it as a broadcast.
	 */
	public static void exit() {
		// Exit carries no payload, because receivers need only the sender IP to delete the device.
		Command _command = new Command(GlobalConstant.FLYMSG_BR_EXIT);
		_command.setIp(GlobalVar.broadcastIp);
		_command.setBroadcast(true);
		try {
			CommandHelper.sent_command_queue.put(_command);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param port
	 * @return true:该端口未被占用；false：该端口被占用
	 */
	public static boolean checkPort(int port) {
		boolean ifPortIsFree = true;
		try {
			// DatagramSockets请求的端口如果被占用时，将会抛出SocketException的异常；
			new DatagramSocket(port).close();
		} catch (SocketException ex) {
			ifPortIsFree = false;
			ex.printStackTrace();
		}
		// The port is released again right away, so true only means the port was free at the
		// moment of the check.
		return ifPortIsFree;
	}

	/**
	 * Reads bytes up to the ':' delimiter.
	 * @param input
	 * @param length
	 * @return String
	 * 
	 */
	public static String readDelimiter(DataInputStream input, int length) {
		byte[] result = new byte[length];
		try {
			int i;
			// At most length - 1 bytes are consumed, and reading stops right after the ':' so the
			// rest of the stream stays unread.
			for (i = 0; i < length - 1; i++) {
				if (input.read(result, i, 1) == -1) {
					// End of stream before a delimiter yields null, and so does an IOException.
					return null;
				}
				if (result[i] == ':') {
					break;
				}
			}
			// Overwrites the ':' (or the untouched last byte when no delimiter came) with 0, and
			// trim strips it together with the zero-filled tail; for "1234:rest" with length 10, i
			// stops at 4 and the result is "1234".
			result[i] = 0;
			return new String(result, "UTF-8").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String readDelimiter(Socket socket, int length) {
		String fileLength=null;
		try {
			// DataInputStream adds no buffering of its own, so the bytes after the delimiter
			// remain on the socket for the caller.
			fileLength = readDelimiter(new DataInputStream(socket.getInputStream()), length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileLength;
	}
}
