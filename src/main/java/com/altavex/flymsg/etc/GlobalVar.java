/*
 * Process-wide mutable settings and state: UDP ports, local and broadcast addresses, service
 * on/off switches, resend polling intervals, and the last login timestamp maintained through
 * checkLastTime.
 */
package com.altavex.flymsg.etc;

import java.util.Date;

public class GlobalVar {

	public static long lastLoginTime;
	
	//向DeviceList中的所有户发送UDP广播Command 包用的“发送”socket的IP端口

	public static int flymsgSendSocketPort = 6713;

	public static int flymsgReceiveSocketPort = 6712;

	public static int loginTimeOut;

	public static String localIp = "";

	// 广播地址: 上线、离开、摇一摇等广播包都发到这里
	public static String broadcastIp = "255.255.255.255";

	public static String masterpassword = "1";

	public static boolean httpServerSwitch = true;
	
	public static boolean SentCommandsServer = true;
	
	public static boolean LoginServer = true;

	public static boolean msgDaemonProcessor = true;

	public static boolean msgDaemonServer = true;

	public static boolean msgSentServer = true;

	// 从缓冲中取《发送的command》的线程间隔时间
	public static int minimumSeconds = 5000;

	public static int mostSeconds = 10000;
	
	/**
	 * With isSet true, this stamps lastLoginTime with the current time and returns it. With false,
	 * it returns the stored value. Both paths hold the class lock, so they never interleave with
	 * each other.
	 */
	public synchronized static long checkLastTime(boolean isSet){
		long time;
		if(isSet){
			time=(new Date()).getTime();
			lastLoginTime=time;
		}else{
			time=lastLoginTime;
		}
		return time;					
	}

}
