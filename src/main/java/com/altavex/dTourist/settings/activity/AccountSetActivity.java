/*
 * Lets a logged-in user change the password or log out, keeping the name and the stored password
 * value in the private USER_INFO preferences. onCreate reads both values first and starts the
 * login screen when no name is stored. It then binds the views, shows the name and wires the
 * listeners. Two buttons show and hide the change-password form. The confirm button checks the old
 * password against the stored value before saving a new one through the shared editor.
 */
package com.altavex.dTourist.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.dTourist.R;
import com.altavex.dTourist.login.LoginActivity;
import com.altavex.dTourist.login.LoginStartActivity;

public class AccountSetActivity extends Activity {
	
	private final String USER_INFO_TAG = "USER_INFO";

	
	private ImageButton logout;
	
	private TextView userMsgView;
	private TextView oldPwdView;
	private EditText oldPwdEdit;
	private TextView newPwdView;
	private EditText newPwdEdit;
	private TextView confirmPwdView;
	private EditText confirmPwdEdit;
	
	private Button underBtn;
	private Button onBtn;
	private Button determineBtn;
	private Button cannelBtn;
	
	/**
	 * One editor is created in onCreate and reused by every handler. Each commit writes whatever
	 * was put into it before that call.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences sp;
	
	private String mUserName;
	private String mPassword; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_account_layout);
		
		sp = getSharedPreferences(USER_INFO_TAG, Context.MODE_PRIVATE);
        editor = sp.edit();
        
        mUserName = sp.getString("name", null);
        mPassword = sp.getString("pass", null);
        // Logout stores an empty name instead of removing the key, so both null and empty must
        // count as logged out. The rest of onCreate still runs after the login screen is started.
        if(mUserName == null || "".equals(mUserName)){
        	//没有登录, 跳转到登录页面
        	startActivity(new Intent(this, LoginStartActivity.class));
        }

		
		findViewById();
		
		initSet();
		
		setListener();
	}

	private void initSet() {
		userMsgView.setText(mUserName);
	}

	private void findViewById() {
		
		logout = (ImageButton) findViewById(R.id.logout);
		
		userMsgView = (TextView) findViewById(R.id.userMsgView);
		underBtn = (Button) findViewById(R.id.underBtn);
		onBtn = (Button) findViewById(R.id.onBtn);
		oldPwdView = (TextView) findViewById(R.id.oldPwdView);
		oldPwdEdit = (EditText) findViewById(R.id.oldPwdEdit);
		newPwdView = (TextView) findViewById(R.id.newPwdView);
		newPwdEdit = (EditText) findViewById(R.id.newPwdEdit);
		confirmPwdView = (TextView) findViewById(R.id.confirmPwdView);
		confirmPwdEdit = (EditText) findViewById(R.id.confirmPwdEdit);
		determineBtn = (Button) findViewById(R.id.determineBtn);
		cannelBtn = (Button) findViewById(R.id.cannelBtn);
		
	}

	private void setListener() {
		
		// Opens the change-password form. It swaps this button for its counterpart, shows the
		// three labelled fields and the confirm and cancel buttons, and clears any earlier input.
		underBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				underBtn.setVisibility(View.GONE);
				onBtn.setVisibility(View.VISIBLE);
				oldPwdView.setVisibility(View.VISIBLE);
				oldPwdEdit.setVisibility(View.VISIBLE);
				newPwdView.setVisibility(View.VISIBLE);
				newPwdEdit.setVisibility(View.VISIBLE);
				confirmPwdView.setVisibility(View.VISIBLE);
				confirmPwdEdit.setVisibility(View.VISIBLE);
				determineBtn.setVisibility(View.VISIBLE);
				cannelBtn.setVisibility(View.VISIBLE);
				
				oldPwdEdit.setText("");
				newPwdEdit.setText("");
				confirmPwdEdit.setText("");
				
			}
		});
		
		// Does the reverse of the handler above: it hides the whole form and brings back the
		// button that opens it.
		onBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				onBtn.setVisibility(View.GONE);
				underBtn.setVisibility(View.VISIBLE);
				oldPwdView.setVisibility(View.GONE);
				oldPwdEdit.setVisibility(View.GONE);
				newPwdView.setVisibility(View.GONE);
				newPwdEdit.setVisibility(View.GONE);
				confirmPwdView.setVisibility(View.GONE);
				confirmPwdEdit.setVisibility(View.GONE);
				determineBtn.setVisibility(View.GONE);
				cannelBtn.setVisibility(View.GONE);
				
			}
		});
		
		
		//确定
		determineBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// 存的是密码摘要
				if(!LoginActivity.passDigest(mUserName, oldPwdEdit.getText().toString()).equals(mPassword)){
					Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.notequaloldpwd), Toast.LENGTH_SHORT).show();
				}else if(!newPwdEdit.getText().toString().equals(confirmPwdEdit.getText().toString())){
					Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.notequalnewpwd), Toast.LENGTH_SHORT).show();
				}else{
					// The new value is computed the same way as in the check above. mPassword is
					// updated as well, so a second change in the same session is checked against
					// the new password.
					mPassword = LoginActivity.passDigest(mUserName, newPwdEdit.getText().toString());
					editor.putString("pass", mPassword).commit();
					
					underBtn.setVisibility(View.GONE);
					oldPwdEdit.setText("");
					newPwdEdit.setText("");
					confirmPwdEdit.setText("");
					Toast.makeText(AccountSetActivity.this, getResources().getString(R.string.updatepwdsuccess), Toast.LENGTH_SHORT).show();
				
				
				}
			}
		});
		
		//取消
		cannelBtn.setOnClickListener(new OnClickListener() {
			// Only clears the three fields; the form stays open.
			public void onClick(View view) {
				
				oldPwdEdit.setText("");
				newPwdEdit.setText("");
				confirmPwdEdit.setText("");
				
				
			}
		});

		//注销当前登录用户
		logout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
		    	
				//注销当前登录用
				editor.putString("name", "").commit();
				editor.putString("pass", "").commit();
				
				// This activity is not finished here, so it stays on the back stack under the
				// settings screen.
				Intent profilesActivity = new Intent(AccountSetActivity.this, SettingsActivity.class);
				startActivity(profilesActivity);
				
				
			}
		});
		
		
		
	}
	
	

}
