package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.business.api.imp.ActiveInfomation;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** 摇一摇匹配 (问题 5 工作 4) 与收到的消息 (工作 5), 对端由 TestPeer 在 127.0.0.2 扮演 */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {
	private MainActivity home;
	private TestPeer peer;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
		AppHelper.wifi(true);
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHelper.idle();
		peer = new TestPeer("小王", "g", "DTOUCH");
		GlobalVar.broadcastIp = TestPeer.IP;
		RecordingBusiness.events.clear();
		ApplicationTo.mBusinessTypeMap.put("test", RecordingBusiness.class.getName());
	}

	@After
	public void tearDown() {
		peer.close();
		AppHelper.tearDown();
	}

	/** 摇一摇, 对端收到摇的广播后以这个业务同时摇, 等匹配框列出它 */
	private MatchDialog shakeWithPeer(boolean sendOrReceive, String name, String type) throws Exception {
		AppHelper.shake();
		Command rock = peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000);
		assertTrue(rock.getAdditional().startsWith("false"));
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, sendOrReceive, name, type);
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		return d;
	}

	@Test
	public void shakeVibratesMatchesAndSureHandsPeersOn() throws Exception {
		ApplicationTo.ibusiness = new RecordingBusiness();
		AppHelper.shake();
		assertTrue(shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		MatchDialog d = ApplicationTo.mMatchDialog;
		assertTrue(d.isShowing());
		assertEquals(View.VISIBLE, d.findViewById(R.id.searchMsg).getVisibility());
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "com.altavex.photowall", "photo");
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		// 唯一的对端自动选中; 重画几次也只算一次
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(0, row, list);
		assertEquals("小王", ((CheckBox) row.findViewById(R.id.rockDeviceItem)).getText().toString());
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();
		assertFalse(d.isShowing());
		assertEquals("[peers 127.0.0.2]", RecordingBusiness.events.toString());
		assertEquals(Arrays.asList("127.0.0.2"), ApplicationTo.mIpList);
	}

	@Test
	public void noMatchShowsHintAndCancelCloses() throws Exception {
		GlobalVar.broadcastIp = "127.0.0.1";
		AppHelper.shake();
		MatchDialog d = ApplicationTo.mMatchDialog;
		assertTrue(AppHelper.waitFor(() -> d.findViewById(R.id.noMatchMsg).getVisibility() == View.VISIBLE, 5000));
		assertTrue(((TextView) d.findViewById(R.id.noMatchMsg)).getText().toString().startsWith("提示"));
		assertEquals(home.getString(R.string.shakeDialogMsg03), ((TextView) d.findViewById(R.id.shakeDialogTV)).getText().toString());
		d.findViewById(R.id.shakeCancelBtn).performClick();
		AppHelper.idle();
		assertFalse(d.isShowing());
		assertNull(ApplicationTo.mMatchDialog);
	}

	@Test
	public void matchedPeerCommandGoesToBusinessInFrontOrIsQueued() throws Exception {
		ApplicationTo.ibusiness = new RecordingBusiness();
		MatchDialog d = shakeWithPeer(true, "x", "test");
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();
		RecordingBusiness.events.clear();
		ApplicationTo.mIpList.add(0, "127.0.0.9");
		// 业务在前台: 直接交给它, 不因另一个匹配的对端再排队
		peer.sendCommand("x", "test", "hello");
		assertTrue(AppHelper.waitFor(() -> RecordingBusiness.events.contains("command hello"), 3000));
		assertNull(ApplicationTo.mIp_Message.get(TestPeer.IP));
		// 业务不在前台: 按类型排队, 并以发送者的名字提示
		ApplicationTo.ibusiness = new ActiveInfomation();
		ApplicationTo.mBusinessTypeMap.put("audio", RecordingBusiness.class.getName());
		peer.sendCommand("x", "audio", "later");
		assertTrue(AppHelper.waitFor(() -> ShadowToast.getLatestToast() != null, 3000));
		assertEquals(Arrays.asList("later"), ApplicationTo.getMessageList("audio"));
		assertEquals("小王", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_sender)).getText().toString());
		assertEquals("[command hello]", RecordingBusiness.events.toString());
	}

	@Test
	public void unmatchedSenderWaitsUntilMatchAccepted() throws Exception {
		ApplicationTo.ibusiness = new RecordingBusiness();
		AppHelper.shake();
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "x", "test");
		// 命令在摇的 2 秒之后处理: 对端已列出, 但还没被接受
		peer.sendCommand("x", "test", "early");
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1
				&& ApplicationTo.mIp_Message.get(TestPeer.IP) != null, 5000));
		assertTrue(RecordingBusiness.events.isEmpty());
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();
		assertEquals("[command early, peers 127.0.0.2]", RecordingBusiness.events.toString());
	}
}
