/*
 * Static helpers that compress text in two formats: GZIP with the result carried as a String, and
 * ZIP with one entry carried as a byte array. Each decompressor inverts the compressor just above
 * it. The GZIP pair throws IOException, while the ZIP pair prints errors and returns null.
 */
package com.altavex.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	/**
	 * 使用gzip进行压缩
	 */
	public static String compressToString(String primStr) throws IOException {
		// Null and empty input come back unchanged, and decompressTheString does the same, so the
		// pair round-trips them.
		if(primStr == null || primStr.length() == 0) {
			return primStr;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		// getBytes uses the platform default charset, and decompressTheString decodes with the
		// default charset too, so both sides must share it.
		gzip.write(primStr.getBytes());
		// Closing finishes the deflater and writes the GZIP trailer; reading out earlier would
		// give incomplete data.
		gzip.close();
		// ISO-8859-1 maps each byte 0-255 to exactly one char, so arbitrary compressed bytes
		// survive as a String.
		return out.toString("ISO-8859-1");
	}
	
	/**
	 * 使用gzip进行解压缩
	 */
	public static String decompressTheString(String compressedStr) throws IOException {
		if(compressedStr == null || compressedStr.length() == 0) {
			return compressedStr;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();		
		// Reverses the ISO-8859-1 mapping from compressToString to recover the raw GZIP bytes.
		ByteArrayInputStream in = new ByteArrayInputStream(compressedStr.getBytes("ISO-8859-1")); 				
		GZIPInputStream gunzip = new GZIPInputStream(in);		
		byte[] buffer = new byte[256];
		int n;
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		// toString()使用平台默认编码，也可以显式的指定如toString("GBK")
		return out.toString();
	}
	
	/**
	 * 使用zip进行压缩
	 */
	public static byte[] compressToByte(String primStr) {
		// Null input prints a message and returns null instead of throwing.
		if (primStr == null) {
			System.out.println("带压缩文本不能为空");
			return null;
		}
		ByteArrayOutputStream byteOut = null;
		ZipOutputStream zipOut = null;
		byte[] compressedByte = null;
		try {
			byteOut = new ByteArrayOutputStream();
			zipOut = new ZipOutputStream(byteOut);
			// The text goes into one entry named "0"; decompressTheByte reads only the first entry
			// and ignores its name.
			ZipEntry zipEntry = new ZipEntry("0");
			zipOut.putNextEntry(zipEntry);
			zipOut.write(primStr.getBytes());
			zipOut.closeEntry();
			compressedByte = byteOut.toByteArray();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Any IOException makes the method return null.
			compressedByte = null;
		} finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
					ex.printStackTrace();
				}
			}
			if(byteOut != null){
				try {
					byteOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return compressedByte;
	}
	
	/**
	 * 使用zip进行解压缩
	 */
	public static String decompressTheByte(byte[] compressed) {
		if (compressed == null) {
			System.out.println("带解压文本不能为空");
			return null;
		}
		ByteArrayOutputStream byteOut = null;
		ByteArrayInputStream byteIn = null;
		ZipInputStream zipIn = null;
		String decompressed = null;
		try {
			byteOut = new ByteArrayOutputStream();
			byteIn = new ByteArrayInputStream(compressed);
			zipIn = new ZipInputStream(byteIn);
			// Moves to the first entry; any later entries are never read.
			zipIn.getNextEntry();
			byte[] buffer = new byte[1024];
			int offset = -1;
			while ((offset = zipIn.read(buffer)) != -1) {
				byteOut.write(buffer, 0, offset);
			}
			// Decodes with the platform default charset, matching getBytes in compressToByte.
			decompressed = byteOut.toString();
		} catch (IOException ex) {
			ex.printStackTrace();
			// An IO failure yields null, the same as null input.
			decompressed = null;
		} finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if(byteIn != null){
				try {
					byteIn.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (byteOut != null) {
				try {
					byteOut.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return decompressed;
	}
}
