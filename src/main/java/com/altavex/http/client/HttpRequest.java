package com.altavex.http.client;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * http请求
 * </P>
 */
public class HttpRequest {
	/**
	 * 服务端地址
	 */
	private String hostUrl;

	/**
	 * 请求参数信息
	 */
	private Map requestParameters = new LinkedHashMap();

	/**
	 * The file is sent only when executePost runs with isMultipart true.
	 */
	private File attachment;

	/**
	 * 构造函数，需要输入服务端主机地址
	 *
	 * @param hostUrl 服务端主机地址
	 */
	public HttpRequest(String hostUrl) {

		this.hostUrl = hostUrl;
	}

	/**
	 * 添加请求参数的方法
	 *
	 * @param key   请求参数的名称，该参数不能为空
	 * @param value 请求参数的值
	 */
	public void putRequestParameter(String key, String value) {
		// @TODO 如果请求参数中不存在该参数名称可添加
		if (!requestParameters.containsKey(key)) {
			// The first value for a key wins; later puts with the same key are ignored.
			requestParameters.put(key, value);
		}

	}

	/**
	 * 设置主机地址的方法
	 *
	 * @param hostUrl
	 */
	public void setHostUrl(String hostUrl) {
		this.hostUrl = hostUrl;
	}

	/**
	 * 获取主机地址的方法
	 *
	 * @return 服务端主机地址
	 */
	public String getHostUrl() {
		return this.hostUrl;
	}

	/**
	 * 获取所有请求参数的方法
	 *
	 * @return 参数集合
	 */
	public Map getRequestParameterMap() {
		return this.requestParameters;
	}

	public File getAttachment() {
		return attachment;
	}

	public void setAttachment(File attachment) {
		this.attachment = attachment;
	}

	/**
	 * @TODO 构造参数字符流
	 */
	public String getRequestParameters() {
		// Builds key=value pairs in insertion order joined by "&", values URL-encoded as UTF-8; for
		// a=1 and b=null the result is "a=1&b=".
		StringBuffer buf = new StringBuffer();
		if (requestParameters != null) {
			int index = 1;
			Iterator it = requestParameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = String.valueOf(requestParameters.get(key));
				// String.valueOf turns null into "null", so the text "null" is also written as an
				// empty value.
				if (value == null || "null".equals(value) || "".equals(value)) {
					value = "";
				}
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// No "&" follows the last pair.
				if (index == requestParameters.size()) {
					buf.append(key + "=" + value);
				} else {
					buf.append(key + "=" + value + "&");
				}
				index++;
			}
		}
		return buf.toString();
	}
}
