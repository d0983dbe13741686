/*
 * Runs with native graphics so views are really drawn. start builds the splash and advances the
 * main looper by 10 seconds so it launches its next screen, then builds that screen from the
 * intent it received. After that it builds the home screen and lets 2 seconds pass before
 * capturing it. show prints the decor view's text and renders the view into an ARGB_8888 bitmap
 * saved as PNG; tearDown runs after the test through stop.
 */
package com.altavex.dTourist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.altavex.dTourist.login.LoginStartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 启动示例 (不属于测试集): mvn -B test -Dtest=StartApp
 * 在 Robolectric 里运行应用, 只做主机一方的事: Wi-Fi 以 127.0.0.1 连上并发出连接变化广播,
 * 局域网广播指向 127.0.0.1, 启动景区服务替身并设代理; 然后打开两个启动入口 (闪屏与主界面),
 * 打印每个界面的可见文字, 并把界面画成 PNG 存到 target/screens/。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHelper.setUp();
		AppHelper.wifi(true);
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show("loading", splash);
		// Ten seconds of looper time is how long the splash waits before starting its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("闪屏之后打开: " + next.getComponent().getClassName());
		show("login_start", Robolectric.buildActivity(LoginStartActivity.class, next).setup().get());
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A condition that is never true makes waitFor just let 2 seconds pass, giving pending
		// work time to settle before drawing.
		AppHelper.waitFor(() -> false, 2000);
		show("main", home);
	}

	@After
	public void stop() {
		AppHelper.tearDown();
	}

	/** 打印界面的可见文字, 并把它画成 target/screens/name.png */
	private static void show(String name, Activity a) throws Exception {
		View v = a.getWindow().getDecorView();
		System.out.println("==== " + a.getClass().getSimpleName() + "\n" + AppHelper.text(v));
		// The bitmap takes the decor view's laid-out size; a width or height of 0 would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			// The quality argument is ignored for lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
