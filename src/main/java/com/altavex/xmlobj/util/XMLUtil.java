/*
 * XML helpers: a fixed UTF-8 encoding name and a parser that turns a string into a JDOM document
 * without DTD validation.
 */
package com.altavex.xmlobj.util;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * XML工具：编码与字符串解析
 *
 */
public class XMLUtil {

	/**
	 * 消息XML的编码
	 * @return
	 */
	public static String getXMLEncoding() {
		return "UTF-8";
	}

	/**
	 * 将XML字符串解析成JDOM文档，不校验DTD、不加载外部实体
	 * @param docStr  XML字符串
	 * @return
	 * @throws JDOMException  XML格式错误
	 * @throws IOException
	 */
	public static Document parse(String docStr) throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder(false);
		//不加载外部实体
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to an empty reader, so the parser reads nothing
				// from the referenced location.
				return new InputSource(new StringReader(""));
			}
		});
		return builder.build(new StringReader(docStr));
	}
}
