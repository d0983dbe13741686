/*
 * Splash screen that waits 10 seconds and then checks storage and network before moving on. With
 * the SD card mounted and a network present, it opens LoginStartActivity and closes. Without the
 * card it hands off to CommonUtil.handleUnMounted and closes. Without a network it shows a notice.
 * onDestroy removes the pending check.
 */
package com.altavex.dTourist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.login.LoginStartActivity;
import com.altavex.dTourist.util.CommonUtil;

public class LoadingActivity extends TBaseActivity {
	/**
	 * Splash wait in milliseconds: 10 × 1000 = 10000.
	 */
	private final long DELAY_TIME = 10 * 1000;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		setSharkMusic(false);
		mHandler = new Handler();
		// The Handler is created on the UI thread, so the delayed check also runs there and may
		// start activities and show dialogs.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (CommonUtil.checkSDCardMounted()) {
					// Without a network a dialog is shown and this activity stays open; its button
					// only closes the dialog.
					if (!CommonUtil.isNetworkAvailable(mContext)) {
						CommonUtil
								.creatAlertDialog(
										mContext,
										getString(R.string.dialog_title_info),
										getString(R.string.home_nw_waring),
										null,
										false,
										getString(R.string.dialog_btn_gotit),
										null, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}, null,
										1).show();

					} else {
						startActivity(new Intent(LoadingActivity.this,
								LoginStartActivity.class));
						finish();
					}

				} else {
					CommonUtil.handleUnMounted(mContext);
					finish();
				}
			}
		}, DELAY_TIME);

	}

	@Override
	protected void onDestroy() {
		// Once the user has left the splash, neither the login nor a dialog follows.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
