/*
 * Groups a doctor's id, nickname and state text with two HospitalModel references, one for the
 * hospital and one for the office, each a separate object of the same type.
 */
package com.dalbelia.bean;

/**
 * The doctor part of a login. hospital and hospitalOffice may be null.
 */
public class DoctorModel extends BaseModel{
	private String id;
	private String nickname;
	/**
	 * state is raw text; its allowed values are not checked here.
	 */
	private String state;
	private HospitalModel hospital;
	/**
	 * The office reuses HospitalModel, so its id and name are read the same way as the hospital's.
	 */
	private HospitalModel hospitalOffice;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public HospitalModel getHospital() {
		return hospital;
	}

	public void setHospital(HospitalModel hospital) {
		this.hospital = hospital;
	}

	public HospitalModel getHospitalOffice() {
		return hospitalOffice;
	}

	public void setHospitalOffice(HospitalModel hospitalOffice) {
		this.hospitalOffice = hospitalOffice;
	}
}
