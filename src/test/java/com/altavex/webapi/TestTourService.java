package com.altavex.webapi;

import tourservice.TourService;

/**
 * 测试辅助: 在进程内启动景区服务替身, 并把 http.proxyHost/http.proxyPort 指向它; stop() 还原代理设置
 */
public class TestTourService {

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

	public static void pointProxyAt(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static void stop() {
		service.stop();
		restore("http.proxyHost", oldHost);
		restore("http.proxyPort", oldPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
