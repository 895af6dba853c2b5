/*
 * Carries one article's fields as plain text through getters and setters, with no checks or
 * conversion, so each value keeps whatever form its setter was given.
 */
package com.dalbelia.bean;

/**
 * An article in the list; coverImage is an accessName and may be empty.
 */
public class ArticleModel extends BaseModel{
	private String id;
	private String title;
	private String digest;
	/**
	 * The date stays text; nothing here parses or formats it.
	 */
	private String updateDate;
	private String coverImage;
	/**
	 * url is stored as given, with no check that it is a valid address.
	 */
	private String url;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
