package com.dalbelia.bean;

/**
 * A home banner: image is an accessName, url the page it opens.
 */
public class AdvModel extends BaseModel{
	private String image;
	private String url;
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
