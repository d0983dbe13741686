/*
 * Sample bean with text fields, a boxed flag and age, and lists of addresses and phone numbers.
 * Name and sex start empty, flag and age start null, and both lists start empty, so callers must
 * handle null for the boxed fields.
 */
package com.altavex.xmlobj;

import java.util.ArrayList;

/**
 * 演示用学生（MsgHandler.main）
 */
public class Student {

	/**
	 * 姓名
	 */
	private String name = "";
	/**
	 * 性别
	 */
	private String sex = "";
	/**
	 * 标志
	 */
	private Boolean flag;
	/**
	 * 年龄
	 */
	private Integer age;
	/**
	 * 地址列表
	 */
	private ArrayList<Address> addrs = new ArrayList<Address>();
	/**
	 * 电话列表
	 */
	private ArrayList<String> phones = new ArrayList<String>();

	public Student() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Boolean getFlag() {
		return flag;
	}

	public void setFlag(Boolean flag) {
		this.flag = flag;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this student; the setter swaps in
	 * the caller's list by reference.
	 */
	public ArrayList<Address> getAddrs() {
		return addrs;
	}

	public void setAddrs(ArrayList<Address> addrs) {
		this.addrs = addrs;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<String> phones) {
		this.phones = phones;
	}

}
