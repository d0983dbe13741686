/*
 * Client-side wrappers for the remote service's account, upload, download and content endpoints.
 * Most methods build an HttpRequest, open a connection through the project HttpClient, POST or
 * GET, read the whole body as UTF-8 and close. The account methods then pass the body to
 * getResponseResult, which turns the XML into a ResponseResult, and stamp it with the client's
 * process status. The static sessionId ties the calls together: loginForTouristOrTouch stores the
 * Set-Cookie header, and the later calls send it back as the Cookie header, so login has to run
 * before any call that needs a session. uploadAttachmentForTourstOrTouch uses Apache Commons
 * HttpClient directly to send a multipart form.
 */
package com.altavex.webapi.service;

import com.altavex.http.client.HttpClient;
import com.altavex.http.client.HttpRequest;
import com.altavex.http.client.HttpResponse;
import com.altavex.http.util.ByteStreamUtils;
import com.altavex.http.util.HttpException;
import com.altavex.util.XmlParserUtils;
import com.altavex.webapi.entity.ImageInfo;
import com.altavex.webapi.entity.ResponseResult;
import com.altavex.webapi.entity.UserInfo;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 服务接口, 用于业务调用
 */
public class AppService {

	/**
	 * Static, so one value is shared by every AppService instance and thread. It stays null until
	 * loginForTouristOrTouch stores the raw Set-Cookie header value, and it is sent unchanged as
	 * the Cookie header afterwards.
	 */
	private static String sessionId;

	/**
	 * Returns the shared cookie value captured at login, or null if no login has stored one yet.
	 */
	public String getSessionId(String sessionId) {
		return AppService.sessionId;
	}

	/**
	 * 演示POST实现方式
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	public void demoPost() throws IOException, HttpException {
		// Sends one form parameter by POST and discards the response, since nothing reads the
		// input stream.
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest("http://127.0.0.1/testPro/servlet/TestServlet"); // 设定URL地址
		req.putRequestParameter("fileName", "测试文档.doc"); // 第二个参数填写的参数值不用转码，底层会自动进行转码处理
		httpClient.openConnection(req);
		// The second argument is false here and true in demoUploadFile, where an attachment is
		// set, so this POST carries only the form parameter.
		httpClient.executePost(req, false); // 实际POST操作
		httpClient.closeConnection(); // 关闭连接

	}

	/**
	 * 演示上传文件的POST实现方式
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	public void demoUploadFile(String filePath, String fileName)
			throws IOException, HttpException {
		HttpClient httpClient = new HttpClient();
		// The file name goes in the query string because the request body carries the file. It is
		// encoded as GB2312, while the other methods in this class use UTF-8.
		HttpRequest req = new HttpRequest(
				"http://127.0.0.1/testPro/servlet/TestServlet?fileName="
						+ URLEncoder.encode(fileName, "GB2312")); // URL中传入参数
		httpClient.openConnection(req);
		// The attachment is attached after the connection is opened and before executePost, which
		// sends it because the flag is true.
		req.setAttachment(new File(filePath)); // 设置将要上传的文件
		httpClient.executePost(req, true); // 实际POST操作
		httpClient.closeConnection(); // 关闭连接

	}

	/**
	 * 将服务器返回的XML数据形式的字符串转换为ResponseResult，其中包括：result，result_content，
	 * session_id，problem_entries
	 * 
	 * @param data
	 * @return ResponseResult
	 * @throws HttpException
	 */
	public ResponseResult getResponseResult(String data) throws HttpException {
		XmlParserUtils xmlParserUtils = new XmlParserUtils();
		ResponseResult result = new ResponseResult();
		// Parsing failures are reported as a thrown HttpException. Callers that catch it fall back
		// to their own empty ResponseResult and the client's status code.
		Document doc = xmlParserUtils.parse(data);
		if (doc == null) {
			result.setResponseCode(4);
			throw new HttpException("服务端响应数据格式错误");
		}
		Element rootE = doc.getRootElement();
		if (rootE == null) {
			result.setResponseCode(4);
			throw new HttpException("服务端响应数据格式错误");
		}
		// getChild looks only at direct children of the root, so the same tags nested deeper are
		// ignored.
		Element sessionE = rootE.getChild("session_id");
		Element resultE = rootE.getChild("result");
		Element contentE = rootE.getChild("result_content");
		Element problemE = rootE.getChild("problem_entries");
		// A missing element leaves its field at the ResponseResult default. For example, a root
		// containing only <result>ok</result> yields result "ok", with the session id, content and
		// problem entries unset.
		if (sessionE != null)
			result.setSessionId(sessionE.getText());
		if (resultE != null)
			result.setResult(resultE.getText());
		if (contentE != null)
			result.setResultContent(contentE.getText());
		if (problemE != null) {
			// getText returns only the element's own text, so any child elements inside
			// problem_entries are not carried over.
			result.setProblemEntries(problemE.getText());
		}
		return result;
	}

