/*
 * SAX handler that builds a Business for each Business element. It collects the text of the name,
 * type, title, image, visible and business_class child elements into the matching setters, and
 * getBusiness returns the list after parsing. Elements are recognized by localName, which a SAX
 * parser may leave empty when namespace processing is off.
 */
package com.altavex.flymsg.business.message;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析xml文件
 */
public class XMLContentHandler extends DefaultHandler{
	private List<Business> mBusinessList;
	private String mTag;
	private Business mBusiness;
	/**
	 * Text for one element may arrive over several characters calls, so it is accumulated here and
	 * cleared when the element ends.
	 */
	private String temp = "";
	
	@Override
	public void startDocument() throws SAXException {
		mBusinessList = new ArrayList<Business>();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is collected only while a Business is open and only under one of the six known
		// tags.
		if(mBusiness != null){
			String text = new String(ch, start, length);
			if("name".equals(mTag)){
				temp += text;
			} else if ("type".equals(mTag)){
				temp += text;
			} else if ("title".equals(mTag)){
				temp += text;
			} else if ("image".equals(mTag)){
				temp += text;
			} else if ("visible".equals(mTag)){
				temp += text;
			} else if ("business_class".equals(mTag)){
				temp += text;
			}
		}
	}
	
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("Business".equals(localName)) {
			mBusiness = new Business();
		}
		mTag = localName;
	}
	
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (mBusiness != null && "name".equals(localName)) {
			mBusiness.setmName(temp);
			temp = "";
		} else if (mBusiness != null && "type".equals(localName)) {
			mBusiness.setmType(temp);
			temp = "";
		} else if (mBusiness != null && "title".equals(localName)) {
			mBusiness.setmTitle(temp);
			temp = "";
		} else if (mBusiness != null && "image".equals(localName)) {
			mBusiness.setmImage(temp);
			temp = "";
		} else if (mBusiness != null && "visible".equals(localName)) {
			mBusiness.setmVisible(temp);
			temp = "";
		} else if (mBusiness != null && "business_class".equals(localName)) {
			mBusiness.setmBusiness_class(temp);
			temp = "";
		} else if (mBusiness != null && "Business".equals(localName)) {
			mBusinessList.add(mBusiness);
			mBusiness = null;
		}
		// Resetting the tag keeps the whitespace between elements out of the next field.
		mTag = null;
	}
	
	public List<Business> getBusiness(){
		return mBusinessList;
	}
}
