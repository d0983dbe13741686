/*
 * Starts the tour service in this JVM on a free port and redirects HTTP clients to it by setting
 * the JVM-wide proxy properties. start must come before stop; stop stops the service and puts back
 * the values that start saved. FakeServer temporarily takes over the proxy port and restores it on
 * close.
 */
package com.altavex.webapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import tourservice.TourService;

/**
 * 测试辅助: 在进程内启动景区服务替身, 并把 http.proxyHost/http.proxyPort 指向它; stop() 还原代理设置
 */
public class TestTourService {

	/**
	 * These are static, so only one service can run per JVM at a time; calling start twice
	 * overwrites the saved old values.
	 */
	private static TourService service;
	private static String oldHost;
	private static String oldPort;

	public static TourService start() throws Exception {
		oldHost = System.getProperty("http.proxyHost");
		oldPort = System.getProperty("http.proxyPort");
		service = TourService.start(0);
		pointProxyAt(service.getPort());
		return service;
	}

	/**
	 * Nothing is saved here, so callers must restore the previous values themselves.
	 */
	public static void pointProxyAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void stop() {
		service.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	/**
	 * 代理改指向一个只会固定作答的服务端: 每个连接读完请求 (记入 requests, ISO-8859-1) 后写出 reply,
	 * 再等客户端关闭连接 (closed 减一); reply 为 null 时读完请求就断开, 不作回答。close() 把代理指回原处
	 */
	public static class FakeServer extends Thread implements AutoCloseable {
		public final List<String> requests = new CopyOnWriteArrayList<String>();
		public final CountDownLatch closed = new CountDownLatch(1);
		private final ServerSocket socket;
		private final String reply;
		/**
		 * Captured at construction, so close() returns the proxy to whatever port it had before,
		 * usually the real service's.
		 */
		private final String oldPort = System.getProperty("http.proxyPort");

		public FakeServer(String reply) throws IOException {
			this.reply = reply;
			socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			// Daemon, so a server that is never closed does not keep the JVM alive.
			setDaemon(true);
			start();
			pointProxyAt(socket.getLocalPort());
		}

		public void run() {
			// close() makes accept() throw; the exception is swallowed and the loop condition then
			// ends the thread.
			while (!socket.isClosed()) {
				try (Socket c = socket.accept()) {
					// A client that neither sends nor closes is dropped after 3 seconds; in that
					// case closed is not counted down.
					c.setSoTimeout(3000);
					InputStream in = c.getInputStream();
					ByteArrayOutputStream req = new ByteArrayOutputStream();
					while (!req.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
						int b = in.read();
						if (b < 0) {
							throw new IOException("请求未完");
						}
						req.write(b);
					}
					String head = req.toString(StandardCharsets.ISO_8859_1);
					int at = head.toLowerCase().indexOf("content-length:");
					// The value after the 15 characters of "content-length:" up to the CR is
					// parsed: "Content-Length: 12" gives 12.
					int length = at < 0 ? 0 : Integer.parseInt(head.substring(at + 15, head.indexOf('\r', at)).trim());
					req.write(in.readNBytes(length));
					requests.add(req.toString(StandardCharsets.ISO_8859_1));
					if (reply != null) {
						c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
						// An end of stream here means the client closed the connection after
						// reading the reply.
						if (in.read() == -1) {
							closed.countDown();
						}
					}
				} catch (IOException e) {
				}
			}
		}

		public void close() throws IOException {
			socket.close();
			restore("http.proxyPort", oldPort);
		}
	}

	/** 服务端的一个 200 回答, 内容是 AppService 读的 XML */
	public static String ok(String result, boolean keepAlive) {
		String xml = "<response><result>" + result + "</result></response>";
		// Content-Length uses the character count of xml, which equals the UTF-8 byte count only
		// while result is ASCII.
		return "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=UTF-8\r\nContent-Length: " + xml.length()
				+ (keepAlive ? "" : "\r\nConnection: close") + "\r\n\r\n" + xml;
	}

	private static void restore(String key, String value) {
		// A null value means the property was unset before, so it is cleared rather than set.
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
