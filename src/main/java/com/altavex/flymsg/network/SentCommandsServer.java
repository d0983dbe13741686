/*
 * Resends queued commands that have not been confirmed, on a thread that runs while
 * GlobalVar.SentCommandsServer is true. CommandHelper.send_commands_link holds packet numbers in
 * rotation order, and send_commands_map maps each number to its sent-command record. Each pass
 * looks at the head entry and drops it once its send count is used up. Otherwise it moves the
 * entry to the tail and sends it again over UDP if it has timed out.
 */
package com.altavex.flymsg.network;

import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.CommandHelper;
import com.altavex.flymsg.helper.UtilityNet;

public class SentCommandsServer extends Thread {
	private String packetNo;
	private String takenPacketNo;
	public void run() {
		// The flag is checked once per pass, so after it goes false the thread can run one more
		// pass and its sleeps before it ends.
		while (GlobalVar.SentCommandsServer) {
			packetNo = CommandHelper.send_commands_link.peek(); // 获取链头的发送包，但不移除。
			if (packetNo == null) {
				// 链头为空
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				// 链头不为空，说明发送链中有包
				if (CommandHelper.send_commands_map.get(packetNo) != null) {
					if (CommandHelper.send_commands_map.get(packetNo) .isSendCountOut()) {
						// 发送次数超出了规定次数则移除无需再发。
						System.out.println("当前发送次数为："+CommandHelper.send_commands_map.get(packetNo).getMax_sendcount()+" ，已经超出最大允许发送次数");
						CommandHelper.removeSentCommand(packetNo);
					} else {
						try {
							// Taking the head and putting it back rotates the queue, so each
							// pending packet reaches the head in turn.
							takenPacketNo = CommandHelper.send_commands_link.take() ; // 取出包头，移除
							CommandHelper.send_commands_link.put(takenPacketNo); // 排队，尾部重新添加
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// 判断是否是刚取出来的包头
						if (packetNo.equals(takenPacketNo)
								&& CommandHelper.send_commands_map.get(packetNo) != null
								&& CommandHelper.send_commands_map.get(packetNo).isTimeout()) {
							System.out.println("补发了"+takenPacketNo);
							// 说明已到达超时时间
							CommandHelper.send_commands_map.get(packetNo).sendCommand();
							CommandHelper.send_commands_map.get(packetNo).getCommand().setAddResend(false);
							UtilityNet.sendUdpPacket(CommandHelper.send_commands_map.get(packetNo).getCommand());
						}
					}
				}
				// 每200ms检查一次, 链中有包时也不空转
				try {
					// Only one head entry is handled per 200 ms. With five pending packets, each
					// one is checked about once a second.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
