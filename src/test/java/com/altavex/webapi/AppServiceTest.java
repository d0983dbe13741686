/*
 * Calls AppService's request methods end to end against the in-process tour service and checks the
 * parsed ResponseResult: result string, response code, content and problem entries. Each test
 * registers accounts under its own names. Tests that need to see the raw requests or force a reply
 * swap in TestTourService.FakeServer inside a try-with-resources block. The status test points the
 * proxy at a closed port and restores it in finally.
 */
package com.altavex.webapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altavex.updowner.UpLoadTask;
import com.altavex.webapi.entity.ImageInfo;
import com.altavex.webapi.entity.ResponseResult;
import com.altavex.webapi.entity.UserInfo;
import com.altavex.webapi.service.AppService;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tourservice.TourService;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {

	/**
	 * Kept so the status test can point the proxy back at the real service's port.
	 */
	private static TourService service;
	private final AppService app = new AppService();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startService() throws Exception {
		service = TestTourService.start();
	}

	@AfterClass
	public static void stopService() {
		TestTourService.stop();
	}

	/**
	 * New users default to the Tourist account type; touch-account tests change it afterwards.
	 */
	private static UserInfo user(String name, String pwd) {
		UserInfo u = new UserInfo();
		u.setUserName(name);
		u.setPwd(pwd);
		u.setAccountType("Tourist");
		return u;
	}

	/**
	 * For the methods that return the raw reply XML rather than a ResponseResult.
	 */
	private ResponseResult parse(String xml) throws Exception {
		return app.getResponseResult(xml);
	}

	@Test
	public void touristAccount_registerCheckLoginUpdateLogout() throws Exception {
		// The password contains & and =, and the nickname contains spaces and &, so the parameters
		// must be encoded to reach the server intact.
		UserInfo u = user("张三丰", "pwd&1=2");
		u.setNickname("三丰 & 太极");
		// The check returns "false" before registration and "true" after, so "true" means the name
		// is already taken.
		assertEquals("false", app.checkUserForTourist(u).getResult());
		ResponseResult r = app.registrationForTourist(u);
		assertEquals(1, r.getResponseCode());
		assertEquals("true", r.getResult());
		assertEquals("true", app.checkUserForTourist(u).getResult());

		r = app.loginForTouristOrTouch(u);
		assertEquals("true", r.getResult());
		assertEquals("三丰 & 太极", r.getResultContent());
		// The session id returned by login must appear in the cookie string as a JSESSIONID entry.
		assertTrue(app.getSessionId(null).contains("JSESSIONID=" + r.getSessionId()));

		u.setOldPwd("pwd&1=2");
		u.setNewPwd("新密码");
		assertEquals("true", app.updateUserForTourist(u).getResult());
		assertEquals("true", app.logoutForTourist(u).getResult());
		// After the password change the old password no longer works; the next lines log in with
		// the new one.
		assertEquals("false", app.loginForTouristOrTouch(u).getResult());
		u.setPwd("新密码");
		assertEquals("true", app.loginForTouristOrTouch(u).getResult());

		// touch01/touch01 is an account the service already has, not one registered by this test.
		UserInfo touch = user("touch01", "touch01");
		touch.setAccountType("Touch");
		assertEquals("true", app.loginForTouristOrTouch(touch).getResult());
		assertEquals("true", app.logoutForTouch(touch).getResult());
	}

	@Test
	public void uploadTask_storesPhotoInList() throws Exception {
		app.loginForTouristOrTouch(user("touch01", "touch01"));
		File f = tmp.newFile("photo.jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// The upload runs synchronously, so the photo list queried next already contains it.
		new UpLoadTask("1", f.getPath(), "城墙合影", "touch01").run();
		String list = parse(app.getPhotoListForTourist()).getResultContent();
		// Each list entry has the form name=URL.
		assertTrue(list, list.contains("城墙合影=http://www.tour-service.example/app/photo/"));
	}

	@Test
	public void downloadAttachmentForTouch_writesPackage() throws Exception {
		File f = new File(tmp.getRoot(), "wap.rar");
		app.downloadAttachmentForTouch(f.getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/tour-service/wap.rar").toPath()),
				Files.readAllBytes(f.toPath()));
	}

	@Test
	public void tourData_sightsVideosNoticeVersionDevice() throws Exception {
		// The sight list returns lines of the form id=name.
		assertTrue(parse(app.getSightListForTouch()).getResultContent().contains("1=古城墙\n2=钟楼"));
		assertTrue(parse(app.getSightInfoForTouch("2")).getResultContent().startsWith("钟楼位于城中心"));
		assertEquals("钟楼每日整点鸣钟。", parse(app.getSightNoticeForTouch("2")).getResultContent());
		assertEquals("钟声=http://www.tour-service.example/video/bell.mp4\n",
				parse(app.getVideoListForTouch("2")).getResultContent());
		assertEquals("1.1", parse(app.getClientVersion("android")).getResultContent());
		int n = Integer.parseInt(parse(app.sendDeviceInfoForTouch("msg", "pos")).getResultContent());
		// The device counter goes up by one between the two calls: if sendDeviceInfoForTouch
		// reports 5, setDeviceNumForTouch must report 6.
		assertEquals(String.valueOf(n + 1), parse(app.setDeviceNumForTouch("msg", "pos")).getResultContent());
	}

	@Test
	public void touchLogoutAndDeviceInfo_sendParametersEncoded() throws Exception {
		UserInfo touch = user("touch01", "a&b=c d");
		touch.setAccountType("Touch");
		// The fixed reply carries Connection: close, so each call uses a new connection, and
		// requests 0 to 2 appear in call order.
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(TestTourService.ok("true", false))) {
			assertEquals("true", app.logoutForTouch(touch).getResult());
			app.sendDeviceInfoForTouch("型号 A&B", "大厅=1");
			app.setDeviceNumForTouch("型号 C", "门口");
			// The request line holds the absolute URL because the request goes through the proxy.
			String touchNum = "GET http://www.tour-service.example/app/SetTouchNum?deviceMsg=";
			// Worked example: a&b=c d is encoded as a%26b%3Dc+d. The trailing space in the
			// expected prefix ensures nothing follows the query before the HTTP version.
			assertTrue(fake.requests.get(0), fake.requests.get(0).startsWith(
					"GET http://www.tour-service.example/app/logout?userName=touch01&pwd=a%26b%3Dc+d&accountType=Touch "));
			assertTrue(fake.requests.get(1), fake.requests.get(1).startsWith(touchNum
					+ URLEncoder.encode("型号 A&B", "UTF-8") + "&devicePosition=" + URLEncoder.encode("大厅=1", "UTF-8") + " "));
			assertTrue(fake.requests.get(2), fake.requests.get(2).startsWith(touchNum
					+ URLEncoder.encode("型号 C", "UTF-8") + "&devicePosition=" + URLEncoder.encode("门口", "UTF-8") + " "));
		}
	}

	@Test
	public void upload_closesItsConnection() throws Exception {
		File f = tmp.newFile("p.jpg");
		Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		ImageInfo info = new ImageInfo();
		info.setImageFile(f.getPath());
		info.setImageName("p");
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(TestTourService.ok("true", true))) {
			assertEquals("true", app.uploadAttachmentForTourstOrTouch(info).getResult());
			// 回答保持连接, 上传完客户端自己关掉连接, 不留在连接池里
			assertTrue(fake.closed.await(2, TimeUnit.SECONDS));
		}
	}

	@Test
	public void errors_wrongPasswordTakenNameUnknownSight() throws Exception {
		UserInfo u = user("李四", "123456");
		assertEquals("true", app.registrationForTourist(u).getResult());
		// A second registration with the same name still has response code 1, but result "false"
		// and the problem entry userName.
		ResponseResult r = app.registrationForTourist(u);
		assertEquals(1, r.getResponseCode());
		assertEquals("false", r.getResult());
		assertEquals("userName", r.getProblemEntries());

		r = app.loginForTouristOrTouch(user("李四", "654321"));
		assertEquals(1, r.getResponseCode());
		assertEquals("false", r.getResult());
		assertEquals("pwd", r.getProblemEntries());

		// Sight id 99 does not exist, so the problem entry names the id parameter.
		r = parse(app.getSightInfoForTouch("99"));
		assertEquals("false", r.getResult());
		assertEquals("id", r.getProblemEntries());
	}

	@Test
	public void longReply_isReadWhole() throws Exception {
		StringBuilder nick = new StringBuilder();
		// 20000 copies of a 3-byte UTF-8 character give a reply body over 60000 bytes, which tests
		// reading a long reply to its end.
		for (int i = 0; i < 20000; i++) {
			nick.append("游");
		}
		UserInfo u = user("王五", "123456");
		u.setNickname(nick.toString());
		app.registrationForTourist(u);
		assertEquals(nick.toString(), app.loginForTouristOrTouch(u).getResultContent());
	}

	@Test
	public void status_serverDownIs2_non200Is3() throws Exception {
		UserInfo u = user("赵六", "123456");
		app.registrationForTourist(u);
		app.loginForTouristOrTouch(u);
		app.logoutForTourist(u);
		u.setOldPwd("123456");
		// 会话已结束, 服务端以 403 拒绝
		assertEquals(3, app.updateUserForTourist(u).getResponseCode());

		int closed;
		// Binding port 0 and closing the socket at once yields a local port with nothing listening
		// on it.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		TestTourService.pointProxyAt(closed);
		try {
			assertEquals(2, app.loginForTouristOrTouch(u).getResponseCode());
		} finally {
			// Restored in finally so a failed assertion does not leave later tests pointed at the
			// dead port.
			TestTourService.pointProxyAt(service.getPort());
		}
	}
}
