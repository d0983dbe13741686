/*
 * Small static helpers for IPv4 checks, lenient integer parsing and reversible path-to-URL-segment
 * encoding.
 */
package com.altavex.flymsg.helper;

import android.util.Base64;

import com.altavex.flymsg.etc.GlobalConstant;

import java.io.UnsupportedEncodingException;

/**
 * 通用小工具: IP检查、字符串转整数、文件路径与url路径段的相互转换
 */
public class UtilityGlobal {

	/**
	 * The URL-safe alphabet without padding or line breaks keeps the token a single path segment;
	 * decrypt must use the same flags.
	 */
	private static final int URL_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/**
	 * 是否为点分十进制的IPv4地址(含255.255.255.255)
	 */
	public static boolean isIP(String str) {
		if (str == null) {
			return false;
		}
		// The -1 limit keeps empty trailing parts, so "1.2.3." gives four parts and fails on the
		// empty one; leading zeros such as "010" pass.
		String[] parts = str.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串转整数, 格式错误时返回0
	 */
	public static int atoi(String s) {
		try {
			// " 42 " gives 42; null, "4.2" or text outside the int range gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 把文件路径(可含中文)编码为一个url路径段, decrypt还原
	 */
	public static String encrypt(String path) throws UnsupportedEncodingException {
		return Base64.encodeToString(path.getBytes(GlobalConstant.CHARACTER_ENCODING), URL_FLAGS);
	}

	public static String decrypt(String token) throws UnsupportedEncodingException {
		return new String(Base64.decode(token, URL_FLAGS), GlobalConstant.CHARACTER_ENCODING);
	}
}
