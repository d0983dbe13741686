/*
 * Serves as the process-wide Application: on creation it records network availability, stores the
 * application context in static fields, builds the shared business and message maps in init,
 * registers a receiver for connectivity changes and creates a Handler that turns queued messages
 * into toast notifications. The static fields act as global state read by the rest of the program,
 * so they are null until onCreate has run. Each connectivity broadcast picks an address (the Wi-Fi
 * address, or the first non-loopback IPv4 address when the hotspot is on) and starts FlyMsgService
 * with matching implementation class names; failing both, it starts the no-network implementation
 * with that same interface address. show builds the toast text from the message type.
 */
package com.altavex.dTourist;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.altavex.dTourist.base.MatchDialog;
import com.altavex.dTourist.base.ToastDL;
import com.altavex.dTourist.business.api.imp.ActiveInfomation;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.dTourist.util.Log;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.business.message.Business;
import com.altavex.flymsg.business.message.MessageBusiness;
import com.altavex.flymsg.business.message.MessageDistributor;
import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.service.FlyMsgService;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class ApplicationTo extends Application {
	private static final String FLYMSG_CLASS_PATH = "com.altavex.flymsg.implement.FlyMsgApi";
	private static final String FLYMSGCALLBACK_CLASS_PATH = "com.altavex.dTourist.server.imp.ServerMsgCallBackImp";
	private static final String GPRS_FLYMSG_CLASS_PATH = "com.altavex.dTourist.server.imp.FlymsgApiIpm";
	private static final String PHOTO_NAME = "com.altavex.photowall"; // photoName
	private static final String PHOTO_TYPE = "photo";

	/**
	 * Assigned in onCreate; getLocalWIFIIp dereferences it, so calling that before onCreate fails.
	 */
	public static Context context;

	public static Context ApplicationContext;

	public static Handler myHandler;
	public static final int SHOW_DIALOG_TAG = 0x1;
	public static final int SHOW_TOAST_TAG = 0x2;

	/*
	 * pc端-端握手 存储数据
	 */
	public static ActiveInfomation mActiveInfomation;

	/*
	 * 业务 存储数据
	 */
	public static HashMap<String, String> mBusinessNameMap;
	public static HashMap<String, String> mBusinessTypeMap;

	/*
	 * 业务对应的消息记录 存储数据
	 */
	public static HashMap<String, ArrayList<String>> mMessageList;

	/*
	 * 业务对应的消息记录分发 存储数据
	 */
	public static MessageDistributor messageDistributor;

	public static ArrayList<String> mIpList;

	public static HashMap<String, ArrayList<String>> mIp_Message;

	/*
	 * 相机拍照生成的图片文件路径
	 */
	public static String cameraImgPath;

	/**
	 * 照片旋转
	 */
	public static String exifOrientation;

	public static String mCameraImgPath;

	public static String getmCameraImgPath() {
		return mCameraImgPath;
	}

	public static void setmCameraImgPath(String mCameraImgPath) {
		ApplicationTo.mCameraImgPath = mCameraImgPath;
	}

	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String NORMAL_SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();

	public static Context getSystemContext() {
		return context;
	}

	public static Handler getMyHandler() {
		return myHandler;
	}

	public static IBusiness ibusiness;

	public static String getCameraImgPath() {
		return cameraImgPath;
	}

	public static void setCameraImgPath(String cameraImgPath) {
		ApplicationTo.cameraImgPath = cameraImgPath;
	}

	public static HashMap<String, String> getmBusinessNameMap() {
		return mBusinessNameMap;
	}

	public static HashMap<String, String> getmBusinessTypeMap() {
		return mBusinessTypeMap;
	}

	public static HashMap<String, ArrayList<String>> getmMessageList() {
		return mMessageList;
	}

	public static MessageDistributor getMessageDistributor() {
		return messageDistributor;
	}

	public static ArrayList<String> getmIpList() {
		return mIpList;
	}

	public static HashMap<String, ArrayList<String>> getmIp_Message() {
		return mIp_Message;
	}

	public static boolean isWifiConnected = false;

	public static boolean isGame = false;

	public static String gameIp = "";

	public static String localIp;

	public static boolean isOnVibrator = true;

	public static String getLocalIp() {
		return localIp;
	}

	public static void setLocalIp(String localIp) {
		ApplicationTo.localIp = localIp;
	}

	public static boolean mBusinessActivityStatus = false;
	public static MatchDialog mMatchDialog;

	@Override
	public void onCreate() {
		super.onCreate();
		// Seeds the flag before the first connectivity broadcast arrives; the receiver overwrites
		// it on each change.
		if (!CommonUtil.isNetworkAvailable(this)) {
			isWifiConnected = false;
		} else {
			isWifiConnected = true;
		}

		context = getApplicationContext();
		ApplicationContext = getApplicationContext();

		// The maps must exist before isBusiness, getMessageList or getBusinessList are called,
		// since those dereference the static fields directly.
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		// Created with no Looper argument during onCreate, which runs on the main thread, so
		// handleMessage runs there too and can show toasts.
		myHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_TOAST_TAG:
					// A SHOW_TOAST_TAG message must carry a MessageBusiness in obj; any other
					// object fails the cast.
					MessageBusiness mMessageBusiness = (MessageBusiness) msg.obj;
					String mName = mMessageBusiness.getmName();
					String mType = mMessageBusiness.getmType();
					String mFromName = mMessageBusiness.getmFromName();
					String mHeadUrl = mMessageBusiness.getmImageUrl();
					show(mName, mType, mFromName, mHeadUrl);
					break;
				case SHOW_DIALOG_TAG:

					break;
				}
			};

		};
	}

	/**
	 * Starts FlyMsgService with the fully qualified names of the message implementation and
	 * callback classes plus the IP to use; startService on an already running service delivers the
	 * new intent again rather than creating a second instance.
	 */
	public void StartServer(String ip) {
		Intent intent = new Intent(this, FlyMsgService.class);
		intent.putExtra("flymsg_canonical", FLYMSG_CLASS_PATH);
		intent.putExtra("flymsgcallback_canonical", FLYMSGCALLBACK_CLASS_PATH);
		intent.putExtra("ip", ip);
		startService(intent);
	}

	/**
	 * Same as StartServer but names the alternative implementation class and uses the first
	 * non-loopback IPv4 address, which may be null when none exists.
	 */
	public void StartServerNoNetWork() {
		Intent intent = new Intent(this, FlyMsgService.class);
		intent.putExtra("flymsg_canonical", GPRS_FLYMSG_CLASS_PATH);
		intent.putExtra("flymsgcallback_canonical", FLYMSGCALLBACK_CLASS_PATH);
		intent.putExtra("ip", getLocalIpAddress());
		startService(intent);
	}

	public void init() {
		mActiveInfomation = new ActiveInfomation();
		/*
		 * 业务 存储数据
		 */
		mBusinessNameMap = new HashMap<String, String>();
		mBusinessTypeMap = new HashMap<String, String>();

		/*
		 * 业务类型对应的消息记录 存储数据
		 */
		mMessageList = new HashMap<String, ArrayList<String>>();

		/*
		 * 业务对应的消息记录分发 存储数据
		 */
		messageDistributor = new MessageDistributor();

		mIpList = new ArrayList<String>();

		mIp_Message = new HashMap<String, ArrayList<String>>();
	}

	public static List<Business> getBusinessList() {
		return messageDistributor.readBusinessListFromConfig();
	}

	/**
	 * Returns null for a business type that has no recorded list, as HashMap.get does.
	 */
	public static List<String> getMessageList(String business_type) {
		return mMessageList.get(business_type);
	}

	/**
	 * True when either the name or the type is registered in the business maps, or when they equal
	 * the built-in photo wall name or type; the map checks run first and the string comparisons
	 * only when both lookups miss.
	 */
	public static boolean isBusiness(RockDeviceInfo rockDeviceInfo) {
		if ((mBusinessNameMap.get(rockDeviceInfo.getBusinessName()) != null)
				|| (mBusinessTypeMap.get(rockDeviceInfo.getBusinessType()) != null)
				|| (rockDeviceInfo.getBusinessName().equals(PHOTO_NAME))
				|| (rockDeviceInfo.getBusinessType().equals(PHOTO_TYPE))) {
			return true;
		}
		return false;
	}

	/**
	 * type must be non-null because equals is called on it, and an unrecognized type leaves the
	 * media text unset. The sender and avatar are applied only when present, and the literal
	 * "DTOUCH" image value is skipped.
	 */
	public void show(String name, String type, String fromname, String imageUrl) {
		ToastDL toastDL = new ToastDL(getApplicationContext());
		if (type.equals("video")) {
			toastDL.setMediaInfo("收到一条新视频信息！");
		} else if (type.equals("audio")) {
			toastDL.setMediaInfo("收到一条新音频信息！");
		} else if (type.equals("travel")) {
			toastDL.setMediaInfo("收到一条新景点信息！");
		} else if (type.equals("card")) {
			toastDL.setMediaInfo("收到一条新名片信息！");
		} else if (type.equals("webshare")) {
			toastDL.setMediaInfo("收到一条新網頁信息！");
		}
		if (fromname != null) {
			toastDL.setSender_Name(fromname);
		}
		if (imageUrl != null && !imageUrl.equals("DTOUCH")) {
			toastDL.setUrl_head(imageUrl);
		}
		toastDL.toast();

	}

	BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Wi-Fi client state decides the path: CONNECTED uses the Wi-Fi address; otherwise an
			// enabled hotspot uses the first interface address, and anything else starts the
			// no-network variant. Exactly one of StartServer or StartServerNoNetWork runs per
			// broadcast.
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo.State state = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (NetworkInfo.State.CONNECTED == state) {
				isWifiConnected = true;
				setLocalIp(getLocalWIFIIp());
				StartServer(getLocalWIFIIp());
			}

			if ((NetworkInfo.State.CONNECTED != state)
					&& (getWifiAPState() == WIFI_AP_STATE_ENABLED)) {
				isWifiConnected = true;
				setLocalIp(getLocalIpAddress());
				StartServer(getLocalIpAddress());
			} else if (NetworkInfo.State.CONNECTED != state) {
				isWifiConnected = false;
				StartServerNoNetWork();
			}
		}
	};

	public static String getLocalWIFIIp() {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		int ip = wifiInfo.getIpAddress();

		// WifiInfo returns the address with its first octet in the lowest byte, so octets are
		// masked out from low to high: 0x0101A8C0 gives 192.168.1.1.
		return String.format("%d.%d.%d.%d", (ip & 0xff),
				(ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, or null if there
	 * is none or the interface list cannot be read.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the hotspot state through reflection; returns -1 when the call fails. From Android 4.0
	 * the states are 10 to 14 (13 enabled) instead of 0 to 4, so only the last digit is kept.
	 */
	private int getWifiAPState() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		int state = -1;
		try {
			final Method method = wifi.getClass()
					.getMethod("getWifiApState");
			// Reflection returns the result boxed as Object, so it is cast to Integer and unboxed
			// before taking the remainder.
			state = (Integer) method.invoke(wifi) % 10;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("WifiAP", "getWifiAPState.state " + state);
		return state;
	}

	public static final int WIFI_AP_STATE_ENABLED = 3;
}
