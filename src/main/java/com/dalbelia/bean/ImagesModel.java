/*
 * Pairs an image's access name with its title; both are plain strings, set and read with no
 * checks.
 */
package com.dalbelia.bean;

public class ImagesModel extends BaseModel{
	private String accessName;
	private String title;
	
	public String getAccessName() {
		return accessName;
	}

	public void setAccessName(String accessName) {
		this.accessName = accessName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
