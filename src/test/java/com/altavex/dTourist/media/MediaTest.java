/*
 * Robolectric tests for the audio and video pages: listing device media, playback, skipping,
 * seeking, receiving media from a matched TestPeer, sending the playing track on shake, and saving
 * streamed audio. setUp clears the media folders on the shared external storage, registers a
 * MediaStore provider and records every MediaPlayer created, so player() always returns the newest
 * one. deviceMedia registers decoder tags and playback length for a file it writes. streamed
 * serves a 4096-byte file through the app's HTTP server, optionally ending in an ID3v1 tag. Pages
 * open the way the system would: from the home grid, or from the next started intent, pausing the
 * page before.
 */
package com.altavex.dTourist.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.altavex.command.MediaCommand;
import com.altavex.dTourist.AppHelper;
import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.MainActivity;
import com.altavex.dTourist.R;
import com.altavex.dTourist.ShowHotPicActivity;
import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.media.activity.AudioActivity;
import com.altavex.dTourist.media.activity.VideoActivity;
import com.altavex.dTourist.media.command.CommandFilter;
import com.altavex.dTourist.media.player.AudioInfo;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import mediaprovider.MediaStoreStubProvider;

/**
 * 音视频: 从主界面进入音频、视频页, 收到匹配的对端发来的媒体, 摇一摇分享, 保存网络音频。
 * 设备一方: 外部存储中的媒体文件, MediaStore 替身, 解码器报告的标签与时长 (MediaMetadataRetriever,
 * MediaPlayer 的影子)。对端由 TestPeer 在 127.0.0.2 扮演, 网络音频由应用的 FlyMsgHTTPD 提供。
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Holds the files that streamed serves.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Filled by the MediaPlayer create listener in setUp, in creation order.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private TestPeer peer;
	/**
	 * Saved here because one test changes the default time zone, and tearDown restores it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		// 测试共用一张 SD 卡: 先清掉前面的测试留下的音视频
		for (String dir : new String[] { "Music", "Movies", "altavex/dTourist/audio" }) {
			File d = new File(Environment.getExternalStorageDirectory(), dir);
			if (d.exists()) {
				try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(d.toPath())) {
					files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
				}
			}
		}
		// Registers MediaStoreStubProvider under the MediaStore authority, so MediaStore queries
		// in the app resolve to it.
		Robolectric.setupContentProvider(MediaStoreStubProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		// peer exists only in tests that shake.
		if (peer != null) {
			peer.close();
		}
		AppHelper.tearDown();
		TimeZone.setDefault(zone);
	}

	/** 设备上的一个媒体文件, 登记解码器读出的标签与时长 */
	private static File deviceMedia(String path, String title, String artist, int ms) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// Three bytes are enough: the decoder tags and the player length are registered by path
		// and don't depend on the content.
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "专辑");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		// MediaInfo(ms, 0) gives the player a length of ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return f;
	}

	/** 从主界面的业务格子进入 (0 音频, 1 视频) */
	private <T extends android.app.Activity> ActivityController<T> fromHome(Class<T> cls, int position) {
		// Positions in the home grid: 0 opens audio, 1 opens video.
		ActivityController<MainActivity> home = home();
		((GridView) home.get().findViewById(R.id.gridview)).performItemClick(null, position, position);
		return open(home, cls, shadowOf(home.get()).getNextStartedActivity());
	}

	/** 主界面 (首次运行它会打开帮助页, 略过) */
	private static ActivityController<MainActivity> home() {
		// Drains all started activities, which throws away the help page of a first run.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		while (shadowOf(AppHelper.app()).getNextStartedActivity() != null) {
		}
		return home;
	}

	/** 像系统一样打开被启动的页面: 当前页暂停, 新页创建并显示 */
	private static <T extends android.app.Activity> ActivityController<T> open(ActivityController<?> from, Class<T> cls,
			Intent started) {
		// Checks that the started intent targets the expected page, then pauses the current page
		// before the new one is set up.
		assertEquals(cls.getName(), started.getComponent().getClassName());
		from.pause();
		return Robolectric.buildActivity(cls, started).setup();
	}

	/** 应用摇一摇, 对端 (发送方或接收方) 同时摇; 匹配框列出对端, 用户按确定 */
	private void shakeAndMatch(boolean peerSends) throws Exception {
		// The broadcast goes to TestPeer's IP, so it receives the app's FLYMSG_ROCKME within 3 s
		// and answers with a simulated rock. peerSends chooses whether the peer is the sender on
		// the audio package.
		GlobalVar.broadcastIp = TestPeer.IP;
		peer = new TestPeer("小王", "导游组", "DTOUCH");
		AppHelper.shake();
		assertNotNull(peer.receive(GlobalConstant.FLYMSG_ROCKME, 3000));
		peer.sendRock(GlobalConstant.FLYMSG_SIMULATE_A_ROCKME, peerSends, "com.altavex.audio", "audio");
		MatchDialog d = ApplicationTo.mMatchDialog;
		ListView list = (ListView) d.findViewById(R.id.dialogList);
		// Waits until the match dialog lists exactly one peer, then confirms. After idle the
		// matched IP list holds only TestPeer.
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		list.getAdapter().getView(0, null, list); // 唯一的对端自动选中
		d.findViewById(R.id.dialog_sure).performClick();
		idle();
		assertEquals(Arrays.asList(TestPeer.IP), ApplicationTo.mIpList);
	}

	/** 一首网络音频 (应用的 HTTP 服务提供), 末尾带或不带 ID3v1 标签; 返回其地址 */
	private String streamed(String name, String title, int ms) throws Exception {
		byte[] data = new byte[4096];
		if (title != null) {
			// An ID3v1 tag is 128 bytes: TAG, a 30-byte title, a 30-byte artist, a 30-byte album,
			// a 4-byte year, a 30-byte comment and a 1-byte genre, encoded in GBK and copied over
			// the last 128 bytes of the file.
			byte[] tag = ("TAG" + pad(title, 30) + pad("歌手丙", 30) + pad("海的专辑", 30) + "1999" + pad("备注", 30) + " ")
					.getBytes("GBK");
			System.arraycopy(tag, 0, data, data.length - 128, 128);
		}
		File f = tmp.newFile(name);
		Files.write(f.toPath(), data);
		// The URL is served by the app's HTTP server. The player length is registered under that
		// URL, since the player opens the URL, not the file.
		String url = FlyMsgService.getFlyMsg().createUrl("127.0.0.1", null, f.getPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return url;
	}

	private static String pad(String s, int bytes) throws Exception {
		StringBuilder sb = new StringBuilder(s);
		// Appends NULs until the GBK byte count reaches bytes. Example: 歌手丙 takes 6 bytes, so 24
		// NULs bring it to 30.
		while (sb.toString().getBytes("GBK").length < bytes) {
			sb.append('\0');
		}
		return sb.toString();
	}

	private static String command(String url, String name, String position) {
		return command(url, name, position, "audio");
	}

	private static String command(String url, String name, String position, String type) {
		// The file name is name plus .mp3, and the package is com.altavex. plus type, for example
		// com.altavex.video.
		return MsgHandler.getInstance().getDocString(new MediaCommand(url, name, "200000", "小王", position,
				name + ".mp3", type, "com.altavex." + type, type));
	}

	/** 系统启动的下一个页面 (可能由网络线程启动) */
	private static Intent started() throws Exception {
		// Peeks first so the wait leaves the intent in place, then takes it.
		assertTrue(AppHelper.waitFor(() -> shadowOf(AppHelper.app()).peekNextStartedActivity() != null, 5000));
		return shadowOf(AppHelper.app()).getNextStartedActivity();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	/** 页面的播放器还在运行的播放时间轮询线程数 */
	private static long pollingThreads(android.app.Activity page) {
		// Reads the page's private player by reflection and counts live threads whose class name
		// ends in $DelayThread and whose outer instance is that player.
		Object p = ReflectionHelpers.getField(page, "player");
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
				&& t.getClass().getName().endsWith("$DelayThread") && ReflectionHelpers.getField(t, "this$0") == p).count();
	}

	/** 设备上的一个视频文件, 解码器能取出画面 */
	private static File deviceVideo(String path, String title) throws Exception {
		File f = deviceMedia(path, title, "", 8000);
		// The frame is registered at 4000000 microseconds, 4 s into the 8 s clip.
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), 4000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		return f;
	}

	private static void idle() {
		AppHelper.idle();
	}

	@Test
	public void audioFromHome_listsPlaysSkipsSeeksAndFlips() throws Exception {
		// An offset of +5:30 means that, if a duration were formatted as a clock time in the local
		// zone, the minutes would be off by 30.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // 偏移不是整小时的时区
		File beta = deviceMedia("Music/b.mp3", "Beta", "歌手乙", 185000);
		File alpha = deviceMedia("Music/sub/a.wav", "Alpha", "歌手甲", 95000);
		AudioActivity a = fromHome(AudioActivity.class, 0).get();
		ListView list = a.getAudioListView();
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
		// Alpha comes first even though its file lies in a subfolder; 95000 ms formats as 01:35.
		assertEquals("Alpha\n歌手甲\n01:35\n", AppHelper.text(list.getAdapter().getView(0, null, list)));

		// Row 1 is Beta; 185000 ms formats as 03:05.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(DataSource.toDataSource(beta.getPath()), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		assertEquals("03:05", text(a, R.id.totalTimer01));
		a.findViewById(R.id.nextBtn).performClick(); // 最后一首之后回到第一首
		idle();
		assertEquals(DataSource.toDataSource(alpha.getPath()), shadowOf(player()).getDataSource());
		a.findViewById(R.id.preBtn).performClick(); // 第一首之前是最后一首
		idle();
		assertSame(a.getAudioInfoes().get(1), a.getNowAudioInfo());
		// Advancing the clock 186000 ms runs past Beta's 185000 ms end. Completion moves to index
		// 0 and playback goes on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(186000)); // 播完自动下一首
		assertSame(a.getAudioInfoes().get(0), a.getNowAudioInfo());
		assertTrue(player().isPlaying());

		// Checked means paused.
		a.getMusicPlayBtn().setChecked(true);
		assertFalse(player().isPlaying());
		a.getMusicPlayBtn().setChecked(false);
		assertTrue(player().isPlaying());
		SeekBar bar = (SeekBar) a.findViewById(R.id.audioPlayBar);
		// The bar is pressed while the progress changes, so 60000 counts as a seek; the playback
		// timer then reads 01:00.
		bar.setPressed(true);
		bar.setProgress(60000);
		bar.setPressed(false);
		assertTrue(AppHelper.waitFor(() -> "01:00".equals(text(a, R.id.playTimer01)), 3000));

		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.audioViewFlipper);
		long t = SystemClock.uptimeMillis();
		// A horizontal swipe from x 400 to x 20 flips to child 1, the tag page with title, artist,
		// album and year.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 50, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 50, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 20, 50, 0));
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Alpha\n歌手甲\n专辑\n2012\n", AppHelper.text(a.findViewById(R.id.musicTagLayout)));
	}

	@Test
	public void videoFromHome_listsThumbnailsPlaysOnSurfaceWithVolumeAndBuffering() throws Exception {
		File clip = deviceMedia("Movies/clip.mp4", "游船", "", 8000);
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "80");
		ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "60");
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 4000000, Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
		// The broken file's duration is 1000 ms, and only the clip stays in the list.
		deviceMedia("Movies/broken.3gp", "坏文件", "", 1000); // 解码器取不出画面: 不列出
		VideoActivity v = fromHome(VideoActivity.class, 1).get();
		ListView list = v.getVideoList();
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		assertNotNull(v.getVideoInfoes().get(0).getBitmap());
		assertTrue(AppHelper.text(list.getAdapter().getView(0, null, list)).startsWith("游船\n"));

		list.performItemClick(null, 0, 0);
		idle();
		MediaPlayer mp = player();
		assertEquals(DataSource.toDataSource(clip.getPath()), shadowOf(mp).getDataSource());
		// 解码器报告画面尺寸后开始播放
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
		// The size listener is read by reflection and called by hand. Playback starts only after
		// this size report.
		size.onVideoSizeChanged(mp, 80, 60);
		idle();
		assertTrue(mp.isPlaying());
		// 8000 ms formats as 00:08.
		assertEquals("00:08", text(v, R.id.totalTimer01));

		v.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		ImageView volume = (ImageView) v.findViewById(R.id.playVolume);
		assertNotNull(volume.getDrawable());
		// Buffering start shows the progress bar and buffering end hides it.
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, v.getPlayProgressBar().getVisibility());
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, v.getPlayProgressBar().getVisibility());

		v.getSurfaceView().performClick(); // 点画面暂停, 点播放按钮继续
		assertFalse(mp.isPlaying());
		v.getPlayBtn().performClick();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void peerCommandOpensAudioAtItsPositionWithTagInfo_andAddsLaterOnes() throws Exception {
		AppHelper.wifi(true);
		ActivityController<MainActivity> home = home();
		// The peer is the sender. The photo wall the app starts after matching is only checked,
		// not opened.
		shakeAndMatch(true);
		assertEquals(ShowHotPicActivity.class.getName(), started().getComponent().getClassName()); // 主界面匹配后的照片墙, 不打开
		String url = streamed("sea.mp3", "海风", 200000);
		peer.sendCommand("com.altavex.audio", "audio", command(url, "海边", "30000"));
		ActivityController<AudioActivity> c = open(home, AudioActivity.class, started());
		AudioActivity a = c.get();
		idle();
		assertEquals("海边", a.getAudioInfoes().get(0).getMusicName());
		assertEquals(DataSource.toDataSource(url), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		// 30000 ms in the command gives 30 whole seconds.
		assertEquals(30, player().getCurrentPosition() / 1000); // 从命令中的位置开始
		// 信息页来自其 ID3v1 标签 (HTTP Range 读取文件末尾)
		assertTrue(AppHelper.waitFor(() -> "海风".equals(a.getMusicName().getText().toString()), 5000));
		// Artist, album, year and comment are read from the tag; the year goes into the timer
		// field.
		assertEquals("歌手丙 海的专辑 1999 备注", a.getMusicSinger().getText() + " " + a.getMusicSpecial().getText() + " "
				+ a.getMusicTimer().getText() + " " + a.getMusicNotes().getText());

		// 页面开着时再收到: 加入列表最前
		peer.sendCommand("com.altavex.audio", "audio", command(streamed("wind.mp3", "风", 1000), "风声", "0"));
		// newIntent delivers the second command's intent to the open page.
		c.newIntent(started());
		assertEquals("风声", a.getAudioInfoes().get(0).getMusicName());
		assertEquals("新的音乐", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.nextBtn).performClick(); // 下一首: 从收到的 "海边" 回到列表最前
		idle();
		assertEquals("风声", a.getNowAudioInfo().getMusicName());
		assertTrue(player().getCurrentPosition() < 1000); // 只有收到的那一次从命令的位置开始
	}

	@Test
	public void shakeSendsPlayingAudioToMatchedPeer() throws Exception {
		AppHelper.wifi(true);
		File song = deviceMedia("Music/歌.mp3", "歌", "我", 100000);
		AudioActivity a = fromHome(AudioActivity.class, 0).get();
		assertTrue(AppHelper.waitFor(() -> a.getAudioInfoes().size() == 1, 5000));
		a.getAudioListView().performItemClick(null, 0, 0);
		idle();
		// The position is set before the shake, so the command sent to the peer carries about
		// 42000 ms.
		player().seekTo(42000);
		shakeAndMatch(false);
		// The peer acknowledges the command it receives.
		Command sent = peer.receive(GlobalConstant.FLYMSG_SENDCOMMAND, 5000);
		peer.ack(sent);
		// The first part is the package and the third is the XML; the limit of 3 keeps any
		// separator inside the XML intact.
		String[] parts = sent.getAdditional().split(GlobalConstant.sLineStr2, 3);
		assertEquals("com.altavex.audio", parts[0]);
		MediaCommand mc = (MediaCommand) MsgHandler.getInstance().getObject(parts[2]);
		assertEquals(42, Integer.parseInt(mc.getPosition()) / 1000); // 约为摇动时的播放位置
		assertEquals("歌", mc.getMediaName());
		try (InputStream in = new URL(mc.getUrl()).openStream()) { // 对端从应用的 HTTP 服务取文件
			assertArrayEquals(Files.readAllBytes(song.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void saveDownloadsStreamedAudioWithNotification() throws Exception {
		AppHelper.wifi(true);
		String url = streamed("save.mp3", "存", 5000);
		ActivityController<MainActivity> home = home();
		// CommandFilter.play is called directly, with no peer or match.
		new CommandFilter(AppHelper.app(), command(url, "存", "0")).play();
		AudioActivity a = open(home, AudioActivity.class, started()).get();
		idle();
		a.findViewById(R.id.musicSaveBtn).performClick();
		// The saved name is the media name plus .mp3, under the audio folder of PATH_HOME.
		File saved = new File(Constant.PATH_HOME + "/audio/存.mp3");
		// The wait ends only when all 4096 bytes are on disk.
		assertTrue(AppHelper.waitFor(() -> saved.length() == 4096, 5000));
		NotificationManager nm = (NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void branches_emptyList_unsupportedFormat_taglessStream() throws Exception {
		// setUp has cleared the media folders, so the list is empty.
		AudioActivity a = fromHome(AudioActivity.class, 0).get();
		idle();
		assertEquals(0, a.getAudioListView().getAdapter().getCount());
		a.findViewById(R.id.nextBtn).performClick(); // 空列表: 上一首/下一首什么也不做
		a.findViewById(R.id.preBtn).performClick();
		assertNull(a.getNowAudioInfo());
		// No MediaPlayer was ever created.
		assertTrue(players.isEmpty());

		// 设备解码不了的文件: 报错后重建也失败, 提示格式不支持
		File bad = deviceMedia("Music/bad.wma", "坏", "", 1000);
		// Built directly, not from home, so the file just written is listed.
		ActivityController<AudioActivity> c = Robolectric.buildActivity(AudioActivity.class).setup();
		assertTrue(AppHelper.waitFor(() -> c.get().getAudioInfoes().size() == 1, 5000));
		c.get().getAudioListView().performItemClick(null, 0, 0);
		// The exception is registered before the error callback, so recreating the player for the
		// same file fails as well.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new java.io.IOException("不支持"));
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
		assertEquals(a.getString(R.string.nosupport_format), ShadowToast.getTextOfLatestToast());

		// 没有 ID3v1 标签的网络音频: 信息页保留命令中的名称
		AppHelper.wifi(true);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // 标签在主线程读完, 结果确定
		// title is null, so the streamed file has no ID3v1 tag.
		new CommandFilter(AppHelper.app(), command(streamed("plain.mp3", null, 3000), "无标签", "0")).play();
		AudioActivity t = open(c, AudioActivity.class, started()).get();
		idle();
		assertEquals("无标签", t.getMusicName().getText().toString());
	}

	@Test
	public void receivedVideoPlaysOnSurfaceFromItsPosition_andLaterOnesJoinTheList() throws Exception {
		AppHelper.wifi(true);
		ActivityController<MainActivity> home = home();
		String url = streamed("boat.mp4", null, 60000);
		// Calls the distributor directly, as if the message had come from TestPeer.
		ApplicationTo.messageDistributor.onReceiveMessage(TestPeer.IP, "com.altavex.video", "video",
				command(url, "游船", "20000", "video"));
		ActivityController<VideoActivity> c = open(home, VideoActivity.class, started());
		VideoActivity v = c.get();
		for (SurfaceHolder.Callback cb : shadowOf(v.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(v.getSurfaceHolder()); // 设备建好画面
		}
		idle();
		MediaPlayer mp = player();
		assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
		// The size report, 320x240, starts playback.
		size.onVideoSizeChanged(mp, 320, 240);
		idle();
		assertTrue(mp.isPlaying());
		// 20000 ms in the command gives 20 whole seconds.
		assertEquals(20, mp.getCurrentPosition() / 1000);
		assertEquals("游船", v.getVideoInfoes().get(0).getVideoName());

		// A second command while the page is open goes to the top of the list and shows a toast.
		ApplicationTo.messageDistributor.onReceiveMessage(TestPeer.IP, "com.altavex.video", "video",
				command(streamed("gull.mp4", null, 1000), "海鸥", "0", "video"));
		c.newIntent(started());
		assertEquals("海鸥", v.getVideoInfoes().get(0).getVideoName());
		assertEquals("新的视频", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void audioSkipsKeepOnePollingThread_unopenableFileAndBadCommandLeaveNoBrokenPlayer() throws Exception {
		deviceMedia("Music/a.mp3", "A", "甲", 60000);
		deviceMedia("Music/b.mp3", "B", "乙", 60000);
		File gone = deviceMedia("Music/c.mp3", "C", "丙", 60000);
		AudioActivity a = fromHome(AudioActivity.class, 0).get();
		assertTrue(AppHelper.waitFor(() -> a.getAudioInfoes().size() == 3, 5000));
		// Two quick skips: the next track is ready while the previous polling thread is still
		// asleep.
		a.getAudioListView().performItemClick(null, 0, 0);
		idle();
		a.findViewById(R.id.nextBtn).performClick(); // 旧的轮询线程还在睡眠时新曲目已准备好
		idle();
		a.findViewById(R.id.nextBtn).performClick();
		idle();
		assertTrue(player().isPlaying());
		// Waits until exactly one polling thread is tied to the page's current player.
		assertTrue(AppHelper.waitFor(() -> pollingThreads(a) == 1, 3000));

		// 列出后打不开的文件 (例如已被删除): 提示, 不留下无法播放的播放器
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new java.io.FileNotFoundException(gone.getPath()));
		a.getAudioListView().performItemClick(null, 2, 2);
		idle();
		assertEquals(a.getString(R.string.nosupport_format), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHelper.waitFor(() -> pollingThreads(a) == 0, 3000));

		// 对端发来解析不了的音频命令: 不打开页面, 也不出错
		ApplicationTo.messageDistributor.onReceiveMessage(TestPeer.IP, "com.altavex.audio", "audio",
				"<configuration><messages></messages></configuration>");
		// Well-formed XML with no message doesn't start a page, and the list keeps its 3 entries.
		assertNull(shadowOf(AppHelper.app()).getNextStartedActivity());
		assertEquals(3, a.getAudioInfoes().size());
	}

	@Test
	public void videoChangesWaitForNewSizeAndKeepOnePollingThread_unopenableFileShowsError() throws Exception {
		deviceVideo("Movies/a.mp4", "A");
		deviceVideo("Movies/b.mp4", "B");
		File gone = deviceVideo("Movies/c.mp4", "C");
		VideoActivity v = fromHome(VideoActivity.class, 1).get();
		ListView list = v.getVideoList();
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 3, 5000));
		list.performItemClick(null, 0, 0);
		idle();
		MediaPlayer first = player();
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(first, "mOnVideoSizeChangedListener"))
				.onVideoSizeChanged(first, 80, 60);
		idle();
		// The first video plays only after its own size report.
		assertTrue(first.isPlaying());

		list.performItemClick(null, 1, 1); // 换一个视频: 要等它自己的画面尺寸再播放
		idle();
		MediaPlayer mp = player();
		// Each selection gets a new player, and it waits for its own size report before it plays.
		assertNotSame(first, mp);
		assertFalse(mp.isPlaying());
		((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener"))
				.onVideoSizeChanged(mp, 80, 60);
		idle();
		assertTrue(mp.isPlaying());
		// Only one polling thread stays tied to the new player.
		assertTrue(AppHelper.waitFor(() -> pollingThreads(v) == 1, 3000));

		// An open failure on the third video shows the format toast.
		ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new java.io.FileNotFoundException(gone.getPath()));
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals(v.getString(R.string.nosupport_format), ShadowToast.getTextOfLatestToast());
	}
}
