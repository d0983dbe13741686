/*
 * Request methods, charset names and the multipart framing pieces shared by the HTTP client and
 * stream helpers.
 */
package com.altavex.http.util;

/**
 * <p>
 * http参数集合类
 * </P>
 */
public class HttpConstants {
	// GET请求
	public static final String REQUEST_METHOD_GET = "GET";

	// POST请求
	public static final String REQUEST_METHOD_POST = "POST";

	// 字符编码 ： GBK
	public static final String HTTP_GBK = "GBK";

	// 字符编码 ： UTF-8
	public static final String HTTP_UTF8 = "UTF-8";

	// 字符编码 ： GB2312
	public static final String HTTP_GB2312 = "GB2312";

	public static final String MULTIPART_CONTENT_PREFIEX = "--";

	/**
	 * Must match the boundary in executePost's Content-Type header, or the server cannot split the
	 * parts.
	 */
	public static final String MULTIPART_CONTENT_BOUNDAY = "---";

	/**
	 * Multipart lines end with CRLF.
	 */
	public static final String MULTIPART_CONTENT_END = "\r\n";

}
