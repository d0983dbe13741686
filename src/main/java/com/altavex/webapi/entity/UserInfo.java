/*
 * Data holder for a user account: login name and password, old and new password for a change,
 * contact details and account type. Every field starts as an empty string, so a fresh object never
 * returns null, but each setter stores its argument unchanged, null included. No field is
 * validated or derived from another.
 */
package com.altavex.webapi.entity;

/**
 * 用户信息
 */
public class UserInfo {
	// 用户名
	private String userName = "";
	// 密码
	private String pwd = "";
	// 原密码
	private String oldPwd = "";
	// 新密码
	private String newPwd = "";
	// 昵称
	private String nickname = "";
	// 电话
	private String telephone = "";
	// 联系地址
	private String contactAddress = "";
	// QQ
	private String qq = "";
	// 博客
	private String blog = "";
	// 邮箱
	private String email = "";
	// 账号类型: Tourist 游客, Touch 触摸屏
	private String accountType = "";

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * Stores the password exactly as given; nothing here hashes or trims it.
	 */
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	/**
	 * The old and new passwords are separate fields from pwd, and setting one does not touch the
	 * others.
	 */
	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getBlog() {
		return blog;
	}

	public void setBlog(String blog) {
		this.blog = blog;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccountType() {
		return accountType;
	}

	/**
	 * Any string is accepted; nothing checks it against the listed account types.
	 */
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
