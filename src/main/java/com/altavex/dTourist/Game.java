/*
 * Lets the user start and pause a game on a device found by shaking. Each command is a short text
 * message sent through FlyMsgService to the address in ApplicationTo.gameIp. The buttons stay
 * hidden until onRockpeers sends the enter code and shows them together with the game background.
 * onResume sets the shared ApplicationTo fields, onDestroy resets them, and a static field keeps
 * the last created instance for getActivityInstance.
 */
package com.altavex.dTourist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.altavex.dTourist.base.TBaseActivity;
import com.altavex.dTourist.business.api.imp.PhotoBusiness;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.service.FlyMsgService;

public class Game extends TBaseActivity {
	private Button mStartButton;
	private Button mPauesButton;
	private ImageView imageView;
	/**
	 * Codes sent as the message body: 0 to enter, 1 to start, 2 to pause, 3 to end.
	 */
	private static final String GAME_START = "1";
	private static final String GAME_PAUES = "2";
	private static final String GAME_ENTER = "0";
	private static final String GAME_END = "3";

	private static final String COMMAND_BUSSINESS_NAME = "com.altavex.lottery";
	private static final String COMMAND_BUSSINESS_TYPE = "photo";
	/**
	 * Set at the end of onCreate and not reset in onDestroy.
	 */
	private static Game gameActivity;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.clipping);
		mStartButton = (Button) findViewById(R.id.start_bnt);
		mPauesButton = (Button) findViewById(R.id.pause_bnt);
		imageView = (ImageView) findViewById(R.id.game_bg);
		mStartButton.setVisibility(View.GONE);
		mPauesButton.setVisibility(View.GONE);

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.start_bnt:
					// Nothing is sent while no peer address is set; null, the text "null" and the
					// empty string all count as unset.
					if (ApplicationTo.gameIp == null
							|| ApplicationTo.gameIp.equals("null")
							|| ApplicationTo.gameIp.equals("")) {
						return;
					}
					FlyMsgService.getFlyMsg().sendText(ApplicationTo.gameIp,
							COMMAND_BUSSINESS_NAME, COMMAND_BUSSINESS_TYPE,
							GAME_START);
					break;
				case R.id.pause_bnt:
					if (ApplicationTo.gameIp == null
							|| ApplicationTo.gameIp.equals("null")
							|| ApplicationTo.gameIp.equals("")) {
						return;
					}
					FlyMsgService.getFlyMsg().sendText(ApplicationTo.gameIp,
							COMMAND_BUSSINESS_NAME, COMMAND_BUSSINESS_TYPE,
							GAME_PAUES);
					break;
				default:
					break;
				}
			}
		};
		mStartButton.setOnClickListener(listener);
		mPauesButton.setOnClickListener(listener);
		gameActivity = this;
	}

	/* (non-Javadoc)
	 * @see com.altavex.dTourist.base.TBaseActivity#onShaked()
	 */
	@Override
	protected boolean onShaked() {
		// Only when the base class accepts the shake is a rock request sent, carrying the business
		// status, head image URL and name. The method then returns false; otherwise it returns
		// true.
		if(super.onShaked()){
			if (FlyMsgService.getFlyMsg() != null) {
				FlyMsgService
						.getFlyMsg()
						.rockMe(ApplicationTo.mBusinessActivityStatus,
								COMMAND_BUSSINESS_NAME,
								COMMAND_BUSSINESS_TYPE,
								CommonUtil.getHeadImageUrl(),
								CommonUtil.getPersonalName(Game.this));
			}
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		/******* 添加业务对象信息，类型，当前Activity上下文对象等 ***********/
		ApplicationTo.ibusiness = new PhotoBusiness();
		// Together with the business object above, these mark this activity as the current context
		// in game mode; onDestroy and onBackPressed clear isGame.
		ApplicationTo.context = Game.this;
		ApplicationTo.isGame = true;
		/********************* END **************************/

		ApplicationTo.mBusinessActivityStatus = true;

		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		// Resets the status and clears the peer address, so the next Game has no peer until
		// another rock.
		ApplicationTo.mBusinessActivityStatus = false;
		ApplicationTo.gameIp = "";
		ApplicationTo.isGame = false;
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * 获取Activity对象
	 * 
	 * @return Activity对象
	 */
	public static Game getActivityInstance() {
		return gameActivity;
	}

	/**
	 * @Title: onRockpeers
	 * @Description: 点即传当前所摇的终端IP地址
	 * @param intent 传递的数据
	 * @return void
	 */
	public void onRockpeers(Intent intent) {
		// Needs a peer address other than null or the text "null" before it sends the enter code
		// and reveals the controls.
		if (ApplicationTo.gameIp != null
				&& !ApplicationTo.gameIp.equals("null")) {
			FlyMsgService.getFlyMsg().sendText(ApplicationTo.gameIp,
					COMMAND_BUSSINESS_NAME, COMMAND_BUSSINESS_TYPE, GAME_ENTER);

			mStartButton.setVisibility(View.VISIBLE);
			mPauesButton.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.game1);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		System.out.println(ApplicationTo.gameIp + "&&&&&&&&&&&&");
		ApplicationTo.isGame = false;
		// The end code is sent whenever gameIp is not empty; isGame has already been cleared
		// either way.
		if (!ApplicationTo.gameIp.equals("")) {
			FlyMsgService.getFlyMsg().sendText(ApplicationTo.gameIp,
					COMMAND_BUSSINESS_NAME, COMMAND_BUSSINESS_TYPE, GAME_END);
		}
		super.onBackPressed();
	}
}
