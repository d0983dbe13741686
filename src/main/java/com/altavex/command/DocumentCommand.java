/*
 * Holds the fields of a document display command as plain strings with getters and setters, each
 * starting as an empty string rather than null. The url and name fields each pack several entries
 * into one string separated by ';'. The download and delete flags are text compared against "true"
 * rather than booleans, so readers must split and compare strings themselves.
 */
package com.altavex.command;

/**
 * 文档展示指令
 */
public class DocumentCommand {

	/**
	 * 图片地址列表，以;分隔
	 */
	private String url = "";
	/**
	 * 图片名称列表，以;分隔
	 */
	private String name = "";
	/**
	 * 当前选中的图片
	 */
	private String selection = "";
	/**
	 * 发送方IP
	 */
	private String ip = "";
	/**
	 * 是否已下载，"true"为已下载
	 */
	private String isDownload = "";
	/**
	 * 是否删除，"true"为删除
	 */
	private String isDelete = "";
	/**
	 * 业务名称
	 */
	private String businessName = "";
	/**
	 * 业务类型
	 */
	private String businessType = "";

	/**
	 * Leaves every field at its empty-string default; callers fill it in through the setters.
	 */
	public DocumentCommand() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(String isDownload) {
		this.isDownload = isDownload;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}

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
