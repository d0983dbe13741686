/*
 * Holds a postal address as six string fields: two street lines, city, province, postal code and
 * country, each empty rather than null until set. The underscore in zip_code carries into the
 * accessor names getZip_code and setZip_code, so anything that maps fields by accessor name sees
 * that spelling.
 */
package com.altavex.command;

/**
 * 用户地址
 */
public class UserAddressCommand {

	/**
	 * 街道1
	 */
	private String street1 = "";
	/**
	 * 街道2
	 */
	private String street2 = "";
	/**
	 * 城市
	 */
	private String city = "";
	/**
	 * 省份
	 */
	private String province = "";
	/**
	 * 邮编
	 */
	private String zip_code = "";
	/**
	 * 国家
	 */
	private String country = "";

	public UserAddressCommand() {

	}

	public String getStreet1() {
		return street1;
	}

	public void setStreet1(String street1) {
		this.street1 = street1;
	}

	public String getStreet2() {
		return street2;
	}

	public void setStreet2(String street2) {
		this.street2 = street2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getZip_code() {
		return zip_code;
	}

	public void setZip_code(String zip_code) {
		this.zip_code = zip_code;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
