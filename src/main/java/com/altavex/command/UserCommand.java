/*
 * Holds one user's contact details: an id, photo and name strings, a profession, lists of phone
 * numbers, emails and URLs, home and work address lists, and a business name and type. Every other
 * string starts empty, every list starts empty and the id starts at 0, so a new instance can be
 * read without null checks. The business pair alone starts null. List getters and setters pass
 * references straight through, so a list a caller holds and the one stored here are the same
 * object.
 */
package com.altavex.command;

import java.util.ArrayList;

/**
 * 
 * 用户信息
 */
public class UserCommand {
	/**
	 * 用户ID号
	 */
	private long userId = 0l;
	/**
	 * 用户照片名称+后缀
	 */
	private String photoName = ""; // "xxxx.jpg)
	/**
	 * 用户照片的远程地址
	 */
	private String photoUrl = "";
	/**
	 * 名
	 */
	private String name = "";

	/**
	 * 姓
	 */
	private String familyName = "";
	/**
	 * 职业
	 */
	private String professional = "";
	/**
	 * 电话号码
	 */
	private ArrayList<String> phone = new ArrayList<String>();
	/**
	 * 家里的电话号码
	 */
	private ArrayList<String> home_phone = new ArrayList<String>();
	/**
	 * 工作的电话号码
	 */
	private ArrayList<String> work_phone = new ArrayList<String>();
	/**
	 * 其他电话号码
	 */
	private ArrayList<String> other_phone = new ArrayList<String>();
	/**
	 * 电子邮箱
	 */
	private ArrayList<String> email = new ArrayList<String>();
	/**
	 * URL
	 */
	private ArrayList<String> url = new ArrayList<String>();
	/**
	 * 家庭的地址
	 */
	private ArrayList<UserAddressCommand> home_address = new ArrayList<UserAddressCommand>();
	/**
	 * 工作地址
	 */
	private ArrayList<UserAddressCommand> work_address = new ArrayList<UserAddressCommand>();

	/**
	 * Stores the caller's list itself; later changes the caller makes to it show up here, and
	 * passing null replaces the empty default so getPhone then returns null.
	 */
	public void setPhone(ArrayList<String> phone) {
		this.phone = phone;
	}

	public void setHome_phone(ArrayList<String> home_phone) {
		this.home_phone = home_phone;
	}

	public void setWork_phone(ArrayList<String> work_phone) {
		this.work_phone = work_phone;
	}

	public void setOther_phone(ArrayList<String> other_phone) {
		this.other_phone = other_phone;
	}

	public void setEmail(ArrayList<String> email) {
		this.email = email;
	}

	public void setUrl(ArrayList<String> url) {
		this.url = url;
	}

	public void setHome_address(ArrayList<UserAddressCommand> home_address) {
		this.home_address = home_address;
	}

	public void setWork_address(ArrayList<UserAddressCommand> work_address) {
		this.work_address = work_address;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPhotoName() {
		return photoName;
	}

	public void setPhotoName(String photoName) {
		this.photoName = photoName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getName() {
		return name;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getProfessional() {
		return professional;
	}

	public void setProfessional(String professional) {
		this.professional = professional;
	}

	/**
	 * Returns the stored list, not a copy, so adding a number through the result edits this user
	 * in place.
	 */
	public ArrayList<String> getPhone() {
		return phone;
	}

	public ArrayList<String> getHome_phone() {
		return home_phone;
	}

	public ArrayList<String> getWork_phone() {
		return work_phone;
	}

	public ArrayList<String> getOther_phone() {
		return other_phone;
	}

	public ArrayList<String> getEmail() {
		return email;
	}

	public ArrayList<String> getUrl() {
		return url;
	}

	public ArrayList<UserAddressCommand> getHome_address() {
		return home_address;
	}

	public ArrayList<UserAddressCommand> getWork_address() {
		return work_address;
	}

	/**
	 * Accepts and stores null as given, replacing the empty-string default.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}
	
	/**
	 * Public and also reachable through accessors; unlike the other fields it has no initial value
	 * and stays null until set.
	 */
	public String businessName;
	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String businessType;

}
