/*
 * Shows a received stamp text as a long, centred toast built from the prompt_view layout. The
 * context and text are captured at construction. show may be called from any thread, because the
 * toast is built and shown inside a Runnable posted to the main looper.
 */
package com.altavex.dTourist.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.altavex.dTourist.R;

/**
 * 旅游印章：把对端(触摸屏)发来的印章文字以自定义Toast显示
 */
public class PhotoFilter {

	private Context context;
	private String stamp;

	public PhotoFilter(Context context, String stamp) {
		this.context = context;
		this.stamp = stamp;
	}

	/**
	 * 文本由网络线程收到，显示放到主线程
	 */
	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				View view = LayoutInflater.from(context).inflate(R.layout.prompt_view, null);
				((TextView) view.findViewById(R.id.promptTextView)).setText(stamp);
				Toast toast = new Toast(context);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(view);
				toast.show();
			}
		});
	}
}
