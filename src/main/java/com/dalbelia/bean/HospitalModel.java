package com.dalbelia.bean;

/**
 * A hospital, or an office of one.
 */
public class HospitalModel extends BaseModel{
	private String id;
	private String name;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
