/*
 * Serves the tour stamp feature: incoming text goes to PhotoFilter, which is shown with the stored
 * Context, while commands and clicks are ignored. Peer discoveries are forwarded to the running
 * ShowPhotoActivity under the "ips" extra.
 */
package com.altavex.dTourist.business.api.imp;

import android.content.Context;
import android.content.Intent;

import com.altavex.dTourist.camera.PhotoFilter;
import com.altavex.dTourist.camera.ShowPhotoActivity;
import com.altavex.flymsg.business.api.IBusiness;
import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

public class TourStampBusiness implements IBusiness {
	private Context context;

	public void init(Context context) {
		this.context = context;
	}
	public void onClickBusinessButton() {
	
	}
	public void receiveCommand(String command) {
        
	}
	public void receiveText(String command) {
		new PhotoFilter(context, command).show();
	}
	public void onRockPeers(RockDeviceInfo[] rockDeviceList) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
		String[] ips = new String[rockDeviceList.length];
		for (int i=0;i<ips.length;i++)
		{
			ips[i] = rockDeviceList[i].getIp();
		}
		Intent intent = new Intent();
		intent.putExtra("ips", ips);
		ShowPhotoActivity.getActivityInstance().onRockpeers(intent);
	}
	public void onRockPeer(RockDeviceInfo rockDeviceInfo) {
		//当发现了一个人的时候 会调用这个方法
		//从这里可以得到这个人的IP和显示名
		String ips = rockDeviceInfo.getIp();
		Intent intent = new Intent();
		// Here "ips" holds one plain String rather than an array.
		intent.putExtra("ips", ips);
		ShowPhotoActivity.getActivityInstance().onRockpeers(intent);
	}
	public void onAutoPlay(String BusinessClass, ArrayList<?> playItems) {
		
	}	
}
