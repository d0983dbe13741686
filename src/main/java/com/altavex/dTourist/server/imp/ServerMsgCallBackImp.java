/*
 * Receives messaging callbacks and routes them through static state in ApplicationTo. An incoming
 * command from a sender listed in mIpList goes straight to messageDistributor. A command from any
 * other sender is appended to that sender's list in mIp_Message. When the dialog state from
 * CommonUtil is false, onRockPeers adds each peer's IP to mIpList, so later commands from those
 * peers are forwarded. Text and rock events are always forwarded.
 */
package com.altavex.dTourist.server.imp;

import android.util.Log;

import com.altavex.dTourist.ApplicationTo;
import com.altavex.dTourist.util.CommonUtil;
import com.altavex.flymsg.api.FlyMsgCallBack;
import com.altavex.flymsg.etc.Progress;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class ServerMsgCallBackImp implements FlyMsgCallBack {

	/**
	 * Device status and transfer progress events are ignored.
	 */
	public void onDeviceStatusChanged(String deviceIp, int status) {
	}

	public void onProgressChanged(Progress progress) {
	}

	public void onProgressComplete(Progress progress) {
	}

	public void onProgressCreate(Progress progress) {
	}

	public void onReceivedCommand(String deviceIp, String businessName,
			String businessType, String message) {
		Log.d("dTourist", "onReceivedCommand: " + businessName);
		// Both arms of this check route a command the same way, so the dialog state does not
		// change where a command goes.
		if (CommonUtil.getShowDialogState(ApplicationTo.context)) {
			if (ApplicationTo.mIpList.size() > 0) {
				// A sender in mIpList is forwarded once; any other sender is queued once.
				if (ApplicationTo.mIpList.contains(deviceIp)) {
					ApplicationTo.messageDistributor.onReceiveMessage(
							deviceIp, businessName, businessType, message);
				} else {
					ArrayList<String> mMesageList = ApplicationTo.mIp_Message
							.get(deviceIp);
					// An existing non-empty list is appended in place. A missing or empty list is
					// replaced by a new one. Example: the first command from device A creates
					// [m1], and the second makes it [m1, m2].
					if (mMesageList != null && mMesageList.size() >= 1) {
						mMesageList.add(message);
					} else {
						mMesageList = new ArrayList<String>();
						mMesageList.add(message);
					}
					// The put is what stores a newly created list; re-putting an existing list
					// leaves the map unchanged.
					ApplicationTo.mIp_Message.put(deviceIp, mMesageList);
				}
			} else {
				// When mIpList is empty, every command is queued, whoever sent it.
				ArrayList<String> mMesageList = ApplicationTo.mIp_Message
						.get(deviceIp);
				if (mMesageList != null && mMesageList.size() >= 1) {
					mMesageList.add(message);
				} else {
					mMesageList = new ArrayList<String>();
					mMesageList.add(message);
				}
				ApplicationTo.mIp_Message.put(deviceIp, mMesageList);
			}
		} else {
			if (ApplicationTo.mIpList.size() > 0) {
				if (ApplicationTo.mIpList.contains(deviceIp)) {
					ApplicationTo.messageDistributor.onReceiveMessage(
							deviceIp, businessName, businessType, message);
				} else {
					ArrayList<String> mMesageList = ApplicationTo.mIp_Message
							.get(deviceIp);
					if (mMesageList != null && mMesageList.size() >= 1) {
						mMesageList.add(message);
					} else {
						mMesageList = new ArrayList<String>();
						mMesageList.add(message);
					}
					ApplicationTo.mIp_Message.put(deviceIp, mMesageList);
				}

			} else {
				ArrayList<String> mMesageList = ApplicationTo.mIp_Message
						.get(deviceIp);
				if (mMesageList != null && mMesageList.size() >= 1) {
					mMesageList.add(message);
				} else {
					mMesageList = new ArrayList<String>();
					mMesageList.add(message);
				}
				ApplicationTo.mIp_Message.put(deviceIp, mMesageList);
			}
		}
	}

	public void onReceivedText(String deviceIp, String businessName, String businessType, String message) {
		Log.d("dTourist", "onReceivedText: " + businessName);
		ApplicationTo.messageDistributor.onReceivedText(deviceIp, businessName, businessType, message);
	}

	public void onRockPeer(RockDeviceInfo rockPeer) {
		Log.d("dTourist", "onRockPeer: " + rockPeer);
		ApplicationTo.messageDistributor.onRockPeer(rockPeer);
	}

	public void onRockPeers(RockDeviceInfo[] rockPeers) {
		// A null array throws here, before any peer is recorded or forwarded.
		Log.d("dTourist", "onRockPeers: " + rockPeers.length);
		if (!CommonUtil.getShowDialogState(ApplicationTo.context)) {
			for (int i = 0; i < rockPeers.length; i++) {
				// Peers are recorded only while the dialog state is false.
				ApplicationTo.mIpList.add(rockPeers[i].getIp());
			}
		}
		// Forwarded whatever the dialog state.
		ApplicationTo.messageDistributor.onRockPeers(rockPeers);
	}

}
