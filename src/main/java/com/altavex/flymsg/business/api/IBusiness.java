/*
 * Contract for business classes that MessageDistributor creates by class name. It calls init with
 * a Context before each receiveCommand, receiveText, onAutoPlay or onRockPeers call, even on an
 * instance it already holds.
 */
package com.altavex.flymsg.business.api;

import android.content.Context;

import com.altavex.flymsg.etc.RockDeviceInfo;

import java.util.ArrayList;

/**
 * 接收flymsg消息的接口类
 * 
 * 新的业务在BusinessConfig.xml文件中进行设置，并实现此接口.
 */
public interface IBusiness {
	
	void init(Context context);
	
	/*收到图片或者消息触发事件*/
	void receiveCommand(String commamd);//收到命令事件
	
	void receiveText(String text);//收到文本信息事件
	
	void onClickBusinessButton();

	void onAutoPlay(String businessClass, ArrayList<?> playItems);
	
	/*当有有人登陆的时候会触发事件*/
	
	/**
	 * 当摇一摇时，通知某个人登陆
	 * @param rockDeviceInfo 某个人的信息
	 */
	void onRockPeer(RockDeviceInfo rockDeviceInfo);
	
	/**
	 * 当摇一摇时，通知多个个人登陆
	 * @param rockDeviceList 多个人的信息
	 */
	void onRockPeers(RockDeviceInfo[] rockDeviceList);
}
