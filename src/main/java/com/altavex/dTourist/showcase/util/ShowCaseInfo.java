/*
 * Holds the values read from a showcase's info.xml: background image path, product name, factory,
 * icon path, description, function lines and image paths. The path constructor fills the object by
 * passing itself to ShowInfoXmlParse.parse, which calls every setter; parse errors reach the
 * caller as JDOMException or IOException. The stored paths are joined onto the unpacked package
 * folder by LoadShowCaseInfoTask.
 */
package com.altavex.dTourist.showcase.util;

import java.io.IOException;
import java.util.Arrays;

import org.jdom.JDOMException;

/**
 * 展会信息JavaBean
 *
 */
public class ShowCaseInfo {
	private String infoBgPath;
	private String productName;
	private String factory;
	private String productIconPath;
	private String productDescribe;
	/**
	 * Arrays are stored and returned by reference, not copied.
	 */
	private String[] productFunctions;
	private String[] productImagesPath;
	
	/**
	 * Leaves every field null.
	 */
	public ShowCaseInfo(){
		
	}
	
	/**
	 * With a null path parse does nothing and all fields stay null.
	 */
	public ShowCaseInfo(String xmlInfoPath) throws JDOMException, IOException {
		super();
		new ShowInfoXmlParse(xmlInfoPath).parse(this);
	}

	public String getInfoBgPath() {
		return infoBgPath;
	}
	public void setInfoBgPath(String infoBgPath) {
		this.infoBgPath = infoBgPath;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getFactory() {
		return factory;
	}
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public String getProductIconPath() {
		return productIconPath;
	}
	public void setProductIconPath(String productIconPath) {
		this.productIconPath = productIconPath;
	}
	public String getProductDescribe() {
		return productDescribe;
	}
	public void setProductDescribe(String productDescribe) {
		this.productDescribe = productDescribe;
	}
	public String[] getProductFunctions() {
		return productFunctions;
	}
	public void setProductFunctions(String[] productFunctions) {
		this.productFunctions = productFunctions;
	}
	public String[] getProductImagesPath() {
		return productImagesPath;
	}
	public void setProductImagesPath(String[] productImagesPath) {
		this.productImagesPath = productImagesPath;
	}

	@Override
	public String toString() {
		// Arrays are printed element by element through Arrays.toString.
		return "ShowInfo [infoBgPath=" + infoBgPath + ", productName="
				+ productName + ", factory=" + factory + ", productIconPath="
				+ productIconPath + ", productDescribe=" + productDescribe
				+ ", productFunctions=" + Arrays.toString(productFunctions)
				+ ", productImagesPath=" + Arrays.toString(productImagesPath)
				+ "]";
	}
}
