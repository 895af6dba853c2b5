/*
 * Holds one question of a list as fourteen string fields with one getter and one setter each,
 * doing no parsing or validation, so every value comes back exactly as it was set, null included.
 */
package com.dalbelia.bean;

/**
 * A question in a list. Every value is text as sent; doctorReplySize, rewardSize and
 * doctorUnreadSize are integer text that callers parse.
 */
public class QuestionModel extends BaseModel{
	private String questionId;
	private String mark;
	private String sickName;
	private String sex;
	/**
	 * age is text as well, so an empty or non-numeric value passes through unchanged.
	 */
	private String age;
	private String name;
	private String digest;
	/**
	 * createDate is kept in its sent form and is not parsed into a date here.
	 */
	private String createDate;
	private String responderState;
	/**
	 * Nothing here checks the value, so a null or non-integer text would fail the integer parse
	 * done by a caller rather than fail here.
	 */
	private String doctorReplySize;
	/**
	 * A flag kept as text; callers compare strings instead of reading a boolean.
	 */
	private String isAssign;
	private String rewardSize;
	/**
	 * Not among the integer texts named in the class comment, so treat its format as unchecked.
	 */
	private String remarkLimit;
	/**
	 * Same rule as doctorReplySize: integer text, unchecked until a caller parses it.
	 */
	private String doctorUnreadSize;
	
	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getSickName() {
		return sickName;
	}

	public void setSickName(String sickName) {
		this.sickName = sickName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getResponderState() {
		return responderState;
	}

	public void setResponderState(String responderState) {
		this.responderState = responderState;
	}

	public String getDoctorReplySize() {
		return doctorReplySize;
	}

	public void setDoctorReplySize(String doctorReplySize) {
		this.doctorReplySize = doctorReplySize;
	}

	public String getIsAssign() {
		return isAssign;
	}

	public void setIsAssign(String isAssign) {
		this.isAssign = isAssign;
	}

	public String getRewardSize() {
		return rewardSize;
	}

	public void setRewardSize(String rewardSize) {
		this.rewardSize = rewardSize;
	}

	public String getRemarkLimit() {
		return remarkLimit;
	}

	public void setRemarkLimit(String remarkLimit) {
		this.remarkLimit = remarkLimit;
	}

	public String getDoctorUnreadSize() {
		return doctorUnreadSize;
	}

	public void setDoctorUnreadSize(String doctorUnreadSize) {
		this.doctorUnreadSize = doctorUnreadSize;
	}
}
