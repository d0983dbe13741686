package com.altavex.flymsg.api;

import com.altavex.flymsg.etc.Progress;
import com.altavex.flymsg.etc.RockDeviceInfo;

/**
 * flymsg数据变化时的回调类
 */
public interface FlyMsgCallBack {

	/** 接收到聊天消息 */
	void onReceivedText(String ip,String key,String type,String text);
	/** 接收到命令消息 */
	void onReceivedCommand(String ip,String key,String type,String command);
	/** 当文件下载,文件点对点发送进度发生变化回调 */
	void onProgressChanged(Progress progress);
	/** 当文件下载,文件点对点发送完成回调 */
	void onProgressComplete(Progress progress);
	/** 当文件下载,文件点对点创建任务回调 */
	void onProgressCreate(Progress progress);
	/** 当有人加入摇一摇时,回调此方法 */
	void onRockPeer(RockDeviceInfo rockDeviceInfo);
	/** 当定时检测摇一摇的人 */
	void onRockPeers(RockDeviceInfo[] rockDeviceList);
	/** 设备上下线状态的回调
	 * @param hostIp IP地址
	 */
	void onDeviceStatusChanged(String hostIp,int status);
}