	/**
	 * 游客注册
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 */
	public ResponseResult registrationForTourist(UserInfo userInfo)
			throws IOException {
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/touristRegistration");
		// Each UserInfo field is added as a form parameter. The demo comment on the first POST
		// says the client encodes parameter values, so they are passed raw.
		req.putRequestParameter("userName", userInfo.getUserName());
		req.putRequestParameter("pwd", userInfo.getPwd());
		req.putRequestParameter("nickname", userInfo.getNickname());
		req.putRequestParameter("telephone", userInfo.getTelephone());
		req.putRequestParameter("contactAddress", userInfo.getContactAddress());
		req.putRequestParameter("qq", userInfo.getQq());
		req.putRequestParameter("blog", userInfo.getBlog());
		req.putRequestParameter("email", userInfo.getEmail());

		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			HttpResponse httpResponse = httpClient.executePost(req, false);
			// The whole body is read into memory as a UTF-8 string before the connection is closed
			// and parsed.
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");
			httpClient.closeConnection();
			// The empty result created above is replaced by the parsed one. The next line then
			// overwrites its response code with the client's process status.
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检查用户名是否存在
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 */
	public ResponseResult checkUserForTourist(UserInfo userInfo)
			throws IOException {
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/registerTourist/checkRepeatedUserName");
		// Only the user name is sent, and the answer comes back in the parsed result fields.
		req.putRequestParameter("userName", userInfo.getUserName());
		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			HttpResponse httpResponse = httpClient.executePost(req, false);
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");
			httpClient.closeConnection();
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 游客修改自己的信息
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 */
	public ResponseResult updateUserForTourist(UserInfo userInfo)
			throws IOException {

		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/touristInfoUpdate");
		req.putRequestParameter("userName", userInfo.getUserName());
		req.putRequestParameter("oldPwd", userInfo.getOldPwd());
		req.putRequestParameter("newOld", userInfo.getNewPwd());
		req.putRequestParameter("nickname", userInfo.getNickname());
		req.putRequestParameter("telephone", userInfo.getTelephone());
		req.putRequestParameter("contactAddress", userInfo.getContactAddress());
		req.putRequestParameter("qq", userInfo.getQq());
		req.putRequestParameter("blog", userInfo.getBlog());
		req.putRequestParameter("email", userInfo.getEmail());
		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			// The cookie is set after openConnection and before executePost, so the header is on
			// the request when it is sent. Without a prior login, sessionId is still null.
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executePost(req, false);
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");
			httpClient.closeConnection();
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 游客/触摸屏登录
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 */
	public ResponseResult loginForTouristOrTouch(UserInfo userInfo)
			throws IOException {

		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest("http://www.tour-service.example/app/login");
		req.putRequestParameter("userName", userInfo.getUserName());
		req.putRequestParameter("pwd", userInfo.getPwd());
		req.putRequestParameter("accountType", userInfo.getAccountType());
		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			HttpResponse httpResponse = httpClient.executePost(req, false);
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");

			// The session cookie is taken from the login response before the connection is closed.
			// It replaces the shared value for all instances and is not parsed, so attributes
			// after the first semicolon are kept too.
			sessionId = httpClient.getHeaderField("Set-Cookie");
			httpClient.closeConnection();
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 游客注销
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 * @throws HttpException
	 */
	public ResponseResult logoutForTourist(UserInfo userInfo)
			throws IOException, HttpException {
		HttpClient httpClient = new HttpClient();
		// accountType is concatenated into the query string without encoding, unlike
		// logoutForTouch.
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/logout?accountType="
						+ userInfo.getAccountType());
		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");
			httpClient.closeConnection();
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 触摸屏注销
	 * 
	 * @param userInfo
	 * @return ResponseResult
	 * @throws IOException
	 * @throws HttpException
	 */
	public ResponseResult logoutForTouch(UserInfo userInfo) throws IOException,
			HttpException {
		HttpClient httpClient = new HttpClient();
		// Each value is URL-encoded as UTF-8. A null user name, password or account type makes
		// URLEncoder.encode throw a NullPointerException before any connection is opened.
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/logout?userName="
						+ URLEncoder.encode(userInfo.getUserName(), "UTF-8") + "&pwd="
						+ URLEncoder.encode(userInfo.getPwd(), "UTF-8") + "&accountType="
						+ URLEncoder.encode(userInfo.getAccountType(), "UTF-8"));
		ResponseResult result = new ResponseResult();
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			String data = ByteStreamUtils.readByteStream(httpResponse
					.getInputStream(), "UTF-8");
			httpClient.closeConnection();
			result = getResponseResult(data);
			result.setResponseCode(httpClient.getProcessStatus());
		} catch (HttpException e) {
			result.setResponseCode(httpClient.getProcessStatus());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 游客/触摸屏上传附件
	 * 
	 * @param imageInfo
	 * @return ResponseResult
	 * @throws IOException
	 */
	public ResponseResult uploadAttachmentForTourstOrTouch(
			ImageInfo imageInfo) throws IOException {
		ResponseResult result = new ResponseResult();
		// 构造连接器，并指定连接超时时间与读取数据的超时时间
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = connectionManager.getParams();
		// Both timeouts are in milliseconds, so 100000 gives 100 seconds to connect and 100
		// seconds of silence allowed while reading.
		params.setConnectionTimeout(100000);
		params.setSoTimeout(100000);
		// 构造Client对象
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient(
				connectionManager);
		// 与HttpURLConnection一样使用系统代理设置
		if (System.getProperty("http.proxyHost") != null) {
			// If a proxy host is set, the port defaults to 80 when http.proxyPort is absent. A
			// non-numeric port makes parseInt throw a NumberFormatException.
			client.getHostConfiguration().setProxy(System.getProperty("http.proxyHost"),
					Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		// File.length returns 0 for a missing file, so imageSize is sent as "0" in that case.
		File targetFile = new File(imageInfo.getImageFile());
		// 构造用于POST请求的数据
		Part[] parts = { new StringPart("viewSpotId",
				imageInfo.getViewSpotId()),
				new StringPart("imageProviderId", imageInfo
						.getImageProviderId()),
				new StringPart("imageName", imageInfo.getImageName(), "UTF-8"),
				new StringPart("imageSize", String.valueOf(targetFile.length())),
				new StringPart("shareLevel", "1"),
				new FilePart("imageFile", targetFile) };

		// 构造POST请求，在本方法中，实际的POST类似HTML的FORM的POST形式
		PostMethod postMethod = new PostMethod("http://www.tour-service.example/app/receivedFile");
		// 在请求头部加入移动设备标识
		postMethod.setRequestHeader("Mobile-Device", "TRUE");
		// 如果访问受限，则这里需要放入session-id的cookie
		postMethod.setRequestHeader("Cookie", sessionId);
		// The multipart entity takes its settings from the POST method's parameters. Only
		// imageName is given an explicit UTF-8 charset, so the other text parts use the part
		// default.
		postMethod.setRequestEntity(new MultipartRequestEntity(parts,
				postMethod.getParams()));

		try {
			// The body is read only for status 200. Any other status returns the empty
			// ResponseResult with no response code set, and an IOException from executeMethod
			// propagates after the finally block.
			if (client.executeMethod(postMethod) == HttpStatus.SC_OK) {
				byte[] responseBody = postMethod.getResponseBody();
				String data = new String(responseBody, "UTF-8");
				try {
					result = getResponseResult(data);
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// The code 1 is set for every 200 response, even when parsing failed and the empty
				// result is being returned.
				result.setResponseCode(1);

			}
		} finally {
			// 每次上传都新建连接器, 用完释放连接并关闭连接器
			postMethod.releaseConnection();
			// Shutting down the manager after releasing the connection closes its pooled
			// connections for this call.
			connectionManager.shutdown();
		}
		return result;
	}

	/**
	 * 手机应用下载接口
	 * 
	 * @param file
	 * @throws HttpException
	 */
	public void downloadAttachmentForTouch(String file) throws HttpException {
		// The response body is streamed to the local path given in file.
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://192.168.0.152/httpServer/resource/wap.rar");
		try {
			httpClient.openConnection(req);
			HttpResponse httpResponse = httpClient.executeGet(req);
			ByteStreamUtils.downloadByteStream(httpResponse.getInputStream(),
					file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closeConnection runs in finally, so it also runs when openConnection or executeGet
			// failed.
			httpClient.closeConnection();
		}

	}

	/**
	 * 上传手机设备信息
	 * 
	 * @param deviceMsg
	 * @param devicePosition
	 * @return String
	 * @throws HttpException
	 */
	public String sendDeviceInfoForTouch(String deviceMsg,
			String devicePosition) throws HttpException {
		// The empty string is returned if an IOException occurs before the body is read.
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/SetTouchNum");
		req.putRequestParameter("deviceMsg", deviceMsg);
		req.putRequestParameter("devicePosition", devicePosition);
		// GET 不带请求体, 编码后的参数放进查询串
		req.setHostUrl(req.getHostUrl() + "?" + req.getRequestParameters());
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");
			// The raw response is also written to standard output.
			System.out.println(result);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

	/**
	 * 视频列表接口
	 * 
	 * @param sightId
	 * @throws HttpException
	 */
	public String getVideoListForTouch(String sightId) throws HttpException {
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/GetVideoList?sightId=" + sightId);
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

	/**
	 * 获取图片接口
	 * 
	 * @return String
	 * @throws HttpException
	 */
	public String getPhotoListForTourist() throws HttpException {
		// The body is returned unparsed, so callers handle the response format themselves.
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/getInterestingSmallPhotoesUrl");
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

	/**
	 * 景点列表接口
	 * 
	 * @throws HttpException
	 */
	public String getSightListForTouch() throws HttpException {
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/getAttractions");
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

	/**
	 * 景点信息接口
	 * 
	 * @param sightId
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getSightInfoForTouch(String sightId) throws HttpException,
			IOException {
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/GetScenicSpotInfoUrl?id=" + sightId);

		// There is no try block here, so any exception propagates to the caller and the close on
		// the last line is reached only on success.
		httpClient.openConnection(req);
		httpClient.setRequestProperty("Cookie", sessionId);
		HttpResponse httpResponse = httpClient.executeGet(req);
		String result = ByteStreamUtils.readByteStream(
				httpResponse.getInputStream(), "UTF-8");
		httpClient.closeConnection();
		return result;
	}

	/**
	 * 景点公告接口
	 * 
	 * @param sightId
	 * @throws HttpException
	 * @throws IOException
	 */
	public String getSightNoticeForTouch(String sightId) throws HttpException,
			IOException {
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/GetScenicSpotBroadcast?viewSpotId="
						+ sightId);

		// This works like getSightInfoForTouch, but the identifier is sent as viewSpotId.
		// Exceptions propagate to the caller, and the connection is closed only on success.
		httpClient.openConnection(req);
		httpClient.setRequestProperty("Cookie", sessionId);
		HttpResponse httpResponse = httpClient.executeGet(req);
		String result = ByteStreamUtils.readByteStream(
				httpResponse.getInputStream(), "UTF-8");
		httpClient.closeConnection();
		return result;
	}

	/**
	 * 上传手机设备信息
	 * 
	 * @param deviceMsg
	 * @param devicePosition
	 * @return String
	 * @throws HttpException
	 */
	public String setDeviceNumForTouch(String deviceMsg, String devicePosition)
			throws HttpException {
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/SetTouchNum");
		req.putRequestParameter("deviceMsg", deviceMsg);
		req.putRequestParameter("devicePosition", devicePosition);
		// GET 不带请求体, 编码后的参数放进查询串
		req.setHostUrl(req.getHostUrl() + "?" + req.getRequestParameters());
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

	/**
	 * 获取客户端版本信息接口
	 * 
	 * @param clientType
	 * @return String
	 * @throws HttpException
	 */
	public String getClientVersion(String clientType) throws HttpException {
		String result = "";
		HttpClient httpClient = new HttpClient();
		HttpRequest req = new HttpRequest(
				"http://www.tour-service.example/app/checkVersion?softwareType="
						+ clientType);
		try {
			httpClient.openConnection(req);
			httpClient.setRequestProperty("Cookie", sessionId);
			HttpResponse httpResponse = httpClient.executeGet(req);
			result = ByteStreamUtils.readByteStream(
					httpResponse.getInputStream(), "UTF-8");
			// The body is logged to standard output before being returned.
			System.out.println("******result: " + result);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.closeConnection();
		}
		return result;
	}

}
