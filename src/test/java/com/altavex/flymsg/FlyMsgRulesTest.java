/*
 * Checks the packet codec and the helpers that need no running service. The `Command` tests build
 * packets with the setters or feed hand-made field strings through `decode`, then check what
 * `createCommand` returns: the fields it reads, or null when it rejects the input. Separate tests
 * cover three more helpers. `readDelimiter` runs over a real loopback socket pair.
 * `UtilityGlobal`'s address check and integer parse are run against lists of good and bad input. A
 * path token is checked for a round trip.
 */
package com.altavex.flymsg;

import static org.junit.Assert.*;

import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.flymsg.helper.UtilityNet;
import com.altavex.util.ZipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

/** The packet codec's, UtilityGlobal's and UtilityNet's rules. */
@RunWith(RobolectricTestRunner.class)
public class FlyMsgRulesTest {
	/**
	 * Field separator of the packet text; the raw strings below join the fields with it.
	 */
	static final String S1 = GlobalConstant.sLineStr1;

	private static Command decode(String fields) throws Exception {
		// Compresses the fields with `ZipUtil`, as `exportToBuf` output would be, so malformed
		// layouts reach the decoder as if received from 127.0.0.2.
		return Command.createCommand(ZipUtil.compressToByte(fields), "127.0.0.2");
	}

	@Test
	public void packetRoundTripKeepsSeparatorsInsideAdditional() throws Exception {
		Command c = new Command(GlobalConstant.FLYMSG_SENDCOMMAND);
		c.setSenderName("小王");
		c.setBroadcast(true);
		// The value holds both separators and ends with `S1`, yet it must come back whole as the
		// last field and not be split.
		assertTrue(c.setAdditional("名" + S1 + "类型" + GlobalConstant.sLineStr2 + "内容" + S1));
		Command d = Command.createCommand(c.exportToBuf(), "127.0.0.2");
		assertEquals(c.getPacketNo(), d.getPacketNo());
		assertEquals(GlobalConstant.FLYMSG_VERSION, d.getVersion());
		assertEquals("小王", d.getSenderName());
		assertEquals(15, d.getFlag());
		assertTrue(d.isBroadcast());
		assertEquals(c.getAdditional(), d.getAdditional());
		assertEquals("127.0.0.2", d.getIp());
		// empty additional still makes six fields; a bad sender ip leaves ip empty; bad version reads 0
		d = Command.createCommand(ZipUtil.compressToByte("x" + S1 + "7" + S1 + S1 + "2" + S1 + "false" + S1), "bad");
		assertEquals("", d.getAdditional());
		assertEquals("", d.getIp());
		assertEquals(0, d.getVersion());
		assertFalse(d.isBroadcast());
	}

	@Test
	public void malformedPacketsAreRejected() throws Exception {
		assertNull(Command.createCommand(null, "127.0.0.2"));
		assertNull(Command.createCommand(new byte[] { 1 }, null));
		// Five fields without the trailing separator are rejected. The flag must be numeric, and
		// 70000 is refused where 1 passes. Broadcast must be lowercase, and a 51-character name
		// fails where 50 passes.
		assertNull(decode("1" + S1 + "7" + S1 + "a" + S1 + "1" + S1 + "true"));
		assertNull(decode("1" + S1 + "7" + S1 + "a" + S1 + "x" + S1 + "true" + S1));
		assertNull(decode("1" + S1 + "7" + S1 + "a" + S1 + "70000" + S1 + "true" + S1));
		assertNull(decode("1" + S1 + "7" + S1 + "a" + S1 + "1" + S1 + "TRUE" + S1));
		assertNull(decode("1" + S1 + "7" + S1 + new String(new char[51]).replace('\0', 'n') + S1 + "1" + S1 + "true" + S1));
		assertNotNull(decode("1" + S1 + "7" + S1 + new String(new char[50]).replace('\0', 'n') + S1 + "1" + S1 + "true" + S1));
	}

	@Test
	public void additionalIsLimitedByItsCompressedSize() {
		Command c = new Command(9);
		// 50000 repeated characters compress to very little, so the length alone does not refuse
		// them.
		assertTrue(c.setAdditional(new String(new char[50000]).replace('\0', 'a')));
		// Seed 3 makes the 12000 random printable characters repeatable; they compress badly and
		// go over the limit.
		char[] noise = new char[12000];
		Random random = new Random(3);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = (char) ('!' + random.nextInt(90));
		}
		assertFalse(c.setAdditional(new String(noise)));
		assertFalse(c.setAdditional(null));
		// The refused values left the earlier 50000-character value in place.
		assertEquals(50000, c.getAdditional().length());
		assertFalse(c.setIp("1.2.3"));
	}

	@Test
	public void readDelimiterLeavesWhatFollowsOnTheSocket() throws Exception {
		// Loopback server on a free port with backlog 1, so the test needs no fixed port.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket socket = server.accept()) {
			client.getOutputStream().write("5:hello".getBytes("UTF-8"));
			// The end-of-stream lets `readAllBytes` below return.
			client.shutdownOutput();
			// The colon is consumed but not returned, and "hello" stays unread on the socket.
			assertEquals("5", UtilityNet.readDelimiter(socket, 16));
			assertEquals("hello", new String(socket.getInputStream().readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void isIpAcceptsOnlyDottedIpv4() {
		for (String ip : new String[] { "127.0.0.1", "0.0.0.0", "255.255.255.255", "192.168.0.152" }) {
			// The address is the assertion message, so a failure names it.
			assertTrue(ip, UtilityGlobal.isIP(ip));
		}
		for (String ip : new String[] { null, "", "256.0.0.1", "1.2.3", "1.2.3.4.5", "1..2.3", "a.b.c.d", "-1.2.3.4", " 1.2.3.4", "1.2.3.4." }) {
			assertFalse(ip, UtilityGlobal.isIP(ip));
		}
	}

	@Test
	public void atoiGivesZeroOnBadInput() {
		assertEquals(42, UtilityGlobal.atoi("42"));
		// Surrounding spaces are trimmed. Any other non-digit, or empty or null input, gives 0
		// rather than an exception.
		assertEquals(-3, UtilityGlobal.atoi(" -3 "));
		assertEquals(0, UtilityGlobal.atoi("4x"));
		assertEquals(0, UtilityGlobal.atoi(""));
		assertEquals(0, UtilityGlobal.atoi(null));
	}

	@Test
	public void encryptGivesOneUrlSafeSegmentThatDecryptRestores() throws Exception {
		// Non-ASCII names, a space, a plus and a question mark all need escaping in a URL.
		String path = "/sdcard/导游/音乐 1/歌+曲?.mp3";
		String token = UtilityGlobal.encrypt(path);
		// Only letters, digits, underscore and hyphen, so the token fits in one URL path segment.
		assertTrue(token, token.matches("[A-Za-z0-9_-]+"));
		assertEquals(path, UtilityGlobal.decrypt(token));
		assertNotEquals(token, UtilityGlobal.encrypt(path + "x"));
	}
}
