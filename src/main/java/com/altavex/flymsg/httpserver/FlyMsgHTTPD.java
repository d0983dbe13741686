/*
 * Serves local files over HTTP/1.0. run accepts connections while GlobalVar.httpServerSwitch is
 * true and hands each socket to its own thread. serve decodes the request path with
 * UtilityGlobal.decrypt, answers 404 or sends headers, adds the body for GET, and always closes
 * the connection afterwards.
 */
package com.altavex.flymsg.httpserver;

import com.altavex.flymsg.etc.GlobalVar;
import com.altavex.flymsg.helper.UtilityGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;

/**
 * http文件服务: url路径为UtilityGlobal.encrypt(文件路径), 支持GET、HEAD与Range(断点下载)
 */
public class FlyMsgHTTPD extends Thread {

	/**
	 * Static and replaced by each constructor; run copies it once when the thread starts.
	 */
	public static ServerSocket myServerSocket;

	private File myRootDir;

	/**
	 * If binding fails the error is only printed; the thread can still start, and run ends when
	 * accept throws.
	 */
	public FlyMsgHTTPD(int port, File root) {
		myRootDir = root;
		try {
			// 每次网络变化都会重启, 需重用地址
			myServerSocket = new ServerSocket();
			myServerSocket.setReuseAddress(true);
			myServerSocket.bind(new InetSocketAddress(port));
		} catch (IOException e) {
			System.out.println("FlyMsgHTTPD:端口" + port + "启动失败");
			e.printStackTrace();
		}
	}

	public void run() {
		// The local copy keeps this loop on its own socket even if a later constructor replaces
		// the static field.
		ServerSocket serverSocket = myServerSocket;
		try {
			// The flag is checked only between connections; a thread blocked in accept keeps
			// waiting until a client connects or accept throws.
			while (GlobalVar.httpServerSwitch) {
				final Socket socket = serverSocket.accept();
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (Exception e) {
			// Any exception, including the socket being closed, ends the accept loop.
			System.out.println("FlyMsgHTTPD停止了");
		}
	}

	private void serve(Socket socket) {
		try {
			// A 10-second read timeout stops a silent client from holding its thread indefinitely.
			socket.setSoTimeout(10000);
			// ISO-8859-1 maps each byte to one char, so header bytes are read unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			OutputStream out = socket.getOutputStream();
			// An empty connection gives "null" from String.valueOf, a one-element array and
			// therefore a 404.
			String[] request = String.valueOf(in.readLine()).split(" ");
			String range = null;
			// Headers are read up to the blank line; only Range is kept, matched without regard to
			// case.
			for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
				if (line.toLowerCase().startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			File file = null;
			if (request.length >= 2 && request[1].startsWith("/")) {
				try {
					// The leading slash and any query are dropped: "/abc?x=1" decodes the token
					// "abc".
					String path = UtilityGlobal.decrypt(request[1].substring(1).split("\\?")[0]);
					// With a root the decoded path is resolved under it; without one it is used as
					// given.
					file = myRootDir == null ? new File(path) : new File(myRootDir, path);
				} catch (Exception e) {
					file = null;
				}
			}
			// Missing files and directories both get 404.
			if (file == null || !file.isFile()) {
				out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				long length = file.length();
				long start = 0;
				long end = length - 1;
				String status = "200 OK";
				String contentRange = "";
				// For a 1000-byte file: "bytes=100-199" sends 100 to 199, "bytes=500-" sends 500
				// to 999, "bytes=0-5000" is clamped to end at 999. A non-numeric bound throws into
				// the outer catch, closing the socket with no response.
				if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 0) {
					String from = range.substring(6, range.indexOf('-')).trim();
					String to = range.substring(range.indexOf('-') + 1).trim();
					if (from.length() == 0) {
						// Suffix form: "bytes=-200" starts at 800; a suffix longer than the file
						// starts at 0.
						start = Math.max(0, length - Long.parseLong(to));
					} else {
						start = Long.parseLong(from);
						if (to.length() > 0) {
							end = Math.min(end, Long.parseLong(to));
						}
					}
					status = "206 Partial Content";
					contentRange = "Content-Range: bytes " + start + "-" + end + "/" + length + "\r\n";
				}
				String type = URLConnection.guessContentTypeFromName(file.getName());
				// Content-Length equals the bytes the loop below sends, held at zero or more when
				// start exceeds end.
				out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
						+ "\r\nAccept-Ranges: bytes\r\n" + contentRange + "Content-Length: " + Math.max(0, end - start + 1)
						+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
				// Only GET receives a body; HEAD and other methods get headers alone.
				if ("GET".equals(request[0])) {
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					try {
						raf.seek(start);
						byte[] buf = new byte[8192];
						for (long left = end - start + 1; left > 0;) {
							// Reads at most 8192 bytes per pass and stops early if the file ends
							// before the announced length.
							int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
							if (n < 0) {
								break;
							}
							out.write(buf, 0, n);
							left -= n;
						}
					} finally {
						raf.close();
					}
				}
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally ends every connection, matching the Connection: close header.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
