/*
 * Covers photos end to end: taking one through the camera intent, sending it to a matched peer on
 * a shake, opening the photo wall and big picture when a photo command arrives, and showing
 * tour-stamp text. takePhoto plays the camera itself by writing bytes to the file URI the app put
 * in EXTRA_OUTPUT and returning RESULT_OK, after which the preview ImageView must hold a drawable.
 * fetch reads a URL fully so the bytes the app's file service serves can be compared with the
 * files it stored.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import com.altavex.command.PhotoCommand;
import com.altavex.command.PhotoInfo;
import com.altavex.dTourist.camera.ShowPhotoActivity;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** 照片 (问题 5 工作 10): 拍照后摇一摇发给对端, 收到照片命令打开照片墙与大图, 旅游印章 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	private TestPeer peer;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		AppHelper.app().getSharedPreferences("LOGIN_FIRST", 0).edit().putString("LOGIN_START", "1").commit();
		AppHelper.wifi(true);
		peer = new TestPeer("小王", "g", "DTOUCH");
	}

	@After
	public void tearDown() {
		peer.close();
		AppHelper.tearDown();
	}

	private static byte[] fetch(String url) throws Exception {
		// Uses the default URL handling; try-with-resources closes the stream even when the read
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** 拍一张照片: 相机把图片写到应用给的地址并返回成功 */
	private ShowPhotoActivity takePhoto() throws Exception {
		ShowPhotoActivity a = Robolectric.buildActivity(ShowPhotoActivity.class,
				new Intent().putExtra("carmer", "0")).setup().get();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The file must exist at the given path before the result is delivered, since the preview
		// is checked right after.
		Files.write(shot.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) a.findViewById(R.id.showPhoto)).getDrawable());
		return a;
	}

	@Test
	public void photoTakenAndSentToMatchedPeerOnShake() throws Exception {
		takePhoto();
		// The peer rocks as a receiver (false) for photowall; because a photo exists, the app's
		// own rock is a sender naming com.altavex.tourstamp.
		String rock = AppHelper.match(peer, false, "com.altavex.photowall", "photo", () -> {
		});
		// 有照片时作为发送方摇
		assertTrue(rock.startsWith("true" + GlobalConstant.sLineStr2 + "com.altavex.tourstamp"));
		Command sent = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 3000);
		// Acking the packet keeps the app from sending it again.
		peer.ack(sent);
		// The limit of 3 keeps any separator inside the XML payload in the third part.
		String[] parts = sent.getAdditional().split(GlobalConstant.sLineStr2, 3);
		assertEquals("com.altavex.tourstamp", parts[0]);
		assertEquals("photo", parts[1]);
		PhotoInfo info = ((PhotoCommand) MsgHandler.getInstance().getObject(parts[2])).getPhotoInfo().get(0);
		// 两个链接由应用的文件服务提供小图和大图
		String name = new File(ApplicationTo.getCameraImgPath()).getName();
		File small = new File(Constant.PATH_PHOTO_SMALL, name);
		File big = new File(Constant.PATH_PHOTO_BIG, name);
		// Byte equality shows getUrl serves the small copy and getBigphotourl the big one.
		assertTrue(Arrays.equals(Files.readAllBytes(small.toPath()), fetch(info.getUrl())));
		assertTrue(Arrays.equals(Files.readAllBytes(big.toPath()), fetch(info.getBigphotourl())));
	}

	@Test
	public void receivedPhotoOpensWallThenBigPicture() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHelper.idle();
		// Drains an activity start already queued by the home screen, so the next check sees only
		// the one caused by the match.
		AppHelper.nextStarted(home);
		// 主界面没有当前业务: 匹配到对端后由活动信息业务打开照片墙
		AppHelper.match(peer, true, "com.altavex.photowall", "photo", () -> {
		});
		assertEquals(ShowHotPicActivity.class.getName(), AppHelper.nextStarted(home));
		// 解析不了的照片命令被丢下, 之后的命令照常处理
		peer.sendCommand("com.altavex.photowall", "photo", "坏的命令");
		// 对端发来照片命令, 链接指向应用自己提供的一张图
		File pic = new File(Constant.PATH_HOME, "wall.png");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), new byte[] { 9, 8, 7 });
		PhotoInfo info = new PhotoInfo();
		String url = FlyMsgService.getFlyMsg().createUrl("127.0.0.1", null, pic.getPath());
		info.setUrl(url);
		info.setBigphotourl(url);
		PhotoCommand command = new PhotoCommand();
		command.setPhotoInfo(new ArrayList<PhotoInfo>(Arrays.asList(info)));
		peer.sendCommand("com.altavex.photowall", "photo", MsgHandler.getInstance().getDocString(command));
		// The command is handled asynchronously, so the test polls up to 3 seconds for the wall
		// intent.
		assertTrue(AppHelper.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 3000));
		Intent wallIntent = shadowOf(home).getNextStartedActivity();
		ActivityController<ShowHotPicActivity> wallShown = Robolectric.buildActivity(ShowHotPicActivity.class, wallIntent).setup();
		ShowHotPicActivity wall = wallShown.get();
		GridView grid = (GridView) wall.findViewById(R.id.photolist_gv);
		assertEquals(2, grid.getAdapter().getCount());
		// Cell 1 is the one clicked; its big-picture intent must carry the same URL that was sent.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.ItemImage).performClick();
		Intent bigIntent = shadowOf(wall).getNextStartedActivity();
		assertEquals(url, bigIntent.getStringExtra("bigPhotoUrl"));
		ShowBigPicActivity bigPic = Robolectric.buildActivity(ShowBigPicActivity.class, bigIntent).setup().get();
		ImageView view = (ImageView) bigPic.findViewById(R.id.showpicview);
		assertTrue(AppHelper.waitFor(() -> view.getDrawable() != null, 5000));
		// 保存显示的大图
		File other = new File(Constant.PATH_PHOTO_OTHER);
		other.mkdirs();
		// Counting entries before and after shows onSavePhoto adds exactly one file to
		// PATH_PHOTO_OTHER.
		int saved = other.list().length;
		bigPic.onSavePhoto();
		assertEquals(saved + 1, other.list().length);
		// 大图之上又开过一个照片墙并关掉; 先前的照片墙回到前台后收到照片: 它自己的格子刷新
		Robolectric.buildActivity(ShowHotPicActivity.class, wallIntent).setup().pause().stop().destroy();
		// newIntent on the still-running first wall delivers the photo again; its grid growing
		// from 2 to 3 shows the update lands on this instance and not on the destroyed one.
		wallShown.newIntent(wallIntent);
		assertEquals(3, grid.getCount());
	}

	@Test
	public void tourStampTextShownByPhotoFilter() throws Exception {
		takePhoto();
		// sendText, not sendCommand, with business tourstamp; the text must appear in the toast's
		// promptTextView.
		peer.sendText("com.altavex.tourstamp", "photo", "古城墙 到此一游");
		assertTrue(AppHelper.waitFor(() -> ShadowToast.getLatestToast() != null, 3000));
		assertEquals("古城墙 到此一游", ((TextView) ShadowToast.getLatestToast().getView()
				.findViewById(R.id.promptTextView)).getText().toString());
	}
}
