/*
 * Tests whether a char lies in the CJK unified range. It also maps a string's first character to a
 * lowercase pinyin initial by encoding it in GB2312 and finding its code between consecutive
 * SEC_POS_VALUE bounds.
 */
package com.altavex.dTourist.card.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具类: 判断汉字, 取汉字拼音的首字母(按GB2312一级汉字的拼音排序区位)
 */
public class StringUtil
{
	/**
	 * GB2312一级汉字中各拼音首字母开始的区位码, 最后一项为一级汉字的结束
	 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Has one entry fewer than SEC_POS_VALUE, so FIRST_LETTER[i] covers codes from
	 * SEC_POS_VALUE[i] up to, but not including, SEC_POS_VALUE[i + 1].
	 */
	private static final char[] FIRST_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	/**
	 * 是否汉字
	 */
	public static boolean isChinese (char c)
	{
		return c >= '\u4e00' && c <= '\u9fa5';
	}

	/**
	 * 取字符串第一个汉字的拼音首字母(小写); 不在一级汉字中的原样返回第一个字符
	 */
	public static char convert (String str)
	{
		// An empty string throws StringIndexOutOfBoundsException here.
		char ch = str.charAt (0);
		try
		{
			byte[] bytes = String.valueOf (ch).getBytes ("GB2312");
			if (bytes.length == 2)
			{
				// For example, bytes 0xB0 0xA1 give (176-160)*100 + (161-160) = 1601, the first
				// bound, so the result is 'a'.
				int secPos = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
				for (int i = 0; i < FIRST_LETTER.length; i++)
				{
					if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1])
					{
						return FIRST_LETTER[i];
					}
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace ();
		}
		// One-byte encodings, and codes below 1601 or from 5590 upward, fall through to the
		// original character.
		return ch;
	}
}
