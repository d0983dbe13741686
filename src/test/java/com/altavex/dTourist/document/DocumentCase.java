/*
 * Shared base for the document-module tests. Before each test it sets up the app through AppHelper
 * and points external storage at a wiped temporary directory. A TestPeer plays the other device
 * over flymsg. online() must run before match(), send() or receive(), because they use the peer it
 * creates; tearDown() closes the peer whenever one exists.
 */
package com.altavex.dTourist.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.DocumentCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** 文档模块测试的共用部分: 固定的 SD 卡, 应用上线, 由 TestPeer 经 flymsg 扮演的对方 */
public abstract class DocumentCase {
	/**
	 * Separator used to split the additional text of a command received by the peer.
	 */
	static final String S2 = GlobalConstant.sLineStr2;
	/** 固定的 SD 卡目录: 应用把 SD 卡路径存在静态常量里 */
	static File sd;
	TestPeer peer;
	/**
	 * Additional text of the last command that receive() returned; each test instance starts with
	 * an empty string.
	 */
	private String last = "";

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		// The directory is created once and reused by later tests, which only empty it.
		if (sd == null) {
			sd = Files.createTempDirectory("sd").toFile();
		}
		// Empties the directory but keeps the directory itself.
		wipe(sd);
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
	}

	@After
	public void tearDown() {
		// The peer is null when a test never went online.
		if (peer != null) {
			peer.close();
		}
		AppHelper.tearDown();
	}

	static void wipe(File dir) {
		// Deletes depth first; listFiles() returns null for a plain file, which stops the
		// recursion there.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			wipe(files[i]);
			files[i].delete();
		}
	}

	static File file(String path, String text) throws Exception {
		// The path is relative to the SD directory; missing parent directories are created and an
		// existing file is overwritten with the UTF-8 text.
		File f = new File(sd, path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Wi-Fi 连上, 应用启动 flymsg; 对方上线 */
	void online() throws Exception {
		AppHelper.wifi(true);
		peer = new TestPeer("小李", "导游组", "DTOUCH");
		peer.sendPresence(GlobalConstant.FLYMSG_BR_ENTRY);
	}

	/** 在前台的 Activity 上摇一摇, 对方同时以这个业务摇 (send: 它是发送方); 在匹配框里点确定 */
	void match(boolean send, String name, String type) throws Exception {
		// Points the app's broadcast at the peer's address, so the shake message reaches the peer.
		GlobalVar.broadcastIp = TestPeer.IP;
		AppHelper.shake();
		// Waits up to 3 seconds for the app's shake message before the peer answers with its own.
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
		peer.sendRock(GlobalConstant.FLYMSG_ROCKME, send, name, type);
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		// Waits up to 5 seconds for the match dialog to list exactly one peer before pressing OK.
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();
	}

	/** 对方发来一条文档命令 */
	void send(DocumentCommand dc) throws Exception {
		peer.sendCommand("com.altavex.document", "document", MsgHandler.getInstance().getDocString(dc));
	}

	/** 对方收到的下一条命令 (确认它, 跳过重发与相同的命令), 没有则为 null */
	Object receive(String name, int ms) throws Exception {
		Command c;
		// Acknowledges every command it reads, but skips any whose additional text equals that of
		// the command returned last; on a timeout it returns null.
		do {
			c = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, ms);
			if (c == null) {
				return null;
			}
			peer.ack(c);
		} while (c.getAdditional().equals(last));
		last = c.getAdditional();
		// Splits into at most three parts: part 0 must equal the expected name, and part 2 is
		// parsed back into an object. "a"+S2+"b"+S2+"x"+S2+"y" gives "a", "b" and "x"+S2+"y".
		String[] p = c.getAdditional().split(S2, 3);
		assertEquals(name, p[0]);
		return MsgHandler.getInstance().getObject(p[2]);
	}

	/** 应用启动的下一个 cls 的 Intent (等网络线程送达; 其他 Activity 跳过) */
	static Intent next(Class<?> cls) throws Exception {
		final Intent[] i = new Intent[1];
		// Each poll takes one started intent off the queue, so intents for other classes are
		// dropped until one for cls arrives or 5 seconds pass.
		assertTrue(AppHelper.waitFor(() -> (i[0] = shadowOf(AppHelper.app()).getNextStartedActivity()) != null
				&& i[0].getComponent().getClassName().equals(cls.getName()), 5000));
		return i[0];
	}

	static String names(ListAdapter a) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add(((TextView) a.getView(i, null, null).findViewById(R.id.text_file_name)).getText().toString());
		}
		// Returns the file names shown, in the List.toString() form, for example "[a.txt, b.txt]".
		return l.toString();
	}

	static int row(ListAdapter a, String name) {
		for (int i = 0; i < a.getCount(); i++) {
			if (((TextView) a.getView(i, null, null).findViewById(R.id.text_file_name)).getText().toString().equals(name)) {
				return i;
			}
		}
		// No row shows this name; the error carries the name.
		throw new AssertionError(name);
	}

	static void tap(ListView list, String name) {
		list.performItemClick(null, row(list.getAdapter(), name), 0);
	}

	static void back(Activity a) {
		// Sends only the key-down of the back key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** 主界面的业务格子: 点标题为 title 的那一个, 返回它启动的 cls (主界面随之退到后台) */
	static Intent fromHome(String title, Class<?> cls) throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		AppHelper.idle();
		GridView grid = (GridView) home.get().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			// Matches the cell whose text starts with the title; the first such cell is clicked.
			if (AppHelper.text(v).startsWith(title)) {
				grid.performItemClick(v, i, i);
				// Pauses and stops the home screen, as happens when it goes to the background,
				// before waiting for the started screen.
				home.pause().stop();
				return next(cls);
			}
		}
		throw new AssertionError(title);
	}

}
