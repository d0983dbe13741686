/*
 * Holds the server's reply as an input stream, stored and returned as is, never read here.
 */
package com.altavex.http.client;

import java.io.InputStream;

/**
 * <p>
 * http响应
 * </P>
 */
public class HttpResponse {
	/**
	 * 服务端返回的信息流
	 */
	private InputStream inputStream;

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
}
