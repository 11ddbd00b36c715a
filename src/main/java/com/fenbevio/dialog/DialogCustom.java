/*
 * Builds a themed dialog that can show any mix of title, text, a selectable list and up to two
 * buttons, hiding each part whose argument is null. Every way of closing reports through the
 * DialogResult callback with the caller's request code. A list tap gives the row position, the
 * left button 0, the right button 1, and any other dismissal -1.
 */
package com.fenbevio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenbevio.podersdorf.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialogCustom extends Dialog
{
	private DialogResult dialogResult;
	private int requestCode;
	
	private TextView textViewTitle;
	private LinearLayout linearLayoutTitle;
	private TextView textViewText;
	private ScrollView scrollViewText;
	private ListView listViewList;
	private Button buttonLeft;
	private Button buttonRight;
	private LinearLayout linearLayoutButtons;
	
	private DialogListAdapter dialogListAdapter;
	private List<String> adapterList = new ArrayList<String>();
	
	/**
	 * Set just before a chosen result closes the dialog, so dismiss does not also report -1 for
	 * the same closing.
	 */
	private boolean dialogResultPerformed = false;
	
	public DialogCustom(final Context context, final int theme, final int requestCode, final DialogResult dialogResult, String[] list, String text, String title, String buttonLeftText, String buttonRightText)
	{
		super(context, theme);

		setContentView(R.layout.dialog);
		// Stretches the dialog window to the full screen width, while its height follows the
		// content.
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		linearLayoutTitle = (LinearLayout)findViewById(R.id.linearLayoutTitle);
		textViewText = (TextView)findViewById(R.id.textViewText);
		scrollViewText = (ScrollView)findViewById(R.id.scrollViewText);
		listViewList = (ListView)findViewById(R.id.listViewList);
		buttonLeft = (Button)findViewById(R.id.buttonLeft);
		buttonRight = (Button)findViewById(R.id.buttonRight);
		linearLayoutButtons = (LinearLayout)findViewById(R.id.linearLayoutButtons);
		
		this.requestCode = requestCode;
		this.dialogResult = dialogResult;
		
		if(title != null)
		{
			textViewTitle.setText(title);
		}
		else
		{
			linearLayoutTitle.setVisibility(View.GONE);
		}

		if(text != null)
		{
			textViewText.setText(text);
		}
		else
		{
			scrollViewText.setVisibility(View.GONE);
		}
		
		if(list != null)
		{
			// The array is copied into adapterList, so the adapter holds its own list rather than
			// the caller's array.
			Collections.addAll(adapterList, list);
			dialogListAdapter = new DialogListAdapter(context, adapterList);
			listViewList.setAdapter(dialogListAdapter);
			listViewList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Reports the tapped row's zero-based position before dismissing.
					dialogResult.dialogResult(requestCode, position);
					dialogResultPerformed = true;
					dismiss();
				}
			});
		}
		else
		{
			listViewList.setVisibility(View.GONE);
		}
		
		// With neither label, the whole button bar is hidden.
		if(buttonLeftText == null && buttonRightText == null)
		{
			linearLayoutButtons.setVisibility(View.GONE);
		}
		else
		{
			if(buttonLeftText != null)
			{
				if(buttonRightText == null)
				{
					// A lone button fills the bar with 20dp side margins. The dp value is
					// converted to pixels and rounded: density 2.0 gives 40.5, truncated to 40
					// pixels.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int dp = (int)(20 * context.getResources().getDisplayMetrics().density + 0.5f);
					layoutParams.setMargins(dp, 0, dp, 0);
					buttonLeft.setLayoutParams(layoutParams);
				}
				
				buttonLeft.setText(buttonLeftText);
				buttonLeft.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialogResult.dialogResult(requestCode, 0);
						dialogResultPerformed = true;
						dismiss();
					}
				});
			}
			else
			{
				buttonLeft.setVisibility(View.GONE);
			}
			
			if(buttonRightText != null)
			{
				if(buttonLeftText == null)
				{
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int dp = (int)(20 * context.getResources().getDisplayMetrics().density + 0.5f);
					layoutParams.setMargins(dp, 0, dp, 0);
					buttonRight.setLayoutParams(layoutParams);
				}
				
				buttonRight.setText(buttonRightText);
				buttonRight.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The right button always reports 1, even when it is the only button
						// shown.
						dialogResult.dialogResult(requestCode, 1);
						dialogResultPerformed = true;
						dismiss();
					}
				});
			}
			else
			{
				buttonRight.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Overridden so that closing by cancelling or by any direct call still reports a result, -1
	 * when no list row or button produced one first.
	 */
	public void dismiss()
	{
		super.dismiss();
		
		if(dialogResultPerformed == false)
		{
			dialogResult.dialogResult(requestCode, -1);
		}
	}
}
