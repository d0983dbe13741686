/*
 * Converts an object to an XML message document and back, handing all per-field work to one
 * MsgHelper. getDocString wraps MsgHelper's message fragment in an XML declaration plus
 * configuration and messages elements. getObject reverses this: MsgHelper.getMessages parses the
 * text, then either a simple value is converted, or a class is loaded through beanClass,
 * instantiated, and filled first from property elements and then from list elements. Callers share
 * one lazily created instance through getInstance, and main runs a sample Student document through
 * getObject.
 */
package com.altavex.xmlobj.util;

import com.altavex.xmlobj.Student;

import org.jdom.Element;

/**
 * 消息处理对象，主要是将对象转换成XMl字符串输出或将XML字符串转换成对象
 * 转换格式如下：
 * <configuration>
	   <message isPrimitive="false" clazz="整的类名">
	   	<property name="属性字段1" value="对象属性的value值" dataType="属性实际数据类型"/>
	   	<property name="属性字段2" value="对象属性的value值" dataType="属性实际数据类型"/>
	   	<list name="数组或集合属性字段" />
	   </message>
	 </configuration>

 *
 */
public class MsgHandler {

	/**
	 * Set on the first getInstance call and returned unchanged by every later call.
	 */
	private static MsgHandler msgHandler = null;
	
	/**消息辅助帮处理对象*/
	private MsgHelper msgHelper = new MsgHelper();
	
	/**
	 * 通过调用该方法获取对象MsgHandler实例
	 * @return
	 */
	public static MsgHandler getInstance(){
		if(msgHandler == null){
			msgHandler = new MsgHandler();
		}
		return msgHandler;
	}
	
