package com.altavex.util;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * XML解析工具 (临时版本, 合并时以 XML 映射问题的实现为准)
 */
public class XmlParserUtils {

	/**
	 * 解析XML字符串, 失败时返回null
	 */
	public static Document parse(String xml) {
		try {
			return new SAXBuilder().build(new StringReader(xml));
		} catch (Exception e) {
			return null;
		}
	}
}
