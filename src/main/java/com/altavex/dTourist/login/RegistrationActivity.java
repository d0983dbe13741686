/*
 * Runs the tourist registration form. When a field loses focus it marks an empty or non-e-mail
 * user name or mail address, and a password or repeat that is empty or shorter than six
 * characters. The register button shows a progress dialog and starts a worker thread that compares
 * the two passwords, then sends the name, mail and password with account type "Tourist" to
 * AppService. On success it stores the name and password digest in the same USER_INFO preferences
 * as the login screen and opens AccountSetActivity. Every failure goes through loginHandler, which
 * turns a status code into a toast; Register_status and mRegister are shared between the worker
 * and that handler.
 */
package com.altavex.dTourist.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altavex.dTourist.R;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.settings.activity.AccountSetActivity;
import com.altavex.http.util.HttpException;
import com.altavex.webapi.entity.ResponseResult;
import com.altavex.webapi.entity.UserInfo;
import com.altavex.webapi.service.AppService;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationActivity extends TBaseActivity {

	private Button mRegist;
	private ProgressDialog proDialog;
	private EditText mRegist_UserName;
	private EditText mRegist_UserMail;
	private EditText mRegist_UserPassword;
	private EditText mRegist_UserPassword_Again;
	private String mUserName;
	private String mUserMail;
	private String mPassword;
	private String mPassword_again;
	private String ACCOUNT_TYPE = "Tourist";
	private final String USER_INFO_TAG = "USER_INFO";
	/**
	 * Status code shared by the worker thread and loginHandler: -1 before a call, the service
	 * response code after it, 3 after an IOException, and 0 when read from a message with no
	 * bundle entry.
	 */
	public int Register_status;
	/**
	 * Result string from the registration service; success needs it to equal "true" together with
	 * status 1.
	 */
	private String mRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.registration);

		mRegist_UserName = (EditText) findViewById(R.id.regist_UserNameEdit);//游客用户名登录
		mRegist_UserMail=(EditText) findViewById(R.id.regist_UserMailEdit);//游客邮箱地址
		mRegist_UserPassword = (EditText) findViewById(R.id.regist_PasswordEdit);//游客设置密码
		mRegist_UserPassword_Again = (EditText) findViewById(R.id.regist_PasswordEdit_again);//游客再次输入密码
		mRegist = (Button) findViewById(R.id.bnt_regist);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bnt_regist:
					register();
					break;
				}

			}
		};

		mRegist.setOnClickListener(listener);
		OnFocusChangeListener userNameValueListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same check as on the login screen: the user name itself must be in e-mail form,
				// and it is checked only when the field loses focus.
				if (!hasFocus) {
					if (mRegist_UserName.getText().toString().length() == 0) {
						String userNameEmpty = (String) getText(R.string.userNameEmpty);
						mRegist_UserName.setError(userNameEmpty);

					} else {
						String mLoginNameValue = mRegist_UserName.getText()
								.toString();
						if (isEmail(mLoginNameValue)) {
							System.out.println("YES");
						} else {
							System.out.println("NO");
							mRegist_UserName.setError("不是正确的邮箱类型！");// 邮箱
						}

					}
				}

			}
		};
		mRegist_UserName.setOnFocusChangeListener(userNameValueListener);
		
		//邮箱地址验证
		OnFocusChangeListener userMailValueListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mRegist_UserMail.getText().toString().length() == 0) {
						// An empty mail field reuses the userNameEmpty text for its error.
						String userNameEmpty = (String) getText(R.string.userNameEmpty);
						mRegist_UserMail.setError(userNameEmpty);

					} else {
						String mLoginNameValue = mRegist_UserMail.getText()
								.toString();
						if (isEmail(mLoginNameValue)) {
							System.out.println("YES");
						} else {
							System.out.println("NO");
							mRegist_UserMail.setError("不是正确的邮箱类型！");// 邮箱
						}

					}
				}

			}
		};
		mRegist_UserMail.setOnFocusChangeListener(userMailValueListener);
		
		OnFocusChangeListener passwordValueListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (mRegist_UserPassword.getText().toString().length() == 0) {
						String passwordEmpty = (String) getText(R.string.passwordEmpty);
						mRegist_UserPassword.setError(passwordEmpty);// 密码
						
					} else if (mRegist_UserPassword.getText().toString().length() != 0
							&& mRegist_UserPassword.getText().toString()
									.length() < 6) {
						// Lengths 1 to 5 get the passwordNumLess error; empty input was handled
						// above.
						String passwordNumLess = (String) getText(R.string.passwordNumLess);
						mRegist_UserPassword.setError(passwordNumLess);// 密码
						
					}
				}
			}
		};
		mRegist_UserPassword.setOnFocusChangeListener(passwordValueListener);

		OnFocusChangeListener passwordAgainValueListener = new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// The repeat field gets the same empty and length checks; whether it equals
					// the first password is checked only in register().
					if (mRegist_UserPassword_Again.getText().toString()
							.length() == 0) {
						String passwordEmpty = (String) getText(R.string.passwordEmpty);
						mRegist_UserPassword_Again.setError(passwordEmpty);// 密码
						
					} else if (mRegist_UserPassword_Again.getText().toString()
							.length() != 0
							&& mRegist_UserPassword_Again.getText().toString()
									.length() < 6) {
						String passwordNumLess = (String) getText(R.string.passwordNumLess);
						mRegist_UserPassword_Again.setError(passwordNumLess);// 密码
						
					}
				}
			}
		};
		mRegist_UserPassword_Again
				.setOnFocusChangeListener(passwordAgainValueListener);
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public void register() {
		// The dialog is indeterminate and cancelable, so the user can close it while the worker
		// thread is still running.
		proDialog = ProgressDialog.show(RegistrationActivity.this,
				getText(R.string.proDialogTitle), getText(R.string.proDialogContent), true, true);
		new Thread() {
			@Override
			public void run() {
				// Field values are copied to members on the worker thread; RegisterValidate reads
				// the mail from mUserMail rather than from a parameter, so this copy must come
				// before that call.
				mUserName = mRegist_UserName.getText().toString();
				mUserMail = mRegist_UserMail.getText().toString();
				mPassword = mRegist_UserPassword.getText().toString();
				mPassword_again = mRegist_UserPassword_Again.getText().toString();
				
				// Example: "secret1" and "secret2" differ, so an empty Message is sent. Its
				// getData() bundle has no "Register_status" key, getInt returns 0, and the handler
				// shows the notequalnewpwd toast.
				if (mPassword.equals(mPassword_again)) {
					try {
						Register_status = RegisterValidate(mUserName, mPassword);
						// Success needs both code 1 and result "true"; code 1 with any other
						// result goes to the handler, which shows userNameErrorToast. After an
						// IOException the status is 3, so mRegister is never read.
						if (Register_status == 1
								&& mRegister.equals("true")) {
							saveLoginSharePreferences();
							// Unlike on the login screen, the dialog is dismissed only after the
							// next activity has been started.
							startActivity(new Intent(RegistrationActivity.this,
									AccountSetActivity.class));
							proDialog.dismiss();
						} else {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putInt("Register_status", Register_status);
							message.setData(bundle);
							loginHandler.sendMessage(message);
						}
					} catch (Exception e) {
						// Any exception, including HttpException, is only printed; no message is
						// sent, so the dialog stays until the user cancels it.
						e.printStackTrace();
					}

				} else {
					loginHandler.sendMessage(new Message());
				}
			}

		}.start();

	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so the
	 * handler is bound to the main looper and its toasts run on the UI thread.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Overwrites the shared status with the code carried in the message, or 0 when the
			// bundle lacks the key.
			Register_status = msg.getData().getInt("Register_status");
			// The dialog is dismissed before the switch, so a code with no case, such as -1,
			// closes it without a toast.
			if (proDialog != null)
				proDialog.dismiss();
			switch (Register_status) {
			case 1:
				Toast.makeText(RegistrationActivity.this, R.string.userNameErrorToast,
						Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
				break;
			case 0:// 两次输入的密码不一致
				Toast.makeText(RegistrationActivity.this, R.string.notequalnewpwd,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
			case 3:
				Toast.makeText(RegistrationActivity.this, R.string.netErrorToast,
						Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
				break;
			}
		}
	};

	private int RegisterValidate(String userName, String password)
			throws HttpException {
		// If the service throws HttpException, the field is left at -1 rather than holding an
		// earlier attempt's code.
		Register_status = -1;
		UserInfo user = new UserInfo();
		user.setUserName(userName);// 用户名
		// The mail comes from the mUserMail member filled in by the worker thread, not from a
		// parameter.
		user.setEmail(this.mUserMail);// 邮箱

		user.setPwd(password);

		user.setAccountType(ACCOUNT_TYPE);
		try {
			ResponseResult rr = new AppService().registrationForTourist(user);

			Register_status = rr.getResponseCode();
			mRegister = rr.getResult();

		} catch (IOException e) {
			e.printStackTrace();
			Register_status = 3;// 读写中断, 按服务端响应失败提示
		}

		return Register_status;
	}

	/**
	 * Writes the same file and keys as LoginActivity, and builds the digest with
	 * LoginActivity.passDigest, so a login and a registration store values made the same way.
	 */
	private void saveLoginSharePreferences() {
		SharedPreferences userInfo = getSharedPreferences(USER_INFO_TAG,
				MODE_PRIVATE);
		userInfo.edit()
				.putString("name", mRegist_UserName.getText().toString())
				.commit();

		userInfo.edit()
				.putString("pass", LoginActivity.passDigest(mRegist_UserName.getText().toString(),
						mRegist_UserPassword.getText().toString()))
				.commit();
	}

}
