/*
 * Android service that sets up the messaging server from the extras of each start intent. It
 * creates the API and callback implementations from class names by reflection and stores them in
 * static fields that other code reads through the static getters. It then stops any running
 * FlyMsgServer and starts a new one on the given port and IP. onDestroy stops the server and
 * clears both static fields. onBind returns null, so clients start this service and do not bind to
 * it.
 */
package com.altavex.flymsg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.altavex.flymsg.FlyMsgServer;
import com.altavex.flymsg.api.FlyMsgCallBack;
import com.altavex.flymsg.api.IFlyMsgApi;

public class FlyMsgService extends Service {
	public static final String FLYMSG_CLASS = "flymsg_canonical";
	public static final String FLYMSGCALLBACK_CLASS = "flymsgcallback_canonical";

	// 处理IP地址
	private String ip;
	// 处理端口号
	private int port;

	/**
	 * Stays null until the first successful onStartCommand and returns to null in onDestroy.
	 */
	private static IFlyMsgApi flyMsg;
	private static FlyMsgCallBack flyMsgCallBack;

	public static IFlyMsgApi getFlyMsg() {
		return flyMsg;
	}

	public static FlyMsgCallBack getFlyMsgCallBack() {
		return flyMsgCallBack;
	}

	private FlyMsgServer flyMsgServer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("dTourist", "FlyMsgService: onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("dTourist", "FlyMsgService: onStartCommand");
		// Both class names must be fully qualified names of classes that have an accessible
		// no-argument constructor.
		String flyMsgCanonical = intent.getStringExtra(FLYMSG_CLASS);
		String flyMsgCallBackCanonical = intent
				.getStringExtra(FLYMSGCALLBACK_CLASS);
		Log.d("dTourist", "FlyMsgService: flyMsgCanonical: " + flyMsgCanonical);
		Log.d("dTourist", "FlyMsgService: flyMsgCallBackCanonical: "
				+ flyMsgCallBackCanonical);

		// 获取端口号,默认值:6712
		port = intent.getIntExtra("port", 6712);
		// 获取ip地址
		ip = intent.getStringExtra("ip");

		try {
			// Each failure is only printed. If the first creation fails, both fields keep their
			// previous values; if only the second fails, the new API object is paired with the old
			// callback.
			flyMsg = (IFlyMsgApi) Class.forName(flyMsgCanonical).newInstance();
			flyMsgCallBack = (FlyMsgCallBack) Class.forName(
					flyMsgCallBackCanonical).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// 关闭之前的服务
		if (flyMsgServer != null) {
			Log.d("dTourist", "flyMsgServer 退出");
			flyMsgServer.stop();
			flyMsgServer = null;
		}

		flyMsgServer = new FlyMsgServer();
		Log.d("dTourist", "flyMsgServer : " + "ip " + ip + " port:" + port);
		// 开启服务
		flyMsgServer.start(port, ip);

		// Restart behaviour on process kill is whatever the base Service class returns.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.d("dTourist", "FlyMsgService: onDestroy");
		if (flyMsgServer != null) {
			flyMsgServer.stop();
			flyMsgServer = null;
		}
		flyMsg = null;
		flyMsgCallBack = null;
		super.onDestroy();
	}

}
