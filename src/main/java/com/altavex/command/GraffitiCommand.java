/*
 * Holds the coordinates of one doodle stroke as strings (where the touch started, the series of
 * points it moved through, and where it lifted), plus a business name and type, and makes the
 * stroke Parcelable so it can be passed between Android components. writeToParcel and the private
 * Parcel constructor work as a pair: the six coordinate strings are written and read back in one
 * fixed order, and CREATOR rebuilds an instance from that stream. The business fields are not part
 * of the parcel, so an instance rebuilt through CREATOR has them null.
 */
package com.altavex.command;

import android.os.Parcel;
import android.os.Parcelable;

public class GraffitiCommand implements Parcelable {

	/**
	 * Framework entry point for unmarshalling; createFromParcel hands the parcel to the private
	 * constructor, so that constructor must stay in step with writeToParcel.
	 */
	public static final Parcelable.Creator<GraffitiCommand> CREATOR = new Creator<GraffitiCommand>() {
		public GraffitiCommand createFromParcel(Parcel source) {
			return new GraffitiCommand(source);
		}

		public GraffitiCommand[] newArray(int size) {
			return new GraffitiCommand[size];
		}
	};
	/**
	 * 涂鸦开始点X坐标
	 */
	String touch_start_X;
	/**
	 * 涂鸦开始点Y坐标
	 */
	String touch_start_Y;
	/**
	 * 涂鸦移动点X坐标，序列
	 */
	String touch_move_X;
	/**
	 * 涂鸦移动点Y坐标，序列
	 */
	String touch_move_Y;
	/**
	 * 涂鸦抬起点X坐标
	 */
	String touch_up_X;
	/**
	 * 涂鸦抬起点Y坐标
	 */
	String touch_up_Y;

	public String businessName;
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

	public String businessType;
	public String getTouch_start_X() {
		return touch_start_X;
	}

	public void setTouch_start_X(String touch_start_X) {
		this.touch_start_X = touch_start_X;
	}

	public String getTouch_start_Y() {
		return touch_start_Y;
	}

	public void setTouch_start_Y(String touch_start_Y) {
		this.touch_start_Y = touch_start_Y;
	}

	public String getTouch_move_X() {
		return touch_move_X;
	}

	public void setTouch_move_X(String touch_move_X) {
		this.touch_move_X = touch_move_X;
	}

	public String getTouch_move_Y() {
		return touch_move_Y;
	}

	public void setTouch_move_Y(String touch_move_Y) {
		this.touch_move_Y = touch_move_Y;
	}

	public String getTouch_up_X() {
		return touch_up_X;
	}

	public void setTouch_up_X(String touch_up_X) {
		this.touch_up_X = touch_up_X;
	}

	public String getTouch_up_Y() {
		return touch_up_Y;
	}

	public void setTouch_up_Y(String touch_up_Y) {
		this.touch_up_Y = touch_up_Y;
	}

	public GraffitiCommand(){
		
	}
	/**
	 * 构造函数
	 * */
	public GraffitiCommand(String touch_start_X, String touch_start_Y,
			String touch_move_X, String touch_move_Y, String touch_up_X,
			String touch_up_Y) {
		super();
		this.touch_start_X = touch_start_X;
		this.touch_start_Y = touch_start_Y;
		this.touch_move_X = touch_move_X;
		this.touch_move_Y = touch_move_Y;
		this.touch_up_X = touch_up_X;
		this.touch_up_Y = touch_up_Y;
	}

	/**
	 * Reads the six strings in exactly the order writeToParcel writes them; swapping or adding a
	 * field on one side without the other shifts every later value into the wrong field.
	 */
	private GraffitiCommand(Parcel in) {
		this.touch_start_X = in.readString();
		this.touch_start_Y = in.readString();
		this.touch_move_X = in.readString();
		this.touch_move_Y = in.readString();
		this.touch_up_X = in.readString();
		this.touch_up_Y = in.readString();

	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(touch_start_X);
		dest.writeString(touch_start_Y);
		dest.writeString(touch_move_X);
		dest.writeString(touch_move_Y);
		dest.writeString(touch_up_X);
		dest.writeString(touch_up_Y);

	}

	public static Parcelable.Creator<GraffitiCommand> getCREATOR() {
		return CREATOR;
	}

	public static void setCREATOR() {
	}

}
