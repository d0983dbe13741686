/*
 * 替身: 景区服务 (tour service) 的 Web API, 即 AppService 调用的 http://www.tour-service.example/app/...
 * 与 http://192.168.0.152/httpServer/resource/wap.rar。只用 JDK 的 com.sun.net.httpserver, 只监听 127.0.0.1。
 * 应用经 Java 的 http.proxyHost/http.proxyPort 代理设置把请求发到这里, 替身按请求路径作答 (代理形式的
 * 绝对地址亦可)。状态是真实的: 注册的用户、按 Cookie 的会话、上传的文件; 景点、公告、视频、客户端版本与
 * 触摸屏账号读自旁边的 tour-data.properties, wap.rar 是旁边的文件 (相对项目根目录读取)。
 * 回答是 AppService.getResponseResult 读取的 XML: 根元素下 result、result_content、session_id、problem_entries。
 * 运行: java stubs/tour-service/TourService.java [端口, 默认 8081]
 */
package tourservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.UUID;

public class TourService {

	static final String DIR = "stubs/tour-service/";

	private final HttpServer server;
	private final Properties data = new Properties();
	// 用户名 -> 用户信息 (pwd, accountType, nickname ...)
	private final Map<String, Map<String, String>> users = new HashMap<String, Map<String, String>>();
	// 会话号 -> 用户名
	private final Map<String, String> sessions = new HashMap<String, String>();
	// 上传的图片: 表单字段与文件内容
	private final List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
	private final List<byte[]> photoBytes = new ArrayList<byte[]>();
	private int touchNum;

	public static TourService start(int port) throws IOException {
		return new TourService(port);
	}

