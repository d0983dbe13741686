/*
 * Simple bean with a name, a landline and a mobile number, all starting empty. The public
 * no-argument constructor and getter/setter pairs let reflective code fill it; BeanAccessor maps
 * field tel_no to getTel_no and setTel_no.
 */
package com.altavex.xmlobj;

/**
 * 演示用地址（MsgHandler.main）
 */
public class Address {

	/**
	 * 姓名
	 */
	private String name = "";
	/**
	 * 电话
	 */
	private String tel_no = "";
	/**
	 * 手机
	 */
	private String phone_no = "";

	public Address() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel_no() {
		return tel_no;
	}

	public void setTel_no(String tel_no) {
		this.tel_no = tel_no;
	}

	public String getPhone_no() {
		return phone_no;
	}

	public void setPhone_no(String phone_no) {
		this.phone_no = phone_no;
	}

}
