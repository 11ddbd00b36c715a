/*
 * Holds one live camera: its title, altitude, video and title-image addresses, a weather snapshot
 * and photo URLs, all as display strings set in the constructor. Only the decoded title image and
 * its loaded flag change afterwards. Livecams' image task sets them once it has tried to fetch the
 * image.
 */
package com.fenbevio.item;

import android.graphics.Bitmap;

public class LivecamsItem {
	
	private String title;
	private String altitude;
	private String video;
	private String titleImage;
	
	/**
	 * Null until set. imageLoaded is tracked separately, so a finished attempt that produced no
	 * bitmap can be told apart from one not yet made.
	 */
	private Bitmap image;
	private boolean imageLoaded;

	/**
	 * Weather values arrive already formatted with their units, such as "21.0 °C". Each may be
	 * null when the source lacked that field.
	 */
	private String date;
	private String temperature;
	private String windSpeed;
	private String windDirection;
	private String humidity;
	private String pressure;
	/**
	 * May be null when no photos were given; Livecams then ignores clicks on this camera.
	 */
	private String[] photos;
	
	public LivecamsItem(String title, String altitude, String video, String titleImage, String date, String temperature, 
						String windSpeed, String windDirection, String humidity, String pressure, String[] photos) {
		this.title = title;
		this.altitude = altitude;
		this.video = video;
		this.titleImage = titleImage;
		this.date = date;
		this.temperature = temperature;
		this.windSpeed = windSpeed;
		this.windDirection = windDirection;
		this.humidity = humidity;
		this.pressure = pressure;
		this.photos = photos;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getAltitude() {
		return altitude;
	}
	
	public String getVideo() {
		return video;
	}
	
	public String getTitleImage() {
		return titleImage;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTemperature() {
		return temperature;
	}
	
	public String getWindSpeed() {
		return windSpeed;
	}
	
	public String getWindDirection() {
		return windDirection;
	}
	
	public String getHumidity() {
		return humidity;
	}
	
	public String getPressure() {
		return pressure;
	}
	
	public String[] getPhotos() {
		return photos;
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
	}
	
	public Bitmap getImage() {
		return image;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.imageLoaded = imageLoaded;
	}

	public boolean getImageLoaded() {
		return imageLoaded;
	}

}
