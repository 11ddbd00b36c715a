/*
 * Carries one list entry: a title and subtitle; left and right icons, each described by name,
 * type, text and two colors; a location with a precomputed distance and its display text; and a
 * color, subject, body and URL list. Everything except the two thumbnails and their loaded flags
 * is fixed at construction. The thumbnails are filled in later through setters, and toString
 * returns a combined search string rather than a readable label.
 */
package com.fenbevio.item;

import android.graphics.Bitmap;

public class CategoryItem {

	private String url;
	private String type;
	private String iconLeftName;
	private String iconLeftType;
	private String iconLeftText;
	private int iconLeftBackgroundColor;
	private int iconLeftForegroundColor;
	private String iconRightName;
	private String iconRightType;
	private String iconRightText;
	private int iconRightBackgroundColor;
	private int iconRightForegroundColor;
	private String title;
	private String subTitle;
	private double latitude;
	private double longitude;
	private float distance;
	private String distanceFormatted;
	
	/**
	 * Each thumbnail bitmap has a separate loaded flag. A caller can therefore mark loading as
	 * finished even when no bitmap was set, and a null bitmap alone does not say whether loading
	 * was tried.
	 */
	private Bitmap thumbnailLeft;
	private boolean thumbnailLeftLoaded;
	private Bitmap thumbnailRight;
	private boolean thumbnailRightLoaded;
	private String keywords;
	private int color;
	private String subject;
	private String body;
	/**
	 * Stored and returned as the caller's array reference, not a copy.
	 */
	private String[] urls;
	
	public CategoryItem(String url, String type, String iconLeftName, String iconLeftType, String iconLeftText, int iconLeftBackgroundColor,
						int iconLeftForegroundColor, String iconRightName, String iconRightType, String iconRightText,
						int iconRightBackgroundColor, int iconRightForegroundColor, String title, String subTitle,
						double latitude, double longitude, float distance, String distanceFormatted, String keywords,
						int color, String subject, String body, String[] urls) {
		this.url = url;
		this.type = type;
		this.iconLeftName = iconLeftName;
		this.iconLeftType = iconLeftType;
		this.iconLeftText = iconLeftText;
		this.iconLeftBackgroundColor = iconLeftBackgroundColor;
		this.iconLeftForegroundColor = iconLeftForegroundColor;
		this.iconRightName = iconRightName;
		this.iconRightType = iconRightType;
		this.iconRightText = iconRightText;
		this.iconRightBackgroundColor = iconRightBackgroundColor;
		this.iconRightForegroundColor = iconRightForegroundColor;
		this.title = title;
		this.subTitle = subTitle;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.distanceFormatted = distanceFormatted;
		// Both flags start false and change only through their setters.
		this.thumbnailLeftLoaded = false;
		this.thumbnailRightLoaded = false;
		// Only title and subtitle get a space between them; the extra keywords are appended as
		// given. Title "Beach", subtitle "North" and keywords " sand" give "Beach North sand", but
		// keywords "sand" give "Beach Northsand". A null part is concatenated as the text "null".
		this.keywords = title + " " + subTitle + keywords;
		this.color = color;
		this.subject = subject;
		this.body = body;
		this.urls = urls;
	}

	public String getUrl() {
		return url;
	}
	
	public String getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getSubTitle() {
		return subTitle;
	}

	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public float getDistance() {
		return distance;
	}
	
	public String getDistanceFormatted() {
		return distanceFormatted;
	}
	
	public String getIconLeftName() {
		return iconLeftName;
	}
	
	public String getIconLeftText() {
		return iconLeftText;
	}
	
	public String getIconLeftType() {
		return iconLeftType;
	}
	
	public int getIconLeftBackgroundColor() {
		return iconLeftBackgroundColor;
	}
	
	public int getIconLeftForegroundColor() {
		return iconLeftForegroundColor;
	}
	
	public String getIconRightName() {
		return iconRightName;
	}
	
	public String getIconRightText() {
		return iconRightText;
	}
	
	public String getIconRightType() {
		return iconRightType;
	}
	
	public int getIconRightBackgroundColor() {
		return iconRightBackgroundColor;
	}
	
	public int getIconRightForegroundColor() {
		return iconRightForegroundColor;
	}

	public void setThumbnailLeft(Bitmap thumbnailLeft) {
		this.thumbnailLeft = thumbnailLeft;
	}
	
	public Bitmap getThumbnailLeft() {
		return thumbnailLeft;
	}

	public void setThumbnailLeftLoaded(boolean thumbnailLeftLoaded) {
		this.thumbnailLeftLoaded = thumbnailLeftLoaded;
	}

	public boolean getThumbnailLeftLoaded() {
		return thumbnailLeftLoaded;
	}
	
	public void setThumbnailRight(Bitmap thumbnailRight) {
		this.thumbnailRight = thumbnailRight;
	}
	
	public Bitmap getThumbnailRight() {
		return thumbnailRight;
	}

	public void setThumbnailRightLoaded(boolean thumbnailRightLoaded) {
		this.thumbnailRightLoaded = thumbnailRightLoaded;
	}

	public boolean getThumbnailRightLoaded() {
		return thumbnailRightLoaded;
	}
	
	public int getColor() {
		return color;
	}
	
	public String getSubject() {
		return subject;
	}
	
	public String getBody() {
		return body;
	}
	
	public String[] getUrls() {
		return urls;
	}
	
	/**
	 * Returns the keyword string built in the constructor, not the title. Any code that matches or
	 * displays items through toString therefore sees title, subtitle and keywords run together.
	 */
	@Override
	public String toString() {
		return keywords;
	}

}
