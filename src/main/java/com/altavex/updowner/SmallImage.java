/*
 * Describes where and how to save a thumbnail made from a downloaded image. Directory and name
 * start as empty strings, the format as JPEG, and width and height as 0. Setters store any value
 * without checks, including null or negative numbers.
 */
package com.altavex.updowner;

import android.graphics.Bitmap;

/**
 * 小图信息: 下载大图后按此生成并保存的缩略图
 */
public class SmallImage {

	private String filePath = "";// 小图保存目录
	private String fileName = "";// 小图文件名
	private Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;// 小图保存格式
	private int width;// 小图最大宽度, 0 时取原图一半
	private int height;// 小图最大高度, 0 时取原图一半

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Bitmap.CompressFormat getCf() {
		return cf;
	}

	public void setCf(Bitmap.CompressFormat cf) {
		this.cf = cf;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
