/*
 * Turns a list of strings into dialog rows, one row_dialog layout per item with the string in its
 * textView.
 */
package com.fenbevio.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbevio.podersdorf.R;

import java.util.List;

/**
 * Shows each string of a DialogCustom list in a row_dialog row.
 */
public class DialogListAdapter extends ArrayAdapter<String>
{
	private LayoutInflater layoutInflater;
	
	public DialogListAdapter(Context context, List<String> objects)
	{
		// Resource 0 is passed because getView below builds each row itself, so the base class's
		// own layout id is not used for these rows.
		super(context, 0, objects);
		
		layoutInflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = layoutInflater.inflate(R.layout.row_dialog, parent, false);
		((TextView)view.findViewById(R.id.textView)).setText(getItem(position));
		
		return view;
	}
}
