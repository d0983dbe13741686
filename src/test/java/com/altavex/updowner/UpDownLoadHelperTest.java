/*
 * Runs the download and upload tasks against the in-process tour service, which TestTourService
 * starts once per class and reaches through the JVM's HTTP proxy properties. The download tests
 * queue a DownLoadTask on the shared UpDownLoadHelper and block on a Recorder latch until its
 * completion callbacks arrive. They then check the written files, the decoded bitmap, the final
 * progress counts and the notification that was posted. The upload test calls UpLoadTask.run() on
 * the test thread, so its results can be read right after the call. The last test fills the helper
 * with blocking runnables to reach the rejection path.
 */
package com.altavex.updowner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.altavex.dTourist.R;
import com.altavex.updowner.progress.NotificationTaskListener;
import com.altavex.webapi.TestTourService;
import com.altavex.webapi.entity.ImageInfo;
import com.altavex.webapi.service.AppService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpDownLoadHelperTest {

	/**
	 * Each test gets its own directory, deleted after the test, so files written by one test
	 * cannot satisfy another test's assertions.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startService() throws Exception {
		// The proxy properties set here send the tasks' requests for the service host to the local
		// service.
		TestTourService.start();
	}

	@AfterClass
	public static void stopService() {
		// Puts back the proxy properties saved by start, so later test classes do not send
		// requests to a stopped service.
		TestTourService.stop();
	}

	/** 记录回调; 等到 count 个完成类回调 (文件保存、小图保存、出错) */
	static class Recorder implements TaskListener {
		/**
		 * Only file-saved, small-image, error and finished callbacks count down. The count given
		 * to the constructor must equal how many of these the task is expected to fire, or await
		 * times out or returns too early.
		 */
		final CountDownLatch done;
		/**
		 * These fields are written on the task's thread and read by the test thread once the latch
		 * opens.
		 */
		volatile Bitmap bitmap;
		volatile int readed, total;
		volatile String error;
		volatile boolean finished;

		Recorder(int count) {
			done = new CountDownLatch(count);
		}

		public void onFileDownloaded(Task task, String fileName, String filePath) {
			done.countDown();
		}

		public void onProgressUpdate(Task task, int readedBytes, int totalBytes) {
			// Each report overwrites the previous one, so after completion these fields hold the
			// last reported pair.
			readed = readedBytes;
			total = totalBytes;
		}

		public void onSmallImageCreated(Task task, String name, String path) {
			done.countDown();
		}

		public void onBitmapDownloaded(Task task, Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void onSmallBitmapDownload(Task task, Bitmap smallBitmap) {
		}

		public void onTaskError(Task task, String errorMessage) {
			// An error also counts down, so a failing task ends the wait at once; the later
			// assertion on error then shows the message.
			error = errorMessage;
			done.countDown();
		}

		public void onTaskFinished(Task task) {
			finished = true;
			done.countDown();
		}
	}

	/**
	 * Uploads a real PNG through AppService, then downloads it again as an image task that also
	 * asks for a small copy.
	 */
	@Test
	public void imageTask_givesBitmapFileAndSmallImage() throws Exception {
		// The 60x40 size makes the width check on the decoded bitmap meaningful. The same PNG
		// bytes are uploaded and later compared with the downloaded file.
		BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		File photo = tmp.newFile("photo.png");
		Files.write(photo.toPath(), png.toByteArray());
		ImageInfo info = new ImageInfo();
		info.setImageFile(photo.getPath());
		info.setImageName("photo");
		// The result content of the upload is used as the download URL of the image.
		String url = new AppService().uploadAttachmentForTourstOrTouch(info).getResultContent();

		String dir = tmp.getRoot() + "/big";
		DownLoadTask task = new DownLoadTask(DownLoadTask.DOWN_IMAGE, url, "big.png", dir);
		SmallImage small = new SmallImage();
		small.setFilePath(dir + "/small");
		small.setFileName("small.jpg");
		task.setSmallImageContent(small);
		// Two completion callbacks are expected here: the saved big file and the created small
		// image.
		Recorder rec = new Recorder(2);
		task.setTaskListener(rec);
		UpDownLoadHelper.getLoadHelper().addTask(task);

		assertTrue(rec.done.await(10, TimeUnit.SECONDS));
		assertEquals(null, rec.error);
		assertEquals(60, rec.bitmap.getWidth());
		// The saved file must match the uploaded bytes exactly. The small image is only checked
		// for being non-empty, since it is re-encoded.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(dir, "big.png").toPath()));
		assertTrue(new File(dir + "/small/small.jpg").length() > 0);
	}

	@Test
	public void fileTask_writesFileAndDrivesNotification() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Reference bytes come from the resource file in the repository that the service serves at
		// this URL.
		byte[] expected = Files.readAllBytes(new File("stubs/tour-service/wap.rar").toPath());
		String dir = tmp.getRoot().getPath();
		DownLoadTask task = new DownLoadTask(DownLoadTask.DOWN_FILE,
				"http://www.tour-service.example/httpServer/resource/wap.rar", "wap.rar", dir);
		// A file task fires only the file-saved callback, so the count is 1.
		Recorder rec = new Recorder(1);
		task.setTaskListener(rec);
		task.setNotificationTaskListener(new NotificationTaskListener(context, 1));
		UpDownLoadHelper.getLoadHelper().addTask(task);

		assertTrue(rec.done.await(10, TimeUnit.SECONDS));
		assertArrayEquals(expected, Files.readAllBytes(new File(dir, "wap.rar").toPath()));
		// The last progress report must cover the whole file, with the read and total counts both
		// equal to its length.
		assertEquals(expected.length, rec.readed);
		assertEquals(expected.length, rec.total);

		Notification n = awaitNotification(context);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(dir, "wap.rar")), open.getData());
		// Inflates the notification's RemoteViews so that the text set in its layout can be read.
		View v = n.contentView.apply(context, new FrameLayout(context));
		assertEquals("wap.rar", ((TextView) v.findViewById(R.id.notiFileName)).getText().toString());
		// The total shown is the byte count with the prefix 总共 and the suffix B; a 1024-byte file
		// would show 总共1024B.
		assertEquals("总共" + expected.length + "B", ((TextView) v.findViewById(R.id.notiTotal)).getText().toString());
	}

	/** 通知在主线程的 Handler 中发出: 有界地推进主线程, 直到下载完成后的打开文件意图已设 */
	private static Notification awaitNotification(Context context) throws Exception {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The loop runs at most 500 times with a 10 ms sleep, so it gives up after roughly five
		// seconds plus the looper work.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// Progress notifications without the view-file intent are skipped; only the one
				// posted after the download has ACTION_VIEW.
				if (Intent.ACTION_VIEW.equals(shadowOf(n.contentIntent).getSavedIntent().getAction())) {
					return n;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("没有下载完成的通知");
	}

	@Test
	public void uploadTask_reportsFinishedOrServerError() throws Exception {
		File photo = tmp.newFile("up.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		UpLoadTask task = new UpLoadTask("1", photo.getPath(), "上传", "touch01");
		Recorder rec = new Recorder(1);
		task.setTaskListener(rec);
		// run() executes on this thread, so the callbacks have already fired when it returns and
		// no latch wait is needed.
		task.run();
		assertTrue(rec.finished);
		assertEquals(null, rec.error);
		// While the fake server is active, every request gets an empty 500 reply, which sends the
		// task down its failure path.
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(
				"HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")) {
			task = new UpLoadTask("1", photo.getPath(), "上传", "touch01");
			rec = new Recorder(1);
			task.setTaskListener(rec);
			task.run();
			assertEquals("上传图片到网站失败", rec.error);
			// On failure the task reports only the error and never calls onTaskFinished.
			assertFalse(rec.finished);
		}
	}

	@Test
	public void errors_missingFileAndFullQueue() throws Exception {
		// Photo id 999 does not exist on the service, so the download fails and reports the error
		// message.
		DownLoadTask task = new DownLoadTask(DownLoadTask.DOWN_FILE,
				"http://www.tour-service.example/app/photo/999", "none.jpg", tmp.getRoot().getPath());
		Recorder rec = new Recorder(1);
		task.setTaskListener(rec);
		UpDownLoadHelper.getLoadHelper().addTask(task);
		assertTrue(rec.done.await(10, TimeUnit.SECONDS));
		assertEquals("下载文件失败", rec.error);

		// 10 个线程在忙、队列中 100 个任务时, 再加任务被拒绝
		final CountDownLatch release = new CountDownLatch(1);
		// Each runnable holds a worker for up to 10 seconds, or until release opens.
		Runnable busy = () -> {
			try {
				release.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		};
		try {
			// The count of 111 is more than the workers and queue can take, so the loop must throw
			// before it ends.
			for (int i = 0; i < 111; i++) {
				UpDownLoadHelper.getLoadHelper().addTask(busy);
			}
			fail("队列已满却未抛出 AddTaskException");
		} catch (AddTaskException e) {
			assertEquals("system busy!", e.getMessage());
		} finally {
			// Frees the blocked workers even when an assertion fails, so tests that run later find
			// the helper idle.
			release.countDown();
		}
	}
}
