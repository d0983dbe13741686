/*
 * Runs single HTTP GET or POST requests through one HttpURLConnection and records progress in
 * processStatus. Call openConnection first; executeGet or executePost then do work only while the
 * status is 1. They set headers, connect, require a 200 response and hand the response stream to
 * an HttpResponse. The caller reads that stream and then calls closeConnection. The header helpers
 * use the same connection, so they also need openConnection first.
 */
package com.altavex.http.client;

import com.altavex.http.util.ByteStreamUtils;
import com.altavex.http.util.HttpConstants;
import com.altavex.http.util.HttpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * http客户端
 * </P>
 */
public class HttpClient {
	/**
	 * http连接对象
	 */
	private HttpURLConnection httpURLConnection;

	/**
	 * http调用状态：
	 * 0：默认
	 * 1：连接服务端成功
	 * 2：连接服务端失败
	 * 3：服务端响应失败
	 */
	private int processStatus = 0;

	/**
	 * 打开连接的方法
	 *
	 * @param request
	 * @throws IOException , HttpException
	 */
	public void openConnection(HttpRequest request) throws IOException,
			HttpException {
		// @TODO 1.连接服务端，初始化httpurlConnection对象
		try {
			// url.openConnection only creates the connection object and does not reach the server,
			// so status 1 means only that the URL was valid. Real network errors appear later in
			// connect.
			URL url = new URL(request.getHostUrl());
			httpURLConnection = (HttpURLConnection) url.openConnection();
			// @TODO ，2判断成功，标识状态1
			this.processStatus = 1;
		} catch (Exception e) {
			// Any exception, including a malformed URL, becomes an HttpException with status 2.
			this.processStatus = 2;
			throw new HttpException("连接服务端失败");
		}
	}

	/**
	 * 关闭连接的方法
	 */
	public void closeConnection() {
		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
		}
	}

	/**
	 * 获取当前状态
	 *
	 * @return
	 */
	public int getProcessStatus() {
		return this.processStatus;
	}

	/**
	 * 执行get请求的方法
	 *
	 * @param request
	 * @return
	 * @throws IOException , HttpException
	 */
	public HttpResponse executeGet(HttpRequest request) throws IOException,
			HttpException {
		// @TODO 1.设置request头信息
		HttpResponse response = new HttpResponse();
		// If openConnection did not succeed, this returns an empty HttpResponse without any
		// network traffic. Callers can tell this case apart through getProcessStatus.
		if (this.processStatus == 1) {

			// 设置请求方式为GET
			httpURLConnection.setRequestMethod(HttpConstants.REQUEST_METHOD_GET);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(false);
			// The connect timeout is 6000 ms. Headers must be set here, before connect, because
			// HttpURLConnection rejects header changes once it is connected.
			httpURLConnection.setConnectTimeout(1000 * 6);
			httpURLConnection.setRequestProperty("Mobile-Device", "TRUE");
			// @TODO 2.连接服务端
			try {
				httpURLConnection.connect();
			} catch (IOException e) {
				this.processStatus = 2;
				throw new HttpException("连接服务端失败");
			}

			// Any code other than 200, such as 204 or 404, sets status 3 and throws.
			if (HttpURLConnection.HTTP_OK != httpURLConnection.getResponseCode()) {
				// @TODO 3.判断返回状态
				this.processStatus = 3;
				throw new HttpException("服务端响应失败");
			}
			// @TODO 4.保存返回内容
			InputStream in = httpURLConnection.getInputStream();
			response.setInputStream(in);

		}
		return response;
	}

	/**
	 * 执行post请求的方法
	 *
	 * @param request      请求信息
	 * @param isMultipart 是否为上传文件的请求
	 * @return http返回流信息
	 * @throws IOException , HttpException
	 */
	public HttpResponse executePost(HttpRequest request,
									boolean isMultipart) throws IOException, HttpException {
		// @TODO 1.设置request头信息
		HttpResponse response = new HttpResponse();
		if (this.processStatus == 1) {
			httpURLConnection
					.setRequestMethod(HttpConstants.REQUEST_METHOD_POST);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setConnectTimeout(1000 * 6);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestProperty("Mobile-Device", "TRUE");
			httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
			httpURLConnection.setRequestProperty("Charsert", "UTF-8");

			// The boundary "---" must match the one ByteStreamUtils.writeFile writes from
			// HttpConstants.MULTIPART_CONTENT_BOUNDAY.
			if (isMultipart) {
				httpURLConnection
						.setRequestProperty("Content-Type",
								"multipart/form-data; boundary=---");
				httpURLConnection.setRequestProperty("Connection",
						"Keep-Alive");
			}
			// @TODO 2.连接服务端
			try {
				httpURLConnection.connect();
			} catch (IOException e) {
				this.processStatus = 2;
				throw new HttpException("连接服务端失败");
			}
			// @TODO 3.发送请求信息
			OutputStream out = httpURLConnection.getOutputStream();
			// Both writers flush the body. The form branch also closes the output stream, which
			// ends the request body before the response code is read.
			if (isMultipart) {
				ByteStreamUtils.writeFile(out, request.getAttachment());
			} else {
				ByteStreamUtils.writeByteStream(out, request
						.getRequestParameters(), HttpConstants.HTTP_UTF8);
			}

			// 下面这句不能注释掉，否则无响应
			if (HttpURLConnection.HTTP_OK != httpURLConnection.getResponseCode()) {
				// @TODO 4.判断返回状态
				this.processStatus = 3;
				throw new HttpException("服务端响应失败");
			}
			// @TODO 5.保存返回内容
			InputStream in = httpURLConnection.getInputStream();
			response.setInputStream(in);
		}
		return response;
	}

	/**
	 * 获取服务端返回头信息的方法
	 *
	 * @param key
	 * @return
	 */
	public String getHeaderField(String key) {
		// Returns null for a header the response does not have. Needs openConnection to have run.
		return httpURLConnection.getHeaderField(key);
	}

	/**
	 * 设置请求的头信息
	 *
	 * @param key
	 * @param value
	 */
	public void setRequestProperty(String key, String value) {
		// Only takes effect if called after openConnection and before executeGet or executePost
		// connect.
		httpURLConnection.setRequestProperty(key, value);
	}

}
