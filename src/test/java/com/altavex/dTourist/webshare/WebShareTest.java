package com.altavex.dTourist.webshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.altavex.command.TravelCommand;
import com.altavex.command.WebShareCommand;
import com.altavex.command.WebShowCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.RecordingBusiness;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.webshare.activity.WebShareActivity;
import com.altavex.dTourist.webshare.activity.WebViewActivity;
import com.altavex.dTourist.webshare.db.WebShareDataManagersUtil;
import com.altavex.dTourist.webshare.util.HtmlUtil;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.business.message.Business;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.xmlobj.util.MsgHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/** 网页分享 (问题 10): 链接列表, 选择/删除/发送, 接收, 浏览器; 网页由本测试在 127.0.0.1 提供 */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {
	/**
	 * Separator between the app id, the type and the command XML in a received command.
	 */
	private static final String S2 = GlobalConstant.sLineStr2;
	/**
	 * Created and started once in pages(), stopped in stopPages().
	 */
	private static HttpServer server;
	private static String base;
	private TestPeer peer;
	private ActivityController<MainActivity> home;

	@BeforeClass
	public static void pages() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each page gets its own context; a path with no context gets a 404 from HttpServer.
		page("/xihu.html", "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n<title>西湖</title></head><body>湖</body></html>", "UTF-8");
		// 大写标签, 不带引号的 charset, 标题跨行, GBK 编码
		page("/lingyin.html", "<HTML><HEAD><META HTTP-EQUIV=Content-Type CONTENT=text/html;CHARSET=GBK>\n<TITLE>灵隐\n寺</TITLE></HEAD></HTML>", "GBK");
		page("/notitle.html", "<html><body>无标题</body></html>", "UTF-8");
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void page(String path, String html, String charset) {
		server.createContext(path, ex -> {
			// Encoded with the given charset on each request, so the GBK page really arrives as
			// GBK bytes.
			byte[] b = html.getBytes(charset);
			ex.sendResponseHeaders(200, b.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(b);
			}
		});
	}

	@AfterClass
	public static void stopPages() {
		server.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		// Written before any activity is built in the test.
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
		WebShareActivity.page_selected.clear();
		WebShareActivity.isCanSelet = false;
	}

	@After
	public void tearDown() {
		if (peer != null) {
			peer.close();
		}
		AppHelper.tearDown();
	}

	private static WebShareDataManagersUtil db() {
		// A new helper on each call, so every check reads the database afresh.
		return new WebShareDataManagersUtil(AppHelper.app(), null, null, 1);
	}

	private static void store(String title, String url) {
		WebShareCommand c = new WebShareCommand();
		c.setTitle(title);
		c.setUrl(url);
		db().insertWebShare(c);
	}

	private static ActivityController<WebShareActivity> list(Intent intent) {
		ActivityController<WebShareActivity> c = Robolectric.buildActivity(WebShareActivity.class, intent).setup();
		AppHelper.idle();
		return c;
	}

	/** 主界面上点 "网页分享" 格子, 打开它启动的列表界面 */
	private ActivityController<WebShareActivity> fromHome() {
		// Built once per test and reused, so later calls click the same home screen.
		if (home == null) {
			home = Robolectric.buildActivity(MainActivity.class).setup();
		}
		GridView grid = (GridView) home.get().findViewById(R.id.gridview);
		int pos = 0;
		// Walks the adapter until the "网页分享" item; if it were missing, getItem would run past the
		// end.
		while (!"网页分享".equals(((Business) grid.getAdapter().getItem(pos)).getmTitle())) {
			pos++;
		}
		// Drains older started intents so next() after the click returns the one from this click.
		while (next() != null) {
		}
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		Intent intent = next();
		assertEquals(WebShareActivity.class.getName(), intent.getComponent().getClassName());
		return list(intent);
	}

	private static ListView listView(WebShareActivity a) {
		return (ListView) a.findViewById(R.id.webShareList);
	}

	private static View row(WebShareActivity a, int i) {
		// Builds a new row from the adapter, so it shows current data and not a visible child.
		return listView(a).getAdapter().getView(i, null, listView(a));
	}

	private static String rowText(WebShareActivity a, int i, int id) {
		return ((TextView) row(a, i).findViewById(id)).getText().toString();
	}

	private static void tap(WebShareActivity a, int i) {
		listView(a).performItemClick(row(a, i), i, i);
		AppHelper.idle();
	}

	/** 横向滑动列表到左边缘 (切换选择模式) */
	private static void swipe(WebShareActivity a) {
		// Down at x=300 and up at x=0 100 ms later on the same y: a leftward swipe to the left
		// edge.
		listView(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 50, 0));
		listView(a).dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 50, 0));
		AppHelper.idle();
	}

	/** Wi-Fi 连上, 对端 (大屏幕) 上线, 它能收到应用的广播 */
	private void online() throws Exception {
		AppHelper.wifi(true);
		GlobalVar.broadcastIp = TestPeer.IP;
		// Created after broadcastIp points at TestPeer.IP so it hears the broadcast.
		peer = new TestPeer("大屏幕", "景区", "DTOUCH");
	}

	/** 摇一摇: 对端在应用的广播窗口内回应, 用户在匹配对话框上点确定 */
	private void match(boolean peerSends, String name, String type) throws Exception {
		AppHelper.shake();
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
		// peerSends is passed on to the rock reply; the tests use true when the peer will send
		// commands and false when it will receive.
		peer.sendRock(GlobalConstant.FLYMSG_SIMULATE_A_ROCKME, peerSends, name, type);
		// Waits up to 5000 ms for the match before using the dialog.
		assertTrue(AppHelper.waitFor(() -> MatchDialog.isMatched, 5000));
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView peers = (ListView) d.findViewById(R.id.dialogList);
		// 只有一个对端时, 列出它的那一行即选中它
		peers.getAdapter().getView(0, null, peers);
		d.findViewById(R.id.dialog_sure).performClick();
		AppHelper.idle();
	}

	/** 对端收到的网页分享命令 */
	private WebShareCommand received() throws Exception {
		// Waits up to 3000 ms for the command and acks it before parsing.
		Command c = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 3000);
		assertNotNull(c);
		peer.ack(c);
		// Limit 3 keeps any separator inside the XML in the third part.
		String[] parts = c.getAdditional().split(S2, 3);
		assertEquals("com.altavex.webshare", parts[0]);
		assertEquals("webshare", parts[1]);
		return (WebShareCommand) MsgHandler.getInstance().getObject(parts[2]);
	}

	private static String xml(Object command) {
		return MsgHandler.getInstance().getDocString(command);
	}

	private static Intent next() {
		// Removes and returns the oldest intent started through the application; null when none is
		// left.
		return shadowOf(AppHelper.app()).getNextStartedActivity();
	}

	@Test
	public void linksListFromHomeGridOpensTappedLink() throws Exception {
		online();
		store("西湖", base + "/xihu.html");
		store("灵隐寺", base + "/lingyin.html");
		ActivityController<WebShareActivity> c = fromHome();
		WebShareActivity a = c.get();
		// 最新的在前, 每行一个色块、标题和网址
		assertEquals(2, listView(a).getAdapter().getCount());
		// The link stored last comes first.
		assertEquals("灵隐寺", rowText(a, 0, R.id.title));
		assertEquals(base + "/lingyin.html", rowText(a, 0, R.id.url));
		assertEquals("西湖", rowText(a, 1, R.id.title));
		View block = row(a, 0).findViewById(R.id.article);
		// The colour block is a plain ColorDrawable with no text.
		assertTrue(block.getBackground() instanceof ColorDrawable);
		assertEquals("", ((TextView) block).getText().toString());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.open_page).getVisibility());
		tap(a, 1);
		Intent intent = next();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(base + "/xihu.html", intent.getStringExtra("url"));
		assertEquals("西湖", intent.getStringExtra("title"));
		// Tapping a row opens the browser and finishes the list.
		assertTrue(a.isFinishing());
		// 网页界面打开后列表界面才销毁; 在网页上摇一摇, 把它发给对端
		c.pause();
		// The browser is built before the list is destroyed.
		ActivityController<WebViewActivity> w = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		c.stop().destroy();
		match(false, "com.altavex.webshare", "webshare");
		// Shaking on the browser sends the page it shows.
		assertEquals(base + "/xihu.html", received().getUrl());
		// 返回列表后网页界面才销毁; 在列表上摇一摇仍能配上接收的对端
		assertTrue(AppHelper.waitFor(() -> !com.altavex.flymsg.helper.RockDeviceHelper.isRock, 5000));
		// Back from the browser starts the list again, which is built before the browser is
		// destroyed.
		w.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		w.pause();
		list(next());
		w.stop().destroy();
		match(false, "com.altavex.webshare", "webshare");
	}

	@Test
	public void swipeSelectsDeletesCancelsAndShakeSendsSelected() throws Exception {
		online();
		store("一", base + "/1");
		store("二", base + "/2");
		store("三", base + "/3");
		store("西湖", base + "/xihu.html");
		WebShareActivity a = fromHome().get();
		TextView prompt = (TextView) a.findViewById(R.id.promptTextView);
		View operate = a.findViewById(R.id.operate_layout);
		// The prompt is hidden outside selection mode.
		assertEquals(View.INVISIBLE, prompt.getVisibility());
		swipe(a);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		assertEquals("请选择要分享的网页", prompt.getText().toString());
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.un_selected).getVisibility());
		tap(a, 1);
		tap(a, 2);
		// Two ticked pages are counted in the prompt.
		assertEquals("已选网页(2) " + a.getString(R.string.shake_send), prompt.getText().toString());
		assertEquals(View.VISIBLE, operate.getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.selected).getVisibility());
		// 删除: 选中的 "三" 与 "二" 没了
		a.findViewById(R.id.delete).performClick();
		AppHelper.idle();
		// Rows are 西湖, 三, 二, 一; rows 1 and 2 were ticked, so 一 and 西湖 remain.
		assertEquals(2, db().getAllWebShare().size());
		// 空的删除列表删不了什么, 也不占着数据库 (否则下一次读要等 60 秒)
		assertFalse(db().physicallyDeleteWebShare(new java.util.ArrayList<Long>()));
		// The empty delete call must leave the shared database closed.
		assertFalse(WebShareDataManagersUtil.singletonDb.isOpen());
		assertEquals("一", rowText(a, 1, R.id.title));
		// With nothing selected, the operate bar hides.
		assertEquals(View.INVISIBLE, operate.getVisibility());
		// 取消: 清掉选择, 仍在选择模式
		tap(a, 1);
		a.findViewById(R.id.cancle).performClick();
		AppHelper.idle();
		// Cancel clears the selection but stays in selection mode.
		assertTrue(WebShareActivity.page_selected.isEmpty());
		assertEquals(View.INVISIBLE, row(a, 1).findViewById(R.id.selected).getVisibility());
		// 摇一摇: 选中的网页发给匹配到的对端, 然后清掉选择
		tap(a, 0);
		// Row 0 is 西湖, the only page selected when shaking.
		match(false, "com.altavex.webshare", "webshare");
		WebShareCommand sent = received();
		assertEquals("西湖", sent.getTitle());
		assertEquals(base + "/xihu.html", sent.getUrl());
		// Sending clears the selection and hides the operate bar.
		assertTrue(WebShareActivity.page_selected.isEmpty());
		assertEquals(View.INVISIBLE, operate.getVisibility());
		// 再滑一次离开选择模式
		swipe(a);
		// A second swipe leaves selection mode.
		assertEquals(View.INVISIBLE, prompt.getVisibility());
	}

	@Test
	public void atMostTenSelected() throws Exception {
		// Eleven links, one more than may be selected.
		for (int i = 0; i < 11; i++) {
			store("页" + i, base + "/" + i);
		}
		WebShareActivity a = fromHome().get();
		swipe(a);
		for (int i = 0; i < 11; i++) {
			tap(a, i);
		}
		// The eleventh tap is refused with a toast, and row 10 stays unselected.
		assertEquals(10, WebShareActivity.page_selected.size());
		assertEquals("最多只能选择10个", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, row(a, 10).findViewById(R.id.selected).getVisibility());
	}

	@Test
	public void peerSharesLinkIntoOpenListOnceOnly() throws Exception {
		online();
		ActivityController<WebShareActivity> c = fromHome();
		// The peer answers as a sender, so the list receives its command.
		match(true, "com.altavex.webshare", "webshare");
		WebShareCommand share = new WebShareCommand();
		// Id 7 is set on the command that gets sent.
		share.setId(7);
		share.setTitle("西湖");
		share.setUrl(base + "/xihu.html");
		peer.sendCommand("com.altavex.webshare", "webshare", xml(share));
		// 存下, 列表界面换成新的一个
		assertTrue(AppHelper.waitFor(() -> c.get().isFinishing(), 3000));
		List<WebShareCommand> all = db().getAllWebShare();
		// Stored once, with the URL sent.
		assertEquals(1, all.size());
		assertEquals(base + "/xihu.html", all.get(0).getUrl());
		Intent intent = next();
		assertEquals(WebShareActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<WebShareActivity> c2 = list(intent);
		c.pause().stop().destroy();
		// The new list is the one getActivityInstance now returns.
		assertSame(c2.get(), WebShareActivity.getActivityInstance());
		assertEquals("西湖", rowText(c2.get(), 0, R.id.title));
		// 同一网址再来: 只提示已存在
		peer.sendCommand("com.altavex.webshare", "webshare", xml(share));
		// Same URL again: only the toast, and no second row.
		assertTrue(AppHelper.waitFor(() -> "西湖 已存在".equals(ShadowToast.getTextOfLatestToast()), 3000));
		assertEquals(1, db().getAllWebShare().size());
	}

	@Test
	public void travelAndWebShowCommandsWithListClosedAreGatheredThenOneOpensAtOnce() throws Exception {
		online();
		ActivityController<WebShareActivity> c = fromHome();
		match(true, "com.altavex.travel", "travel");
		// 列表关掉后, 一起到来的命令汇总后只打开一次列表
		c.pause().stop().destroy();
		// No list is open when the commands arrive.
		assertNull(WebShareActivity.getActivityInstance());
		// Discards the intent already started by this point.
		next();
		TravelCommand travel = new TravelCommand();
		travel.setUrl(base + "/lingyin.html");
		WebShowCommand show = new WebShowCommand();
		show.setUrl(base + "/notitle.html");
		peer.sendCommand("com.altavex.travel", "travel", xml(travel));
		peer.sendCommand("com.altavex.webshow", "webshow", xml(show));
		Intent[] started = new Intent[1];
		// Polls up to 6000 ms for one start; the next line checks there is no second.
		assertTrue(AppHelper.waitFor(() -> (started[0] = next()) != null, 6000));
		assertNull(next());
		// Both commands travel in the one intent.
		assertEquals(2, started[0].getStringArrayListExtra("commands").size());
		ActivityController<WebShareActivity> c2 = list(started[0]);
		WebShareActivity a = c2.get();
		// 标题取自网页 (按其 GBK 编码), 无标题时用网址
		assertEquals(base + "/notitle.html", rowText(a, 0, R.id.title));
		// The GBK title is decoded and its line break dropped: "灵隐\n寺" becomes "灵隐寺".
		assertEquals("灵隐寺", rowText(a, 1, R.id.title));
		// Two links keep the list open.
		assertFalse(a.isFinishing());
		// 单独一条: 存下并直接打开
		c2.pause().stop().destroy();
		// A single link is stored and opened at once in the browser.
		travel.setUrl(base + "/xihu.html");
		peer.sendCommand("com.altavex.travel", "travel", xml(travel));
		assertTrue(AppHelper.waitFor(() -> (started[0] = next()) != null, 6000));
		a = list(started[0]).get();
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("西湖", web.getStringExtra("title"));
		assertTrue(a.isFinishing());
		// Three links in all: two from the batch, one alone.
		assertEquals(3, db().getAllWebShare().size());
	}

	@Test
	public void travelQueuedWhileInAnotherBusinessOpensFromWebShareButton() throws Exception {
		online();
		ActivityController<WebShareActivity> c = fromHome();
		match(true, "com.altavex.travel", "travel");
		c.pause().stop().destroy();
		// 用户此时在别的业务界面里: 命令排在 travel 类型下
		ApplicationTo.ibusiness = new RecordingBusiness();
		// With RecordingBusiness as the current business, the command waits in the "travel" queue.
		TravelCommand travel = new TravelCommand();
		travel.setUrl(base + "/xihu.html");
		peer.sendCommand("com.altavex.travel", "travel", xml(travel));
		// Waits up to 3000 ms for it to be queued.
		assertTrue(AppHelper.waitFor(() -> ApplicationTo.getMessageList("travel").size() == 1, 3000));
		// 回到主界面点 "网页分享": 排队的景点网页存下并直接打开
		home.pause().resume();
		// Opening the list takes the queued link, empties the queue and opens the browser.
		WebShareActivity a = fromHome().get();
		assertTrue(ApplicationTo.getMessageList("travel").isEmpty());
		Intent web = next();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("西湖", web.getStringExtra("title"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void browserLoadsFollowsLinksGoesBackAndSharesCurrentPage() throws Exception {
		online();
		Intent intent = new Intent().putExtra("url", base + "/xihu.html").putExtra("title", "西湖");
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity w = c.get();
		WebView view = (WebView) w.findViewById(R.id.webview);
		ShadowWebView sv = shadowOf(view);
		// The page starts loading from the url extra, with the title extra shown.
		assertEquals(base + "/xihu.html", sv.getLastLoadedUrl());
		assertEquals("西湖", ((TextView) w.findViewById(R.id.page_title)).getText().toString());
		// The progress bar shows while the page loads.
		assertEquals(View.VISIBLE, w.findViewById(R.id.progressBar).getVisibility());
		// 点网页里的链接: 在本界面打开, 加载完后进度条隐藏, 标题随之换成这一页的
		sv.performSuccessfulPageLoadClientCallbacks();
		// True means the link loads in this WebView instead of leaving the app.
		assertTrue(sv.getWebViewClient().shouldOverrideUrlLoading(view, base + "/lingyin.html"));
		assertEquals(base + "/lingyin.html", sv.getLastLoadedUrl());
		AppHelper.idle();
		assertEquals(View.INVISIBLE, w.findViewById(R.id.progressBar).getVisibility());
		String title = ((TextView) w.findViewById(R.id.page_title)).getText().toString();
		// The title shown changes after the new page loads.
		assertNotEquals("西湖", title);
		// 摇一摇: 把正在看的网页发给对端
		match(false, "com.altavex.webshare", "webshare");
		WebShareCommand sent = received();
		assertEquals(base + "/lingyin.html", sent.getUrl());
		// The shared title is the one on screen.
		assertEquals(title, sent.getTitle());
		// 返回: 先在网页历史里后退, 到头后回到列表
		sv.pushEntryToHistory(base + "/xihu.html");
		// Two history entries, so the first back goes back in history.
		sv.pushEntryToHistory(base + "/lingyin.html");
		// Clears any pending start before pressing back.
		next();
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One back press calls goBack once and keeps the browser open.
		assertEquals(1, sv.getGoBackInvocations());
		assertFalse(w.isFinishing());
		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back starts the list and finishes the browser.
		assertEquals(WebShareActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(w.isFinishing());
	}

	@Test
	public void headInfoReadsCharsetAndTitle() throws Exception {
		Map<String, String> gbk = HtmlUtil.getHeadInfo(base + "/lingyin.html");
		// The charset comes back as written in the meta tag, uppercase "GBK".
		assertEquals("GBK", gbk.get("encoding"));
		assertEquals("灵隐寺", gbk.get("title"));
		// "utf-8" stays lowercase, as in the page.
		assertEquals("utf-8", HtmlUtil.getEncoding(base + "/xihu.html"));
		assertEquals("西湖", HtmlUtil.getTitle(base + "/xihu.html"));
		// A page without a title gives "".
		assertEquals("", HtmlUtil.getTitle(base + "/notitle.html"));
		// An empty URL gives null instead of a map.
		assertNull(HtmlUtil.getHeadInfo(""));
		// 连不上: 没有结果
		assertTrue(HtmlUtil.getHeadInfo("http://127.0.0.1:1/").isEmpty());
	}
}
