/*
 * Gives reflective access to bean properties by field name. A getter is the public no-argument
 * method named get plus the field with its first letter upper-cased, and a setter is the public
 * one-argument set method. Each is looked up once when requested, and the returned Getter or
 * Setter invokes that Method on each target. A missing method or a failed call surfaces as
 * IllegalArgumentException.
 */
package com.altavex.xmlobj.property;

import java.lang.reflect.Method;

/**
 * JavaBean读取程序：按字段名查找"get"/"set"+首字母大写的字段名方法
 *
 */
public class BeanAccessor {

	/**
	 * 返回字段的getter，如字段zip_code对应getZip_code()
	 * @param clazz  对象类
	 * @param field  字段名
	 * @return
	 */
	public Getter getGetter(Class clazz, String field) {
		final Method method = findMethod(clazz, "get" + capitalize(field), 0);
		return new Getter() {
			public Class getReturnType() {
				return method.getReturnType();
			}

			public String getMethodName() {
				return method.getName();
			}

			public Object get(Object target) {
				return invoke(method, target);
			}

			public Method getMethod() {
				return method;
			}
		};
	}

	/**
	 * 返回字段的setter，如字段showCaseList对应setShowCaseList(ArrayList)
	 * @param clazz  对象类
	 * @param field  字段名
	 * @return
	 */
	public Setter getSetter(Class clazz, String field) {
		final Method method = findMethod(clazz, "set" + capitalize(field), 1);
		return new Setter() {
			public void set(Object target, Object value) {
				invoke(method, target, value);
			}

			public String getMethodName() {
				return method.getName();
			}
		};
	}

	private String capitalize(String field) {
		// Only the first character changes: zip_code becomes Zip_code, and an empty name stays
		// empty.
		return field.length() == 0 ? field : Character.toUpperCase(field.charAt(0)) + field.substring(1);
	}

	/**
	 * 查找公有方法，找不到时抛出IllegalArgumentException
	 */
	private Method findMethod(Class clazz, String name, int paramCount) {
		// getMethods includes inherited public methods; the first one matching name and parameter
		// count wins, whatever its parameter types.
		for (Method m : clazz.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == paramCount) {
				return m;
			}
		}
		throw new IllegalArgumentException(clazz.getName() + "没有方法" + name);
	}

	private Object invoke(Method method, Object target, Object... args) {
		try {
			// Any failure, including an exception thrown inside the method, is rethrown with the
			// method name and the original as cause.
			return method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalArgumentException("调用" + method.getName() + "失败", e);
		}
	}
}
