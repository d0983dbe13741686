/*
 * Pairs a thumbnail address with a full-size image address, and makes the pair Parcelable so it
 * can travel inside an Intent.
 */
package com.altavex.command;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 照片信息，可经Intent传递
 */
public class PhotoInfo implements Parcelable {

	/**
	 * Rebuilds instances through the private Parcel constructor; Android requires this static
	 * field to be named CREATOR.
	 */
	public static final Parcelable.Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
		public PhotoInfo createFromParcel(Parcel source) {
			return new PhotoInfo(source);
		}

		public PhotoInfo[] newArray(int size) {
			return new PhotoInfo[size];
		}
	};

	/**
	 * 缩略图地址
	 */
	private String url = "";
	/**
	 * 大图地址
	 */
	private String bigphotourl = "";

	public PhotoInfo() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBigphotourl() {
		return bigphotourl;
	}

	public void setBigphotourl(String bigphotourl) {
		this.bigphotourl = bigphotourl;
	}

	/**
	 * Reads url and then bigphotourl, the same order writeToParcel writes them; changing one order
	 * without the other swaps the two addresses.
	 */
	private PhotoInfo(Parcel in) {
		this.url = in.readString();
		this.bigphotourl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(bigphotourl);
	}

}
