package com.altavex.flymsg;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

/**
 * A LAN peer for tests: sends flymsg packets (the project's own Command) from 127.0.0.2 to the app on
 * 127.0.0.1:6712 and receives what the app sends to 127.0.0.2:6712. Open it after the app's FlyMsgService
 * has started (its port check refuses a bound 6712) and close it before the service restarts or stops.
 * To see the app's broadcasts as well, set GlobalVar.broadcastIp = TestPeer.IP.
 */
public class TestPeer implements Closeable {
	public static final String IP = "127.0.0.2";
	public static final String APP_IP = "127.0.0.1";
	public static final int PORT = 6712;
	private static final String S2 = GlobalConstant.sLineStr2;

	/** The peer's user name, group and head photo url, as its entry/answer/rock packets carry them. */
	public final String name, group, headPhotoUrl;
	private final DatagramSocket socket;
	private long packetNo = System.currentTimeMillis() * 1000;

	/** Binds 127.0.0.2:6712 (address reuse, beside the app's *:6712) as user {@code name}. */
	public TestPeer(String name, String group, String headPhotoUrl) throws Exception {
		this.name = name;
		this.group = group;
		this.headPhotoUrl = headPhotoUrl;
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(IP, PORT));
	}

	/** Sends a packet with this flag, additional text and broadcast mark to the app; returns it. */
	public Command send(int flag, String additional, boolean broadcast) throws Exception {
		Command c = new Command(flag);
		c.setPacketNo(String.valueOf(++packetNo));
		c.setSenderName(name);
		c.setBroadcast(broadcast);
		if (!c.setAdditional(additional)) {
			throw new IllegalArgumentException("additional too long");
		}
		return resend(c);
	}

	/** Sends an already built packet (same packet number) to the app again; returns it. */
	public Command resend(Command c) throws Exception {
		byte[] buf = c.exportToBuf();
		socket.send(new DatagramPacket(buf, buf.length, InetAddress.getByName(APP_IP), PORT));
		return c;
	}

	/** Presence packet: 1 entry, 2 exit, 3 answer, 4 absence, carrying "group\x02headPhotoUrl". */
	public Command sendPresence(int flag) throws Exception {
		return send(flag, group + S2 + headPhotoUrl, flag != GlobalConstant.FLYMSG_ANSENTRY);
	}

	/** Command (15) to the app: "name\x02type\x02payload", unicast, so the app acknowledges it. */
	public Command sendCommand(String businessName, String businessType, String payload) throws Exception {
		return send(GlobalConstant.FLYMSG_SENDCOMMAND, businessName + S2 + businessType + S2 + payload, false);
	}

	/** Text (9) to the app: "name\x02type\x02text", unicast. */
	public Command sendText(String businessName, String businessType, String text) throws Exception {
		return send(GlobalConstant.FLYMSG_SENDMSG, businessName + S2 + businessType + S2 + text, false);
	}

	/** Shake packet 17 (broadcast rock) or 18 (simulated rock): "sendOrReceive\x02name\x02type\x02headPhotoUrl". */
	public Command sendRock(int flag, boolean sendOrReceive, String businessName, String businessType) throws Exception {
		return send(flag, sendOrReceive + S2 + businessName + S2 + businessType + S2 + headPhotoUrl,
				flag == GlobalConstant.FLYMSG_ROCKME);
	}

	/** Acknowledges (10) a packet received from the app, so it is not resent. */
	public void ack(Command c) throws Exception {
		send(GlobalConstant.FLYMSG_RECVMSG, c.getPacketNo(), false);
	}

	/** The next packet from the app, or null after timeoutMs. */
	public Command receive(int timeoutMs) throws Exception {
		byte[] buf = new byte[GlobalConstant.COMMAND_LEN];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		socket.setSoTimeout(timeoutMs);
		try {
			socket.receive(p);
		} catch (SocketTimeoutException e) {
			return null;
		}
		byte[] data = new byte[p.getLength()];
		System.arraycopy(buf, 0, data, 0, data.length);
		return Command.createCommand(data, p.getAddress().getHostAddress());
	}

	/** The next packet from the app with this flag (others skipped), or null after timeoutMs. */
	public Command receive(int flag, int timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
			Command c = receive((int) left);
			if (c == null || c.getFlag() == flag) {
				return c;
			}
		}
		return null;
	}

	/** Releases the socket. */
	public void close() {
		socket.close();
	}
}
