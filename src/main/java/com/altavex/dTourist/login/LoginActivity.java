/*
 * Runs the tourist sign-in screen. When a field loses focus it marks a user name that is empty or
 * not in e-mail form, and a password that is empty or shorter than six characters. The login
 * button shows a progress dialog and starts a Login worker thread, which sends both fields with
 * account type "Tourist" to AppService. On a "true" result the worker saves the name and a salted
 * password digest to the USER_INFO preferences and opens AccountSetActivity. Any other result
 * posts the response code to a main-thread Handler that picks a toast, and loginStateNumber and
 * isLogin are shared between those two threads.
 */
package com.altavex.dTourist.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends TBaseActivity {
	private static final String TAG = "LoginActivity";
	private static final int CONNECT_TIME_OUT = 5000;
	private ProgressDialog proDialog;
	private EditText mLoginName;
	private EditText mPassWord;
	private String mUserName;
	private String mPassword;
	/**
	 * Result string from the last service call; only the exact value "true" counts as a successful
	 * login.
	 */
	private String isLogin;
	/**
	 * Response code written by the worker in LoginValidate and read back by loginHandler: 1
	 * selects the password error toast, 2 and 3 the network error toast, and 3 is also set when
	 * the call fails with an IOException.
	 */
	private int loginStateNumber;
	private String ACCOUNT_TYPE = "Tourist";
	private String baseURL = "http://192.168.1.1:8080/altavex/dTouch/";
	private Button mLogin;
	private boolean userNameJudge;
	private boolean passwordJudge;
	private final String USER_INFO_TAG = "USER_INFO";	
	private String SHARE_LOGIN_USERNAME="DTOUCH_LOGIN_USERNAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		mLogin = (Button) findViewById(R.id.bnt_login);
		mLoginName = (EditText) findViewById(R.id.loginUserNameEdit);
		mPassWord = (EditText) findViewById(R.id.loginPasswordEdit);
		
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				String proDialogTitle = (String) getText(R.string.proDialogTitle);
				String proDialogContent = (String) getText(R.string.proDialogContent);
				// The last two arguments make the dialog indeterminate and cancelable, so the user
				// can back out while the worker thread is still waiting on the service.
				proDialog = ProgressDialog.show(LoginActivity.this,
						proDialogTitle, proDialogContent, true, true);
				// Login is created here on the UI thread, and its loginHandler field is built when
				// Login is constructed; a no-argument Handler attaches to the looper of the thread
				// that creates it, so handler messages run on the UI thread.
				Thread loginThread = new Thread(new Login());
				loginThread.start();

			}
		};

		mLogin.setOnClickListener(listener);
		
		OnFocusChangeListener userNameValueListener=new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks run only when the field loses focus; they set an error marker on the
				// field but do not stop the login button from sending the request.
				if(!hasFocus)
					 {
						if(mLoginName.getText().toString().length()==0)
						{
							String userNameEmpty=(String) getText(R.string.userNameEmpty);
							mLoginName.setError(userNameEmpty);
						
						}else
						{	
							String mLoginNameValue=mLoginName.getText().toString();
							if(isEmail(mLoginNameValue))
							{
								System.out.println("YES");		
							}
							else
							{
								System.out.println("NO");
								mLoginName.setError("不是正确的邮箱类型！");
							}
							
						}
					}
				
			}
		};
		mLoginName.setOnFocusChangeListener(userNameValueListener);
		
		OnFocusChangeListener passwordValueListener=new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					if(mPassWord.getText().toString().length()==0)
					{
						String passwordEmpty=(String) getText(R.string.passwordEmpty);
						mPassWord.setError(passwordEmpty);
						mLoginName.setEnabled(true);
						
					}
				else if(mPassWord.getText().toString().length()!=0&&mPassWord.getText().toString().length()<6)
					{
						// Only lengths 1 to 5 reach this branch, because empty input was handled
						// above; six or more characters raise no error.
						String passwordNumLess=(String) getText(R.string.passwordNumLess);
						mPassWord.setError(passwordNumLess);
						mLoginName.setEnabled(true);
					
					}
				
				}
			}
		};
		mPassWord.setOnFocusChangeListener(passwordValueListener);
	}
	
	
	 /**
	  * The whole string must match: a letter first, a letter or digit just before the at sign, and
	  * a domain ending in a dot plus a suffix of two or more letters and dots that starts and ends
	  * with a letter. The pattern is compiled again on every call.
	  */
	 public static boolean isEmail(String strEmail) {
	        String strPattern = "^[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
	        
	        Pattern p = Pattern.compile(strPattern);
	        Matcher m = p.matcher(strEmail);
	       
	        return m.matches();
	    }

	/**
	 * 偏好里只存密码的摘要 (以用户名加盐的 SHA-256), 不存明文; 账户设置比对原密码时同样计算
	 */
	public static String passDigest(String userName, String password) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update((userName + ":").getBytes("UTF-8"));
			// BigInteger with signum 1 reads the 32 digest bytes as a positive number, and
			// toString(16) drops leading zeros, so the hex text can be shorter than 64 characters;
			// any stored value to compare must be built through this same method.
			return new BigInteger(1, md.digest(password.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			// Checked exceptions from the digest lookup or the encoding are rethrown unchecked, so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Runs on the worker thread started by the login button. It reads the two fields and calls the
	 * service, then either opens the next screen itself or hands the failure code to loginHandler
	 * for the UI thread.
	 */
	class Login implements Runnable {

		@Override
		public void run() {

			mUserName = mLoginName.getText().toString();
			mPassword = mPassWord.getText().toString();

			try {
				String isLoginSusses = LoginValidate(mUserName, mPassword);
				Log.i(TAG, "isLoginSusses:" + isLoginSusses);
				// Comparing from the literal side keeps a null result, as after an IOException, on
				// the failure branch instead of throwing.
				if ("true".equals(isLoginSusses)) {
					System.out.println();
					// Preferences are written only after the service has accepted the login.
					saveLoginSharePreferences();
					proDialog.dismiss();
					startActivity(new Intent(LoginActivity.this,
							AccountSetActivity.class));
				} else {
					// The failure code travels in the message bundle under "loginStateNumber"
					// because the toast and the dialog are handled on the UI thread.
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("loginStateNumber", loginStateNumber);
					message.setData(bundle);
					loginHandler.sendMessage(message);
				}
			} catch (HttpException e) {
				// An HttpException is only printed: nothing is posted to loginHandler, so the
				// progress dialog stays up until the user cancels it.
				e.printStackTrace();
			}
		}

		Handler loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Reads the code back from the bundle. The dialog is dismissed before the switch,
				// so a code not listed below still closes it but shows no toast.
				loginStateNumber = msg.getData().getInt("loginStateNumber");
				if (proDialog != null)
					proDialog.dismiss();
				switch (loginStateNumber) {
				case 1:
					Toast.makeText(LoginActivity.this, R.string.PasswordErrorToast,
							Toast.LENGTH_SHORT).show();
					proDialog.dismiss();
					break;
				case 2:
				case 3:
					Toast.makeText(LoginActivity.this, R.string.netErrorToast,
							Toast.LENGTH_SHORT).show();
					proDialog.dismiss();
					break;
				}
			}
		};

		/**
		 * 完成用户名密码验证服务
		 * 
		 * @param id
		 *            用户名
		 * @param password
		 *            密码
		 * @throws HttpException
		 */
		private String LoginValidate(String id, String password)
				throws HttpException {
			// The account type sent with every login from this screen is "Tourist".
			UserInfo user = new UserInfo();
			user.setUserName(id);
			user.setPwd(password);
			user.setAccountType(ACCOUNT_TYPE);
			try {
				ResponseResult rr = new AppService().loginForTouristOrTouch(user);
				
				Log.i(TAG, "返回loginStateNumber:" + rr.getResponseCode());
				Log.i(TAG, "loginStateNumber:" + rr.getResult());
				// Both values go into outer fields, so run() and loginHandler can read them after
				// the call returns.
				isLogin = rr.getResult();
				loginStateNumber = rr.getResponseCode();
			} catch (IOException e) {
				e.printStackTrace();
				// 读写中断: 不沿用上次的结果, 按服务端响应失败提示
				isLogin = null;
				loginStateNumber = 3;
			}
			return isLogin;
		}

		/**
		 * 存储用户数据
		 */
		
		private void saveLoginSharePreferences() {
			// MODE_PRIVATE limits the file to this app; RegistrationActivity writes the same
			// "name" and "pass" keys to the same USER_INFO file.
			SharedPreferences userInfo = getSharedPreferences(USER_INFO_TAG,
	                MODE_PRIVATE);
			 // Each key is written through its own editor and committed synchronously, on the
			 // worker thread that calls this method.
			 userInfo.edit().putString("name", mLoginName.getText()
				.toString()).commit();

			userInfo.edit().putString("pass", passDigest(mLoginName.getText()
				.toString(), mPassWord.getText().toString())).commit();
		}	
	}
}
