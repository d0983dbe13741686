/*
 * Describes one picture showcase: a local file name and path, the remote zip address, a product
 * name, a list of further ShowCaseCommand entries and an index used during playback. Both
 * constructors create an empty list, so getShowCaseList is non-null unless setShowCaseList is
 * given null.
 */
package com.altavex.command;

import java.util.ArrayList;

/**
 * 图片展示指令
 */
public class ShowCaseCommand {

	/**
	 * 文件名
	 */
	private String fileName;
	/**
	 * 当下载和解压成功后，本地文件的具体路径，包括文件名
	 */
	private String filePath;
	/**
	 * 远程资源地址
	 */
	private String zipUrl;

	public String getProducetName() {
		return producetName;
	}

	public void setProducetName(String producetName) {
		this.producetName = producetName;
	}

	private String producetName;
	/**
	 * 图片指令列表
	 */
	private ArrayList<ShowCaseCommand> showCaseList;

	/**
	 * Returns the live list, so callers that add entries change this command directly.
	 */
	public ArrayList<ShowCaseCommand> getShowCaseList() {
		return showCaseList;
	}

	/**
	 * 当前播放时的图片指令索引
	 */
	private int index;

	public void setShowCaseList(ArrayList<ShowCaseCommand> showCaseList) {
		this.showCaseList = showCaseList;
	}

	public ShowCaseCommand() {
		super();
		showCaseList = new ArrayList<ShowCaseCommand>();
	}

	/***
	 * 构造函数
	 */
	public ShowCaseCommand(String fileName, String filePath,
			String zipUrl,String producetName) {
		super();
		this.fileName = fileName;
		this.filePath = filePath;
		this.zipUrl = zipUrl;
		this.producetName = producetName;
		showCaseList = new ArrayList<ShowCaseCommand>();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getZipUrl() {
		return zipUrl;
	}

	public void setZipUrl(String zipUrl) {
		this.zipUrl = zipUrl;
	}

	/**
	 * index starts at 0 and nothing here checks it against the list size; callers must keep it in
	 * range.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Only the three file fields appear; product name, list and index are left out.
	 */
	@Override
	public String toString() {
		return "ShowCaseCommand [fileName=" + fileName + ", filePath="
				+ filePath + ", zipUrl=" + zipUrl + "]";
	}

}
