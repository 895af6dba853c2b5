/*
 * Stores a doctor's totals as strings: awards, shares, flowers, pennants, answers and an account
 * limit. Getters and setters pass the values through without parsing. A caller that does
 * arithmetic must convert the text itself and handle input that is not numeric.
 */
package com.dalbelia.bean;

public class DoctorAwardModel extends BaseModel{
	private String awards;
	private String shares;
	private String flowers;
	private String pennants;
	private String answers;
	private String accountLimit;
	public String getAwards() {
		return awards;
	}
	public void setAwards(String awards) {
		this.awards = awards;
	}
	public String getShares() {
		return shares;
	}
	public void setShares(String shares) {
		this.shares = shares;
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
	public String getAnswers() {
		return answers;
	}
	public void setAnswers(String answers) {
		this.answers = answers;
	}
	public String getAccountLimit() {
		return accountLimit;
	}
	public void setAccountLimit(String accountLimit) {
		this.accountLimit = accountLimit;
	}
}
