/*
 * Mutable bean holding one image's descriptive fields as strings, with plain getters and setters.
 * Only the two ID getters substitute a default value for null.
 */
package com.altavex.webapi.entity;

/**
 * 图片信息
 */
public class ImageInfo {
	/**
	 * Unlike the two ID fields, this has no null default, so its getter may return null.
	 */
	private String imageFile;
	/**
	 * 景点ID
	 */
	private String viewSpotId;

	/**
	 * 拍照人ID
	 */
	private String imageProviderId;

	/**
	 * 图片名称
	 */
	private String imageName;
	/**
	 * 图片大小
	 */
	private String imageSize;
	/**
	 * 公开级别 1.公开（对外） 2.保密 （对外）
	 */
	private String shareLevel;

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	/**
	 * Replaces null with "" and stores it, so this never returns null, even after
	 * setViewSpotId(null).
	 */
	public String getViewSpotId() {
		if (viewSpotId == null) {
			viewSpotId = "";
		}
		return viewSpotId;
	}

	public void setViewSpotId(String viewSpotId) {
		this.viewSpotId = viewSpotId;
	}

	/**
	 * Follows the same null-to-empty rule as getViewSpotId.
	 */
	public String getImageProviderId() {
		if (imageProviderId == null) {
			imageProviderId = "";
		}
		return imageProviderId;
	}

	public void setImageProviderId(String imageProviderId) {
		this.imageProviderId = imageProviderId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	public String getShareLevel() {
		return shareLevel;
	}

	public void setShareLevel(String shareLevel) {
		this.shareLevel = shareLevel;
	}

}
