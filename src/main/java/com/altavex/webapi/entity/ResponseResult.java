/*
 * Holds the outcome of one web-service call: a status code plus the result flag, content, session
 * ID and problem entries. The code starts at 0 and every string starts empty, so unset fields read
 * as empty rather than null.
 */
package com.altavex.webapi.entity;

/**
 * 服务端返回结果
 */
public class ResponseResult {
	/**
	 * http调用状态: 0 默认, 1 成功, 2 连接服务端失败, 3 服务端响应失败, 4 响应数据格式错误
	 */
	private int responseCode;
	/**
	 * 处理结果: true / false
	 */
	private String result = "";
	/**
	 * 结果内容
	 */
	private String resultContent = "";
	/**
	 * Session ID carried with the result; it stays empty unless a caller sets it.
	 */
	private String sessionId = "";
	/**
	 * 出错的项目
	 */
	private String problemEntries = "";

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResultContent() {
		return resultContent;
	}

	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getProblemEntries() {
		return problemEntries;
	}

	public void setProblemEntries(String problemEntries) {
		this.problemEntries = problemEntries;
	}
}
