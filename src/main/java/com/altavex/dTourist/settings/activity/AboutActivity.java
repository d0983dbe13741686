/*
 * Shows a fixed description of the app and a line whose last words link to a web page, and lets a
 * tap on the game image flip a stored on/off flag. onCreate binds the two text views before
 * initSet fills them, because the fields stay null until findViewById runs.
 */
package com.altavex.dTourist.settings.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavex.dTourist.R;

public class AboutActivity extends Activity {

	private TextView aboutTextView;
	private TextView aboutMoreTextView;
	
	private ImageView gameImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		
		findViewById();
	
		gameImage = (ImageView) findViewById(R.id.game_Image);
		
		// A single listener dispatches on the view id. It is registered only on the game image, so
		// any other id falls to the empty default branch.
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.game_Image:
					System.out.println("显示游戏设置");
					showGame();
					break;

				default:
					break;
				}
			}
		};
		
		gameImage.setOnClickListener(listener);
		
		initSet();



	}

	private void initSet() {
	       
		SpannableString sp = new SpannableString("更多信息查看：挥客官网");
        // The span covers indexes 7 up to but not including 11. In this 11-character string those
        // are the last four characters, so only they become the link.
        sp.setSpan(new URLSpan("http://www.app-homepage.example"), 7, 11,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        aboutTextView.setText("东蓝挥客自动帮您找到局域网内同时摇晃的手机或者广告大屏。并且可以和朋友交互视频，音乐，照片，获取东蓝挥屏上的信息。为确保用户的隐私，使用过程中的所有操作都是经过严格加密。");
        aboutMoreTextView.setText(sp);
        // Without LinkMovementMethod the URLSpan is still drawn, but tapping it does nothing.
        aboutMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
	}

	private void findViewById() {

		aboutTextView = (TextView) findViewById(R.id.about);
		aboutMoreTextView = (TextView) findViewById(R.id.about_more);

	}
	
	private void showGame(){
		
		// Toggles the boolean "state" in the private "photo_date" preferences. A missing key reads
		// as false, so the first tap stores true and the next one stores false again. commit
		// writes synchronously.
		SharedPreferences shPreferences = getSharedPreferences("photo_date", Context.MODE_PRIVATE);
    	boolean state = shPreferences.getBoolean("state", false);
    	if(!state){
    		SharedPreferences.Editor editor = shPreferences.edit();
    		editor.putBoolean("state", true);
    		editor.commit();
    	}else{
    		SharedPreferences.Editor editor = shPreferences.edit();
    		editor.putBoolean("state", false);
    		editor.commit();
    	}
		
		
	}


}
