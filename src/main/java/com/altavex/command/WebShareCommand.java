/*
 * Describes a shared web page: a numeric id, its title and address, a delete flag, and a business
 * name and type. Every string starts empty and the id starts at 0, so an unfilled command can only
 * be recognised by these defaults. The delete flag is text, not a boolean.
 */
package com.altavex.command;

/**
 * 网页分享指令
 */
public class WebShareCommand {

	/**
	 * 网页ID号
	 */
	private long id = 0l;
	/**
	 * 网页标题
	 */
	private String title = "";
	/**
	 * 网页地址
	 */
	private String url = "";
	/**
	 * 删除标志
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

	public WebShareCommand() {

	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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
