/*
 * Holds one event's title, subtitle, description, type, URL, Date and all-day flag, all set in the
 * constructor. toString yields a search text instead of a label.
 */
package com.fenbevio.item;

import java.util.Date;

public class EventItem {

	private String title;
	private String subTitle;
	private String description;
	private String type;
	private String url;
	/**
	 * The Date reference is kept as passed in, not copied.
	 */
	private Date date;
	private boolean allDay;
	private String keywords;
	
	public EventItem(String title, String subTitle, String description, String type, String url, Date date,
					 boolean allDay, String keywords) {
		this.title = title;
		this.subTitle = subTitle;
		this.description = description;
		this.type = type;
		this.url = url;
		this.date = date;
		this.allDay = allDay;
		// No separator is inserted: title "Fair" with keywords " market" gives "Fair market",
		// while "market" would give "Fairmarket".
		this.keywords = title + keywords;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubTitle() {
		return subTitle;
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
	
	public Date getDate() {
		return date;
	}
	
	public boolean getAllDay() {
		return allDay;
	}
	
	@Override
	public String toString() {
		return keywords;
	}
	
}
