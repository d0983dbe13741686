package com.altavex.dTourist.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.altavex.dTourist.media.activity.AudioActivity;
import com.altavex.dTourist.media.activity.VideoActivity;
import com.altavex.dTourist.media.player.AudioInfo;
import com.altavex.dTourist.util.Constant;
import com.altavex.flymsg.TestPeer;
import com.altavex.flymsg.etc.Command;
import com.altavex.flymsg.etc.GlobalConstant;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.xmlobj.util.MsgHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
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

import mediaprovider.MediaStoreStubProvider;

/**
 * 音视频: 从主界面进入音频、视频页, 收到匹配的对端发来的媒体, 摇一摇分享, 保存网络音频。
 * 设备一方: 外部存储中的媒体文件, MediaStore 替身, 解码器报告的标签与时长 (MediaMetadataRetriever,
 * MediaPlayer 的影子)。对端由 TestPeer 在 127.0.0.2 扮演, 网络音频由应用的 FlyMsgHTTPD 提供。
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private TestPeer peer;

	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
		Robolectric.setupContentProvider(MediaStoreStubProvider.class, MediaStore.AUTHORITY);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		if (peer != null) {
			peer.close();
		}
		AppHelper.tearDown();
	}

	/** 设备上的一个媒体文件, 登记解码器读出的标签与时长 */
	private static File deviceMedia(String path, String title, String artist, int ms) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "专辑");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
		return f;
	}

	/** 从主界面的业务格子进入 (0 音频, 1 视频) */
	private <T extends android.app.Activity> ActivityController<T> fromHome(Class<T> cls, int position) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) home.findViewById(R.id.gridview)).performItemClick(null, position, position);
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	private static void idle() {
		AppHelper.idle();
	}

	@Test
	public void audioFromHome_listsPlaysSkipsSeeksAndFlips() throws Exception {
		File beta = deviceMedia("Music/b.mp3", "Beta", "歌手乙", 185000);
		File alpha = deviceMedia("Music/sub/a.wav", "Alpha", "歌手甲", 95000);
		AudioActivity a = fromHome(AudioActivity.class, 0).get();
		ListView list = a.getAudioListView();
		assertTrue(AppHelper.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
		assertEquals("Alpha\n歌手甲\n01:35\n", AppHelper.text(list.getAdapter().getView(0, null, list)));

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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(186000)); // 播完自动下一首
		assertSame(a.getAudioInfoes().get(0), a.getNowAudioInfo());
		assertTrue(player().isPlaying());

		a.getMusicPlayBtn().setChecked(true);
		assertFalse(player().isPlaying());
		a.getMusicPlayBtn().setChecked(false);
		assertTrue(player().isPlaying());
		SeekBar bar = (SeekBar) a.findViewById(R.id.audioPlayBar);
		bar.setPressed(true);
		bar.setProgress(60000);
		bar.setPressed(false);
		assertTrue(AppHelper.waitFor(() -> "01:00".equals(text(a, R.id.playTimer01)), 3000));

		ViewFlipper flipper = (ViewFlipper) a.findViewById(R.id.audioViewFlipper);
		long t = SystemClock.uptimeMillis();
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
		size.onVideoSizeChanged(mp, 80, 60);
		idle();
		assertTrue(mp.isPlaying());
		assertEquals("00:08", text(v, R.id.totalTimer01));

		v.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		idle();
		ImageView volume = (ImageView) v.findViewById(R.id.playVolume);
		assertNotNull(volume.getDrawable());
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, v.getPlayProgressBar().getVisibility());
		shadowOf(mp).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, v.getPlayProgressBar().getVisibility());

		v.getSurfaceView().performClick(); // 点画面暂停, 点播放按钮继续
		assertFalse(mp.isPlaying());
		v.getPlayBtn().performClick();
		assertTrue(mp.isPlaying());
	}
}
