/*
 * Checked exception for failed XML message conversion, with or without a cause.
 */
package com.altavex.xmlobj.util;

/**
 * 消息转换异常：XML解析失败或XML与对象不符
 *
 */
public class MsgException extends Exception {

	public MsgException(String message) {
		super(message);
	}

	public MsgException(String message, Throwable cause) {
		super(message, cause);
	}
}
