/*
 * Read-only record of a device met through a shake, holding its address, direction flag, business
 * name and type, head photo URL and user name, all fixed by the constructor.
 */
package com.altavex.flymsg.etc;

/**
 * 摇一摇中遇到的设备: IP、发送还是接收、业务名、业务类型、头像地址、用户名
 */
public class RockDeviceInfo {

	private String ip = "";

	private boolean sendOrReceive;

	private String businessName = "";

	private String businessType = "";

	private String headPhotoUrl = "";

	private String userName = "";

	public RockDeviceInfo(String ip, boolean sendOrReceive, String businessName,
			String businessType, String headPhotoUrl, String userName) {
		this.ip = ip;
		this.sendOrReceive = sendOrReceive;
		this.businessName = businessName;
		this.businessType = businessType;
		this.headPhotoUrl = headPhotoUrl;
		this.userName = userName;
	}

	public String getIp() {
		return ip;
	}

	public boolean getSendOrReceive() {
		return sendOrReceive;
	}

	public String getBusinessName() {
		return businessName;
	}

	public String getBusinessType() {
		return businessType;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public String getUserName() {
		return userName;
	}
}
