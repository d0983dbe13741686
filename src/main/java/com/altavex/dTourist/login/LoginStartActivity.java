/*
 * Entry screen with two buttons that share one click listener: the login button opens
 * LoginActivity and the register button opens RegistrationActivity.
 */
package com.altavex.dTourist.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.altavex.dTourist.R;
import com.altavex.dTourist.base.TBaseActivity;

public class LoginStartActivity extends TBaseActivity {
	private Button mLogin_bnt;
	private Button mRegist_bnt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_start);

		mLogin_bnt = (Button) findViewById(R.id.bnt_login);
		mRegist_bnt = (Button) findViewById(R.id.bnt_regist);

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The switch on the view id lets one listener serve both buttons; a click from any
				// other view is ignored.
				switch (v.getId()) {
				case R.id.bnt_login:
					startActivity(new Intent(LoginStartActivity.this,
							LoginActivity.class));
					break;
				case R.id.bnt_regist:
					startActivity(new Intent(LoginStartActivity.this,
							RegistrationActivity.class));
					break;
				}
			}
		};
		
		mLogin_bnt.setOnClickListener(listener);
		mRegist_bnt.setOnClickListener(listener);

	}
}
