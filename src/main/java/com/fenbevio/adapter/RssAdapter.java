/*
 * Shows feed entries as rows with a coloured title and an optional description, and lets the list
 * select only entries that carry a type.
 */
package com.fenbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevio.item.RssItem;
import com.fenbevio.podersdorf.R;

import java.util.List;

public class RssAdapter extends BaseArrayAdapter<RssItem>
{
	private LayoutInflater layoutInflater;
	private int color;
	
	public RssAdapter(Context context, List<RssItem> objects, int color)
	{
		super(context, 0, objects);
		
		layoutInflater = ((Activity)context).getLayoutInflater();
		this.color = color;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflated without a parent, so the row is built afresh on each call.
		View view = layoutInflater.inflate(R.layout.row_rss, null);
		final RssItem item = getItem(position);

		TextView textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
		textViewTitle.setText(item.getTitle());
		textViewTitle.setTextColor(color);
		
		TextView textViewDescription = (TextView)view.findViewById(R.id.textViewDescription);
		
		if(item.getDescription() != null)
		{
			textViewDescription.setText(item.getDescription());
		}
		else
		{
			// A missing description removes its view entirely, leaving just the title.
			textViewDescription.setVisibility(View.GONE);
		}
		
		return view;
	}

	/**
	 * Rows whose item has a null type are disabled, so the list ignores selection on them.
	 */
	public boolean isEnabled(int position)
	{
		if(getItem(position).getType() != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
