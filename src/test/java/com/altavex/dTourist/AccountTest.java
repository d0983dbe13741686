/*
 * Robolectric tests for registration, login, password change, logout and personal details, driven
 * through the real activities. Each test types into fields and clicks, then waitDone pumps the
 * main looper until the background call either starts the next activity or shows a toast. Outcomes
 * are read from the started activity's class name, the latest toast and the USER_INFO and
 * PERSONAL_INFO preferences. Requests normally reach the tour service that AppHelper starts once
 * per process; a TestTourService.FakeServer opened in try-with-resources takes its place for
 * scripted replies or network failures. AppHelper resets device and static state around every
 * test.
 */
package com.altavex.dTourist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.altavex.dTourist.login.LoginActivity;
import com.altavex.dTourist.login.RegistrationActivity;
import com.altavex.dTourist.settings.activity.*;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.service.FlyMsgService;
import com.altavex.webapi.TestTourService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 账户: 注册、登录、修改密码与注销、个人信息 (问题 5 工作 7), 景区服务由替身扮演 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		AppHelper.setUp();
	}

	@After
	public void tearDown() {
		AppHelper.tearDown();
	}

	/**
	 * Casts the view to EditText, so an id belonging to another view type fails with
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 等后台线程的结果: 打开了下一个界面或出了提示 */
	private static void waitDone(Activity a) throws Exception {
		// Clearing toasts first keeps a toast from an earlier step from ending the wait early.
		// peekNextStartedActivity leaves the intent queued, so nextStarted can still read it
		// afterwards; after 5000 ms without either outcome the assertion fails.
		ShadowToast.reset();
		assertTrue(AppHelper.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null, 5000));
	}

	private static String register(String name) throws Exception {
		// Uses the name as the email too, with a matching password and confirmation.
		return register(name, name, "secret1");
	}

	/**
	 * The password is always secret1 and again is its confirmation, so any other again value takes
	 * the mismatch path. Returns the started activity's class name, or null when only a toast
	 * appeared.
	 */
	private static String register(String name, String mail, String again) throws Exception {
		RegistrationActivity a = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		type(a, R.id.regist_UserNameEdit, name);
		type(a, R.id.regist_UserMailEdit, mail);
		type(a, R.id.regist_PasswordEdit, "secret1");
		type(a, R.id.regist_PasswordEdit_again, again);
		a.findViewById(R.id.bnt_regist).performClick();
		// The click must leave a ProgressDialog as the latest dialog before the wait begins.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitDone(a);
		return AppHelper.nextStarted(a);
	}

	private static String login(String name, String pwd) throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.loginUserNameEdit, name);
		type(a, R.id.loginPasswordEdit, pwd);
		a.findViewById(R.id.bnt_login).performClick();
		waitDone(a);
		return AppHelper.nextStarted(a);
	}

	@Test
	public void registerThenTakenName() throws Exception {
		// The tour service is started once and reused by every test, so a fixed name could already
		// be taken; nanoTime makes each name unique.
		String name = "t" + System.nanoTime() + "@mail.example";
		assertEquals(AccountSetActivity.class.getName(), register(name));
		// A successful registration remembers the user name under "name" in USER_INFO.
		assertEquals(name, AppHelper.app().getSharedPreferences("USER_INFO", 0).getString("name", null));
		// Registering the same name again stays on the form and shows the taken-name toast.
		assertNull(register(name));
		assertEquals(AppHelper.app().getString(R.string.userNameErrorToast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerSendsMail_mismatchAndCutConnectionShown() throws Exception {
		String name = "t" + System.nanoTime() + "@mail.example";
		// A confirmation that differs from secret1 gives the mismatch toast and no next screen.
		assertNull(register(name, name, "secret9"));
		assertEquals(AppHelper.app().getString(R.string.notequalnewpwd), ShadowToast.getTextOfLatestToast());
		// While a FakeServer built with null replaces the service, registration opens nothing; the
		// toast is checked after the server closes.
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(null)) {
			assertNull(register(name));
		}
		assertEquals(AppHelper.app().getString(R.string.netErrorToast), ShadowToast.getTextOfLatestToast());
		// With a FakeServer replying TestTourService.ok("true", false), registration succeeds. The
		// first recorded request must end with the email field URL-encoded, @ becoming %40, which
		// shows that the mail entry rather than the user name is sent as email.
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(TestTourService.ok("true", false))) {
			assertEquals(AccountSetActivity.class.getName(), register(name, "me@mail.example", "secret1"));
			assertTrue(fake.requests.get(0), fake.requests.get(0).endsWith("&email=me%40mail.example"));
		}
	}

	@Test
	public void loginRightWrongAndServerDown() throws Exception {
		String name = "t" + System.nanoTime() + "@mail.example";
		register(name);
		// Clearing USER_INFO drops what registration stored, so login starts with no remembered
		// user.
		AppHelper.app().getSharedPreferences("USER_INFO", 0).edit().clear().commit();
		assertNull(login(name, "wrong99"));
		assertEquals(AppHelper.app().getString(R.string.PasswordErrorToast), ShadowToast.getTextOfLatestToast());
		assertEquals(AccountSetActivity.class.getName(), login(name, "secret1"));
		// 偏好里不存明文密码
		String pass = AppHelper.app().getSharedPreferences("USER_INFO", 0).getString("pass", null);
		assertTrue(pass, pass.length() > 0 && !pass.contains("secret1"));
		try (TestTourService.FakeServer fake = new TestTourService.FakeServer(null)) {
			assertNull(login(name, "secret1"));
		}
		assertEquals(AppHelper.app().getString(R.string.netErrorToast), ShadowToast.getTextOfLatestToast());
		// pointProxyAt(9) sends requests to a port other than the service's. The finally block
		// points back at AppHelper.tourPort() even if the assertion fails, so later tests reach
		// the service again.
		TestTourService.pointProxyAt(9);
		try {
			assertNull(login(name, "secret1"));
		} finally {
			TestTourService.pointProxyAt(AppHelper.tourPort());
		}
		assertEquals(AppHelper.app().getString(R.string.netErrorToast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fieldsCheckedOnLeaving() throws Exception {
		RegistrationActivity r = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		EditText name = (EditText) r.findViewById(R.id.regist_UserNameEdit);
		type(r, R.id.regist_UserNameEdit, "noemail");
		// Validation runs when focus leaves a field: focusing the name and then the password
		// triggers the email check on the name only.
		name.requestFocus();
		r.findViewById(R.id.regist_PasswordEdit).requestFocus();
		// getError returns a CharSequence, hence String.valueOf; the mail field was never focused
		// and has no error.
		assertEquals("不是正确的邮箱类型！", String.valueOf(name.getError()));
		assertNull(((EditText) r.findViewById(R.id.regist_UserMailEdit)).getError());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText pwd = (EditText) l.findViewById(R.id.loginPasswordEdit);
		type(l, R.id.loginPasswordEdit, "abc");
		// A three-letter password gets the too-short error once focus moves to the user name
		// field.
		pwd.requestFocus();
		l.findViewById(R.id.loginUserNameEdit).requestFocus();
		assertEquals(l.getString(R.string.passwordNumLess), String.valueOf(pwd.getError()));
	}

	@Test
	public void accountSetChangesPasswordAndLogsOut() throws Exception {
		// Seeds a logged-in user the way login stores one, with the digest from
		// LoginActivity.passDigest instead of the plain password.
		AppHelper.app().getSharedPreferences("USER_INFO", 0).edit().putString("name", "a@b.example")
				.putString("pass", LoginActivity.passDigest("a@b.example", "secret1")).commit();
		AccountSetActivity a = Robolectric.buildActivity(AccountSetActivity.class).setup().get();
		// The account screen shows the remembered user name.
		assertEquals("a@b.example", ((TextView) a.findViewById(R.id.userMsgView)).getText().toString());
		a.findViewById(R.id.underBtn).performClick();
		type(a, R.id.oldPwdEdit, "nope");
		// With a wrong old password and empty new fields, the old-password toast appears.
		a.findViewById(R.id.determineBtn).performClick();
		assertEquals(a.getString(R.string.notequaloldpwd), ShadowToast.getTextOfLatestToast());
		type(a, R.id.oldPwdEdit, "secret1");
		type(a, R.id.newPwdEdit, "secret2");
		type(a, R.id.confirmPwdEdit, "secret3");
		a.findViewById(R.id.determineBtn).performClick();
		// The right old password with a differing confirmation gives the mismatch toast.
		assertEquals(a.getString(R.string.notequalnewpwd), ShadowToast.getTextOfLatestToast());
		type(a, R.id.confirmPwdEdit, "secret2");
		a.findViewById(R.id.determineBtn).performClick();
		assertEquals(a.getString(R.string.updatepwdsuccess), ShadowToast.getTextOfLatestToast());
		// 存的是摘要, 新密码此后才是原密码
		assertNotEquals("secret2", a.getSharedPreferences("USER_INFO", 0).getString("pass", null));
		// Only the old field is retyped; the new and confirm fields still hold secret2, so the
		// toast can only come from the old password failing against the updated digest.
		type(a, R.id.oldPwdEdit, "secret1");
		a.findViewById(R.id.determineBtn).performClick();
		assertEquals(a.getString(R.string.notequaloldpwd), ShadowToast.getTextOfLatestToast());
		type(a, R.id.oldPwdEdit, "secret2");
		type(a, R.id.newPwdEdit, "secret3");
		type(a, R.id.confirmPwdEdit, "secret3");
		// A second change starting from secret2 succeeds, which shows that the stored digest now
		// matches secret2.
		a.findViewById(R.id.determineBtn).performClick();
		assertEquals(a.getString(R.string.updatepwdsuccess), ShadowToast.getTextOfLatestToast());
		// Logging out writes an empty name rather than removing the key, then opens
		// SettingsActivity.
		a.findViewById(R.id.logout).performClick();
		assertEquals("", a.getSharedPreferences("USER_INFO", 0).getString("name", null));
		assertEquals(SettingsActivity.class.getName(), AppHelper.nextStarted(a));
	}

	@Test
	public void personalInfoHeadPictureAndDetails() throws Exception {
		// Brings Wi-Fi up so the app starts FlyMsgService before the head-image URL is checked.
		AppHelper.wifi(true);
		PersonalInfoActivity p = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		p.findViewById(R.id.upFromCamera).performClick();
		// The camera intent's EXTRA_OUTPUT Uri is where the photo, and later the cropped head
		// image, are kept.
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the app must continue from the output Uri it
		// chose.
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
		// Cropping is requested on that same Uri.
		assertEquals(shot, crop.getData());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888)));
		File head = new File(shot.getPath());
		assertTrue(head.isFile());
		// 对端看到的头像地址指向这个文件
		assertEquals(FlyMsgService.getFlyMsg().createUrl("127.0.0.1", null, head.getPath()), CommonUtil.getHeadImageUrl());
		// After editBtn, determineBtn saves the typed name through CommonUtil, and the sex chosen
		// by the woman radio and the age go into PERSONAL_INFO as strings.
		p.findViewById(R.id.editBtn).performClick();
		type(p, R.id.personalNameEditText, "小李");
		type(p, R.id.personalAgeEditText, "30");
		p.findViewById(R.id.womanRadio).performClick();
		p.findViewById(R.id.determineBtn).performClick();
		assertEquals("小李", CommonUtil.getPersonalName(p));
		assertEquals("女", p.getSharedPreferences("PERSONAL_INFO", 0).getString("sex", null));
		assertEquals("30", p.getSharedPreferences("PERSONAL_INFO", 0).getString("age", null));
	}
}
