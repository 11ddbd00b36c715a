/*
 * Holds one RSS entry's title, description, type and url, and keeps its search text apart from
 * them.
 */
package com.fenbevio.item;

/**
 * One RSS entry. toString returns its search text.
 */
public class RssItem {

	private String title;
	private String description;
	private String type;
	private String url;
	private String keywords;
	
	public RssItem(String title, String description, String type, String url, String keywords) {
		this.title = title;
		this.description = description;
		this.type = type;
		this.url = url;
		// The search text is the title with the keywords appended directly, with no separator, so
		// typed text can match the title as well as the keywords.
		this.keywords = title + keywords;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	@Override
	public String toString() {
		return keywords;
	}
	
}
