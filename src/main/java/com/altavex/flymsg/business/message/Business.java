/*
 * Plain holder for one business entry from the configuration file, filled through setters. Every
 * field is a string that starts empty, including visibility and the unread count, so getters
 * return "" rather than null until a setter stores something else.
 */
package com.altavex.flymsg.business.message;

/**
 * BusinessConfig.xml 中的一个业务：名称、类型、标题、图标、是否显示、业务类，以及界面上的未读消息数
 */
public class Business {
	private String mName = "";
	private String mType = "";
	private String mTitle = "";
	private String mImage = "";
	/**
	 * Visibility and message count are kept as text, so callers compare or parse the strings
	 * themselves.
	 */
	private String mVisible = "";
	private String mBusiness_class = "";
	private String mMessageCount = "";

	public Business() {
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmImage() {
		return mImage;
	}

	public void setmImage(String mImage) {
		this.mImage = mImage;
	}

	public String getmVisible() {
		return mVisible;
	}

	public void setmVisible(String mVisible) {
		this.mVisible = mVisible;
	}

	public String getmBusiness_class() {
		return mBusiness_class;
	}

	public void setmBusiness_class(String mBusiness_class) {
		this.mBusiness_class = mBusiness_class;
	}

	public String getmMessageCount() {
		return mMessageCount;
	}

	public void setmMessageCount(String mMessageCount) {
		this.mMessageCount = mMessageCount;
	}
}
