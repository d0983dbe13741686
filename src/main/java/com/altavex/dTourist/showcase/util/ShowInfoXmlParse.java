/*
 * Reads an info.xml file with JDOM and copies its values into a ShowCaseInfo. Text fields come
 * from direct children of the root element; the function children of productFunctions and the
 * image children of productImages are collected in document order into arrays. The builder does
 * not validate and resolves every external entity to empty text, so nothing outside the file is
 * loaded while parsing. A null path leaves the bean untouched.
 */
package com.altavex.dTourist.showcase.util;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * 商品信息
 * 解析xml文件
 *
 */
public class ShowInfoXmlParse {
	/**
	 * May be null, in which case parse does nothing.
	 */
	private String xmlPath;
	
	
	public ShowInfoXmlParse(String xmlPath) {
		super();
		this.xmlPath = xmlPath;
	}
	
	
	@SuppressWarnings("unchecked")
	public void parse(ShowCaseInfo showCaseInfo) throws JDOMException, IOException{
		if(xmlPath!=null){
			//创建解析者
			SAXBuilder builder = new SAXBuilder(false); 
			//不加载外部实体
			builder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity is answered with an empty input.
					return new InputSource(new StringReader(""));
				}
			});
			// Malformed XML throws JDOMException and an unreadable file IOException; no setter is
			// reached in either case.
			Document doc = builder.build(new File(xmlPath));
			//得到根
			Element showCase = doc.getRootElement();
			//得到根下的子节点
			String infoBgPath = showCase.getChildText("info_bg");
			String productName = showCase.getChildText("productName");
			String factory = showCase.getChildText("factory");
			// The element name is "producetIcon" as written; the XML must use that spelling.
			String productIconPath = showCase.getChildText("producetIcon");
			String productDescribe =  showCase.getChildText("productDescribe");
			//productFunctions 下的函数信息数组
			Element productFunctionsArr =  showCase.getChild("productFunctions") ;
			//得到数组中对应的节点，缺少该节点时为空
			List<Element> functions = productFunctionsArr == null ? new ArrayList<Element>() : productFunctionsArr.getChildren("function");
			String productFunctions[] = new String[functions.size()];
			for (int i=0; i<productFunctions.length; i++){
				Element eFunction = functions.get(i);
				// getText keeps surrounding whitespace; the text is not trimmed.
				String function = eFunction.getText();
				productFunctions[i] = function;
			}
			//productImages 下的图片路径数组
			Element productImagesArr =  showCase.getChild("productImages") ;
			//得到数组中对应的节点，缺少该节点时为空
			List<Element> images = productImagesArr == null ? new ArrayList<Element>() : productImagesArr.getChildren("image");
			String ProductImagesPath[] = new String[images.size()];
			for (int i=0; i<ProductImagesPath.length; i++){
				Element eImage = images.get(i);
				String image = eImage.getText();
				ProductImagesPath[i] = image;
			}
			
			//添加到JavaBean中
			showCaseInfo.setFactory(factory);
			showCaseInfo.setInfoBgPath(infoBgPath);
			showCaseInfo.setProductDescribe(productDescribe);
			showCaseInfo.setProductFunctions(productFunctions);
			showCaseInfo.setProductIconPath(productIconPath);
			showCaseInfo.setProductImagesPath(ProductImagesPath);
			showCaseInfo.setProductName(productName);
		}
	}
	
	
}
