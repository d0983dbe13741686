/*
 * Static stream helpers for HTTP bodies. The writeByteStream variants turn a string, a file or an
 * input stream into bytes on an output stream, then flush and close it, so each call is the final
 * write to a request body. writeFile instead writes one multipart part framed with the
 * HttpConstants delimiters and leaves the stream open. The readByteStream variants drain a
 * response through readAll and decode it. downloadByteStream copies a stream into a named file.
 */
package com.altavex.http.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Stream读写方法
 * </P>
 */
public class ByteStreamUtils {

	/**
	 * 用于写入byteStream写入请求头信息
	 *
	 * @param outputStream
	 * @param content
	 * @throws IOException
	 */
	public static void writeByteStream(OutputStream outputStream, String content)
			throws IOException {
		// @TODO 信息流写入byte[]
		byte[] data = content.getBytes();
		// getBytes() with no argument encodes with the platform default charset.
		outputStream.write(data);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * 用于写入byteStream写入请求头信息
	 *
	 * @param outputStream
	 * @param content
	 * @throws IOException
	 */
	public static void writeByteStream(OutputStream outputStream,
									   String content, String charset) throws IOException {
		// @TODO 信息流写入byte[]
		byte[] data = null;
		try {
			// With "UTF-8", a character such as "é" becomes two bytes, so the byte count can
			// exceed the string length.
			data = content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		outputStream.write(data);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * 用于写入byteStream写入请求文件
	 *
	 * @param outputStream
	 * @param attachment
	 * @throws IOException
	 */
	public static void writeByteStream(OutputStream outputStream, File attachment) throws IOException {
		// @TODO 信息流写入byte[]
		if (attachment.exists()) {
			InputStream is = new FileInputStream(attachment);
			// Delegating here closes both the file stream and the caller's output stream.
			writeByteStream(outputStream, is);
		}
	}

	/**
	 * 用于写入byteStream写入请求头信息
	 *
	 * @param outputStream
	 * @param content
	 * @throws IOException
	 */
	public static void writeByteStream(OutputStream outputStream,
									   InputStream content) throws IOException {
		// @TODO 信息流写入byte[]
		BufferedInputStream in = new BufferedInputStream(content);
		DataOutputStream out = new DataOutputStream(outputStream);
		// Copies in 8192-byte chunks. A 20000-byte file takes reads of 8192, 8192 and 3616 bytes,
		// then -1.
		byte[] b = new byte[8192];
		while (true) {
			int readByte = in.read(b);
			if (readByte == -1) {
				break;
			}
			out.write(b, 0, readByte);
		}
		// Closes both the caller's input and output streams, so neither can be reused afterwards.
		in.close();
		out.flush();
		out.close();
	}

	/**
	 * 用于读取流，转换为字符串对象
	 *
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static String readByteStream(InputStream inputStream)
			throws IOException {
		// @TODO 读取响应信息流
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		// 读到流结束, 分段到达的响应也完整读取
		byte[] result = readAll(bis);
		bis.close();
		// @TODO 响应信息转换为字符串
		return new String(result, 0, result.length);
	}

	/**
	 * Same as the method above but decodes with the named charset. An unknown name throws
	 * UnsupportedEncodingException after the stream is already closed.
	 */
	public static String readByteStream(InputStream inputStream, String charSet)
			throws IOException {
		// @TODO 读取响应信息流
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		byte[] result = readAll(bis);
		bis.close();
		// @TODO 响应信息转换为字符串
		return new String(result, 0, result.length, charSet);
	}

	/**
	 * Each read returns at most 1024 bytes and may return fewer. 2500 bytes could arrive as 1024,
	 * 1024 and 452. Only -1 ends the loop, so a response that arrives in parts is read in full.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		for (int len; (len = in.read(b)) != -1;) {
			baos.write(b, 0, len);
		}
		return baos.toByteArray();
	}

	public static void downloadByteStream(InputStream inputStream,
										  String fileName) throws IOException {
		byte[] b = new byte[1024];
		BufferedInputStream in = new BufferedInputStream(inputStream);
		// FileOutputStream opened by name replaces any existing file at that path.
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(fileName));
		while (true) {
			int readByte = in.read(b);
			if (readByte == -1) {
				break;
			}
			out.write(b, 0, readByte);
		}
		out.close();
		in.close();
	}

	/**
	 * The part opens with "--" plus "---", which gives the delimiter "-----" for the boundary
	 * "---". The field name and Content-Type are fixed; the closing delimiter "-------" ends the body.
	 */
	public static void writeFile(OutputStream outputStream, File file)
			throws IOException {
		// A missing file writes nothing at all, not even the delimiters.
		if (file.exists()) {
			DataOutputStream out = new DataOutputStream(outputStream);
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_PREFIEX);
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_BOUNDAY);
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_END);
			// getName has no directory part, so for "photo.jpg" lastIndexOf returns -1 and
			// substring(0) keeps the whole name.
			out.writeBytes("Content-Disposition: form-data; name=\"imageFile\"; fileName=\""
							+ (file.getName().substring(file.getName().lastIndexOf("/") + 1))
							+ "\"" + HttpConstants.MULTIPART_CONTENT_END);
			out.writeBytes("Content-Type: image/jpg" + HttpConstants.MULTIPART_CONTENT_END);
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_END);

			// The whole file is buffered in memory before it is written, so memory use grows with
			// the file size.
			FileInputStream inputStream = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[1024];
			while (true) {
				len = inputStream.read(buffer);
				if (len == -1) {
					break;
				}
				baos.write(buffer, 0, len);
			}
			inputStream.close();
			out.write(baos.toByteArray());
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_END);
			out.writeBytes(HttpConstants.MULTIPART_CONTENT_PREFIEX
					+ HttpConstants.MULTIPART_CONTENT_BOUNDAY + HttpConstants.MULTIPART_CONTENT_PREFIEX
					+ HttpConstants.MULTIPART_CONTENT_END);
		}
	}
}
