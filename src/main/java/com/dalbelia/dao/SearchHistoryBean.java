package com.dalbelia.dao;

import com.dalbelia.bean.BaseModel;

/**
 * One remembered search word. The word is also its id, so a word is stored once.
 */
public class SearchHistoryBean extends BaseModel{
	private String id;
	private String word;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}
}
