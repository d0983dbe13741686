/*
 * Checks the splash screen's outcomes and the engine switch on connectivity change. splash builds
 * LoadingActivity and advances the main looper 10 seconds, the delay after which the first test
 * shows login opening. Without network a dialog appears and the splash stays put; with external
 * storage removed a dialog is shown and the splash finishes. The connectivity test checks that
 * Wi-Fi on installs FlyMsgApi, which answers a real presence packet, and Wi-Fi off installs
 * FlymsgApiIpm.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.altavex.dTourist.login.LoginStartActivity;
import com.altavex.dTourist.server.imp.FlymsgApiIpm;
import com.altavex.dTourist.server.imp.ServerMsgCallBackImp;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.implement.FlyMsgApi;
import com.altavex.flymsg.service.FlyMsgService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 启动: 闪屏的三条路 (问题 5 工作 1) 与连接变化时重启引擎 (工作 3) */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
	}

	@After
	public void tearDown() {
		AppHelper.tearDown();
	}

	private LoadingActivity splash() {
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return a;
	}

	@Test
	public void splashOpensLoginAfterDelay() throws Exception {
		AppHelper.wifi(true);
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// At 9 seconds the splash is still open; one more second reaches the 10-second delay and
		// login starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginStartActivity.class.getName(), AppHelper.nextStarted(a));
		assertTrue(a.isFinishing());
		// 用户在十秒内按返回离开闪屏: 之后不再打开登录
		ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Back plus destroy at 5 seconds must cancel the pending launch, so after the other 5
		// seconds nothing is started.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(AppHelper.nextStarted(left.get()));
	}

	@Test
	public void splashWithoutNetworkShowsDialogClosedByGotIt() throws Exception {
		AppHelper.wifi(false);
		LoadingActivity a = splash();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(a.getString(R.string.dialog_btn_gotit), d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHelper.idle();
		assertFalse(d.isShowing());
		// Closing the dialog neither finishes the splash nor moves on.
		assertFalse(a.isFinishing());
		assertNull(AppHelper.nextStarted(a));
	}

	@Test
	public void splashWithoutSdCardReportsAndFinishes() throws Exception {
		AppHelper.wifi(true);
		// Storage is marked removed before the splash is built so its check sees it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LoadingActivity a = splash();
		assertTrue(AppHelper.text(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(a.getString(R.string.dialog_msg_unmounted)));
		assertTrue(a.isFinishing());
		assertNull(AppHelper.nextStarted(a));
	}

	@Test
	public void connectivityChangeRestartsEngine() throws Exception {
		AppHelper.wifi(true);
		assertTrue(FlyMsgService.getFlyMsg() instanceof FlyMsgApi);
		assertTrue(FlyMsgService.getFlyMsgCallBack() instanceof ServerMsgCallBackImp);
		assertEquals("127.0.0.1", ApplicationTo.getLocalIp());
		// 引擎真的在 Wi-Fi 地址上运行: 对端上线得到应答
		try (TestPeer peer = new TestPeer("小王", "g", "DTOUCH")) {
			peer.sendPresence(GlobalConstant.FLYMSG_BR_ENTRY);
			// An ANSENTRY reply within 3 seconds shows the engine is listening on the Wi-Fi
			// address.
			assertNotNull(peer.receive(GlobalConstant.FLYMSG_ANSENTRY, 3000));
		}
		AppHelper.wifi(false);
		assertTrue(FlyMsgService.getFlyMsg() instanceof FlymsgApiIpm);
		assertFalse(ApplicationTo.isWifiConnected);
		// Calling rockMe on the offline implementation shows the no-network toast.
		FlyMsgService.getFlyMsg().rockMe(false, null, null, "", "我");
		assertEquals("没有网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}
}
