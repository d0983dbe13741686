/*
 * Declares the flymsg operations offered to applications. These are text and command messages sent
 * to one IP or broadcast, each tagged with a type and key, and lookups of known devices. They also
 * cover point-to-point transfer URLs for upload or download, shake (rock) matching, and settings
 * for the group name, user name and hello broadcast timer.
 */
package com.altavex.flymsg.api;

import com.altavex.flymsg.etc.DeviceInfo;

/**
 * FlyMsgApi的接口
 */
public interface IFlyMsgApi {

	/**
	 * 发送聊天消息到指定ip的手机中
	 * @param ip  IP地址
	 * @param key 方便接收方知道发送方的聊天是什么目的，这里输入一个key输入到对方手机中
	 * @param context 发送的消息内容
	 */
	int sendText(String ip,String key,String type,String context);
	
	/**
	 * 广播聊天消息
	 * @param key 方便接收方知道发送方的聊天是什么目的，这里输入一个key输入到对方手机中
	 * @param context 发送的消息内容
	 */
	int broadcastText(String key,String type,String context);
	
	/**
	 * 发送命令消息到指定ip的手机中
	 * @param ip  IP地址
	 * @param context 发送的消息内容
	 */
	int sendCommand(String ip,String key,String type,String context);
	
	/**
	 * 广播命令消息
	 * @param key 方便接收方知道发送方的聊天是什么目的，这里输入一个key输入到对方手机中
	 * @param context 发送的消息内容
	 */
	int broadcastCommand(String key,String type,String context);
	
	/**
	 * 获取指定ip的DeviceInfo类
	 * @param ip IP地址
	 * @return 返回DeviceInfo类
	 */
	DeviceInfo getDeviceInfoByIp(String ip);
	
	/**
	 * 获取所有设备类的DeviceInfo
	 * @return DeviceInfo[]
	 */
	DeviceInfo[] getAllDevices();
	
	/**
	 * 获取全部IP
	 * @return IP数组
	 */
	String[] getAllDeviceIp();
	
	/**
	 * 创建点对点传输的url
	 * @param fileName 要传输的文件名
	 * @param urlConfigPath 在此目录及其子目录中查找该文件
	 * @return 返回点对点传输的url
	 */
	String createUrl(String fileName,String urlConfigPath)throws Exception;

	/**
	 * 创建点对点传输的url
	 * @param ip 文件所在设备的IP
	 * @param port http文件服务的端口,为null时用8080
	 * @param filePath 想点对点传输的文件路径
	 * @return 返回点对点传输的url
	 */
	String createUrl(String ip,String port,String filePath) throws Exception;
	
	/**
	 * 摇一摇功能模拟接口,用于自己给自己注册一个ip
	 * @param ip ip地址
	 * @param sendOrReceive 为true时就是摇一摇发送数据,false相反
	 * @param businessName 业务名称
	 * @param businessType 业务类型
	 * @param headPhotoUrl 头像地址
	 * @param userName 用户名
	 */
	int simulateARockMe(String ip,boolean sendOrReceive,String businessName,String businessType,String headPhotoUrl,String userName);

	/**
	 * 设置群组名.即使用flymsg的APP的名称.
	 * 所有使用这个App的手机都要设置成同一个数值
	 * @param groupName 例:ZJYCHAT
	 */
	void setGroupName(String groupName);

	/**
	 * 设置本机信息.本机userid
	 * 
	 * 一般而言userName可以设置为谁谁使用的.
	 * @param userName 用户名
	 */
	void setUserName(String userName);

	/**
	 * 设置侦测计时器的间隔和程序过期时间
	 * @param timerInterval 间隔,ms
	 * @param timeOutLimit  过期时间,ms
	 */
	void setBroadcastHelloInterval(int timerInterval, int timeOutLimit);

	public void setHeadPhotoUrl(String headPhotoUrl); 

	public void setReportRockPeerOnTime(boolean isOnTime);
	
	/**
	 * Counterpart of simulateARockMe without the ip argument. Its boolean shares its
	 * name with RockDeviceInfo.getSendOrReceive, which match in MessageDistributor uses to split
	 * senders from receivers.
	 */
	int rockMe(boolean sendOrReceive,String businessName, String businessType, String headPhotoUrl,
			String userName);
}
