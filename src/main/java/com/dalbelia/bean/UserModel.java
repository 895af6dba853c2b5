package com.dalbelia.bean;

/**
 * The user part of a login; username is the phone and headImg an accessName.
 */
public class UserModel extends BaseModel{
	private String username;
	private String realName;
	private String headImg;
	private String sex;
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
