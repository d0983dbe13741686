package com.altavex.util;

import org.jdom.Document;

import com.altavex.xmlobj.util.XMLUtil;

/**
 * XML字符串解析
 *
 */
public class XmlParserUtils {

	/**
	 * 将XML字符串解析成JDOM文档
	 * @param data  XML字符串
	 * @return  解析失败时返回null
	 */
	public Document parse(String data) {
		try {
			return XMLUtil.parse(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
