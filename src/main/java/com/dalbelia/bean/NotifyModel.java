/*
 * Holds one notification's title, encoded content, time text and the id of a question, all as
 * plain strings with no conversion.
 */
package com.dalbelia.bean;

/**
 * A notification; content is UnicodeUtil-encoded.
 */
public class NotifyModel extends BaseModel{
	private String title;
	/**
	 * Returned still encoded, so a caller must decode it before showing it.
	 */
	private String content;
	private String noticeTime;
	/**
	 * Kept as text; nothing here checks that it is set.
	 */
	private String questionId;
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNoticeTime() {
		return noticeTime;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}
}
