/*
 * Holds everything shown for one question's detail: patient age and sex, sick name, description,
 * creation date, reward size and limit, the asker's and doctor's names, award counts, privacy,
 * sharing, ownership and typical flags, a video value, the replies, and the question's images.
 * Every field is a string except the two lists. Each accessor stores or returns its value
 * unchanged, so reading the flags is left to the code that uses them.
 */
package com.dalbelia.bean;

import java.util.List;

public class QuestionDetailModel extends BaseModel{
	private String age;
	private String sex;
	private String rewardSize;
	private String rewardLimit;
	private String userRealName;
	private String doctorName;
	private String description;
	private String sickName;
	private String createDate;
	private String awards;
	private String pennants;
	private String flowers;
	/**
	 * reservePrivacy, like isShared, isMine and typical, is a flag kept as a string; callers
	 * compare or parse it themselves.
	 */
	private String reservePrivacy;
	private String help;
	private String sharedSize;
	private String isShared;
	private String doctorId;
	private String isMine;
	private String typical;
	private String video;
	/**
	 * The elements are RepliesModel, the type that QuestionDetailAdapter casts each list element
	 * to, so this list matches what that adapter reads.
	 */
	private List<RepliesModel> replies;
	/**
	 * Each entry is an ImagesModel, which pairs an access name with a title.
	 */
	private List<ImagesModel> questionImages;
	
	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public String getVideo() {
		return video;
	}
	
	public void setVideo(String video) {
		this.video = video;
	}

	public String getIsMine() {
		return isMine;
	}

	public void setIsMine(String isMine) {
		this.isMine = isMine;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getIsShared() {
		return isShared;
	}

	public void setIsShared(String isShared) {
		this.isShared = isShared;
	}

	public String getSharedSize() {
		return sharedSize;
	}

	public void setSharedSize(String sharedSize) {
		this.sharedSize = sharedSize;
	}
	
	public String getTypical(){
		return this.typical;
	}
	
	public void setTypical(String typical){
		this.typical = typical;
	}
	
	public String getReservePrivacy() {
		return reservePrivacy;
	}

	public void setReservePrivacy(String reservePrivacy) {
		this.reservePrivacy = reservePrivacy;
	}

	public String getFlowers() {
		return flowers;
	}

	public void setFlowers(String flowers) {
		this.flowers = flowers;
	}

	public String getPennants() {
		return pennants;
	}

	public void setPennants(String pennants) {
		this.pennants = pennants;
	}

	public String getAwards() {
		return awards;
	}

	public void setAwards(String awards) {
		this.awards = awards;
	}

	public void setSickName(String sickName){
		this.sickName = sickName;
	}
	
	public void setCreateDate(String createDate){
		this.createDate = createDate;
	}
	
	public void setAge(String age){
		this.age = age;
	}
	
	public void setSex(String sex){
		this.sex = sex;
	}
	
	public String getSickName(){
		return this.sickName;
	}
	
	public String getCreateDate(){
		return this.createDate;
	}
	
	public String getAge(){
		return this.age;
	}
	
	public String getSex(){
		return this.sex;
	}
	
	public void setDoctorName(String doctorName){
		this.doctorName = doctorName;
	}
	
	public void setRewardSize(String rewardSize){
		this.rewardSize = rewardSize;
	}
	
	public void setRewardLimit(String rewardLimit){
		this.rewardLimit = rewardLimit;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public void setUserRealName(String userRealName){
		this.userRealName = userRealName;
	}
	
	/**
	 * The caller's list reference is stored rather than copied, so later changes to that list show
	 * through getQuestionImages.
	 */
	public void setQuestionImages(List<ImagesModel> questionImages){
		this.questionImages = questionImages;
	}
	
	/**
	 * The list reference is stored rather than copied; changes made through the caller's list also
	 * appear in getReplies.
	 */
	public void setReplies(List<RepliesModel> replies){
		this.replies = replies;
	}
	
	public String getDoctorName(){
		
		return this.doctorName;
	}
	
	public String getRewardSize(){
		return this.rewardSize;
	}
	
	public String getRewardLimit(){
		return this.rewardLimit;
	}
	
	public String getDescription(){
		return this.description;
	}
	
	public String getUserRealName(){
		return this.userRealName;
	}
	
	public List<ImagesModel> getQuestionImages(){
		return this.questionImages;
	}
	
	public List<RepliesModel> getReplies(){
		return this.replies;
	}
}
