/*
 * Carries the single web page address of a travel page command, empty until set.
 */
package com.altavex.command;

/**
 * 旅游网页指令
 */
public class TravelCommand {

	/**
	 * 网页地址
	 */
	private String url = "";

	public TravelCommand() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
