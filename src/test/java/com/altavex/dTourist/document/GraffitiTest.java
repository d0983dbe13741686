/*
 * Robolectric test for graffiti: strokes drawn on GraffitiActivity go to the peer as
 * GraffitiCommand messages, and strokes the TestPeer sends are drawn by the activity. touch fakes
 * single-pointer events, stroke and send build commands and push them on the graffiti channel, and
 * drawn renders a view and returns Robolectric's text record of the drawing calls.
 */
package com.altavex.dTourist.document;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altavex.command.GraffitiCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.document.activity.GraffitiActivity;
import com.altavex.dTourist.document.command.GraffitiView;
import com.altavex.flymsg.TestPeer;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

/** 涂鸦: 笔画作为 GraffitiCommand 发给对方; 对方发来的笔画由 GraffitiActivity 画出 */
@RunWith(RobolectricTestRunner.class)
public class GraffitiTest extends DocumentCase {

	static void touch(View v, int action, float x, float y) {
		// Down time and event time are equal, so each call is a separate event at (x, y).
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * The arguments are start x, y, then move x, y, then up x, y; empty strings fill the phases a
	 * command doesn't use.
	 */
	static GraffitiCommand stroke(String sx, String sy, String mx, String my, String ux, String uy) {
		return new GraffitiCommand(sx, sy, mx, my, ux, uy);
	}

	void send(GraffitiCommand gc) throws Exception {
		// Sends the command's XML on the com.altavex.graffiti package with type graffiti.
		peer.sendCommand("com.altavex.graffiti", "graffiti", MsgHandler.getInstance().getDocString(gc));
	}

	@Test
	public void strokesGoToPeerAndPeerStrokesAreDrawn() throws Exception {
		online();
		// 主界面的涂鸦格子: 没有对方, 笔画不发出
		ActivityController<GraffitiActivity> own = Robolectric.buildActivity(GraffitiActivity.class, fromHome("涂鸦", GraffitiActivity.class)).setup();
		// Opened from the home grid there is no ip extra, so a touch sends nothing within 500 ms.
		View view = own.get().getWindow().getDecorView().findViewById(android.R.id.content);
		touch(((ViewGroup) view).getChildAt(0), MotionEvent.ACTION_DOWN, 5, 5);
		assertNull(receive("com.altavex.graffiti", 500));
		own.pause().stop().destroy();

		// 演示方朝对方画一笔
		ActivityController<GraffitiActivity> c = Robolectric.buildActivity(GraffitiActivity.class,
				new Intent().putExtra("ip", TestPeer.IP)).setup();
		// This time the ip extra aims the page at TestPeer.
		GraffitiView gv = (GraffitiView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		touch(gv, MotionEvent.ACTION_DOWN, 10, 20);
		touch(gv, MotionEvent.ACTION_MOVE, 60, 80);
		touch(gv, MotionEvent.ACTION_UP, 60, 80);
		GraffitiCommand gc = (GraffitiCommand) receive("com.altavex.graffiti", 5000);
		// Down, move and up each produce their own command. The first holds only start fields, so
		// the joined text reads 10.0,20.0 followed by empty move and up fields.
		assertEquals("10.0,20.0,,", gc.getTouch_start_X() + "," + gc.getTouch_start_Y() + "," + gc.getTouch_move_X() + "," + gc.getTouch_up_X());
		gc = (GraffitiCommand) receive("com.altavex.graffiti", 5000);
		assertEquals("60.0,80.0", gc.getTouch_move_X() + "," + gc.getTouch_move_Y());
		gc = (GraffitiCommand) receive("com.altavex.graffiti", 5000);
		assertEquals("60.0,80.0", gc.getTouch_up_X() + "," + gc.getTouch_up_Y());
		c.pause().stop().destroy();

		// 对方画的一笔: 第一步打开涂鸦界面, 其后各步由它画出
		Robolectric.buildActivity(MainActivity.class).setup();
		// The app matches as receiver on the graffiti package.
		match(true, "com.altavex.graffiti", "graffiti");
		// 不完整的命令略过, 其后的笔画照常
		String xml = MsgHandler.getInstance().getDocString(stroke("1.0", "1.0", "", "", "", ""));
		// A truncated command is sent first; the strokes after it must still be drawn.
		peer.sendCommand("com.altavex.graffiti", "graffiti", xml.substring(0, xml.length() / 2));
		send(stroke("20.0", "100.0", "", "", "", ""));
		// The first stroke makes the app start the graffiti page. The move and up strokes reach
		// that page.
		c = Robolectric.buildActivity(GraffitiActivity.class, next(GraffitiActivity.class)).setup();
		send(stroke("", "", "120.0", "100.0", "", ""));
		send(stroke("", "", "220.0", "100.0", "", ""));
		send(stroke("", "", "", "", "220.0", "100.0"));
		final View drawn = ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		// Redraws on each poll for up to 5 s until the record holds a path from the down point
		// (20,100) to (220,100).
		assertTrue(AppHelper.waitFor(() -> drawn(drawn).contains("Path [Point(20.0,100.0,MOVE_TO), Point(220.0,100.0,LINE_TO)]"), 5000));
	}

	/** 涂鸦界面画出的内容 (Robolectric 的绘图记录) */
	static String drawn(View v) {
		// A 320x480 bitmap gives the view a canvas to draw into; visualize reads back the recorded
		// calls.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		return ShadowCanvas.visualize(canvas);
	}
}
