/*
 * Describes a media item (its URL, name, duration, sender, position, file name and type) along
 * with the business name and type it belongs to, and makes it Parcelable. The seven media strings
 * go through writeToParcel and the private Parcel constructor in one shared order, and CREATOR
 * calls that constructor to rebuild the object. The two business fields are set only by the
 * nine-argument constructor or their setters and are not written to the parcel, so they come back
 * null after a round trip.
 */
package com.altavex.command;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaCommand implements Parcelable {

	public MediaCommand() {

	}

	public static final Parcelable.Creator<MediaCommand> CREATOR = new Creator<MediaCommand>() {
		public MediaCommand createFromParcel(Parcel source) {
			return new MediaCommand(source);
		}

		public MediaCommand[] newArray(int size) {
			return new MediaCommand[size];
		}
	};

	private String url;
	private String mediaName;
	private String mediaDuration;
	private String sender;
	/**
	 * Starts at "0" only for the no-argument constructor; the Parcel constructor and the
	 * nine-argument constructor overwrite it, so a null passed or parceled there replaces the
	 * default.
	 */
	private String position = "0";
	private String filename;
	private String type;
	/**
	 * Field order must mirror writeToParcel exactly, or values land in the wrong fields.
	 */
	private MediaCommand(Parcel in) {
		this.url = in.readString();
		this.mediaName = in.readString();
		this.mediaDuration = in.readString();
		this.sender = in.readString();
		this.position = in.readString();
		this.filename = in.readString();
		this.type = in.readString();
	}

	public MediaCommand(String url, String mediaName, String mediaDuration,
			String sender, String position, String filename,String type,String business_Name,String business_Type) {
		super();
		this.url = url;
		this.mediaName = mediaName;
		this.mediaDuration = mediaDuration;
		this.sender = sender;
		this.position = position;
		this.filename = filename;
		this.type = type;
		this.businessName = business_Name;
		this.businessType = business_Type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMediaName() {
		return mediaName;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getMediaDuration() {
		return mediaDuration;
	}

	public void setMediaDuration(String mediaDuration) {
		this.mediaDuration = mediaDuration;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * No file descriptors are written, hence 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(mediaName);
		dest.writeString(mediaDuration);
		dest.writeString(sender);
		dest.writeString(position);
		dest.writeString(filename);
		dest.writeString(type);
	}

	public static Parcelable.Creator<MediaCommand> getCREATOR() {
		return CREATOR;
	}

	public static void setCREATOR() {
	}
	private String businessName;
	private String businessType;
	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}


}
