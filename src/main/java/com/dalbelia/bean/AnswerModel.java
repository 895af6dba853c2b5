/*
 * Carries one reply to a question as four strings: the question id, a reply type, the text content
 * and the images value. Each setter stores its argument unchanged and each getter returns it.
 */
package com.dalbelia.bean;

public class AnswerModel extends BaseModel{
	private String questionId;
	private String replyType;
	private String content;
	private String images;
	
	public void setQuestionId(String questionId){
		this.questionId = questionId;
	}
	
	public void setReplyType(String replyType){
		this.replyType = replyType;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setImages(String images){
		this.images = images;
	}
	
	public String getQuestionId(){
		return this.questionId;
	}
	
	public String getReplyType(){
		return this.replyType;
	}
	
	public String getContent(){
		return this.content;
	}
	
	public String getImages(){
		return this.images;
	}
}