	/**
	 * 将整个对象转换成XML配置文档字符串，转换格式如下：
	 * <code>
	 * 	<configuration>
	 *		   <message isPrimitive="整个对象是否为基本类型" clazz="整个对象的类名">
	 *		   	<property name="属性字段1" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   	<property name="属性字段2" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   	<list name="数组或集合属性字段">
	 *		   		<message isPrimitive="是否为基本类型" clazz="整个对象的类名">
	 *		   			<property name="属性字段1" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   			<property name="属性字段2" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   		</message>
	 *		   	</list>
	 *		   </message>
	 * 	</configuration>
	 * </code>
	 * @param obj  要转换的目标对象
	 * @return
	 */
	public String getDocString(Object obj){
		StringBuilder buf = new StringBuilder();
		
		// A null object yields an empty string rather than a document.
		if(obj == null){
			return buf.toString();
		}
		buf.append("<?xml version=\"1.0\" encoding=\""+XMLUtil.getXMLEncoding()+"\"?>\n");
		buf.append("<configuration>\n");
		// The messages wrapper must be present, because getMessages reads the message back from
		// this child of the root.
		buf.append("<messages>\n");
		// Only String and the Long, Integer, Float, Double and Boolean wrappers take the simple
		// path, so an Integer 5 becomes one message whose value attribute is 5; every other class
		// is written field by field.
		if(msgHelper.isPrimitive(obj.getClass().getName())){
			buf.append(msgHelper.getPrimitiveDocString(obj));
		}
		else{ //不是基本类型
			buf.append(msgHelper.getNonPrimitiveDocString(obj));
		}
		buf.append("</messages>\n");
		buf.append("</configuration>\n");
		return buf.toString();
	}
	
	
	/**
	 * 将XML配置文档字符串转换成对象，其XML配置文档字符串格式如下：
	 * <code>
	 * 	<configuration>
	 *		   <message isPrimitive="整个对象是否为基本类型" clazz="整个对象的类名">
	 *		   	<property name="属性字段1" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   	<property name="属性字段2" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   	<list name="数组或集合属性字段">
	 *		   		<message isPrimitive="是否为基本类型" clazz="整个对象的类名">
	 *		   			<property name="属性字段1" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   			<property name="属性字段2" value="对象属性的value值" dataType="属性实际数据类型"/>
	 *		   		</message>
	 *		   	</list>
	 *		   </message>
	 * 	</configuration>
	 * </code>
	 * @param docStr  XML配置文档字符串
	 * @return  obj   返回字符串中所描述的对象
	 * @throws MsgException
	 */
	public Object getObject(String docStr) throws MsgException{
		Object obj = null;
		
		// Parse failures arrive here as MsgException; a document without a messages child gives
		// null.
		Element msgsE = msgHelper.getMessages(docStr);
		if(msgsE == null){
			return obj;
		}
		// Only the first message child is read; any further ones are ignored.
		Element msgE = msgsE.getChild("message");
		if(msgE == null){
			return obj;
		}
		String isPrimitive = msgE.getAttributeValue("isPrimitive");
		String clazz = msgE.getAttributeValue("clazz");
		
		// An isPrimitive attribute that is absent or not exactly "true" or "false" leaves the
		// result null.
		if("true".equals(isPrimitive)){  //如果接收到的数据为基本类型
			String value = msgE.getAttributeValue("value");
			// An unknown clazz gives null, while a bad number such as Integer with value "abc"
			// throws NumberFormatException, which this branch does not catch.
			obj = msgHelper.convertPrimitiveObject(clazz, value);
		}
		else if("false".equals(isPrimitive)){  //如果接收到的数据为非基本类型
			// Turning a missing clazz into "" lets beanClass run; "" has an empty package, so it
			// is rejected and reported as an unknown class.
			if(clazz == null){
				clazz = "";
			}
			try {
				// beanClass accepts only the two application packages, and newInstance needs an
				// accessible no-argument constructor.
				obj = msgHelper.beanClass(clazz).newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				throw new MsgException("未知的类: "+clazz, e);
			}
			// Properties are applied before lists, both on the same instance; any RuntimeException
			// from conversion or a setter is rethrown as MsgException.
			try {
			//获取非集合类对象的属性列表
			obj = msgHelper.getNonPrimitiveObject(obj,msgE.getChildren("property"));
			//获取对象的所有集合类成员
			obj = msgHelper.getArrayListObject(obj, msgE.getChildren("list"));
			} catch (RuntimeException e) {
				throw new MsgException("XML数据与对象的类或属性不符", e);
			}
		}
		
		return obj;
	}
	
	
	/**
	 * Parses a sample Student with four properties, two Address entries and an empty phones list;
	 * the entity &amp; in the name decodes to a plain ampersand, and the empty list reads back as
	 * an empty ArrayList.
	 */
	public static void main(String[] args) throws MsgException {
		MsgHandler msgHandler = MsgHandler.getInstance();
		
		String docStr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<configuration>"+
		"<messages>"+
		   "<message isPrimitive=\"false\" clazz=\"com.altavex.xmlobj.Student\">"+
		   	"<property name=\"name\" value=\"李四&amp;\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"sex\" value=\"18\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"flag\" value=\"true\" dataType=\"java.lang.Boolean\"/>"+
		   	"<property name=\"age\" value=\"29\" dataType=\"java.lang.Integer\"/>"+
		   	"<list name=\"addrs\">"+
		   	"<message isPrimitive=\"false\" clazz=\"com.altavex.xmlobj.Address\">"+
		   	"<property name=\"name\" value=\"李四\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"tel_no\" value=\"0574\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"phone_no\" value=\"172\" dataType=\"java.lang.String\"/>"+
		   	"</message>"+
		   	"<message isPrimitive=\"false\" clazz=\"com.altavex.xmlobj.Address\">"+
		   	"<property name=\"name\" value=\"张三\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"tel_no\" value=\"189\" dataType=\"java.lang.String\"/>"+
		   	"<property name=\"phone_no\" value=\"163\" dataType=\"java.lang.String\"/>"+
		   	"</message>"+
		   	"</list>"+
		   	"<list name=\"phones\">"+
		   	"</list>"+
		   "</message>"+
		"</messages>"+
		"</configuration>";
		
		// The cast holds because the sample's top-level clazz is Student.
		Student stu = (Student)msgHandler.getObject(docStr);
		
		System.out.println("******addrs: "+stu.getAddrs());
		System.out.println("******phones: "+stu.getPhones());
		System.out.println("******name: "+stu.getName());
		System.out.println("******sex: "+stu.getSex());
		System.out.println("******flag: "+stu.getFlag());
		
		System.out.println("-----------------------");
	}
	
	
}
