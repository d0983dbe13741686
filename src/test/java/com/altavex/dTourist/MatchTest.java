/*
 * Drives the shake-to-match flow of the home screen against a TestPeer on the loopback network,
 * checking vibration and sound, the match dialog's peer list, and where commands from a matched
 * peer end up. setUp marks login as started, turns Wi-Fi on and builds MainActivity. It then
 * installs RecordingBusiness both as the current business and under the type "test", so each test
 * can read from the static events list what the app handed over. tearDown closes the peer before
 * tearing down the app helper.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.*;

import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.business.api.imp.ActiveInfomation;
import com.altavex.dTourist.util.PlayMusic;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.RockDeviceHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 摇一摇匹配 (问题 5 工作 4) 与收到的消息 (工作 5), 对端由 TestPeer 在 127.0.0.2 扮演 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private ActivityController<MainActivity> controller;
	private TestPeer peer;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
		AppHelper.wifi(true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppHelper.idle();
		peer = new TestPeer("小王", "g", "DTOUCH");
		// events is static, so entries left by an earlier test would otherwise show up in this
		// test's assertions.
		RecordingBusiness.events.clear();
		// The map entry lets commands of type "test" resolve to RecordingBusiness, and ibusiness
		// makes an instance of it the business in front, which the command tests rely on to tell
		// direct delivery from queuing.
		ApplicationTo.mBusinessTypeMap.put("test", RecordingBusiness.class.getName());
		ApplicationTo.ibusiness = new RecordingBusiness();
	}

	@After
	public void tearDown() {
		peer.close();
		AppHelper.tearDown();
	}

	@Test
	public void shakeVibratesMatchesAndSureHandsPeersOn() throws Exception {
		ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// The create listener keeps the shadow of the player made for the shake sound, so the
		// check run inside match can see that it started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
		// match runs the given check while the peer is listed but not yet accepted; the returned
		// string is the rock the app sent, checked below by its leading flag.
		String rock = AppHelper.match(peer, true, "com.altavex.photowall", "photo", () -> {
			assertTrue(shadowOf((Vibrator) AppHelper.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
			assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
			// 唯一的对端自动选中; 重画几次也只算一次
			ListView list = (ListView) ApplicationTo.mMatchDialog.findViewById(R.id.dialogList);
			View row = list.getAdapter().getView(0, null, list);
			// Passing the row back as convertView takes the adapter's recycled-view path, as a
			// redraw would.
			list.getAdapter().getView(0, row, list);
			assertEquals("小王", ((CheckBox) row.findViewById(R.id.rockDeviceItem)).getText().toString());
		});
		// 主界面作为接收方摇
		assertTrue(rock.startsWith("false"));
		// Exactly one onRockPeers call carrying the single peer's IP; a second call caused by the
		// redraw would add another entry.
		assertEquals("[peers 127.0.0.2]", RecordingBusiness.events.toString());
		// After the match, mIpList holds just the matched peer's address.
		assertEquals(Arrays.asList(TestPeer.IP), ApplicationTo.mIpList);
	}

	@Test
	public void shakeThresholdFollowsSensitivity() throws Exception {
		// 约 1.6 倍重力加速度: 默认灵敏度 50 (阈值 2.5 倍) 不算摇动, 灵敏度 100 (1.5 倍) 算
		AppHelper.shake(10, 10, 5);
		assertNull(ApplicationTo.mMatchDialog);
		// The second shake uses the same motion as the first; only the stored seekBar value
		// changes, and the pause/resume cycle is needed before it applies.
		android.preference.PreferenceManager.getDefaultSharedPreferences(AppHelper.app()).edit().putInt("seekBar", 100).commit();
		controller.pause().resume();
		AppHelper.shake(10, 10, 5);
		assertTrue(ApplicationTo.mMatchDialog.isShowing());
	}

	@Test
	public void noMatchShowsHintAndCancelCloses() throws Exception {
		AppHelper.shake();
		MatchDialog d = ApplicationTo.mMatchDialog;
		assertEquals(View.VISIBLE, d.findViewById(R.id.searchMsg).getVisibility());
		// No peer answers the shake, so the test waits up to 5 seconds for the no-match hint to
		// become visible.
		assertTrue(AppHelper.waitFor(() -> d.findViewById(R.id.noMatchMsg).getVisibility() == View.VISIBLE, 5000));
		assertTrue(((TextView) d.findViewById(R.id.noMatchMsg)).getText().toString().startsWith("提示"));
		assertEquals(AppHelper.app().getString(R.string.shakeDialogMsg03), ((TextView) d.findViewById(R.id.shakeDialogTV)).getText().toString());
		// Cancel must both dismiss the dialog and clear the static ApplicationTo.mMatchDialog
		// reference.
		d.findViewById(R.id.shakeCancelBtn).performClick();
		AppHelper.idle();
		assertFalse(d.isShowing());
		assertNull(ApplicationTo.mMatchDialog);
	}

	@Test
	public void matchedPeerCommandGoesToBusinessInFrontOrIsQueued() throws Exception {
		AppHelper.match(peer, true, "x", "test", () -> {
		});
		RecordingBusiness.events.clear();
		// Inserting another address at the front of mIpList gives two matched peers, so the
		// command below checks that the extra entry does not make it queue.
		ApplicationTo.mIpList.add(0, "127.0.0.9");
		// 本机没有的业务的命令丢下, 之后的命令照常处理
		peer.sendCommand("x", "nosuch", "lost");
		// 业务在前台: 直接交给它, 不因另一个匹配的对端再排队
		peer.sendCommand("x", "test", "hello");
		assertTrue(AppHelper.waitFor(() -> RecordingBusiness.events.contains("command hello"), 3000));
		// No entry in mIp_Message for the sender shows nothing was parked for it.
		assertNull(ApplicationTo.mIp_Message.get(TestPeer.IP));
		// 设置为不显示匹配框时也一样
		android.preference.PreferenceManager.getDefaultSharedPreferences(AppHelper.app()).edit().putBoolean("showDialog", false).commit();
		peer.sendCommand("x", "test", "again");
		assertTrue(AppHelper.waitFor(() -> RecordingBusiness.events.contains("command again"), 3000));
		assertNull(ApplicationTo.mIp_Message.get(TestPeer.IP));
		// 业务不在前台: 按类型排队, 并以发送者的名字提示
		ApplicationTo.ibusiness = new ActiveInfomation();
		ApplicationTo.mBusinessTypeMap.put("audio", RecordingBusiness.class.getName());
		peer.sendCommand("x", "audio", "later");
		assertTrue(AppHelper.waitFor(() -> ShadowToast.getLatestToast() != null, 3000));
		assertEquals(Arrays.asList("later"), ApplicationTo.getMessageList("audio"));
		assertEquals("小王", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_sender)).getText().toString());
		// The queued "later" never reaches RecordingBusiness, and the "lost" command of an unknown
		// type left no entry; only the two direct deliveries are recorded.
		assertEquals("[command hello, command again]", RecordingBusiness.events.toString());
	}

	@Test
	public void unmatchedSenderWaitsUntilMatchAccepted() throws Exception {
		AppHelper.match(peer, true, "x", "test", () -> {
			try {
				// 命令在摇的 2 秒之后处理: 对端已列出, 但还没被接受
				peer.sendCommand("x", "test", "early");
				// Waiting on mIp_Message shows the early command was parked under the sender's IP
				// instead of being delivered.
				assertTrue(AppHelper.waitFor(() -> ApplicationTo.mIp_Message.get(TestPeer.IP) != null, 3000));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// Nothing reaches the business while the match is still pending.
			assertTrue(RecordingBusiness.events.isEmpty());
		});
		// Once the match is accepted, the parked command is delivered first and the peers callback
		// follows, which fixes this order.
		assertEquals("[command early, peers 127.0.0.2]", RecordingBusiness.events.toString());
	}

	@Test
	public void recycledRowsDoNotRepeatAChoice() throws Exception {
		// broadcastIp points at the peer so the app's shake packet reaches it, which the following
		// receive waits up to 3 seconds for.
		GlobalVar.broadcastIp = TestPeer.IP;
		AppHelper.shake();
		peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000);
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "com.altavex.photowall", "photo");
		// 另一部手机 (127.0.0.3) 同时摇: 像收到它的摇一摇包一样登记
		RockDeviceHelper.addRockDevice("127.0.0.3", "true", "com.altavex.photowall", "photo", "DTOUCH", "小李");
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		// Two rows: the peer that answered and the device registered directly.
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
		ListAdapter a = list.getAdapter();
		View first = a.getView(0, null, list), second = a.getView(1, null, list);
		// Checking the first row selects item 0.
		first.findViewById(R.id.rockDeviceItem).performClick();
		// 滚动时行被复用: 选中的行给第二个对端, 未选的行给第一个
		a.getView(1, first, list);
		a.getView(0, second, list);
		// After the two rows swap views, only item 0 is in the matched list: the checked state
		// follows the item, not the recycled view.
		assertEquals(Arrays.asList(a.getItem(0)), d.getMatchedList());
	}

	@Test
	public void matchDialogClosesWithItsScreenAndNextShakeOpensANewOne() throws Exception {
		AppHelper.shake();
		MatchDialog d = ApplicationTo.mMatchDialog;
		// 摇动时屏幕转过来: 主界面重建
		controller.pause().stop().destroy();
		// Destroying the screen dismisses the dialog it owns.
		assertFalse(d.isShowing());
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for isRock to clear lets the earlier shake round finish before the next shake.
		assertTrue(AppHelper.waitFor(() -> !RockDeviceHelper.isRock, 5000));
		AppHelper.shake();
		// The next shake builds a new dialog instead of reusing the dismissed one.
		assertNotSame(d, ApplicationTo.mMatchDialog);
		assertTrue(ApplicationTo.mMatchDialog.isShowing());
	}

	@Test
	public void shakeSoundPlayedAgainFreesTheEarlierPlayer() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		PlayMusic sound = new PlayMusic(AppHelper.app(), R.raw.shark);
		// palyMusic is called twice: the first player must be released (END) while the second one
		// plays.
		sound.palyMusic();
		sound.palyMusic();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
	}
}
