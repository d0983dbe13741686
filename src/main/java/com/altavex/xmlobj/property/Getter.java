package com.altavex.xmlobj.property;

import java.lang.reflect.Method;

/**
 * 对象属性getter方法
 *
 */
public interface Getter {
	
	/**
	 * 返回getter的返回类型
	 * @return
	 */
	public Class getReturnType();
	
	/**
	 * 返回getter的方法名称，如getname
	 * @return
	 */
	public String getMethodName();
	
	/**
	 * 调用getter方法，返回目标对象的一个值
	 * @param target  目标对象
	 * @return
	 */
	public Object get(Object target);

	public Method getMethod();
	
	
	
}
