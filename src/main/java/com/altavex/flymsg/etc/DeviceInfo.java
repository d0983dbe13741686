/*
 * Describes one device on the local network; all four values are set in the constructor, and name,
 * group and head photo URL can be replaced later through setters.
 */
package com.altavex.flymsg.etc;

/**
 * 局域网中一台设备的信息: IP、用户名、组名、头像地址
 */
public class DeviceInfo {

	private String ip = "";

	private String name = "";

	private String group = "";

	private String headPhotoUrl = "";

	public DeviceInfo(String ip, String name, String group, String headPhotoUrl) {
		this.ip = ip;
		this.name = name;
		this.group = group;
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}
}
