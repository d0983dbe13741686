/*
 * Implements IFlyMsgApi without doing any messaging. Every method only shows a short toast saying
 * there is no network and asking the user to check the network settings. Each method then returns
 * 0, null or nothing. So callers get no devices, no URLs and no delivery, and must be ready for
 * the null returns from the lookup methods.
 */
package com.altavex.dTourist.server.imp;

import android.widget.Toast;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.flymsg.api.IFlyMsgApi;
import com.altavex.flymsg.etc.DeviceInfo;

public class FlymsgApiIpm implements IFlyMsgApi {

	/**
	 * The one notice every method shows, whatever it was asked to do.
	 */
	private static final String TOAST_MESSAGE = "没有网络，请检查网络设置！";

	public int broadcastCommand(String businessName, String businessType,
			String command) {
		// Toast.makeText needs a thread with a Looper, so calls from a plain background thread
		// throw instead of showing the toast.
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		// Returns 0 even though nothing was broadcast, so a caller cannot tell from this value
		// alone that the call failed.
		return 0;
	}
	
	public int broadcastText(String businessName, String businessType,
			String text) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return 0;
	}

	public String createUrl(String fileName, String urlConfigPath)
			throws Exception {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		// No URL is built; callers that use the result as a string must check for null first.
		return null;
	}

	public String createUrl(String ip, String port,
			String filePath) throws Exception {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return null;
	}

	public String[] getAllDeviceIp() {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		// Returns null rather than an empty array, so a caller that loops over the result without
		// a check gets a NullPointerException.
		return null;
	}

	public DeviceInfo[] getAllDevices() {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return null;
	}

	public DeviceInfo getDeviceInfoByIp(String deviceIp) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		// No device is ever found, whatever deviceIp is passed.
		return null;
	}

	public int rockMe(boolean sendOrReceive, String businessName,
			String businessType, String headPhotoUrl, String userName) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		// No rock exchange takes place, so no peer callbacks follow from this call.
		return 0;
	}

	public void setBroadcastHelloInterval(int helloInterval, int helloCount) {
		// The interval and count are not stored; the later setters also keep nothing.
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();

	}

	public void setGroupName(String groupName) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();

	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();

	}

	public void setReportRockPeerOnTime(boolean reportOnTime) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();

	}

	public void setUserName(String userName) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
	}

	public int simulateARockMe(String deviceIp, boolean sendOrReceive,
			String businessName, String businessType, String headPhotoUrl,
			String userName) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return 0;
	}

	public void stop() {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The port and local IP are ignored, so nothing listens and no messages arrive while this
	 * implementation is in use.
	 */
	public void start(int flymsgPort, String localIp) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
	}

	public int sendCommand(String deviceIp, String businessName,
			String businessType, String command) {
		// When this implementation backs the messaging API, commands such as those from
		// PhotoCommandSend are not delivered.
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return 0;
	}

	public int sendText(String deviceIp, String businessName,
			String businessType, String text) {
		Toast.makeText(ApplicationTo.getSystemContext(), TOAST_MESSAGE,
				Toast.LENGTH_SHORT).show();
		return 0;
	}
	
}
