/*
 * Robolectric tests for the showcase feature: product packages (a zip holding info.xml plus
 * images) are built in memory and either written onto the shelf directory of the emulated SD card
 * or served by a local HTTP server. The tests then drive the shelf grid, the product page and the
 * product-selection list, and check what they show and what lands on disk. setUp points external
 * storage at ApplicationTo.NORMAL_SDCARD_PATH, empties the shelf and starts a new server whose
 * handler answers from the served map. tearDown stops that server. The static
 * ShowCaseAdapter.showcaseCheckedList and ShowCaseCheckActivity.checkBoxAll/isCheckedAll are
 * shared by all tests, so each test asserts the state it starts from or leaves behind.
 */
package com.altavex.dTourist.showcase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.altavex.command.ShowCaseCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.showcase.activity.FixedGridLayout;
import com.altavex.dTourist.showcase.activity.ShowCaseActivity;
import com.altavex.dTourist.showcase.activity.ShowCaseCheckActivity;
import com.altavex.dTourist.showcase.activity.ShowCaseInfoActivity;
import com.altavex.dTourist.showcase.util.ShowCaseAdapter;
import com.altavex.dTourist.showcase.util.ZipParseUtil;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.xmlobj.util.MsgHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** 展台: 货架、产品详情、电脑发来的产品列表 */
@RunWith(RobolectricTestRunner.class)
public class ShowCaseTest {
	/**
	 * Showcase directory under the SD path; the tests expect each zip here to be unpacked into a
	 * sibling folder named without ".zip" (a.zip gives a/info.xml).
	 */
	private File shelf;
	/**
	 * One server per test, so a test never sees pages served by an earlier test.
	 */
	private HttpServer http;
	/** 本机 HTTP 服务提供的文件: 路径 -> 内容 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		// ApplicationTo 在类加载时记下 SD 卡路径, 每个测试都让 SD 卡指向它
		File sd = new File(ApplicationTo.NORMAL_SDCARD_PATH);
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		shelf = new File(sd, "altavex/dTourist/showcase");
		// Recreated empty before every test so zips and unpacked folders from an earlier test do
		// not add grid buttons.
		delete(shelf);
		shelf.mkdirs();
		// Port 0 lets the OS pick a free port, which serve() reads back; a backlog of 0 means the
		// system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> {
			// Only the path is looked up, so a query string would be ignored; a path never
			// registered in served answers 404.
			byte[] body = served.get(ex.getRequestURI().getPath());
			// A length of -1 tells HttpServer there is no body, which suits the 404 case; 200
			// declares the exact byte count.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			// Closing the exchange ends the response; without it the client would wait for more
			// bytes.
			ex.close();
		});
		http.start();
	}

	@After
	public void tearDown() {
		// Stops at once without waiting for open exchanges, so a hung download cannot stall the
		// next test.
		http.stop(0);
		AppHelper.tearDown();
	}

	// ---- 产品包: 按项目的格式, info.xml 加图片, 路径相对于包的根 ----

	private static byte[] png(int rgb) throws Exception {
		// An 8x8 image with only pixel (0,0) coloured, so each rgb value gives a different but
		// valid PNG.
		BufferedImage im = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		im.setRGB(0, 0, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** 一个完整的产品包: 背景、图标、介绍、按顺序的功能、两张图片 */
	private static byte[] product(String name, String... functions) throws Exception {
		// All image paths in info.xml are relative to the zip root and match the entry names
		// passed to zip below; product("甲", "第一", "第二") writes two function elements in that
		// order.
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><showCase>"
				+ "<info_bg>img/bg.png</info_bg><productName>" + name + "</productName><factory>" + name
				+ "厂</factory><producetIcon>img/icon.png</producetIcon><productDescribe>" + name
				+ "的介绍</productDescribe><productFunctions>");
		for (String f : functions) {
			x.append("<function>").append(f).append("</function>");
		}
		x.append("</productFunctions><productImages><image>img/p1.png</image><image>img/p2.png</image>"
				+ "</productImages></showCase>");
		// Pairs of entry name and bytes: info.xml first, then the four images it refers to.
		return zip("info.xml", x.toString().getBytes("UTF-8"), "img/bg.png", png(0xff0000), "img/icon.png",
				png(0x00ff00), "img/p1.png", png(0x0000ff), "img/p2.png", png(0xffff00));
	}

	/**
	 * Arguments alternate name, bytes; an odd count throws ArrayIndexOutOfBoundsException and a
	 * swapped pair throws ClassCastException.
	 */
	private static byte[] zip(Object... nameThenBytes) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		for (int i = 0; i < nameThenBytes.length; i += 2) {
			z.putNextEntry(new ZipEntry((String) nameThenBytes[i]));
			z.write((byte[]) nameThenBytes[i + 1]);
		}
		// close writes the central directory, so the byte array is a complete zip only after this
		// call.
		z.close();
		return out.toByteArray();
	}

	/**
	 * Overwrites any file of the same name on the shelf.
	 */
	private void onShelf(String file, byte[] zip) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(shelf, file));
		out.write(zip);
		out.close();
	}

	/**
	 * Putting the same file again replaces what is served, which the re-download check relies on;
	 * the returned URL carries the real port.
	 */
	private String serve(String file, byte[] zip) {
		served.put("/zips/" + file, zip);
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/zips/" + file;
	}

	/**
	 * Depth first so folders are empty before their own delete; listFiles gives null for a plain
	 * or missing file, which ends the recursion, and a failed delete is ignored.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	// ---- 界面 ----

	/** 打开产品详情并等它加载完 (图片列表最后设置) */
	private static ShowCaseInfoActivity page(Intent intent) throws Exception {
		// setup() runs the activity through create, start and resume; loading goes on afterwards,
		// so the wait polls up to 5000 ms for the image gallery adapter.
		ShowCaseInfoActivity page = Robolectric.buildActivity(ShowCaseInfoActivity.class, intent).setup().get();
		assertTrue(AppHelper.waitFor(() -> page.getProductImages().getAdapter() != null, 5000));
		return page;
	}

	private static FixedGridLayout grid(ShowCaseActivity a) {
		// The FixedGridLayout is the first child of shelf_layout.
		return (FixedGridLayout) ((ViewGroup) a.findViewById(R.id.shelf_layout)).getChildAt(0);
	}

	/**
	 * Buttons are tagged with their zip file name; null means no button exists for that zip.
	 */
	private static ImageButton button(FixedGridLayout grid, String zip) {
		return (ImageButton) grid.findViewWithTag(zip);
	}

	/**
	 * getChildAt counts visible rows, so i equals the list position only while the list is
	 * scrolled to the top.
	 */
	private static CheckBox row(ShowCaseCheckActivity a, int i) {
		ListView list = (ListView) a.findViewById(R.id.showcase_list);
		return (CheckBox) list.getChildAt(i).findViewById(R.id.showcase_checkbox);
	}

	/** 列表的行重新绑定 (如滚动时), 勾选不变也不重复 */
	private static void redraw(ShowCaseCheckActivity a) {
		((BaseAdapter) ((ListView) a.findViewById(R.id.showcase_list)).getAdapter()).notifyDataSetChanged();
		// Lets the rebinding run before the caller asserts on the rows.
		AppHelper.idle();
	}

	private static String dirOf(Intent i) {
		// Holds either an unpacked folder path or a zip URL, depending on who started the page.
		return i.getStringExtra("SHOWCASEDIR");
	}

	/** 电脑发来的产品列表命令 */
	private String listCommand(String... names) throws Exception {
		// The outer command only holds the list; each entry gets the zip name, an empty string,
		// its URL on the local server and the product name, and its zip has one function
		// "<name>功能".
		ShowCaseCommand list = new ShowCaseCommand();
		for (String n : names) {
			list.getShowCaseList().add(new ShowCaseCommand(n + ".zip", "", serve(n + ".zip", product(n, n + "功能")), n));
		}
		return MsgHandler.getInstance().getDocString(list);
	}

	// ---- 工作 ----

	@Test
	public void shelfFromHomeShowsEachZipInGridAndOpensItsPage() throws Exception {
		onShelf("a.zip", product("甲"));
		onShelf("b.zip", product("乙"));
		onShelf("c.zip", product("丙"));
		AppHelper.wifi(true);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView homeGrid = (GridView) home.findViewById(R.id.gridview);
		// Clicks the home item whose business class is ShowCaseBusiness; if none matches, no
		// activity is started and the next line fails on a null intent.
		for (int i = 0; i < homeGrid.getAdapter().getCount(); i++) {
			if ("com.altavex.dTourist.business.api.imp.ShowCaseBusiness".equals(
					((com.altavex.flymsg.business.message.Business) homeGrid.getAdapter().getItem(i)).getmBusiness_class())) {
				homeGrid.performItemClick(homeGrid.getChildAt(i), i, i);
			}
		}
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowCaseActivity.class.getName(), open.getComponent().getClassName());
		ShowCaseActivity a = Robolectric.buildActivity(ShowCaseActivity.class, open).setup().get();
		FixedGridLayout grid = grid(a);
		// Three zips give three buttons, each unpacked beside its zip and given its icon.
		assertEquals(3, grid.getChildCount());
		for (String z : new String[] { "a", "b", "c" }) {
			assertTrue(new File(shelf, z + "/info.xml").exists());
			assertNotNull(button(grid, z + ".zip").getDrawable());
		}
		// 80x110 的格子: 宽 200 放两列, 三个产品占两行
		grid.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Lays the children out at the measured size so getLeft/getTop hold real positions.
		grid.layout(0, 0, 200, grid.getMeasuredHeight());
		// Worked: 200 / 80 = 2 whole columns, 3 products need 2 rows, 2 x 110 = 220.
		assertEquals(220, grid.getMeasuredHeight());
		View third = grid.getChildAt(2);
		// The third product wraps to column 0 of the second row.
		assertTrue(third.getLeft() < 80 && third.getTop() >= 110 && third.getBottom() <= 220);
		assertTrue(grid.getChildAt(1).getLeft() >= 80 && grid.getChildAt(1).getTop() < 110);
		button(grid, "b.zip").performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		// Canonical paths are compared because the extra may name the folder by a different but
		// equal path.
		assertEquals(new File(shelf, "b").getCanonicalPath(), new File(dirOf(info)).getCanonicalPath());
		assertEquals("乙", page(info).getProductName().getText().toString());
	}

	@Test
	public void productPageShowsFolderInfoInOrderAndDownloadsUrlAgain() throws Exception {
		onShelf("a.zip", product("甲", "第一", "第二", "第三"));
		// getZipXml unpacks the zip and returns the path of its info.xml; stripping the file name
		// leaves the folder the page reads.
		String dir = ZipParseUtil.getFactory().getZipXml(new File(shelf, "a.zip").getPath()).replace("/info.xml", "");
		ShowCaseInfoActivity p = page(new Intent().putExtra("SHOWCASEDIR", dir));
		assertEquals("甲", p.getProductName().getText().toString());
		assertEquals("甲厂", p.getFactory().getText().toString());
		assertEquals("甲的介绍", p.getProductDescribe().getText().toString());
		// Each function is followed by a newline, so three functions give "第一\n第二\n第三\n".
		assertEquals("第一\n第二\n第三\n", p.getProductFunctions().getText().toString());
		assertNotNull(p.getProducetIcon().getDrawable());
		assertNotNull(p.getShowcaseInfoBg().getBackground());
		assertEquals(2, p.getProductImages().getAdapter().getCount());
		// Builds the view of the second image to check both images load.
		assertNotNull(p.getProductImages().getAdapter().getView(1, null, p.getProductImages()));
		// 给的是 zip 地址: 先下载到展台目录再解压显示; 同一个包换了内容再下载, 显示新内容
		String url = serve("u.zip", product("旧"));
		// zipFileName names the file the page saves the download as on the shelf.
		Intent byUrl = new Intent().putExtra("SHOWCASEDIR", url).putExtra("zipFileName", "u.zip");
		assertEquals("旧", page(byUrl).getProductName().getText().toString());
		assertTrue(new File(shelf, "u/info.xml").exists());
		// Same URL, new bytes: the second page must fetch again and not reuse the folder unpacked
		// the first time.
		serve("u.zip", product("新"));
		assertEquals("新", page(byUrl).getProductName().getText().toString());
	}

	/** 主界面上与电脑摇一摇匹配, 电脑发来展台命令; 返回应用因此打开的界面 */
	private Intent pcSends(String command) throws Exception {
		AppHelper.wifi(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppHelper.idle();
		// The peer is closed when the method returns, after the started intent is found.
		try (TestPeer pc = new TestPeer("展会电脑", "g", "DTOUCH")) {
			// Set after the peer exists so the app's broadcast reaches it.
			GlobalVar.broadcastIp = TestPeer.IP;
			AppHelper.shake();
			assertNotNull(pc.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
			// Answers the shake with the showcase app id and type so the match dialog lists this
			// peer.
			pc.sendRock(GlobalConstant.FLYMSG_ROCKME, true, "com.altavex.showcase", "showcase");
			MatchDialog d = ApplicationTo.mMatchDialog;
			ListView list = (ListView) d.findViewById(R.id.dialogList);
			// Waits up to 5000 ms for exactly one peer in the dialog before confirming.
			assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
			d.findViewById(R.id.dialog_sure).performClick();
			AppHelper.idle();
			pc.sendCommand("com.altavex.showcase", "showcase", command);
			// 匹配本身打开的界面 (照片墙) 略过, 等展台的界面
			Intent[] started = new Intent[1];
			assertTrue(AppHelper.waitFor(() -> {
				Intent i;
				// Drains every started intent each poll and keeps the last one from a showcase
				// activity, for up to 3000 ms.
				while ((i = shadowOf(AppHelper.app()).getNextStartedActivity()) != null) {
					if (i.getComponent().getClassName().contains(".showcase.")) {
						started[0] = i;
					}
				}
				return started[0] != null;
			}, 3000));
			return started[0];
		}
	}

	@Test
	public void pcSendsOneProductItsPageOpensAfterDownload() throws Exception {
		// A single product opens its page directly, and its zip is kept on the shelf.
		Intent open = pcSends(listCommand("one"));
		assertEquals(ShowCaseInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("one", page(open).getProductName().getText().toString());
		assertTrue(new File(shelf, "one.zip").exists());
	}

	@Test
	public void pcSendsListTickedProductsGoOnShelf() throws Exception {
		onShelf("a.zip", product("甲"));
		onShelf("b.zip", product("乙"));
		onShelf("c.zip", product("丙"));
		// Three products open the check list instead of a page.
		Intent open = pcSends(listCommand("x", "y", "z"));
		assertEquals(ShowCaseCheckActivity.class.getName(), open.getComponent().getClassName());
		ShowCaseCheckActivity c = Robolectric.buildActivity(ShowCaseCheckActivity.class, open).setup().get();
		AppHelper.idle();
		// Rows keep the order sent: x, y, z.
		assertEquals("y", row(c, 1).getText().toString());
		row(c, 0).performClick();
		row(c, 2).performClick();
		// Ticks on x and z must survive the rows being rebound.
		redraw(c);
		c.findViewById(R.id.determineBtn).performClick();
		// Confirming closes the list and starts the shelf.
		assertTrue(c.isFinishing());
		Intent toShelf = shadowOf(c).getNextStartedActivity();
		ShowCaseActivity a = Robolectric.buildActivity(ShowCaseActivity.class, toShelf).setup().get();
		FixedGridLayout grid = grid(a);
		// Three packages already on the shelf plus the two ticked downloads; y was not ticked, so
		// it gets no button.
		assertTrue(AppHelper.waitFor(() -> grid.getChildCount() == 5, 5000));
		assertNull(button(grid, "y.zip"));
		// 每个按钮打开自己的产品
		for (String z : new String[] { "a", "b", "c", "x", "z" }) {
			button(grid, z + ".zip").performClick();
			assertTrue(dirOf(shadowOf(a).getNextStartedActivity()).endsWith("/" + z));
		}
		assertTrue(new File(shelf, "z/info.xml").exists());
		// Confirming leaves the shared checked list empty.
		assertEquals(0, ShowCaseAdapter.showcaseCheckedList.size());
	}

	// ---- 分支 ----

	@Test
	public void zipWithoutInfoPartsShowsWhatItHas() throws Exception {
		// A package whose info.xml has only a name, with no functions, icon or images.
		onShelf("n.zip", zip("info.xml", "<showCase><productName>只有名字</productName></showCase>".getBytes("UTF-8")));
		String dir = ZipParseUtil.getFactory().getZipXml(new File(shelf, "n.zip").getPath()).replace("/info.xml", "");
		ShowCaseInfoActivity p = page(new Intent().putExtra("SHOWCASEDIR", dir));
		assertEquals("只有名字", p.getProductName().getText().toString());
		assertEquals("", p.getProductFunctions().getText().toString());
		assertNull(p.getProducetIcon().getDrawable());
		assertEquals(0, p.getProductImages().getAdapter().getCount());
	}

	/** 电脑的包取不到, 或包里没有 info.xml: 页面空着而不崩溃, 不留下坏包; 货架上读不出的包不挡住其余产品 */
	@Test
	public void brokenPackageNoCrashNothingLeftShelfShowsTheRest() throws Exception {
		for (String z : new String[] { "a", "b", "c", "d", "e" }) {
			onShelf(z + ".zip", product(z));
		}
		// Catches exceptions thrown on any thread, such as a background download; the old handler
		// is put back in finally.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			// 电脑的 HTTP 服务上没有 q.zip; m.zip 里没有 info.xml
			String lost = "http://127.0.0.1:" + http.getAddress().getPort() + "/zips/q.zip";
			// The q.zip URL was never served, so its download gets a 404.
			ShowCaseInfoActivity p = Robolectric.buildActivity(ShowCaseInfoActivity.class,
					new Intent().putExtra("SHOWCASEDIR", lost).putExtra("zipFileName", "q.zip")).setup().get();
			// m.zip downloads fine but holds no info.xml.
			String bare = serve("m.zip", zip("img/bg.png", png(0)));
			Robolectric.buildActivity(ShowCaseInfoActivity.class,
					new Intent().putExtra("SHOWCASEDIR", bare).putExtra("zipFileName", "m.zip")).setup();
			// Returns early only if something crashed; otherwise it gives the background work the
			// full 3000 ms, and the next line checks the result.
			AppHelper.waitFor(() -> crash[0] != null, 3000);
			assertNull(crash[0]);
			assertEquals("", p.getProductName().getText().toString());
			// The 404 leaves no q.zip on the shelf, while the downloaded m.zip stays.
			assertFalse(new File(shelf, "q.zip").exists());
			assertTrue(new File(shelf, "m.zip").exists());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		ShowCaseActivity a = Robolectric.buildActivity(ShowCaseActivity.class).setup().get();
		// Five buttons although m.zip is also on the shelf: the package without info.xml gets none
		// and does not block the others.
		assertEquals(5, grid(a).getChildCount());
	}

	@Test
	public void checkAllUntickCancelAndNothingTicked() throws Exception {
		// The command XML goes straight into the intent, with no PC match.
		Intent intent = new Intent().putExtra("showCaseCommandXML", listCommand("x", "y", "z"));
		ShowCaseCheckActivity c = Robolectric.buildActivity(ShowCaseCheckActivity.class, intent).setup().get();
		AppHelper.idle();
		ShowCaseCheckActivity.checkBoxAll.performClick();
		AppHelper.idle();
		redraw(c);
		// Select-all ticks all three products, counted once each.
		assertEquals(3, ShowCaseAdapter.showcaseCheckedList.size());
		// Unticking one product clears both select-all flags.
		row(c, 1).performClick();
		assertFalse(ShowCaseCheckActivity.checkBoxAll.isChecked());
		assertFalse(ShowCaseCheckActivity.isCheckedAll);
		assertEquals("[x, z]", names());
		// 取消: 关闭并丢弃所选
		c.findViewById(R.id.cannelBtn).performClick();
		// Cancel closes the list and empties the shared checked list.
		assertTrue(c.isFinishing());
		assertEquals(0, ShowCaseAdapter.showcaseCheckedList.size());
		// 下一个列表从未全选开始; 什么都不勾就确定只提示
		c = Robolectric.buildActivity(ShowCaseCheckActivity.class, intent).setup().get();
		// Same intent, new activity: no tick may carry over from the last list.
		AppHelper.idle();
		assertFalse(row(c, 0).isChecked());
		row(c, 2).performClick();
		// Ticking then unticking leaves nothing chosen.
		row(c, 2).performClick();
		c.findViewById(R.id.determineBtn).performClick();
		assertEquals("您没有选择任何产品！", ShadowToast.getTextOfLatestToast());
		// With nothing ticked, confirm only shows the toast and the list stays open.
		assertFalse(c.isFinishing());
	}

	/** 长列表上下滚动, 行被别的产品复用: 勾选跟着产品走, 全选时每个产品只选一次 */
	@Test
	public void scrollingKeepsEachProductsTick() throws Exception {
		// Thirty products are more than fit on screen, so row views get reused for other products
		// while scrolling.
		String[] n = new String[30];
		for (int i = 0; i < n.length; i++) {
			n[i] = "p" + i;
		}
		Intent intent = new Intent().putExtra("showCaseCommandXML", listCommand(n));
		ShowCaseCheckActivity c = Robolectric.buildActivity(ShowCaseCheckActivity.class, intent).setup().get();
		AppHelper.idle();
		ListView list = (ListView) c.findViewById(R.id.showcase_list);
		assertTrue(list.getChildCount() < n.length);
		row(c, 0).performClick();
		scroll(list, n.length - 1);
		scroll(list, 0);
		// After a full scroll down and back, only p0 is ticked and its tick moved back with it.
		assertEquals("[p0]", names());
		assertTrue(row(c, 0).isChecked());
		assertFalse(row(c, 1).isChecked());
		ShowCaseCheckActivity.checkBoxAll.performClick();
		AppHelper.idle();
		scroll(list, n.length - 1);
		scroll(list, 0);
		// Select-all followed by scrolling must still count each of the 30 products once.
		assertEquals(n.length, ShowCaseAdapter.showcaseCheckedList.size());
	}

	/** 一行一行地滚到 position 露出来 */
	private static void scroll(ListView list, int position) {
		// Moves one row height per step, up only when the target is 0, down otherwise, until the
		// target row is visible.
		while (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.scrollListBy((position == 0 ? -1 : 1) * list.getChildAt(0).getHeight());
			AppHelper.idle();
		}
	}

	/**
	 * Lists the checked product names in list order, e.g. "[x, z]".
	 */
	private static String names() {
		StringBuilder sb = new StringBuilder();
		for (ShowCaseCommand s : ShowCaseAdapter.showcaseCheckedList) {
			sb.append(sb.length() == 0 ? "" : ", ").append(s.getProducetName());
		}
		return "[" + sb + "]";
	}
}
