/*
 * Turns device shakes into peer matching for every activity that extends this class. onResume
 * registers a shake listener and starts the ShakeDetector, and onPause reverses both, so shakes
 * count only while the activity is in the foreground. A shake may vibrate, may play a sound, and
 * then calls onShaked. onShaked shows or reuses the MatchDialog held in ApplicationTo and wires
 * its confirm and cancel buttons. Confirm records each matched peer's IP, replays the messages
 * buffered for that IP, and hands the peers to the current business handler, all through static
 * ApplicationTo fields.
 */
package com.altavex.dTourist.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.R;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Log;
import com.altavex.dTourist.util.PlayMusic;
import com.altavex.dTourist.util.ShakeDetector;
import com.altavex.dTourist.util.ShakeDetector.OnShakeListener;
import com.altavex.flymsg.etc.RockDeviceInfo;

public class TBaseActivity extends Activity implements OnTouchListener{
	/**
	 * Read and written only through the synchronized accessors; mTimerRunnable resets it to false.
	 */
	protected boolean isRockMe;//摇一摇
	protected Context mContext;
	protected String mDeviceId;
	protected ShakeDetector mShakeDetector;
	protected Vibrator vibrator;
	/**
	 * Static, so every activity sees the same value; while it is true, onShaked returns false and
	 * does nothing.
	 */
	public static boolean isShaked = false;
	/**
	 * Gates the shake sound and starts switched on.
	 */
	private boolean isSharkMusic = true;
	

	public boolean isSharkMusic() {
		return isSharkMusic;
	}

	public void setSharkMusic(boolean isSharkMusic) {
		this.isSharkMusic = isSharkMusic;
	}

	@Override
	protected void onDestroy() {
		MatchDialog.dismissWith(this);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);// 控制图片清晰度
		
		mContext = this;
		// Built once here; onResume and onPause dereference it, which relies on onCreate having
		// run first in the lifecycle.
		mShakeDetector = new ShakeDetector(this);
		
