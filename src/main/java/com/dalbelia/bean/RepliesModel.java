package com.dalbelia.bean;

import java.util.List;

/**
 * One reply of a question detail: the reply itself, its images and the reward given for it
 * (rewardInfo may be null).
 */
public class RepliesModel extends BaseModel{
	private ReplyModel reply;
	private List<ImagesModel> replyImages;
	private RewardInfoModel rewardInfo;
	
	public ReplyModel getReply() {
		return reply;
	}

	public void setReply(ReplyModel reply) {
		this.reply = reply;
	}

	public List<ImagesModel> getReplyImages() {
		return replyImages;
	}

	public void setReplyImages(List<ImagesModel> replyImages) {
		this.replyImages = replyImages;
	}

	public RewardInfoModel getRewardInfo() {
		return rewardInfo;
	}

	public void setRewardInfo(RewardInfoModel rewardInfo) {
		this.rewardInfo = rewardInfo;
	}
}
