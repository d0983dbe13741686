/*
 * Collects peers reported during a shake. With isReportRockPeerOnTime set, each report goes
 * straight to the service callback and nothing is stored. Otherwise the first report per IP is
 * kept in rockDeviceList and later reports for that IP are ignored.
 */
package com.altavex.flymsg.helper;

import com.altavex.flymsg.etc.RockDeviceInfo;
import com.altavex.flymsg.service.FlyMsgService;

import java.util.Hashtable;

public class RockDeviceHelper {

	public static boolean isReportRockPeerOnTime=false;

	public static Hashtable<String, RockDeviceInfo> rockDeviceList = new Hashtable<String, RockDeviceInfo>();
	
	public static boolean isRock = false;
	
	public static void addRockDevice(String ip, String isRockClient,
			String businessName, String businessType, String headPhotoAddress, String userName){
		if(isReportRockPeerOnTime){
			// Only the exact text "true" marks the peer as a rock client; any other text counts as
			// false.
			RockDeviceInfo _rockDeviceInfo = new RockDeviceInfo(ip, (isRockClient.equals("true")) ? true : false,businessName, businessType, headPhotoAddress, userName);
			FlyMsgService.getFlyMsgCallBack().onRockPeer(_rockDeviceInfo);
		}else{
			RockDeviceInfo _rockDeviceInfo = rockDeviceList.get(ip);
			if(_rockDeviceInfo == null){
				_rockDeviceInfo = new RockDeviceInfo(ip, (isRockClient.equals("true")) ? true : false,businessName, businessType, headPhotoAddress, userName);
				rockDeviceList.put(ip, _rockDeviceInfo);
			}
		}
	}
	
}
