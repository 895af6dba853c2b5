/*
 * Describes one account transaction with string fields and turns it into display text. Both label
 * methods parse transactionType as an integer and map 1, 2, 3 and 4 to recharge, withdrawal,
 * thanks and income. Any other number keeps the fallback 未知 (unknown).
 */
package com.dalbelia.bean;

public class FortuneAccountLogModel extends BaseModel{
	private String createDate;
	private String dealLimit;
	private String state;
	private String transactionType;
	private String remark;
	private String balance;
	private String platformLimit;
	private String doctorLimit;
	
	public void setPlatformLimit(String platformLimit){
		this.platformLimit = platformLimit;
	}
	
	public void setDoctorLimit(String doctorLimit){
		this.doctorLimit = doctorLimit;
	}
	
	public String getPlatformLimit(){
		return platformLimit;
	}
	
	public String getDoctorLimit(){
		return doctorLimit;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setDealLimit(String dealLimit) {
		this.dealLimit = dealLimit;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getDealLimit() {
		return dealLimit;
	}
	public String getState() {
		return state;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public String getRemark() {
		return remark;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	
	/**
	 * transactionType must be a decimal integer string, because Integer.parseInt throws on null or
	 * other text before the fallback can apply.
	 */
	public String getTransactionTypeString(){
		String displayName = "未知";
		switch(Integer.parseInt(transactionType)){
			case 1:
				displayName = "充值";
				break;
			case 2:
				displayName = "提现";
				break;
			case 3:
				displayName = "答谢";
				break;
			//收入
			case 4:
				displayName = "收入";
				break;
		}
		return displayName;
	}
	
	/**
	 * Types 1 and 4 add ￥dealLimit and type 2 subtracts it. Type 3 shows two lines: the thanks
	 * amount from dealLimit and the income from doctorLimit. For example, dealLimit 10 and
	 * doctorLimit 8 give 答谢+￥10 over 收入+￥8.
	 */
	public String getDealLimitString(){
		String displayName = "未知";
		switch(Integer.parseInt(transactionType)){
			case 1:
				displayName = "充值+￥"+dealLimit;
				break;
			case 2:
				displayName = "提现-￥"+dealLimit;
				break;
			case 3:
				displayName = "答谢+￥"+dealLimit+"\n收入+￥"+doctorLimit;
				break;
			case 4:
				displayName = "收入+￥"+dealLimit;
				break;
		}
		return displayName;
	}
	
}
