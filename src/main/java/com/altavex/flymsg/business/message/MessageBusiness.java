/*
 * Read-only notice data for a queued message; the constructor overwrites every empty-string
 * default, so null arguments stay null.
 */
package com.altavex.flymsg.business.message;

/**
 * 排队消息的通知内容：业务名称、业务类型、发送者名字和头像地址
 */
public class MessageBusiness {
	private String mName = "";
	private String mType = "";
	private String mFromName = "";
	private String mImageUrl = "";

	public MessageBusiness(String mName, String mType, String mFromName, String mImageUrl) {
		this.mName = mName;
		this.mType = mType;
		this.mFromName = mFromName;
		this.mImageUrl = mImageUrl;
	}

	public String getmName() {
		return mName;
	}

	public String getmType() {
		return mType;
	}

	public String getmFromName() {
		return mFromName;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}
}
