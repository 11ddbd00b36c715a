/*
 * Builds one list row per live-camera entry, filling a freshly inflated row from the entry's
 * optional image, stream link, title and weather readings, and revealing only the parts whose
 * values are present. The context must be an Activity of type Livecams. The constructor takes its
 * inflater, and the adapter calls back into it when an image is touched and whenever an item id is
 * requested. A stream button starts the Video activity, passing the entry's link under the "url"
 * extra.
 */
package com.fenbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbevio.item.LivecamsItem;
import com.fenbevio.livecams.Livecams;
import com.fenbevio.podersdorf.R;
import com.fenbevio.video.Video;

import java.util.List;

public class LivecamsAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater layoutInflater;
	private List<LivecamsItem> list;
	/**
	 * Colour applied as a tint to the oval behind the livestream button.
	 */
	private int color;
	
	public LivecamsAdapter(Context context, List<LivecamsItem> list, int color)
	{
		this.context = context;
		// The cast throws ClassCastException unless the context is an Activity.
		layoutInflater = ((Activity)context).getLayoutInflater();
		this.list = list;
		this.color = color;
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	/**
	 * Besides returning the position as the id, this reports the position to the Livecams host
	 * through setNavigationPoint, so every id lookup by the list also moves that host's navigation
	 * point.
	 */
	public long getItemId(final int position)
	{
		((Livecams)context).setNavigationPoint(position);
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, so each row starts from the layout's own state and
		// only the fields that are present get set or shown.
		View view = layoutInflater.inflate(R.layout.livecams_item, parent, false);
		
		final LivecamsItem item = list.get(position);
		
		// Until the entry's image is marked loaded, the progress bar stays in place. Once it is
		// loaded, the bar is hidden and either the bitmap or the message view is shown, the
		// message when loading produced no image.
		if(item.getImageLoaded() == true)
		{
			ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.GONE);
			
			if(item.getImage() != null)
			{
				ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
				imageView.setImageBitmap(item.getImage());
				
				ImageView imageViewExpand = (ImageView)view.findViewById(R.id.imageViewExpand);
				imageViewExpand.setVisibility(View.VISIBLE);
				
				FrameLayout frameLayout = (FrameLayout)view.findViewById(R.id.frameLayout1);
				frameLayout.setOnTouchListener(new View.OnTouchListener()
				{
					// Returning false leaves the touch unconsumed, so the frame's other handling
					// still receives it after the host is told.
					public boolean onTouch(View v, MotionEvent event)
					{
						((Livecams)context).imageTouched();
						
						return false;
					}
				});
			}
			else
			{
				TextView textViewMessage = (TextView)view.findViewById(R.id.textViewMessage);
				textViewMessage.setVisibility(View.VISIBLE);
			}
		}

		if(item.getVideo() != null)
		{
			FrameLayout frameLayoutLivestream = (FrameLayout)view.findViewById(R.id.frameLayoutLivestream);
			ImageButton imageButtonLivestream = (ImageButton)view.findViewById(R.id.imageButtonLivestream);
			ImageView imageViewOval = (ImageView)view.findViewById(R.id.imageViewOval);
			// Tints the oval's drawable with the adapter colour; SRC_ATOP keeps the drawable's
			// shape and paints the colour over its visible pixels.
			imageViewOval.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

			imageButtonLivestream.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent intent = new Intent(context, Video.class);
            		intent.putExtra("url", item.getVideo());
					context.startActivity(intent);
				}
			});
			
			frameLayoutLivestream.setVisibility(View.VISIBLE);
		}

		if(item.getTitle() != null)
		{
			TextView textViewName = (TextView)view.findViewById(R.id.textViewName);
			textViewName.setText(item.getTitle());
			textViewName.setVisibility(View.VISIBLE);
		}

		if(item.getAltitude() != null)
		{
			TextView textViewAltitude = (TextView)view.findViewById(R.id.textViewAltitude);
			textViewAltitude.setText(item.getAltitude());
			textViewAltitude.setVisibility(View.VISIBLE);
		}
		
		if(item.getTemperature() != null)
		{
			TextView textViewTemperature = (TextView)view.findViewById(R.id.textViewTemperature);
			textViewTemperature.setText(item.getTemperature());
			textViewTemperature.setVisibility(View.VISIBLE);
		}
		
		if(item.getDate() != null)
		{
			TextView textViewDate = (TextView)view.findViewById(R.id.textViewDate);
			textViewDate.setText(item.getDate());
			textViewDate.setVisibility(View.VISIBLE);
		}
		
		// Speed and direction share one text view. Both present gives, for example, "12 km/h NW";
		// otherwise the view shows whichever one exists. The wind row is shown in either case.
		if(item.getWindSpeed() != null)
		{
			TextView textViewWind = (TextView)view.findViewById(R.id.textViewWind);
			
			if(item.getWindDirection() != null)
			{
				textViewWind.setText(item.getWindSpeed() + " " + item.getWindDirection());
			}
			else
			{
				textViewWind.setText(item.getWindSpeed());
			}
			
			LinearLayout linearLayoutWind = (LinearLayout)view.findViewById(R.id.linearLayoutWind);
			linearLayoutWind.setVisibility(View.VISIBLE);
		}
		else if(item.getWindDirection() != null)
		{
			TextView textViewWind = (TextView)view.findViewById(R.id.textViewWind);
			textViewWind.setText(item.getWindDirection());
			
			LinearLayout linearLayoutWind = (LinearLayout)view.findViewById(R.id.linearLayoutWind);
			linearLayoutWind.setVisibility(View.VISIBLE);
		}

		if(item.getPressure() != null)
		{
			TextView textViewAirPressure = (TextView)view.findViewById(R.id.textViewAirPressure);
			textViewAirPressure.setText(item.getPressure());

			LinearLayout linearLayoutAirPressure = (LinearLayout)view.findViewById(R.id.linearLayoutAirPressure);
			linearLayoutAirPressure.setVisibility(View.VISIBLE);
		}
		
		if(item.getHumidity() != null)
		{
			TextView textViewHumidity = (TextView)view.findViewById(R.id.textViewHumidity);
			textViewHumidity.setText(item.getHumidity());
			
			LinearLayout linearLayoutHumidity = (LinearLayout)view.findViewById(R.id.linearLayoutHumidity);
			linearLayoutHumidity.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
}