	private TourService(int port) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(DIR + "tour-data.properties"), StandardCharsets.UTF_8)) {
			data.load(in);
		}
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("account.")) {
				String[] v = data.getProperty(key).split("\\|");
				Map<String, String> user = new HashMap<String, String>();
				user.put("pwd", v[0]);
				user.put("accountType", v[1]);
				users.put(key.substring("account.".length()), user);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		TourService service = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("tour-service 替身运行于 127.0.0.1:" + service.getPort());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			byte[] file = readParams(ex, p);
			String user = sessions.get(cookie(ex));
			if (path.equals("/httpServer/resource/wap.rar")) {
				send(ex, 200, "application/octet-stream", Files.readAllBytes(new File(DIR + "wap.rar").toPath()));
			} else if (path.startsWith("/app/photo/")) {
				int n = Integer.parseInt(path.substring("/app/photo/".length()));
				if (n < photoBytes.size()) {
					send(ex, 200, "image/jpeg", photoBytes.get(n));
				} else {
					send(ex, 404, "text/plain", "Not Found".getBytes());
				}
			} else if (path.equals("/app/touristRegistration")) {
				String name = p.getOrDefault("userName", "");
				if (name.isEmpty() || users.containsKey(name)) {
					reply(ex, false, "用户名已存在或为空", "", "userName");
				} else if (p.getOrDefault("pwd", "").isEmpty()) {
					reply(ex, false, "密码为空", "", "pwd");
				} else {
					p.put("accountType", "Tourist");
					users.put(name, p);
					reply(ex, true, "注册成功", "", "");
				}
			} else if (path.equals("/app/registerTourist/checkRepeatedUserName")) {
				boolean taken = users.containsKey(p.getOrDefault("userName", ""));
				reply(ex, taken, taken ? "用户名已存在" : "用户名可用", "", "");
			} else if (path.equals("/app/login")) {
				Map<String, String> u = users.get(p.getOrDefault("userName", ""));
				String type = p.getOrDefault("accountType", "");
				if (u == null || !u.get("pwd").equals(p.get("pwd"))
						|| !(type.isEmpty() || type.equals(u.get("accountType")))) {
					reply(ex, false, "用户名或密码错误", "", u == null ? "userName" : "pwd");
				} else {
					String sid = UUID.randomUUID().toString().replace("-", "");
					sessions.put(sid, p.get("userName"));
					ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
					reply(ex, true, u.getOrDefault("nickname", ""), sid, "");
				}
			} else if (path.equals("/app/touristInfoUpdate")) {
				if (user == null) {
					send(ex, 403, "text/plain", "Forbidden".getBytes());
					return;
				}
				Map<String, String> u = users.get(user);
				if (!u.get("pwd").equals(p.get("oldPwd"))) {
					reply(ex, false, "原密码错误", "", "oldPwd");
					return;
				}
				for (String k : new String[] { "nickname", "telephone", "contactAddress", "qq", "blog", "email" }) {
					if (!p.getOrDefault(k, "").isEmpty()) {
						u.put(k, p.get(k));
					}
				}
				if (!p.getOrDefault("newOld", "").isEmpty()) {
					u.put("pwd", p.get("newOld"));
				}
				reply(ex, true, "修改成功", "", "");
			} else if (path.equals("/app/logout")) {
				if (user == null) {
					send(ex, 403, "text/plain", "Forbidden".getBytes());
				} else {
					sessions.remove(cookie(ex));
					reply(ex, true, user, "", "");
				}
			} else if (path.equals("/app/receivedFile")) {
				if (file == null) {
					reply(ex, false, "没有文件", "", "imageFile");
				} else if (!String.valueOf(file.length).equals(p.getOrDefault("imageSize", String.valueOf(file.length)))) {
					reply(ex, false, "文件大小不符", "", "imageSize");
				} else {
					photos.add(p);
					photoBytes.add(file);
					reply(ex, true, photoUrl(ex, photos.size() - 1), "", "");
				}
			} else if (path.equals("/app/getInterestingSmallPhotoesUrl")) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < photos.size(); i++) {
					if ("1".equals(photos.get(i).get("shareLevel"))) {
						sb.append(photos.get(i).get("imageName")).append('=').append(photoUrl(ex, i)).append('\n');
					}
				}
				reply(ex, true, sb.toString(), "", "");
			} else if (path.equals("/app/getAttractions")) {
				StringBuilder sb = new StringBuilder();
				for (String key : new TreeSet<String>(data.stringPropertyNames())) {
					if (key.matches("sight\\.[^.]+")) {
						sb.append(key.substring(6)).append('=').append(data.getProperty(key)).append('\n');
					}
				}
				reply(ex, true, sb.toString(), "", "");
			} else if (path.equals("/app/GetScenicSpotInfoUrl")) {
				sightReply(ex, p.get("id"), ".info");
			} else if (path.equals("/app/GetScenicSpotBroadcast")) {
				sightReply(ex, p.get("viewSpotId"), ".notice");
			} else if (path.equals("/app/GetVideoList")) {
				String prefix = "sight." + p.get("sightId") + ".video.";
				StringBuilder sb = new StringBuilder();
				for (String key : new TreeSet<String>(data.stringPropertyNames())) {
					if (key.startsWith(prefix)) {
						sb.append(data.getProperty(key).replace('|', '=')).append('\n');
					}
				}
				reply(ex, data.containsKey("sight." + p.get("sightId")), sb.toString(), "", "");
			} else if (path.equals("/app/SetTouchNum")) {
				touchNum++;
				reply(ex, true, String.valueOf(touchNum), "", "");
			} else if (path.equals("/app/checkVersion")) {
				String version = data.getProperty("client." + p.get("softwareType"));
				reply(ex, version != null, version == null ? "" : version, "", version == null ? "softwareType" : "");
			} else {
				send(ex, 404, "text/plain", "Not Found".getBytes());
			}
		} finally {
			ex.close();
		}
	}

	private void sightReply(HttpExchange ex, String id, String suffix) throws IOException {
		String text = data.getProperty("sight." + id + suffix);
		reply(ex, text != null, text == null ? "" : text, "", text == null ? "id" : "");
	}

	private static String photoUrl(HttpExchange ex, int n) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/app/photo/" + n;
	}

	private static String cookie(HttpExchange ex) {
		String c = ex.getRequestHeaders().getFirst("Cookie");
		if (c != null) {
			for (String part : c.split(";")) {
				if (part.trim().startsWith("JSESSIONID=")) {
					return part.trim().substring("JSESSIONID=".length());
				}
			}
		}
		return "";
	}

	/**
	 * 读取查询串与表单 (urlencoded 或 multipart) 的参数; 返回 multipart 中上传的文件内容, 没有时为 null
	 */
	private static byte[] readParams(HttpExchange ex, Map<String, String> p) throws IOException {
		decodeForm(ex.getRequestURI().getRawQuery(), p);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(bos);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			decodeForm(bos.toString(StandardCharsets.UTF_8), p);
			return null;
		}
		byte[] file = null;
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		// ISO-8859-1 把字节一一对应为字符, 便于按分隔符切分
		String body = bos.toString(StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || part.indexOf("name=\"") < 0) {
				continue;
			}
			String head = part.substring(0, end);
			String name = head.substring(head.indexOf("name=\"") + 6);
			name = name.substring(0, name.indexOf('"'));
			byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (head.toLowerCase().contains("filename=")) {
				file = value;
			} else {
				p.put(name, new String(value, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static void decodeForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, boolean result, String content, String sessionId, String problem)
			throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><result>" + result
				+ "</result><result_content>" + escape(content) + "</result_content><session_id>" + sessionId
				+ "</session_id><problem_entries>" + problem + "</problem_entries></response>\n";
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
