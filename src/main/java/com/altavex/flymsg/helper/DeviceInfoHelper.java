/*
 * Holds the local user's profile and a table of known peers keyed by IP, and finds the local IPv4
 * address. Command's constructor reads userName as the sender name.
 */
package com.altavex.flymsg.helper;

import com.altavex.flymsg.etc.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class DeviceInfoHelper {
	
	/**
	 * 当前用户名字
	 */
	public static String userName = "";

	/**
	 * 当前用户组名字、部门
	 */
	public static String groupName = "no group";
	
	/**
	 * 头像地址
	 */
	public static String headPhotoUrl = "";
	
	public static Hashtable<String, DeviceInfo> DeviceList = new Hashtable<String, DeviceInfo>();
	
	/**
	 * 获取本地局域网地址
	 */
	public static String getLocalIpAddress(){ 
		// Returns the first non-loopback IPv4 address in interface enumeration order. Returns null
		// when there is none or when enumeration throws SocketException.
		try { 
		Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
		while (en.hasMoreElements()) { 
		NetworkInterface intf = en.nextElement(); 
		Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
		while (enumIpAddr.hasMoreElements()) { 
		InetAddress inetAddress = enumIpAddr.nextElement(); 
		if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { 
		return inetAddress.getHostAddress(); 
		} 
		} 
		} 
		} catch (SocketException ex){
			ex.printStackTrace();
		}
		return null; 
	}

	/**
	 * A new IP gets a fresh entry. For a known IP, name and photo address are always overwritten,
	 * even with null, while group is overwritten only when non-null.
	 */
	public static void addOrUpdateDeviceInfo(String ip, String name, String group, String headPhotoUrl){
		DeviceInfo _deviceInfo;
		_deviceInfo=getDeviceInfoByIp(ip);
		if(_deviceInfo==null){
			_deviceInfo=new DeviceInfo(ip, name, group, headPhotoUrl);
			DeviceList.put(ip, _deviceInfo);
		}else{
			_deviceInfo.setName(name);
			if(group!=null){
				_deviceInfo.setGroup(group);
			}
			_deviceInfo.setHeadPhotoUrl(headPhotoUrl);
		}
	}
	
	public static void deleteDevice(String ip){
		DeviceList.remove(ip);
	}
	
	public static DeviceInfo getDeviceInfoByIp(String ip){
		return DeviceList.get(ip);
	}
	
	public static String[] getAllDeviceIp(){
		return DeviceList.keySet().toArray(new String[] {});
	}
	
	/**
	 * Returns the live table, not a copy, so changes made through it affect DeviceList.
	 */
	public static Hashtable<String, DeviceInfo> getAllDevices(){
		return DeviceList;
	}
	
	public static void clearDevices(){
		// Assigns a new table instead of clearing the old one. References obtained earlier from
		// getAllDevices keep the previous entries.
		DeviceList=new Hashtable<String, DeviceInfo>();
	}
	
}
