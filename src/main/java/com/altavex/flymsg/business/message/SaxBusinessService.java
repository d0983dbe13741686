/*
 * Parses the business configuration with SAX; XMLContentHandler collects the entries and readXML
 * returns its list.
 */
package com.altavex.flymsg.business.message;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 用SAX解析BusinessConfig.xml，得到业务列表
 */
public class SaxBusinessService {

	public static List<Business> readXML(InputStream inputStream) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// XMLContentHandler 按 localName 识别元素
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLContentHandler handler = new XMLContentHandler();
		parser.parse(inputStream, handler);
		// The caller's stream is closed here once parsing succeeds.
		inputStream.close();
		return handler.getBusiness();
	}
}
