/*
 * Carries a list of PhotoInfo entries; the list starts empty, and the setter keeps the caller's
 * list object rather than a copy.
 */
package com.altavex.command;

import java.util.ArrayList;

/**
 * 照片指令
 */
public class PhotoCommand {

	/**
	 * 照片列表
	 */
	private ArrayList<PhotoInfo> photoInfo = new ArrayList<PhotoInfo>();

	public PhotoCommand() {

	}

	public ArrayList<PhotoInfo> getPhotoInfo() {
		return photoInfo;
	}

	public void setPhotoInfo(ArrayList<PhotoInfo> photoInfo) {
		this.photoInfo = photoInfo;
	}

}
