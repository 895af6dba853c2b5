package com.dalbelia.bean;

/**
 * The fortune account; accountLimit is the balance as numeric text.
 */
public class AccountModel extends BaseModel{
	private String accountLimit;
	
	public String getAccountLimit() {
		return accountLimit;
	}

	public void setAccountLimit(String accountLimit) {
		this.accountLimit = accountLimit;
	}
}
