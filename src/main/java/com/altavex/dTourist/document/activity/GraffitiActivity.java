/*
 * Full-screen drawing screen. It reads an "ip" extra, using an empty string if absent, sizes a
 * GraffitiView to the display's pixel dimensions and makes it the whole content view. While in
 * front it installs a GraffitiBusiness as the app-wide ApplicationTo.ibusiness, with this activity
 * as context, and it clears ibusiness when destroyed.
 */
package com.altavex.dTourist.document.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.GraffitiBusiness;
import com.altavex.dTourist.document.command.GraffitiView;

public class GraffitiActivity extends TBaseActivity {
	private static GraffitiActivity graffitiActivity;
	private GraffitiView tuyaView = null;
    String ip;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		graffitiActivity = this;
		// getExtras() must be non-null, so the starting Intent has to carry at least one extra.
		ip=getIntent().getExtras().getString("ip");
		if(ip==null)
			ip="";
	        // 获取屏幕分辨率，以便于进行适配
       		 DisplayMetrics dm = new DisplayMetrics();
       		 getWindowManager().getDefaultDisplay().getMetrics(dm);

      		  tuyaView = new GraffitiView(this, dm.widthPixels, dm.heightPixels, ip);
       		 this.setContentView(tuyaView);
		drawCommand(getIntent().getExtras());
		
	}

	@Override
	protected void onResume() {
		// Registered again on every resume, so coming back to this screen makes it the active
		// handler once more.
		ApplicationTo.ibusiness = new GraffitiBusiness();
		ApplicationTo.context = this;
		ApplicationTo.mBusinessActivityStatus = true;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		graffitiActivity = null;
		ApplicationTo.ibusiness = null;
		super.onDestroy();
	}

	/**
	 * 画出对方发来的一步涂鸦（TOUCH_* 坐标）
	 */
	public void drawCommand(final Bundle bundle) {
		runOnUiThread(new Runnable() {
			public void run() {
				tuyaView.drawCommand(bundle);
			}
		});
	}

	public static GraffitiActivity getActivityInstance() {
		return graffitiActivity;
	}

}
