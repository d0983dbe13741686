package com.altavex.flymsg;

import static org.junit.Assert.*;

import android.content.Intent;

import com.altavex.flymsg.api.FlyMsgCallBack;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.etc.Progress;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.helper.DeviceInfoHelper;
import com.altavex.flymsg.helper.UtilityGlobal;
import com.altavex.flymsg.helper.UtilityNet;
import com.altavex.flymsg.implement.FlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The flymsg engine jobs, run for real on 127.0.0.1 with a TestPeer on 127.0.0.2. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlyMsgServiceTest {
	/**
	 * Separator between the sub-fields inside a packet's additional text.
	 */
	static final String S2 = GlobalConstant.sLineStr2;
	/**
	 * Static, as the service builds its own `CallBack` instance; `setUp` empties it before each
	 * test.
	 */
	static final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

	/** Records the engine's callbacks as text lines. */
	public static class CallBack implements FlyMsgCallBack {
		public void onReceivedText(String ip, String type, String key, String name) {
			events.add("text " + ip + " " + type + " " + key + " " + name);
		}
		public void onReceivedCommand(String ip, String type, String key, String command) {
			events.add("command " + ip + " " + type + " " + key + " " + command);
		}
		/**
		 * The three progress callbacks record nothing.
		 */
		public void onProgressChanged(Progress progress) {
		}
		public void onProgressComplete(Progress progress) {
		}
		public void onProgressCreate(Progress progress) {
		}
		public void onRockPeer(RockDeviceInfo r) {
			events.add("rockPeer " + text(r));
		}
		public void onRockPeers(RockDeviceInfo[] list) {
			StringBuilder sb = new StringBuilder("rockPeers");
			for (RockDeviceInfo r : list) {
				sb.append(" ").append(text(r));
			}
			events.add(sb.toString());
		}
		public void onDeviceStatusChanged(String ip, int status) {
			events.add("status " + ip + " " + status);
		}
		/**
		 * Field order matches the expected "rockPeer" and "rockPeers" lines: ip, sendOrReceive,
		 * business name, business type, head url, user name.
		 */
		static String text(RockDeviceInfo r) {
			return r.getIp() + "," + r.getSendOrReceive() + "," + r.getBusinessName() + "," + r.getBusinessType() + ","
					+ r.getHeadPhotoUrl() + "," + r.getUserName();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ServiceController<FlyMsgService> service;
	private TestPeer peer;
	private IFlyMsgApi api;

	@Before
	public void setUp() {
		events.clear();
		// Broadcasts go to the app's own address unless a test points them at the peer.
		GlobalVar.broadcastIp = "127.0.0.1";
		// Devices seen in an earlier test would otherwise change the device lists read below.
		DeviceInfoHelper.clearDevices();
	}

	@After
	public void tearDown() {
		// The peer shares 6712 with the service, so it is closed first.
		if (peer != null) {
			peer.close();
		}
		if (service != null) {
			service.destroy();
		}
		// Rock reporting and hello interval set through any `FlyMsgApi` carry into later tests, so
		// a fresh instance resets them to false and 5000/10000.
		api = new FlyMsgApi();
		api.setReportRockPeerOnTime(false);
		api.setBroadcastHelloInterval(5000, 10000);
		GlobalVar.broadcastIp = "127.0.0.1";
	}

	/** Starts FlyMsgService as the app does; with a good ip opens the peer too. */
	private void start(String ip) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlyMsgService.class)
				.putExtra(FlyMsgService.FLYMSG_CLASS, FlyMsgApi.class.getName())
				.putExtra(FlyMsgService.FLYMSGCALLBACK_CLASS, CallBack.class.getName())
				.putExtra("ip", ip).putExtra("port", 6712);
		// `startCommand` runs the start path that reads the intent extras and starts the engine on
		// that ip and port.
		service = Robolectric.buildService(FlyMsgService.class, intent).create().startCommand(0, 1);
		// The engine the service built from the class name. It is null again once the service is
		// destroyed.
		api = FlyMsgService.getFlyMsg();
		// No peer for a bad ip. The peer opens only after the service has bound 6712, as the
		// service's port check refuses a bound port.
		if (UtilityGlobal.isIP(ip)) {
			peer = new TestPeer("小王", "导游组", "http://127.0.0.2:8080/head");
		}
	}

	private static String next() throws InterruptedException {
		// Returns null after 4 s, so a missing event fails the `assertEquals` instead of hanging.
		return events.poll(4, TimeUnit.SECONDS);
	}

	private static boolean http8080Open() throws Exception {
		try {
			// A refused connection means nothing listens on 8080. Other IO errors propagate.
			new Socket("127.0.0.1", 8080).close();
			return true;
		} catch (ConnectException e) {
			return false;
		}
	}

	/** udp 6712 and tcp 8080 are free again (a socket closed under a blocked thread is freed when it wakes). */
	private static boolean released() throws Exception {
		// Polls 40 times at 50 ms, giving about 2 s for the ports to be freed.
		for (int i = 0; i < 40; i++) {
			if (UtilityNet.checkPort(6712) && !http8080Open()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	@Test
	public void startsEverythingAndStopReleasesIt() throws Exception {
		// A 100–200 interval makes hello-driven packets arrive well inside the 2 s receives.
		new FlyMsgApi().setBroadcastHelloInterval(100, 200);
		// Points broadcasts at the peer so it sees the app's entry broadcasts.
		GlobalVar.broadcastIp = TestPeer.IP;
		start("127.0.0.1");
		assertTrue(api instanceof FlyMsgApi);
		assertFalse("udp 6712 bound", UtilityNet.checkPort(6712));
		assertTrue(http8080Open());
		// hello broadcasts (BroadcastHelloServer) and the entry broadcast that a new user name sends
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ANSENTRY, 2000));
		api.setUserName("小李");
		Command entry = peer.receive(GlobalConstant.FLYMSG_BR_ENTRY, 2000);
		// An entry with an empty sender name was sent before the user name was set.
		if ("".equals(entry.getSenderName())) {
			entry = peer.receive(GlobalConstant.FLYMSG_BR_ENTRY, 2000); // the start's own entry came first
		}
		assertEquals("小李", entry.getSenderName());
		assertTrue(entry.isBroadcast());
		// The entry's additional carries the group and head url from `DeviceInfoHelper`, joined by
		// `S2`.
		assertEquals(DeviceInfoHelper.groupName + S2 + DeviceInfoHelper.headPhotoUrl, entry.getAdditional());
		peer.close();
		peer = null;
		service.destroy();
		service = null;
		assertNull(FlyMsgService.getFlyMsg());
		assertTrue(released());
	}

	@Test
	public void badIpStartsNothing() throws Exception {
		// `FlyMsgServer` refuses a null ip with false.
		assertFalse(new FlyMsgServer().start(6712, null));
		// With an empty ip nothing is bound, so `released` holds at once.
		start("");
		assertTrue(released());
	}

	@Test
	public void presencePacketsUpdateDevicesAndEntryIsAnswered() throws Exception {
		start("127.0.0.1");
		peer.sendPresence(GlobalConstant.FLYMSG_BR_ENTRY);
		Command answer = peer.receive(GlobalConstant.FLYMSG_ANSENTRY, 3000);
		// `sendPresence` broadcasts every flag but an answer, and the app's answer comes back
		// unicast.
		assertFalse(answer.isBroadcast());
		// Status codes follow the packet: entry 1, absence 3, answer 2, exit 4; exit also removes
		// the device.
		assertEquals("status 127.0.0.2 1", next());
		assertEquals("小王", api.getDeviceInfoByIp(TestPeer.IP).getName());
		assertEquals("http://127.0.0.2:8080/head", api.getDeviceInfoByIp(TestPeer.IP).getHeadPhotoUrl());
		assertEquals(Arrays.asList(TestPeer.IP), Arrays.asList(api.getAllDeviceIp()));
		peer.sendPresence(GlobalConstant.FLYMSG_BR_ABSENCE);
		assertEquals("status 127.0.0.2 3", next());
		peer.sendPresence(GlobalConstant.FLYMSG_ANSENTRY);
		assertEquals("status 127.0.0.2 2", next());
		peer.sendPresence(GlobalConstant.FLYMSG_BR_EXIT);
		assertEquals("status 127.0.0.2 4", next());
		assertNull(api.getDeviceInfoByIp(TestPeer.IP));
		assertEquals(0, api.getAllDevices().length);
	}

	@Test
	public void commandsAndTextsToOnePeerAreAcknowledgedAndResent() throws Exception {
		start("127.0.0.1");
		// peer -> app: delivered once, acknowledged, a repeat is acknowledged again but not delivered
		Command c = peer.sendCommand("com.altavex.card", "card", "<card/>");
		assertEquals("command 127.0.0.2 com.altavex.card card <card/>", next());
		// The acknowledgement's additional is the packet number it confirms.
		assertEquals(c.getPacketNo(), peer.receive(GlobalConstant.FLYMSG_RECVMSG, 3000).getAdditional());
		// The same packet number again is acknowledged but not delivered a second time, so nothing
		// arrives within 300 ms.
		peer.resend(c);
		assertEquals(c.getPacketNo(), peer.receive(GlobalConstant.FLYMSG_RECVMSG, 3000).getAdditional());
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		peer.sendText("com.altavex.card", "card", "你好");
		assertEquals("text 127.0.0.2 com.altavex.card card 你好", next());
		// app -> peer: resent until acknowledged
		assertEquals(0, api.sendCommand(TestPeer.IP, "com.altavex.audio", "audio", "<play/>"));
		Command got = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 3000);
		assertEquals("com.altavex.audio" + S2 + "audio" + S2 + "<play/>", got.getAdditional());
		assertFalse(got.isBroadcast());
		// The same packet number arriving twice shows resending before any acknowledgement.
		assertEquals(got.getPacketNo(), peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 3000).getPacketNo());
		peer.ack(got);
		// After `ack` no resend arrives within 1.5 s.
		assertNull(peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 1500));
		assertEquals(0, api.sendText(TestPeer.IP, "com.altavex.audio", "audio", "文本"));
		assertEquals("com.altavex.audio" + S2 + "audio" + S2 + "文本", peer.receive(GlobalConstant.FLYMSG_SENDMSG, 3000).getAdditional());
		// oversized payloads are refused with 2 and not sent
		char[] big = new char[20000];
		Random random = new Random(1);
		for (int i = 0; i < big.length; i++) {
			// 20000 characters drawn from 5000 CJK code points with a fixed seed compress too
			// badly to fit.
			big[i] = (char) (0x4e00 + random.nextInt(5000));
		}
		assertEquals(2, api.sendCommand(TestPeer.IP, "a", "b", new String(big)));
		assertEquals(2, api.sendText(TestPeer.IP, "a", "b", new String(big)));
		assertNull(peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 500));
	}

	@Test
	public void rockMatchingCollectsPeersAndReportsOnTime() throws Exception {
		GlobalVar.broadcastIp = TestPeer.IP;
		start("127.0.0.1");
		// The empty head url goes out as a single space in the rock packet.
		assertEquals(0, api.rockMe(true, "com.altavex.audio", "audio", "", "小李"));
		Command rock = peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000);
		assertEquals("true" + S2 + "com.altavex.audio" + S2 + "audio" + S2 + " ", rock.getAdditional());
		assertEquals("小李", rock.getSenderName());
		// With on-time reporting off, the peer is reported in a list through `onRockPeers`.
		peer.sendRock(GlobalConstant.FLYMSG_SIMULATE_A_ROCKME, false, "com.altavex.audio", "audio");
		assertEquals("rockPeers 127.0.0.2,false,com.altavex.audio,audio,http://127.0.0.2:8080/head,小王", next());
		// reported at once, a repeated packet only once
		api.setReportRockPeerOnTime(true);
		Command r = peer.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "com.altavex.document", "document");
		assertEquals("rockPeer 127.0.0.2,true,com.altavex.document,document,http://127.0.0.2:8080/head,小王", next());
		peer.resend(r);
		assertNull(events.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(0, api.simulateARockMe(TestPeer.IP, false, "com.altavex.card", "card", "http://h", "小李"));
		Command simulated = peer.receive(GlobalConstant.FLYMSG_SIMULATE_A_ROCKME, 3000);
		assertEquals("false" + S2 + "com.altavex.card" + S2 + "card" + S2 + "http://h", simulated.getAdditional());
		assertFalse(simulated.isBroadcast());
		// Acknowledged so the app stops resending it.
		peer.ack(simulated);
	}

	@Test
	public void fileLinksAreServedOverHttp() throws Exception {
		start("127.0.0.1");
		File dir = tmp.newFolder("音乐");
		File song = new File(dir, "歌.mp3");
		byte[] data = new byte[5000];
		new Random(2).nextBytes(data);
		FileOutputStream out = new FileOutputStream(song);
		out.write(data);
		out.close();
		String url = api.createUrl("127.0.0.1", null, song.getAbsolutePath());
		assertEquals("http://127.0.0.1:8080/" + UtilityGlobal.encrypt(song.getAbsolutePath()), url);
		// The two-argument form finds the file by name in a subfolder of the root, and gives null
		// when it is absent.
		assertEquals(url, api.createUrl("歌.mp3", tmp.getRoot().getAbsolutePath()));
		assertNull(api.createUrl("无.mp3", tmp.getRoot().getAbsolutePath()));

		HttpURLConnection get = open(url, "GET", null);
		assertEquals(200, get.getResponseCode());
		assertArrayEquals(data, read(get));
		HttpURLConnection head = open(url, "HEAD", null);
		assertEquals(200, head.getResponseCode());
		assertEquals(5000, head.getContentLength());
		// Mp3Tag asks for the last 128 bytes
		HttpURLConnection range = open(url, "GET", "bytes=4872-5000");
		assertEquals(206, range.getResponseCode());
		assertEquals("bytes 4872-4999/5000", range.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(data, 4872, 5000), read(range));
		// A valid token for a path that does not exist gives 404.
		assertEquals(404, open("http://127.0.0.1:8080/" + UtilityGlobal.encrypt("/没有/这个"), "GET", null).getResponseCode());
	}

	private static HttpURLConnection open(String url, String method, String range) throws Exception {
		// `NO_PROXY` keeps loopback requests off any system proxy.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(method);
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until `read` returns -1 and no bytes are left.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
