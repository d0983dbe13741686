/*
 * Checked exception for failed HTTP calls, carrying only a message and no cause.
 */
package com.altavex.http.util;

/**
 * <p>
 * http调用异常: 连接服务端失败、服务端响应失败、响应数据格式错误
 * </P>
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}
}
