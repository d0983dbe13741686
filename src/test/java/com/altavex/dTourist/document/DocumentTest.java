/*
 * Robolectric tests for the document feature: browsing external storage in FileExplorerActivity,
 * presenting image slides from PPTScrollActivity, and receiving slides from a peer that TestPeer
 * plays over flymsg. Each test writes files under the shared sd root and builds activities with
 * Robolectric. It checks the peer side by reading DocumentCommand messages from it or sending them
 * to it. Presenter tests reach the slide page by tapping an image in the explorer. Receiver tests
 * start MainActivity, match with the peer, push commands, and rebuild PPTScrollActivity from the
 * intent the app started. The helpers file, tap, back, names, online, match, receive, send and
 * next are inherited from DocumentCase.
 */
package com.altavex.dTourist.document;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.DocumentCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.document.activity.FileExplorerActivity;
import com.altavex.dTourist.document.activity.GraffitiActivity;
import com.altavex.dTourist.document.activity.PPTScrollActivity;
import com.altavex.dTourist.document.command.DocumentGallery;
import com.altavex.dTourist.document.utilies.FileExplorerFileUtil;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 文档: 文件浏览, 幻灯片的演示方与接收方; 对方由 TestPeer 经 flymsg 扮演 */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest extends DocumentCase {

	@Test
	public void fileExplorerListsOpensAndGoesBack() throws Exception {
		// The fixture mixes a folder with a text file, a folder with an image, an empty folder,
		// loose files of three kinds and a dot file, so one listing checks ordering, hidden-file
		// filtering and icon choice.
		file("b/1.txt", "1");
		file("A/x.png", "x");
		new File(sd, "empty").mkdirs();
		file("c.png", "c");
		file("song.mp3", "m");
		file("z.txt", "z");
		file(".secret", "s");
		AppHelper.wifi(true);
		Intent intent = fromHome("文档", FileExplorerActivity.class);
		FileExplorerActivity fe = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
		TextView bar = (TextView) fe.findViewById(R.id.addressbar_local_text);
		ListView list = (ListView) fe.findViewById(R.id.listShow);
		// The bar shows the canonical form of the storage root, so the expected value goes through
		// getCanonicalPath rather than the raw path.
		assertEquals(sd.getCanonicalPath(), bar.getText().toString());
		// 文件夹在前, 按名称; 隐藏文件不显示
		assertEquals("[A, b, empty, c.png, song.mp3, z.txt]", names(list.getAdapter()));
		// Finds the song.mp3 row by name and inflates it with a null convertView; the drawable's
		// source resource id shows that an mp3 gets the music icon.
		ImageView icon = (ImageView) list.getAdapter().getView(row(list.getAdapter(), "song.mp3"), null, list).findViewById(R.id.image_file_pic);
		assertEquals(R.drawable.document_format_music, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Opening a folder reuses the same list and address bar; only their contents change.
		tap(list, "A");
		assertEquals(new File(sd, "A").getCanonicalPath(), bar.getText().toString());
		assertEquals("[x.png]", names(list.getAdapter()));
		// back inside a subfolder returns to the parent listing instead of finishing the activity.
		back(fe);
		assertEquals("[A, b, empty, c.png, song.mp3, z.txt]", names(list.getAdapter()));
		// 空文件夹只有一行 "."
		tap(list, "empty");
		assertEquals("[.]", names(list.getAdapter()));
		back(fe);

		// A .txt file has no viewer, so its only visible effect is the toast.
		tap(list, "z.txt");
		assertEquals("不支持的文件格式", ShadowToast.getTextOfLatestToast());
		tap(list, "c.png");
		// An image opens the slide page and passes its full path as the fileName extra.
		Intent slides = shadowOf(fe).getNextStartedActivity();
		assertEquals(PPTScrollActivity.class.getName(), slides.getComponent().getClassName());
		assertEquals(new File(sd, "c.png").getPath(), slides.getStringExtra("fileName"));

		// At the home folder the first back leaves the activity running and the second finishes
		// it; the two assertions pin this two-press exit.
		back(fe);
		assertFalse(fe.isFinishing());
		back(fe);
		assertTrue(fe.isFinishing());

		// 显示隐藏文件的设置; 菜单的退出
		PreferenceManager.getDefaultSharedPreferences(fe).edit().putBoolean("hiddenfile", true).commit();
		// The hiddenfile preference is read when the activity is built, so a fresh instance is
		// needed. .secret sorts after the folders and, by name, before c.png because '.' orders
		// before 'c'.
		fe = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
		assertEquals("[A, b, empty, .secret, c.png, song.mp3, z.txt]", names(((ListView) fe.findViewById(R.id.listShow)).getAdapter()));
		// clickMenuItem returns true only when the activity handled the exit item.
		assertTrue(shadowOf(fe).clickMenuItem(R.id.operation_menu_exit));
		assertTrue(fe.isFinishing());
	}

	@Test
	public void fileExplorerTypeOrderMissingHomeAndFilesystemRoot() throws Exception {
		// The file names are picked so that type order and name order differ.
		file("a.png", "a");
		file("m.mp4", "m");
		file("A/k.txt", "k");
		file("v.txt", "v");
		file("x.mp3", "x");
		AppHelper.wifi(true);
		Intent intent = fromHome("文档", FileExplorerActivity.class);
		// 首页目录已被删掉: 空列表; 返回到上一级, 按类型排 (文件夹在前)
		PreferenceManager.getDefaultSharedPreferences(AppHelper.app()).edit().putString("orderby", "type")
				.putString("homedir", new File(sd, "gone").getPath()).commit();
		// homedir names a folder that doesn't exist: the bar still shows that path, and the list
		// is empty.
		FileExplorerActivity fe = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
		TextView bar = (TextView) fe.findViewById(R.id.addressbar_local_text);
		ListView list = (ListView) fe.findViewById(R.id.listShow);
		assertEquals(new File(sd, "gone").getCanonicalPath(), bar.getText().toString());
		assertEquals(0, list.getAdapter().getCount());
		// back goes up to the missing folder's parent, the storage root, now sorted by type:
		// folder A, then v.txt, x.mp3, a.png, m.mp4, which isn't alphabetical.
		back(fe);
		assertEquals("[A, v.txt, x.mp3, a.png, m.mp4]", names(list.getAdapter()));

		// 首页目录在 SD 卡之外: 一路返回到文件系统根, 再按两次退出
		PreferenceManager.getDefaultSharedPreferences(fe).edit().putString("homedir", sd.getParent()).commit();
		// A new instance is needed to pick up the changed homedir.
		fe = Robolectric.buildActivity(FileExplorerActivity.class, intent).setup().get();
		bar = (TextView) fe.findViewById(R.id.addressbar_local_text);
		// Walks up with back until the bar reads "/". The cap of 20 steps ends the loop if the
		// root is never reached, and the next assertion then fails.
		for (int i = 0; i < 20 && !"/".equals(bar.getText().toString()); i++) {
			back(fe);
		}
		assertEquals("/", bar.getText().toString());
		// Even at the filesystem root, two presses are needed to finish.
		back(fe);
		assertFalse(fe.isFinishing());
		back(fe);
		assertTrue(fe.isFinishing());
	}

	@Test
	public void deepSearchFinishesOnce() throws Exception {
		file("a/b/x.png", "x");
		file("a/c/y.txt", "y");
		new File(sd, "none").mkdirs();
		final List<String> got = new ArrayList<String>();
		// The handler runs on the main looper and records each message: a finish message as 完, any
		// other as the name of the File in obj.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				got.add(m.what == FileExplorerFileUtil.MESSAGE_SEARCH_FINISH ? "完" : ((File) m.obj).getName());
			}
		};
		java.io.FileFilter png = f -> f.getName().endsWith(".png");
		// The .png filter under a/ matches only x.png in a/b and skips y.txt in a/c. The handler
		// gets one message per match and then one finish message.
		assertEquals(1, FileExplorerFileUtil.deepSearch(new File(sd, "a"), png, h, true).size());
		// Results arrive as posted messages, so the looper must run before got is read.
		AppHelper.idle();
		assertEquals("[x.png, 完]", got.toString());
		// 空文件夹也告知检索结束
		assertEquals(0, FileExplorerFileUtil.deepSearch(new File(sd, "none"), png, h, true).size());
		AppHelper.idle();
		assertEquals("[x.png, 完, 完]", got.toString());
	}

	@Test
	public void presenterSendsSlidesThenPagesThenDelete() throws Exception {
		File p1 = file("ppt/p1.png", "一"), p2 = file("ppt/p2.png", "二"), p3 = file("ppt/p3.png", "三");
		online();
		FileExplorerActivity fe = Robolectric.buildActivity(FileExplorerActivity.class, fromHome("文档", FileExplorerActivity.class)).setup().get();
		tap((ListView) fe.findViewById(R.id.listShow), "ppt");
		tap((ListView) fe.findViewById(R.id.listShow), "p2.png");
		// Built from the intent that the explorer started, the slide page holds all three images
		// of the folder and opens on the tapped one.
		ActivityController<PPTScrollActivity> c = Robolectric.buildActivity(PPTScrollActivity.class, next(PPTScrollActivity.class)).setup();
		PPTScrollActivity ppt = c.get();
		DocumentGallery gallery = (DocumentGallery) ppt.findViewById(R.id.documentGallery);
		assertEquals(3, gallery.getAdapter().getCount());
		// Position 1 is p2, the middle of p1, p2 and p3.
		assertEquals(1, gallery.getSelectedItemPosition());

		// After the match the presenter sends one DocumentCommand; receive allows 8 s for it.
		match(false, "", "");
		DocumentCommand dc = (DocumentCommand) receive("com.altavex.document", 8000);
		// url holds one URL per slide, each followed by ';'. split drops the trailing empty piece,
		// which leaves 3.
		String[] urls = dc.getUrl().split(";");
		assertEquals(3, urls.length);
		// name lists the local paths in the same order with the same separator, and selection is
		// the tapped slide.
		assertEquals(p1.getPath() + ";" + p2.getPath() + ";" + p3.getPath() + ";", dc.getName());
		assertEquals(p2.getPath(), dc.getSelection());
		assertEquals("127.0.0.1", dc.getIp());
		// The second URL is served by the app's HTTP server on port 8080 and returns p2's bytes,
		// the UTF-8 text 二. NO_PROXY keeps any system proxy out of this fetch.
		assertTrue(urls[1].startsWith("http://127.0.0.1:8080/"));
		InputStream in = new URL(urls[1]).openConnection(Proxy.NO_PROXY).getInputStream();
		assertEquals("二", new String(in.readAllBytes(), "UTF-8"));
		in.close();

		// 对方下载完之前不发翻页
		gallery.setSelection(0);
		AppHelper.idle();
		// No command arrives within 800 ms: page changes are held back until the peer reports its
		// download.
		assertNull(receive("com.altavex.document", 800));
		// The peer answers with isDownload=true and its own IP; the activity receives it through
		// newIntent with the intent the app started.
		DocumentCommand ack = new DocumentCommand();
		ack.setIsDownload("true");
		ack.setIp(TestPeer.IP);
		send(ack);
		c.newIntent(next(PPTScrollActivity.class));
		gallery.setSelection(2);
		AppHelper.idle();
		// Once the download is acknowledged, a page change sends only the selection, p3, with an
		// empty url, so the peer pages without downloading again.
		dc = (DocumentCommand) receive("com.altavex.document", 5000);
		assertEquals(p3.getPath(), dc.getSelection());
		assertEquals("", dc.getUrl());

		// 涂鸦按钮: 朝对方打开涂鸦
		ppt.findViewById(R.id.document_ppt_draw).performClick();
		// The draw button starts GraffitiActivity aimed at the matched peer's IP.
		Intent draw = shadowOf(ppt).getNextStartedActivity();
		assertEquals(GraffitiActivity.class.getName(), draw.getComponent().getClassName());
		assertEquals(TestPeer.IP, draw.getStringExtra("ip"));

		// 再摇到两部手机: 两部都收到幻灯片, 关闭时两部都收到删除命令
		java.net.DatagramSocket other = new java.net.DatagramSocket(null);
		// Address reuse must be set before bind. The 5 s timeout lets the read loop below end.
		other.setReuseAddress(true);
		other.bind(new java.net.InetSocketAddress("127.0.0.3", 6712));
		other.setSoTimeout(5000);
		// onRockpeers with both IPs sends the slides again; the TestPeer copy carries as many URLs
		// as the first one.
		ppt.onRockpeers(new Intent().putExtra("ips", new String[] { TestPeer.IP, "127.0.0.3" }));
		assertEquals(urls.length, ((DocumentCommand) receive("com.altavex.document", 5000)).getUrl().split(";").length);
		// Stop finishes the page. The delete command is checked after the controller drives pause,
		// stop and destroy.
		ppt.findViewById(R.id.document_ppt_stop).performClick();
		assertTrue(ppt.isFinishing());
		c.pause().stop().destroy();
		assertEquals("true", ((DocumentCommand) receive("com.altavex.document", 5000)).getIsDelete());
		String toOther = "", delete = "name=\"isDelete\" value=\"true\"";
		try {
			// Reads datagrams on the second socket until one's additional text holds the
			// isDelete=true attribute; earlier packets, such as the slide command, are skipped.
			while (!toOther.contains(delete)) {
				java.net.DatagramPacket p = new java.net.DatagramPacket(new byte[GlobalConstant.COMMAND_LEN], GlobalConstant.COMMAND_LEN);
				other.receive(p);
				// Each datagram is cut to its received length before it is parsed into a Command.
				toOther = com.altavex.flymsg.etc.Command.createCommand(java.util.Arrays.copyOf(p.getData(), p.getLength()), "127.0.0.1").getAdditional();
			}
		} catch (java.net.SocketTimeoutException e) {
			// 没有收到
		} finally {
			// The socket is closed even on a timeout. toOther then lacks the marker, and the
			// assertion below fails.
			other.close();
		}
		assertTrue(toOther.contains(delete));
	}

	/** 对方 (演示方) 的幻灯片: 由应用自己的 FlyMsgHTTPD 提供下载 */
	DocumentCommand slides(String selection) throws Exception {
		// Builds the command a presenting peer would send: two images served by the app's own HTTP
		// server, names under /peer in the same order, the given selection, and TestPeer's IP.
		file("src/s1.png", "甲");
		file("src/s2.png", "乙");
		DocumentCommand dc = new DocumentCommand();
		dc.setUrl(FlyMsgService.getFlyMsg().createUrl("127.0.0.1", null, new File(sd, "src/s1.png").getPath()) + ";"
				+ FlyMsgService.getFlyMsg().createUrl("127.0.0.1", null, new File(sd, "src/s2.png").getPath()) + ";");
		// The /peer names differ from the served paths. The receiver test expects files named
		// s1.png and s2.png in its document folder.
		dc.setName("/peer/s1.png;/peer/s2.png;");
		dc.setSelection(selection);
		dc.setIp(TestPeer.IP);
		return dc;
	}

	@Test
	public void receiverDownloadsFollowsPagesAndDeletes() throws Exception {
		online();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The app matches as receiver on the document package.
		match(true, "com.altavex.document", "document");
		// 对方发来不完整的命令: 略过, 其后的命令照常处理
		String xml = MsgHandler.getInstance().getDocString(slides("/peer/s1.png"));
		// The first half of a valid command's XML goes out first. The full command after it must
		// still be handled.
		peer.sendCommand("com.altavex.document", "document", xml.substring(0, xml.length() / 2));
		send(slides("/peer/s2.png"));
		ActivityController<PPTScrollActivity> c = Robolectric.buildActivity(PPTScrollActivity.class, next(PPTScrollActivity.class)).setup();
		final DocumentGallery gallery = (DocumentGallery) c.get().findViewById(R.id.documentGallery);
		// Waits up to 5 s for the gallery to get an adapter before the files and positions are
		// checked.
		assertTrue(AppHelper.waitFor(() -> gallery.getAdapter() != null, 5000));
		File doc = new File(sd, "altavex/dTourist/document");
		String[] got = doc.list();
		// File.list gives no fixed order, so the names are sorted before comparing.
		Arrays.sort(got);
		assertEquals("[s1.png, s2.png]", Arrays.toString(got));
		assertEquals(2, gallery.getAdapter().getCount());
		// Selection /peer/s2.png maps to position 1 among the two slides.
		assertEquals(1, gallery.getSelectedItemPosition());
		// The receiver acknowledges with isDownload=true and its own IP.
		DocumentCommand ack = (DocumentCommand) receive("com.altavex.document", 5000);
		assertEquals("true", ack.getIsDownload());
		assertEquals("127.0.0.1", ack.getIp());

		// A command carrying only a selection moves the gallery to s1, position 0, with no new
		// download.
		DocumentCommand page = new DocumentCommand();
		page.setSelection("/peer/s1.png");
		page.setIp(TestPeer.IP);
		send(page);
		c.newIntent(next(PPTScrollActivity.class));
		assertEquals(0, gallery.getSelectedItemPosition());

		// isDelete=true empties the document folder and finishes the page.
		DocumentCommand delete = new DocumentCommand();
		delete.setIsDelete("true");
		delete.setIp(TestPeer.IP);
		send(delete);
		c.newIntent(next(PPTScrollActivity.class));
		assertEquals(0, doc.list().length);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void receiverPassesSlidesOnAtTheShownPage() throws Exception {
		online();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		match(true, "com.altavex.document", "document");
		// 对方 (如电脑) 的页不按名称排; 屏幕上按名称排
		DocumentCommand dc = slides("/peer/s2.png");
		String[] urls = dc.getUrl().split(";");
		dc.setUrl(urls[1] + ";" + urls[0] + ";");
		dc.setName("/peer/s2.png;/peer/s1.png;");
		send(dc);
		ActivityController<PPTScrollActivity> c = Robolectric.buildActivity(PPTScrollActivity.class, next(PPTScrollActivity.class)).setup();
		// Home is paused and stopped, so the slide page is in front when it shakes later.
		home.pause().stop();
		final DocumentGallery gallery = (DocumentGallery) c.get().findViewById(R.id.documentGallery);
		assertTrue(AppHelper.waitFor(() -> gallery.getAdapter() != null, 5000));
		// The screen sorts the slides by name: s1, s2. The selected s2 therefore sits at position
		// 1, not at position 0 as in the peer's order.
		assertEquals(1, gallery.getSelectedItemPosition());
		assertEquals("true", ((DocumentCommand) receive("com.altavex.document", 5000)).getIsDownload());

		// 接收方摇一摇, 把幻灯片转给对方: 选中的是屏幕上的这一页
		match(false, "", "");
		// The slides are passed on from the local copies in the document folder.
		File doc = new File(sd, "altavex/dTourist/document");
		dc = (DocumentCommand) receive("com.altavex.document", 8000);
		// The forwarded selection is the slide shown on screen, and the names follow screen order.
		assertEquals(new File(doc, "s2.png").getPath(), dc.getSelection());
		assertEquals(new File(doc, "s1.png").getPath() + ";" + new File(doc, "s2.png").getPath() + ";", dc.getName());
	}

	@Test
	public void pageBeforeDownloadFetchesNothing() throws Exception {
		online();
		Robolectric.buildActivity(MainActivity.class).setup();
		match(true, "com.altavex.document", "document");
		DocumentCommand page = new DocumentCommand();
		// The url is the text "null", so no slides come with this page command.
		page.setUrl("null");
		page.setSelection("/peer/s1.png");
		page.setIp(TestPeer.IP);
		send(page);
		PPTScrollActivity ppt = Robolectric.buildActivity(PPTScrollActivity.class, next(PPTScrollActivity.class)).setup().get();
		AppHelper.idle();
		// With only a page command and no slides, the gallery gets no adapter, no reply comes
		// within 1 s, and the document folder is never created.
		assertNull(((DocumentGallery) ppt.findViewById(R.id.documentGallery)).getAdapter());
		assertNull(receive("com.altavex.document", 1000));
		assertFalse(new File(sd, "altavex/dTourist/document").exists());
	}
}
