/*
 * Holds the text side of one reply as seven strings with getters and setters, while RepliesModel
 * pairs it with the reply's images and reward info.
 */
package com.dalbelia.bean;

/**
 * The text part of a reply. content is UnicodeUtil-encoded; replyType, isReward and rewardLimit
 * stay text.
 */
public class ReplyModel extends BaseModel{
	/**
	 * Returned still encoded, so it must be decoded before it is displayed.
	 */
	private String content;
	private String replyType;
	private String name;
	private String createDate;
	private String headImg;
	/**
	 * A flag kept as text, so callers compare strings instead of reading a boolean.
	 */
	private String isReward;
	/**
	 * Amount text, not a number; a caller must parse it before doing any arithmetic.
	 */
	private String rewardLimit;
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplyType() {
		return replyType;
	}

	public void setReplyType(String replyType) {
		this.replyType = replyType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getIsReward() {
		return isReward;
	}

	public void setIsReward(String isReward) {
		this.isReward = isReward;
	}

	public String getRewardLimit() {
		return rewardLimit;
	}

	public void setRewardLimit(String rewardLimit) {
		this.rewardLimit = rewardLimit;
	}
}