		mDeviceId = CommonUtil.getLocalIMEI(mContext);
	}

	@Override
	protected void onResume() {
		// Register before starting so the first detected shake already has a listener; onPause
		// undoes both in the same order.
		mShakeDetector.registerOnShakeListener(mOnShakeListener);
		mShakeDetector.startService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(this.getClass().getName(), "onPause()");
		mShakeDetector.unregisterOnShakeListener(mOnShakeListener);
		mShakeDetector.stopService();
		super.onPause();
	}

	public synchronized boolean isRockMe() {
		return isRockMe;
	}

	public synchronized void setRockMe(boolean isRockMe) {
		this.isRockMe = isRockMe;
	}

	/**
	 * 实现这个方法 方便子类使用
	 * */
	protected void onCallbackByTimerRunnable() {
	};

	private OnShakeListener mOnShakeListener = new OnShakeListener() {

		@Override
		public void onShake() {
			// isOnVibrator is set false when a fresh dialog opens and true again on confirm or
			// cancel, so repeat shakes during matching do not vibrate.
			if(ApplicationTo.isOnVibrator && ApplicationTo.isWifiConnected){
				shake();
			}
			// LoadingActivity turns the shake sound off with setSharkMusic(false).
			if(isSharkMusic){
				new PlayMusic(mContext, R.raw.shark).palyMusic();
			}
			// The boolean result is ignored here; subclasses can override onShaked.
			onShaked();
		}
	};

	/**
	 * Returns false only when isShaked is already set. It returns true when Wi-Fi is down or the
	 * dialog-state check fails, and otherwise returns isShaked, which is false at that point.
	 */
	protected boolean onShaked() {
		if (!isShaked){
			if(CommonUtil.getShowDialogState(mContext)){//判断对话框状态
				//如果WIFI处于打开状态
				if(ApplicationTo.isWifiConnected){
					// Each shake starts from an empty peer list and message buffer, so confirm
					// sees only this round's matches.
					ApplicationTo.mIpList.clear();
					ApplicationTo.mIp_Message.clear();
					//每次重新摇一摇的时候需要重新设置监听
					if(ApplicationTo.mMatchDialog!=null){//已经存在就不能再创建了
						ApplicationTo.mMatchDialog.reMatchRockPeers();
					}
					else{
						ApplicationTo.mMatchDialog = new MatchDialog(this, R.style.shake_dialog);
						ApplicationTo.mMatchDialog.show();
						ApplicationTo.mMatchDialog.setCanceledOnTouchOutside(false); //禁止点击对话框外部取消
						ApplicationTo.isOnVibrator = false;	
					}					
					// The confirm button replays every buffered message for each matched IP in
					// list order: with two messages stored, onReceiveMessage runs for index 0,
					// then index 1.
					ApplicationTo.mMatchDialog.setDialogSureBtnListener(new View.OnClickListener() {	
						@Override
						public void onClick(View v) {
							android.util.Log.i("TBaseActivity", "ApplicationTo.mMatchDialog.getMatchedList():"+ApplicationTo.mMatchDialog.getMatchedList());
							for (RockDeviceInfo mTarget : ApplicationTo.mMatchDialog.getMatchedList()) {
								ApplicationTo.mIpList.add(mTarget.getIp());
								if(ApplicationTo.mIp_Message.get(mTarget.getIp())!=null){
									for(int i = 0; i<ApplicationTo.mIp_Message.get(mTarget.getIp()).size();i++){
										ApplicationTo.messageDistributor.onReceiveMessage(mTarget.getIp(), mTarget.getBusinessName(), mTarget.getBusinessType(), ApplicationTo.mIp_Message.get(mTarget.getIp()).get(i));
									}
								}
							}
							// ibusiness receives the peers even when the list is empty; the
							// activity-info fallback runs only when at least one peer matched.
							if(ApplicationTo.ibusiness!=null){
								ApplicationTo.ibusiness.init(ApplicationTo.getSystemContext());
								ApplicationTo.ibusiness.onRockPeers(ApplicationTo.mMatchDialog.getMatchedList().toArray(new RockDeviceInfo[0]));
							}else if(ApplicationTo.mMatchDialog.getMatchedList().size()>0){
								// 没有当前业务(主界面)时，由活动信息业务打开照片墙
								ApplicationTo.mActiveInfomation.init(mContext);
								ApplicationTo.mActiveInfomation.onRockPeers(ApplicationTo.mMatchDialog.getMatchedList().toArray(new RockDeviceInfo[0]));
							}
							// dismiss runs MatchDialog.onStop, which drops the dialog reference,
							// so the next shake builds a new dialog.
							MatchDialog.isMatched = false;
							ApplicationTo.mMatchDialog.dismiss();
							ApplicationTo.isOnVibrator = true;
							if(vibrator != null){
								vibrator.cancel();
							}
						}
					});
					// Unlike confirm, cancel clears the shared reference itself, then re-enables
					// vibration and stops any vibration still running.
					ApplicationTo.mMatchDialog.setDialogCancelBtnListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MatchDialog.isMatched = false;
							ApplicationTo.mMatchDialog.dismiss();
							ApplicationTo.mMatchDialog=null;
							ApplicationTo.isOnVibrator = true;
							if(vibrator != null){
								vibrator.cancel();
							}
						}
					});
					
					// Always false here, since this branch runs only when isShaked is false.
					return isShaked;
				}
				else{//如果没有连接wifi
					// Without Wi-Fi nothing is shown, and the shake is reported as handled.
					return true;
				}
			}
			else{//如果对话框未检测
				// This path opens a new dialog without button listeners or the cancel-outside
				// setting, and it leaves isOnVibrator unchanged.
				ApplicationTo.mIpList.clear();
				ApplicationTo.mIp_Message.clear();
				ApplicationTo.mMatchDialog = new MatchDialog(this, R.style.shake_dialog);
				ApplicationTo.mMatchDialog.show();
				if(vibrator != null){
					vibrator.cancel();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A 50 ms buzz on press only; returning false lets the view keep its own touch handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			CommonUtil.onVibrator(mContext, 50);
		}
		return false;
	}

	/**
	 * Clears isRockMe before calling the subclass hook, so the hook already sees the reset value.
	 */
	protected Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {
			setRockMe(false);
			onCallbackByTimerRunnable();
		}
	};
	
	//摇动  
    public void shake() { 	
    	// Stored in the field so the dialog buttons can cancel it; before the first vibrating
    	// shake it is null, which is why they check for null.
    	vibrator =(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);  
        vibrator.vibrate(400);    
    } 



}
