/*
 * Holds a search word and the number of times it was searched; the count is kept as a string and
 * never parsed.
 */
package com.dalbelia.bean;

public class HotWordModel extends BaseModel{
	private String word;
	private String searchCount;
	
	public void setWord(String word){
		this.word = word;
	}
	
	public void setSearchCount(String searchCount){
		this.searchCount = searchCount;
	}
	
	public String getWord(){
		return this.word;
	}
	
	public String getSearchCount(){
		return this.searchCount;
	}
}
