/*
 * Exercises the about screen, the lottery game, the settings list, the game switch and version
 * updates. click finds a preference in a PreferenceActivity's list by key, performs an item click
 * on a freshly built row and idles the main looper, failing if the key is absent. gameOn reads the
 * game flag that both the about toggle and the game config switch write, and nextText returns the
 * payload of the next text packet. The version tests point the tour service proxy elsewhere and
 * restore it in finally.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.*;

import com.altavex.dTourist.login.LoginStartActivity;
import com.altavex.dTourist.settings.activity.*;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.webapi.TestTourService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** 关于与游戏 (问题 5 工作 6), 设置 (工作 8), 版本更新 (工作 9) */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
	}

	@After
	public void tearDown() {
		AppHelper.tearDown();
	}

	/** 像用户一样点设置列表里的一项 */
	private static void click(PreferenceActivity a, String key) {
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Items that are not Preference objects are skipped before their key is compared.
			if (ad.getItem(i) instanceof Preference && key.equals(((Preference) ad.getItem(i)).getKey())) {
				// performItemClick goes through the list's click path as a tap would, and idling
				// then runs whatever the click posted.
				lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
				AppHelper.idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	private static boolean gameOn() {
		// Reads false when the flag was never written.
		return AppHelper.app().getSharedPreferences("photo_date", 0).getBoolean("state", false);
	}

	@Test
	public void aboutTextLinkAndGameToggle() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertTrue(((TextView) a.findViewById(R.id.about)).getText().toString().startsWith("东蓝挥客"));
		Spanned more = (Spanned) ((TextView) a.findViewById(R.id.about_more)).getText();
		assertEquals("http://www.app-homepage.example", more.getSpans(0, more.length(), URLSpan.class)[0].getURL());
		// Each tap on the game image flips the flag.
		a.findViewById(R.id.game_Image).performClick();
		assertTrue(gameOn());
		a.findViewById(R.id.game_Image).performClick();
		assertFalse(gameOn());
	}

	/** 下一个文本包的内容 (并确认收到, 以免重发) */
	private static String nextText(TestPeer peer) throws Exception {
		Command c = peer.receive(GlobalConstant.FLYMSG_SENDMSG, 3000);
		peer.ack(c);
		return c.getAdditional();
	}

	@Test
	public void gameSendsCodesToLotteryPeer() throws Exception {
		AppHelper.wifi(true);
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		try (TestPeer peer = new TestPeer("大屏", "g", "DTOUCH")) {
			// Even though the peer rocks with true, the game screen's own rock starts with "true".
			assertTrue(AppHelper.match(peer, true, "com.altavex.lottery", "photo", () -> {
			}).startsWith("true"));
			String s2 = GlobalConstant.sLineStr2;
			// The payload is business, type and a code joined by sLineStr2: 0 right after
			// matching, then start, pause and back send 1, 2 and 3.
			assertEquals("com.altavex.lottery" + s2 + "photo" + s2 + "0", nextText(peer));
			assertEquals(View.VISIBLE, game.findViewById(R.id.start_bnt).getVisibility());
			game.findViewById(R.id.start_bnt).performClick();
			assertTrue(nextText(peer).endsWith(s2 + "1"));
			game.findViewById(R.id.pause_bnt).performClick();
			assertTrue(nextText(peer).endsWith(s2 + "2"));
			game.onBackPressed();
			assertTrue(nextText(peer).endsWith(s2 + "3"));
		}
	}

	@Test
	public void settingsEntries() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(s, "account");
		// account opens login until a user name is stored, and the account settings after that.
		assertEquals(LoginStartActivity.class.getName(), AppHelper.nextStarted(s));
		s.getSharedPreferences("USER_INFO", 0).edit().putString("name", "a@b.example").commit();
		click(s, "account");
		assertEquals(AccountSetActivity.class.getName(), AppHelper.nextStarted(s));
		click(s, "personalInfo");
		assertEquals(PersonalInfoActivity.class.getName(), AppHelper.nextStarted(s));
		click(s, "game");
		assertEquals(GameConfig.class.getName(), AppHelper.nextStarted(s));
		// 灵敏度: 勾选"恢复默认"把滑动条设回 50
		android.preference.PreferenceManager.getDefaultSharedPreferences(s).edit().putInt("seekBar", 80).commit();
		// getSensitivity reads the stored seekBar value: 80 before the reset, 50 after it.
		assertEquals(80, CommonUtil.getSensitivity(s));
		click(s, "seekBarCheck");
		assertEquals(50, CommonUtil.getSensitivity(s));
	}

	@Test
	public void gameConfigSwitchDrivesHomeGameButton() throws Exception {
		GameConfig g = Robolectric.buildActivity(GameConfig.class).setup().get();
		click(g, g.getString(R.string.title_switch_preference));
		assertTrue(gameOn());
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home screen is built after the switch is turned on and shows the game button.
		assertEquals(View.VISIBLE, home.findViewById(R.id.mgame_btn).getVisibility());
		click(g, g.getString(R.string.title_switch_preference));
		assertFalse(gameOn());
	}

	@Test
	public void checkVersionOffersAndDownloadsPackage() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		File apk = new File(VersionUpdate.DOWNLOAD_FILE);
		// A package left by an earlier run is deleted, so the comparison below checks this
		// download.
		apk.delete();
		click(s, "checkVersion");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppHelper.text(d.getWindow().getDecorView()).contains(s.getString(R.string.now_is_old_version)));
		// Accepting the offer starts the download; the toast marks its end, and the file must then
		// equal the stub's wap.rar byte for byte.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHelper.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/tour-service/wap.rar")), Files.readAllBytes(apk.toPath())));
		// 服务连不上时提示网络问题
		TestTourService.pointProxyAt(9);
		try {
			click(s, "checkVersion");
		} finally {
			// Restored in finally so later clicks and tests reach the stub again.
			TestTourService.pointProxyAt(AppHelper.tourPort());
		}
		assertEquals(s.getString(R.string.dialog_msg_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadFailingAfterOfferTellsUserAndLeavesNoPackage() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		File apk = new File(VersionUpdate.DOWNLOAD_FILE);
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] { 1 }); // 以前下载的包不算
		click(s, "checkVersion");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		TestTourService.pointProxyAt(9);
		try {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(AppHelper.waitFor(() -> ShadowToast.getLatestToast() != null, 5000));
		} finally {
			TestTourService.pointProxyAt(AppHelper.tourPort());
		}
		assertEquals(s.getString(R.string.netErrorToast), ShadowToast.getTextOfLatestToast());
		// The failed download leaves no file, not even the one written before.
		assertFalse(apk.exists());
	}
}
