/*
 * Holds the fixed data for one button: a type, an integer icon, one URL and a URL array, a
 * coordinate pair, an id, a selection color, and subject and body texts. All of these are set once
 * in the constructor and read through getters.
 */
package com.fenbevio.item;

import android.widget.ImageView;

public class ButtonItem {
	
	private String type;
	private int icon;
	private String url;
	private String[] urls;
	private double latitude;
	private double longitude;
	private String id;
	private int selectedColor;
	private String subject;
	private String body;
	
	/**
	 * This is the only field that can change after construction. It stays null until a caller
	 * attaches a view through setImageViewOval.
	 */
	private ImageView imageViewOval;
	
	public ButtonItem(String type, int icon, String url, String[] urls, double latitude, double longitude,
					  String id, int selectedColor, String subject, String body) {
		this.type = type;
		this.icon = icon;
		this.url = url;
		// The array reference is stored as given, so later changes to the caller's array show
		// through getUrls.
		this.urls = urls;
		this.latitude = latitude;
		this.longitude = longitude;
		this.id = id;
		this.selectedColor = selectedColor;
		this.subject = subject;
		this.body = body;
	}
	
	public String getType() {
		return type;
	}
	
	public int getIcon() {
		return icon;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String[] getUrls() {
		return urls;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public String getId() {
		return id;
	}
	
	public int getSelectedColor() {
		return selectedColor;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getBody() {
		return body;
	}
	
	public void setImageViewOval(ImageView imageViewOval) {
		this.imageViewOval = imageViewOval;
	}
	
	public ImageView getImageViewOval() {
		return imageViewOval;
	}
}
