/*
 * Carries the single web page address of a web display command, empty until set.
 */
package com.altavex.command;

/**
 * 网页展示指令
 */
public class WebShowCommand {

	/**
	 * 网页地址
	 */
	private String url = "";

	public WebShowCommand() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
