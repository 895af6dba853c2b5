/*
 * Holds a payout account as plain strings: account type, account number, organization code, the
 * holder's real name, and the extract size and extract limit. Every setter stores its argument
 * unchanged and every getter returns it. Any format checks or number parsing are left to the code
 * that uses the model.
 */
package com.dalbelia.bean;

public class BankModel extends BaseModel{
	private String accountType;
	private String accountNo;
	private String organizationCode;
	private String accountRealName;
	private String extractSize;
	private String extractLimit;
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}
	public void setAccountRealName(String accountRealName) {
		this.accountRealName = accountRealName;
	}
	public void setExtractSize(String extractSize) {
		this.extractSize = extractSize;
	}
	public void setExtractLimit(String extractLimit) {
		this.extractLimit = extractLimit;
	}
	public String getAccountType() {
		return accountType;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public String getOrganizationCode() {
		return organizationCode;
	}
	public String getAccountRealName() {
		return accountRealName;
	}
	public String getExtractSize() {
		return extractSize;
	}
	public String getExtractLimit() {
		return extractLimit;
	}
}
