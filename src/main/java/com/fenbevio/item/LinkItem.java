/*
 * Stores one link's type, target URL, display text, subject and body, coordinates and a URL array.
 * All of these are fixed at construction and exposed only through getters.
 */
package com.fenbevio.item;

public class LinkItem {
	
	private String type;
	private String url;
	private String text;
	private String subject;
	private String body;
	private double latitude;
	private double longitude;
	/**
	 * Kept as the caller's array reference; getUrls hands back that same array.
	 */
	private String[] urls;
	
	public LinkItem(String type, String url, String text, String subject, String body, double latitude,
					double longitude, String[] urls) {
		this.type = type;
		this.url = url;
		this.text = text;
		this.subject = subject;
		this.body = body;
		this.latitude = latitude;
		this.longitude = longitude;
		this.urls = urls;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getText() {
		return text;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getBody() {
		return body;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public String[] getUrls() {
		return urls;
	}

}
