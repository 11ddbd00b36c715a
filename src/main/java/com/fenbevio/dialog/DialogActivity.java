/*
 * Shows the intent's "text" extra in a one-button dialog and finishes as soon as the dialog
 * reports any result, whether OK or dismissal.
 */
package com.fenbevio.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.fenbevio.podersdorf.R;

public class DialogActivity extends Activity implements DialogResult
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		DialogCustom dialogCustom = new DialogCustom(this, R.style.dialog, 0, this, null, getIntent().getExtras().getString("text"), null, "OK", null);
		dialogCustom.show();
	}
	
	public void dialogResult(int requestCode, int item)
	{
		finish();
	}
}
