/*
 * Holds one weather entry: an integer icon; strings for day, night and current temperature, date,
 * time range, sunset, sunrise and wind speed; an integer wind direction; and a type string. All
 * values are set in the constructor and never change.
 */
package com.fenbevio.item;

public class WeatherItem {

	private int weatherIcon;
	/**
	 * Temperatures, times and wind speed are kept as strings, so any unit text is part of the
	 * stored value.
	 */
	private String temperatureDay;
	private String temperatureNight;
	private String date;
	private String temperature;
	private String fromTo;
	private String sunSet;
	private String sunRise;
	private String windSpeed;
	/**
	 * Wind direction is the one numeric reading here, in contrast to the string wind speed.
	 */
	private int windDirection;
	private String type;
	
	public WeatherItem(int weatherIcon, String temperatureDay, String temperatureNight, String date, String temperature,
					  String fromTo, String sunSet, String sunRise, String windSpeed, int windDirection, String type) {
		this.weatherIcon = weatherIcon;
		this.temperatureDay = temperatureDay;
		this.temperatureNight = temperatureNight;
		this.date = date;
		this.temperature = temperature;
		this.fromTo = fromTo;
		this.sunSet = sunSet;
		this.sunRise = sunRise;
		this.windSpeed = windSpeed;
		this.windDirection = windDirection;
		this.type = type;
	}
	
	public int getWeatherIcon() {
		return weatherIcon;
	}
	
	public String getTemperatureDay() {
		return temperatureDay;
	}
	
	public String getTemperatureNight() {
		return temperatureNight;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTemperature() {
		return temperature;
	}
	
	public String getFromTo() {
		return fromTo;
	}
	
	public String getSunSet() {
		return sunSet;
	}
	
	public String getSunRise() {
		return sunRise;
	}
	
	public String getWindSpeed() {
		return windSpeed;
	}
	
	public int getWindDirection() {
		return windDirection;
	}
	
	public String getType() {
		return type;
	}
	
}
