/*
 * Assigns a value to one property of a target object; MsgHelper obtains these from BeanAccessor
 * while rebuilding objects from XML.
 */
package com.altavex.xmlobj.property;

/**
 * 对象属性setter方法
 *
 */
public interface Setter {

	public void set(Object target ,Object value);
	
	public String getMethodName();
	
	
}
