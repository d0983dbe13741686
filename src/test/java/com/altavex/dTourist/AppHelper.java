/*
 * Static helpers that play the device side for Robolectric tests: connectivity, the accelerometer,
 * media playback, the SD card and the tour service. setUp runs before each test and tearDown
 * after; the tour service starts on the first setUp and is kept for the whole process, while the
 * FlyMsgService controller lives only from wifi until stopService. wifi and shake feed events to
 * the app and then idle the main looper, so the app reacts before the test checks anything.
 * waitFor keeps idling while background threads post their results back.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.RockDeviceHelper;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.webapi.TestTourService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import mediascanner.MediaScannerStubProvider;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * 测试辅助: 做主机(设备)一方的事 —— Wi-Fi 与连接变化广播、运行应用启动的 FlyMsgService、
 * 加速度传感器、提示音、景区服务替身; 以及清理应用的静态状态。
 */
public class AppHelper {
	/**
	 * Controller of the FlyMsgService that wifi ran; null when none is running.
	 */
	public static ServiceController<FlyMsgService> service;
	/**
	 * Started on the first setUp and never stopped here, so every test in the process shares it.
	 */
	private static tourservice.TourService tour;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 设备准备: 广播指向本机, 加速度传感器, 提示音可播放, 景区服务替身 */
	public static void setUp() throws Exception {
		// App broadcasts go to the loopback address during tests; match changes this to the peer's
		// address.
		GlobalVar.broadcastIp = "127.0.0.1";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 所有测试同一张 SD 卡: 沿用应用第一次算出的 (Constant.PATH_HOME = SD 卡/altavex/dTourist),
		// 其他按 SD 卡算出的静态路径与它一致
		Path sdcard = Paths.get(Constant.PATH_HOME).getParent().getParent();
		// createDirectories does nothing for directories that already exist, so repeated setUp
		// calls succeed.
		Files.createDirectories(sdcard);
		ShadowEnvironment.setExternalStorageDirectory(sdcard);
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer so the app's getDefaultSensor lookup finds one and shake can
		// deliver events to it.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Media store requests are answered by MediaScannerStubProvider.
		Robolectric.setupContentProvider(MediaScannerStubProvider.class, MediaStore.AUTHORITY);
		// Every data source gets the same MediaInfo, so any sound the app plays can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		if (tour == null) {
			tour = TestTourService.start();
		}
	}

	public static int tourPort() {
		return tour.getPort();
	}

	/** 清理: 等进行中的摇一摇 (2 秒) 结束, 停掉服务, 还原应用的静态状态 */
	public static void tearDown() {
		// Polls at most 60 times, 50 ms apart (about 3 s), for RockDeviceHelper.isRock to clear;
		// an interrupt ends the wait early and teardown goes on.
		for (int i = 0; i < 60 && RockDeviceHelper.isRock; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		// The service is stopped first. Static fields in ApplicationTo, TBaseActivity and
		// MatchDialog then get the values set here, isOnVibrator true and the rest null, false or
		// empty, so one test's shake or match state does not carry into the next.
		stopService();
		ApplicationTo.mMatchDialog = null;
		ApplicationTo.ibusiness = null;
		ApplicationTo.isOnVibrator = true;
		ApplicationTo.mBusinessActivityStatus = false;
		ApplicationTo.isGame = false;
		ApplicationTo.gameIp = "";
		TBaseActivity.isShaked = false;
		MatchDialog.isMatched = false;
	}

	public static void stopService() {
		if (service != null) {
			// Destroying the service and nulling the field makes a second call do nothing.
			service.destroy();
			service = null;
		}
	}

	/** Wi-Fi 连上 127.0.0.1 (或断开), 发连接变化广播, 并运行应用因此启动的服务 */
	public static void wifi(boolean up) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Arguments are detailed state, type Wi-Fi, subtype 0, available, and state; down gives
		// DISCONNECTED for both states.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// With Wi-Fi down there is no active network at all, but the Wi-Fi entry still exists in
		// its disconnected state.
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("TourWifi");
		shadowOf(info).setInetAddress(InetAddress.getByName(up ? "127.0.0.1" : "0.0.0.0"));
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// The broadcast is only queued; idle runs the app's receivers so any service they start is
		// recorded before it is read.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Only the next started service is taken. Any earlier controller is destroyed first, then
		// the new service is created and given one start command with flags 0 and start ID 1.
		Intent started = shadowOf(app()).getNextStartedService();
		if (started != null) {
			stopService();
			service = Robolectric.buildService(FlyMsgService.class, started).create().startCommand(0, 1);
		}
	}

	/**
	 * 摇一摇, 对端收到摇的广播后以这些值同时摇; 匹配框列出它后运行 beforeSure, 再按"确定"。
	 * 返回应用摇的广播内容 (sendOrReceive, 业务名称, 类型, 头像)。
	 */
	public static String match(TestPeer peer, boolean sendOrReceive, String name, String type, Runnable beforeSure)
			throws Exception {
		// Pointing broadcasts at the peer lets it receive the app's shake message.
		GlobalVar.broadcastIp = TestPeer.IP;
		shake();
		// Waits up to 3000 ms through peer.receive for the shake message; its additional field is
		// what match returns at the end.
		String rock = peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000).getAdditional();
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, sendOrReceive, name, type);
		// The app exposes its open match dialog through ApplicationTo.mMatchDialog.
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		// 等用户看到的: 对端那一行已排好 (单个对端此时被选中), "确定"所在的页已翻出
		View sure = d.findViewById(R.id.dialog_sure);
		// Waits up to 5 s for exactly one row and a visible confirm button.
		assertTrue(waitFor(() -> list.getChildCount() == 1 && sure.isShown(), 5000));
		beforeSure.run();
		sure.performClick();
		idle();
		// Confirming must close the dialog.
		assertFalse(d.isShowing());
		return rock;
	}

	/** 摇动手机: 一次超过默认灵敏度阈值的加速度 */
	public static void shake() {
		shake(30, 20, 10);
	}

	/** 加速度传感器报告一次 (x, y, z) */
	public static void shake(float x, float y, float z) {
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Delivers one event with the given values to every registered listener, then idles so the
		// app's handling runs.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, y, z }).build());
		idle();
	}

	public static void idle() {
		// Runs every task already queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 主线程空转, 直到条件成立或超时 (网络线程的结果经主线程送达) */
	public static boolean waitFor(java.util.function.BooleanSupplier done, long ms) throws Exception {
		// The condition is checked first, so one that is already true returns at once. Otherwise
		// the loop sleeps 50 ms and idles between checks, so a 5000 ms limit allows about 100
		// checks, and the false result can come slightly after the limit passes.
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
			idle();
		}
		return true;
	}

	/** 下一个被启动的 Activity 的类名, 没有则为 null */
	public static String nextStarted(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so each started activity is
		// reported once.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** 一个界面上所有可见文字 */
	public static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews, so their text counts too; each non-empty text
		// ends with a newline, in depth-first child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

}
