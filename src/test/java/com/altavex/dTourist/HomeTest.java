/*
 * Robolectric tests for MainActivity: the Wi-Fi label, the business grid and its message counts,
 * hotspot handling, buttons and menu, first-run help, the update offer and the exit flow. setUp
 * marks help as already seen, so only the first-run test meets the help screen. Tests set Wi-Fi
 * through AppHelper before open, which builds the activity and idles the main looper. The kept
 * controller lets a test pause and resume to make the screen reload.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.*;

import com.altavex.dTourist.camera.ShowPhotoActivity;
import com.altavex.dTourist.settings.activity.*;
import com.altavex.flymsg.business.message.Business;
import com.altavex.flymsg.service.FlyMsgService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.security.Permission;

/** 主界面 (问题 5 工作 2) */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private ActivityController<MainActivity> controller;
	private MainActivity home;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		// 已看过帮助
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
	}

	@After
	public void tearDown() {
		AppHelper.tearDown();
	}

	private void open() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		home = controller.get();
		AppHelper.idle();
	}

	private int visibility(int id) {
		return home.findViewById(id).getVisibility();
	}

	@Test
	public void wifiLabelAndBusinessGrid() throws Exception {
		AppHelper.wifi(true);
		open();
		// The label is the quoted SSID, two spaces, then the address in parentheses.
		assertEquals("\"TourWifi\"  (127.0.0.1)", ((TextView) home.findViewById(R.id.txtwifi)).getText().toString());
		assertEquals(View.GONE, visibility(R.id.nowifi));
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// BusinessConfig.xml 中 visible 为 true 的业务, 按文件顺序
		assertEquals(9, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("音频", ((TextView) cell.findViewById(R.id.ItemText)).getText().toString());
		// With no queued messages the count badge is hidden.
		assertEquals(View.GONE, cell.findViewById(R.id.ItemText1).getVisibility());
		// 排队的消息回到主界面后计入格子, 复用的格子也重新显示数字
		ApplicationTo.getMessageList("audio").add("a");
		ApplicationTo.getMessageList("audio").add("b");
		// Pausing and resuming makes the home screen recount the queued messages.
		controller.pause().resume();
		// Passing the old cell as the recycled view checks that a reused cell shows the count, 2
		// here for the two messages.
		cell = grid.getAdapter().getView(0, cell, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.ItemText1).getVisibility());
		assertEquals("2", ((TextView) cell.findViewById(R.id.ItemText1)).getText().toString());
		// 点格子运行该业务类的 onClickBusinessButton
		((Business) grid.getAdapter().getItem(0)).setmBusiness_class(RecordingBusiness.class.getName());
		RecordingBusiness.events.clear();
		grid.performItemClick(cell, 0, 0);
		assertEquals("[click]", RecordingBusiness.events.toString());
	}

	@Test
	public void noWifiLabel() throws Exception {
		// With Wi-Fi down and no hotspot, only the no-Wi-Fi notice shows.
		AppHelper.wifi(false);
		open();
		assertEquals(View.VISIBLE, visibility(R.id.nowifi));
		assertEquals(View.GONE, visibility(R.id.txtwifi));
	}

	/** 设备开着热点 (Android 4.0 起开启的状态为 13) */
	@Implements(WifiManager.class)
	public static class HotspotWifiManager extends ShadowWifiManager {
		/**
		 * Overriding getWifiApState makes the app see an enabled hotspot in tests that install
		 * this shadow.
		 */
		@Implementation
		protected int getWifiApState() {
			return 13;
		}
	}

	@Test
	@Config(shadows = HotspotWifiManager.class)
	public void hotspotWithoutWifiCountsAsWifi() throws Exception {
		// Even with Wi-Fi reported down, the hotspot makes the app mark itself connected and label
		// the screen as a hotspot.
		AppHelper.wifi(false);
		assertTrue(ApplicationTo.isWifiConnected);
		open();
		assertTrue(((TextView) home.findViewById(R.id.txtwifi)).getText().toString().startsWith("热点"));
		assertEquals(View.GONE, visibility(R.id.nowifi));
	}

	@Test
	public void buttonsAndMenu() throws Exception {
		AppHelper.wifi(true);
		open();
		// The photo button opens ShowPhotoActivity.
		home.findViewById(R.id.mtake_photo_btn).performClick();
		assertEquals(ShowPhotoActivity.class.getName(), AppHelper.nextStarted(home));
		// The game button stays hidden until photo_date holds state true; resuming makes the
		// screen read it again.
		assertEquals(View.GONE, visibility(R.id.mgame_btn));
		home.getSharedPreferences("photo_date", 0).edit().putBoolean("state", true).commit();
		controller.pause().resume();
		home.findViewById(R.id.mgame_btn).performClick();
		assertEquals(Game.class.getName(), AppHelper.nextStarted(home));
		// Menu items open settings and about in turn; nextStarted consumes each intent, so each
		// check sees only the newest one.
		shadowOf(home).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), AppHelper.nextStarted(home));
		shadowOf(home).clickMenuItem(R.id.about);
		assertEquals(AboutActivity.class.getName(), AppHelper.nextStarted(home));
	}

	@Test
	public void firstRunOpensHelpOnce() throws Exception {
		// Clearing LOGIN_FIRST makes this a first run, so opening the home screen starts
		// HelpActivity.
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().clear().commit();
		open();
		assertEquals(HelpActivity.class.getName(), AppHelper.nextStarted(home));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Tapping the help image finishes the help screen.
		help.findViewById(R.id.help_Image).performClick();
		assertTrue(help.isFinishing());
		// A second open starts nothing, so help appears only once.
		open();
		assertNull(AppHelper.nextStarted(home));
	}

	@Test
	public void autoUpdateOffersNewerVersion() throws Exception {
		AppHelper.wifi(true);
		open();
		// 替身的客户端版本 1.1 比 versionCode 1 新
		assertTrue(AppHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5000));
		assertEquals(home.getString(R.string.dialog_update), ((AlertDialog) ShadowDialog.getLatestDialog())
				.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void backAsksThenStopsServiceAndExits() throws Exception {
		AppHelper.wifi(true);
		open();
		// Back shows a warning dialog, and its negative button keeps the activity running.
		home.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHelper.text(d.getWindow().getDecorView()).contains(home.getString(R.string.home_exit_waring)));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHelper.idle();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		SecurityManager old = System.getSecurityManager();
		// A SecurityManager that permits everything except exit turns System.exit into a
		// SecurityException carrying the status, so the JVM keeps running and the test can check
		// for exit 0.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHelper.idle();
			// Reached only if no exit was attempted.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The previous manager is restored whether or not exit happened.
			System.setSecurityManager(old);
		}
		// Exiting must also stop FlyMsgService and finish the activity.
		assertEquals(FlyMsgService.class.getName(), shadowOf(AppHelper.app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
