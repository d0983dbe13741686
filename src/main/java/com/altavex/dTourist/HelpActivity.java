/*
 * Shows a full-screen help image and records that it was seen. The flag is written in onCreate,
 * before any tap, so simply opening the page marks help as seen; tapping the image only closes it.
 */
package com.altavex.dTourist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 首次使用的帮助页：点击图片关闭，并记下已经看过，以后不再打开
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		// MainActivity 以 LOGIN_FIRST/LOGIN_START 为空判断首次登录
		getSharedPreferences("LOGIN_FIRST", Context.MODE_PRIVATE).edit().putString("LOGIN_START", "1").commit();
		findViewById(R.id.help_Image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
