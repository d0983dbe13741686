/*
 * Maps objects to message XML fragments and back using reflection, with one BeanAccessor supplying
 * getters and setters. On output, getNonPrimitiveDocString walks a class's declared fields,
 * writing simple-typed values as property elements and List or ArrayList fields through
 * getArrayListDocString, and escapeXml guards every value. On input, getMessages parses the text,
 * getNonPrimitiveObject and getArrayListObject turn attribute strings into typed values through
 * convertPrimitiveObject, and setters apply them. isPrimitive decides which path a type takes in
 * both directions.
 */
package com.altavex.xmlobj.util;

import com.altavex.xmlobj.property.BeanAccessor;
import com.altavex.xmlobj.property.Getter;
import com.altavex.xmlobj.property.Setter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class MsgHelper {
	/**JavaBean读取程序对象*/
	private BeanAccessor bean = new BeanAccessor();
	
	/**
	 * 将基本数据类型的字符串值转换成相应的对象
	 * @param clazz   基本数据类型的类全名
	 * @param value   字符串值
	 * @return
	 */
	public Object convertPrimitiveObject(String clazz,String value){
		// Unknown or null type names give null; Boolean yields false for any text but "true" in
		// any case, and "29" as Integer gives 29.
		Object obj = null;
		if("java.lang.String".equals(clazz)){
			obj = String.valueOf(value);
		}
		else if("java.lang.Integer".equals(clazz)){
			obj = Integer.valueOf(value);
		}
		else if("java.lang.Long".equals(clazz)){
			obj = Long.valueOf(value);
		}
		else if("java.lang.Double".equals(clazz)){
			obj = Double.valueOf(value);
		}
		else if("java.lang.Float".equals(clazz)){
			obj = Float.valueOf(value);
		}
		else if("java.lang.Boolean".equals(clazz)){
			obj = Boolean.valueOf(value);
		}
		
		return obj;
	}
	
	
	/**
	 * 按类名载入消息对象的类，只接受本应用消息对象所在的包(com.altavex.command, com.altavex.xmlobj)中的类，
	 * 其他类名按未知的类处理
	 * @param clazz  消息对象的类全名
	 * @return
	 * @throws ClassNotFoundException
	 */
	public Class beanClass(String clazz) throws ClassNotFoundException {
		// For "com.altavex.xmlobj.Student" the text before the last dot is "com.altavex.xmlobj"; a
		// name without a dot gives index -1, clamped to 0, so the package is "" and rejected.
		String pkg = clazz.substring(0, Math.max(clazz.lastIndexOf('.'), 0));
		// Packages must match exactly, so a subpackage such as com.altavex.xmlobj.sub is rejected
		// too.
		if(!"com.altavex.command".equals(pkg) && !"com.altavex.xmlobj".equals(pkg)){
			throw new ClassNotFoundException(clazz);
		}
		return Class.forName(clazz);
	}
	
	/**
	 * 判断节点或属性的类型是否为基本类型
	 * @param type  类型名
	 * @return   true 是基本类型
	 */
	public boolean isPrimitive(String type) {
		// Both simple and qualified names count, but primitive names such as "int" return false,
		// so int or boolean fields are skipped when writing.
		boolean result = false;
		if(type!=null) {
			if("String".equals(type)||"java.lang.String".equals(type)) {
				result = true;
			}else if("Long".equals(type)||"java.lang.Long".equals(type)
					) {
				result = true;
			}else if("Integer".equals(type)||"java.lang.Integer".equals(type)
					) {
				result = true;
			}else if("Float".equals(type)||"java.lang.Float".equals(type)
					) {
				result = true;
			}else if("Double".equals(type)||"java.lang.Double".equals(type)
					) {
				result = true;
			}else if("Boolean".equals(type)||"java.lang.Boolean".equals(type)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 转义XML属性值中的特殊字符
	 * @param s  原始字符串
	 * @return
	 */
	private String escapeXml(String s){
		// The ampersand is replaced first so the entities added afterwards are not escaped again;
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * 获取基本数据类型的配置文档字符串，其格式如下：
	 * <code>
	 *   <message isPrimitive="true" clazz="基本类型类名" value="对象属性的value值" />
	 * </code>
	 * @param obj  基本数据类型对象(包含java.lang.String,java.lang.Integer,java.lang.Long,java.lang.Double,java.lang.float)
	 * @return
	 */
	public String getPrimitiveDocString(Object obj){
		StringBuilder buf = new StringBuilder();
		if(obj == null){
			return buf.toString();
		}
		// The value goes in an attribute, which getObject and getArrayListObject read back
		// together with clazz.
		buf.append("<message isPrimitive=\"true\" clazz=\""+obj.getClass().getName()+"\" value=\""+escapeXml(obj.toString())+"\">\n");
		buf.append("</message>\n");
		return buf.toString();
	}
	
	/**
	 * 获取非基本数据类型的配置文档字符串，其格式如下：
	 * <code>
     *   <message isPrimitive="false" clazz="整个对象的全名">
     *   	<property name="属性字段1" value="对象属性的value值" dataType="属性实际的数据类型"/>
     *   	<property name="属性字段2" value="对象属性的value值" dataType="属性实际的数据类型"/>
     *   	<list name="数组或集合属性字段名">
            <message isPrimitive="false" clazz="整个对象的全名">
            <property name="属性字段1" value="对象属性的value值" dataType="属性实际的数据类型"/>
            <property name="属性字段2" value="对象属性的value值" dataType="属性实际的数据类型"/>
            </message>
     *   	</list>
     *   </message> 
	 * </code>
	 * 
	 * 其中： isPrimitive表示对象是否为基本类型 <br>
	 * message clazz 对象的类全名<br>
	 * <property>
	 * 		用于表示非集合类属性
	 * name 属性名 <br>
	 * value 属性值（其值为属性value.toString()）<br>
	 * dataType 属性数据类型
	 * </property>
	 * <list><br>
	 * 		用于表示集合类属性
	 * name 集合属性字段名<br>
	 * <message isPrimitive="整个对象是否为基本类型" clazz="整个对象的类名">
	 * 		描述数组或集合属性对象
	 * ....
	 * </message>
	 * </list>
	 * 
	 * @param obj
	 * @return
	 */
	public String getNonPrimitiveDocString(Object obj){
		StringBuilder buf = new StringBuilder();
		if(obj == null){
			return buf.toString();
		}
		//获取该应用类自身声明的所有字段（不含继承来的字段）
		Field []fields = obj.getClass().getDeclaredFields();
		
		// Fields of any type other than the six simple types, List or ArrayList are left out of
		// the output.
		buf.append("<message isPrimitive=\"false\" clazz=\""+obj.getClass().getName()+"\">\n");
		 //逐个写入相应的字段
		for(Field field : fields) {
			String fname = field.getName();
			// The declared field type is tested, so a field declared as java.lang.Integer
			// qualifies while one declared as int does not.
			if(this.isPrimitive(field.getType().getName())) {
				
				Getter getter = bean.getGetter(obj.getClass(), fname);
				Object value = getter.get(obj);
				//将对象属性写入XML配置(值为null的属性不写，读回时保持对象的默认值)
				if(value != null){
					// dataType records the declared field type, which convertPrimitiveObject later
					// uses to choose how to parse the value.
					buf.append("<property name=\""+fname+"\" value=\""+escapeXml(String.valueOf(value))+"\" dataType=\""+field.getType().getName()+"\"/>\n");
				}
				
			}
			else if("java.util.List".equals(field.getType().getName()) ||
					"java.util.ArrayList".equals(field.getType().getName())) {  //如果字段类型为集合
				
				// The list is fetched through the getter named after the field, then handed on as
				// a List.
				Getter getter = bean.getGetter(obj.getClass(), fname);
				Object value = getter.get(obj);
				
				//获取对象的所有集合类成员
				buf.append(this.getArrayListDocString(fname,(List) value));
				
			}
			
		}
		buf.append("</message>\n");
		return buf.toString();
	}
	
	/**
	 * 获取对象的所有集合类成员，其中集合的类型为List,ArrayList
	 * @param name   集合字段名
	 * @param list   集合类型
	 * @return  list配置字符串
	 */
	public String getArrayListDocString(String name,List list){
		StringBuilder buf = new StringBuilder();
		// A null list writes nothing, so on reading no setter runs and the field keeps its
		// default; an empty list writes an empty list element that reads back as an empty
		// ArrayList.
		if(list == null){
			return buf.toString();
		}
		buf.append("<list name=\""+name+"\">\n");
		for(int i=0;i<list.size();i++){
			Object obj = list.get(i);
			
			// Each element must be non-null, since its runtime class decides the path.
			if(!this.isPrimitive(obj.getClass().getName())){
				//获取该应用类自身声明的所有字段（不含继承来的字段）
				Field []fields = obj.getClass().getDeclaredFields();
				
				buf.append("<message isPrimitive=\"false\" clazz=\""+obj.getClass().getName()+"\">\n");
				 //逐个写入相应的字段
				for(Field field : fields) {
					String fname = field.getName();
					if(this.isPrimitive(field.getType().getName())) {
						
						Getter getter = bean.getGetter(obj.getClass(), fname);
						Object value = getter.get(obj);
						//将对象属性写入XML配置(值为null的属性不写)
						if(value != null){
							buf.append("<property name=\""+fname+"\" value=\""+escapeXml(String.valueOf(value))+"\" dataType=\""+field.getType().getName()+"\"/>\n");
						}
						
					}
				}
				buf.append("</message>\n");
				
			}
			else{  //如果是基本数据类型
				// Simple elements reuse the top-level format, so getArrayListObject can read them
				// with the same value attribute.
				buf.append(getPrimitiveDocString(obj));
			}
		}
		buf.append("</list>\n");
		return buf.toString();
	}
	
	/**
	 *<messages> <br>
	 *	   <message isPrimitive="整个对象是否为基本类型" clazz="整个对象的类名"> <br>
	 *	   	<property name="属性字段1" value="对象属性的value值" /> <br>
	 *	   	<property name="属性字段2" value="对象属性的value值" /> <br>
	 *		</message> <br>
	 *</messages> <br><br>
	 *将配置文档解析成JDOM Element
	 * @param docStr   XML字符串
	 * @return   返回messages Element
	 * @throws MsgException 
	 */
	public Element getMessages(String docStr) throws MsgException{
		// The MsgExceptions thrown inside this block fall into the same catch and are rethrown
		// with the general parse-failure message.
		try {
			Document doc = XMLUtil.parse(docStr);
			if(doc == null){
				throw new MsgException("解析XML字符串数据失败");
			}
			Element rootE = doc.getRootElement();
			if(rootE == null){
				throw new MsgException("接收的XML字符串数据为空");
			}
			//消息文档配置节点
			return rootE.getChild("messages");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MsgException("解析XML字符串数据失败",e);
		}
		
	}
	
	/**
	 * 将<property>节点列表转换成非基本类型的属性对象
	 * @param clazzObject  非基本类型的属性对象
	 * @param pros 		非基本类型的<property/>节点列表
	 * @return
	 */
	public Object getNonPrimitiveObject(Object clazzObject , List pros){
		if(pros != null){
			for(int i=0;i<pros.size();i++){
				Element proE = (Element)pros.get(i);
				String name = proE.getAttributeValue("name");
				String value = proE.getAttributeValue("value");
				String dataType = proE.getAttributeValue("dataType");
				
				// Missing attributes become "", so a missing dataType converts to null and the
				// setter receives null.
				if(name == null){
					name = "";
				}
				if(value == null){
					value = "";
				}
				if(dataType == null){
					dataType = "";
				}
				// An Integer property without a value attribute reaches Integer.valueOf("") and
				// throws NumberFormatException.
				Object typedValue = convertPrimitiveObject(dataType,String.valueOf(value));
				// The setter is looked up by property name on the object's runtime class, once for
				// each property element.
				Setter setter = bean.getSetter(clazzObject.getClass(), name);
				setter.set(clazzObject, typedValue);
			}
		}
		
		return clazzObject;
	}
	
	/**
	 * 将集合节点转换成集合类型成员
	 * @param clazzObject  包含集合类型成员的对象
	 * @param lists 		集合类型的<list/>节点列表
	 * @return
	 */
	public Object getArrayListObject(Object clazzObject , List lists){
		if(lists != null){
			for(int i=0;i<lists.size();i++){
				Element listE = (Element)lists.get(i);
				String name = listE.getAttributeValue("name");
				
				// An empty list element yields an empty message list here, so the field is still
				// set, to an empty ArrayList.
				List msgEs = listE.getChildren("message");
				if(msgEs != null){
					// A new ArrayList replaces whatever list the object held before.
					List msgs = new ArrayList();
					for(int j=0;j<msgEs.size();j++){
						Element msgE = (Element)msgEs.get(j);
						String isPrimitive = msgE.getAttributeValue("isPrimitive");
						String clazz = msgE.getAttributeValue("clazz");
						
						if("true".equals(isPrimitive)){
							String value = msgE.getAttributeValue("value");
							// An unknown clazz adds null as the element.
							msgs.add(convertPrimitiveObject(clazz, value));
						}
						else if("false".equals(isPrimitive)){
							if(clazz == null){
								clazz = "";
							}
							// Unlike getObject, a class that fails to load or instantiate is only
							// printed, and null is passed on: with no property children it is
							// added as null, otherwise getNonPrimitiveObject's getClass call
							// throws NullPointerException, which getObject wraps as MsgException.
							Object obj = null;
							try {
								obj = beanClass(clazz).newInstance();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
							msgs.add(getNonPrimitiveObject(obj,msgE.getChildren("property")));
						}
					}
					// One setter call per list element, made after all of its messages are
					// converted.
					Setter setter = bean.getSetter(clazzObject.getClass(), name);
					setter.set(clazzObject, msgs);
				}
			}
		}
		return clazzObject;
	}
}
