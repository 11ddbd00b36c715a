/*
 * Turns weather entries into list rows, choosing one of four layouts from each entry's type
 * string: forecast, today, current, or a divider for anything else. Each branch inflates its own
 * layout and copies that entry's fields into it. It sets an icon only when the icon's resource id
 * is not -1.
 */
package com.fenbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevio.item.WeatherItem;
import com.fenbevio.podersdorf.R;

import java.util.List;

public class WeatherAdapter extends BaseArrayAdapter<WeatherItem>
{
	private LayoutInflater layoutInflater;

	public WeatherAdapter(Context context, List<WeatherItem> objects)
	{
		super(context, 0, objects);
		
		layoutInflater = ((Activity)context).getLayoutInflater();
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final WeatherItem item = getItem(position);
		View view;

		// Type matching ignores case, so "Forecast" and "FORECAST" both pick the forecast layout;
		// a null type throws NullPointerException here.
		if(item.getType().compareToIgnoreCase("forecast") == 0)
		{
			view = layoutInflater.inflate(R.layout.row_weather_forecast, null);
			
			TextView textViewTemperatureDay = (TextView)view.findViewById(R.id.textViewTemperatureDay);
			textViewTemperatureDay.setText(item.getTemperatureDay());
			
			TextView textViewTemperatureNight = (TextView)view.findViewById(R.id.textViewTemperatureNight);
			textViewTemperatureNight.setText(item.getTemperatureNight());
			
			TextView textViewDate = (TextView)view.findViewById(R.id.textViewDate);
			textViewDate.setText(item.getDate());
			
			// -1 marks an entry with no icon, leaving the layout's image view as it was inflated.
			if(item.getWeatherIcon() != -1)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
				imageView.setImageResource(item.getWeatherIcon());
			}
		}
		else if(item.getType().compareToIgnoreCase("today") == 0)
		{
			// Today rows show a from-to range with a single temperature.
			view = layoutInflater.inflate(R.layout.row_weather_today, null);
			
			TextView textViewFromTo = (TextView)view.findViewById(R.id.textViewFromTo);
			textViewFromTo.setText(item.getFromTo());
			
			TextView textViewTemperature = (TextView)view.findViewById(R.id.textViewTemperature);
			textViewTemperature.setText(item.getTemperature());
			
			if(item.getWeatherIcon() != -1)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
				imageView.setImageResource(item.getWeatherIcon());
			}
		}
		else if(item.getType().compareToIgnoreCase("current") == 0)
		{
			// Current rows carry the most detail: temperature, sunrise, sunset, wind speed, date,
			// the weather icon and a separate wind-direction image.
			view = layoutInflater.inflate(R.layout.row_weather_current, null);
			
			TextView textViewTemperature = (TextView)view.findViewById(R.id.textViewTemperature);
			textViewTemperature.setText(item.getTemperature());
			
			TextView textViewSunRise = (TextView)view.findViewById(R.id.textViewSunRise);
			textViewSunRise.setText(item.getSunRise());
			
			TextView textViewSunSet = (TextView)view.findViewById(R.id.textViewSunSet);
			textViewSunSet.setText(item.getSunSet());
			
			TextView textViewWindSpeed = (TextView)view.findViewById(R.id.textViewWindSpeed);
			textViewWindSpeed.setText(item.getWindSpeed());
			
			TextView textViewDate = (TextView)view.findViewById(R.id.textViewDate);
			textViewDate.setText(item.getDate());
			
			if(item.getWeatherIcon() != -1)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
				imageView.setImageResource(item.getWeatherIcon());
			}
			
			// Wind direction is given as a drawable resource id rather than as text, with -1
			// meaning none.
			if(item.getWindDirection() != -1)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.imageViewWindDirection);
				imageView.setImageResource(item.getWindDirection());
			}
		}
		else
		{
			// Any type matching none of the three names yields a divider row with no data filled
			// in.
			view = layoutInflater.inflate(R.layout.row_weather_divider, null);
		}
			
		return view;
	}
}
