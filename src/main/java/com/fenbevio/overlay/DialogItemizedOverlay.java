/*
 * Shows a dialog for a tapped map item with its title and, when non-empty, its snippet. Unless the
 * item's color is white, the whole layout becomes clickable: it asks TypeManager for an intent
 * built from the item's data, starts it, closes the dialog and hands the pin back to the overlay
 * through restorePin. With white, the image is hidden, a plain background is set and no listener
 * is attached. Pressing back also restores the pin, so the highlighted marker is reset on both
 * ways out.
 */
package com.fenbevio.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.podersdorf.R;

public class DialogItemizedOverlay extends Dialog {
 	private LinearLayout linearLayout;
 	private TextView textViewTitle;
 	private TextView textViewSubTitle;
 	private ItemizedOverlayCustom itemizedOverlay;
 	private OverlayItem overlayItem;
 	
 	public DialogItemizedOverlay(final Context context, int theme, final ItemizedOverlayCustom itemizedOverlay, 
 								 final OverlayItem overlayItem, final String url, final String type, final int color, 
 								 final String subject, final String body, final double latitude,
 								 final double longitude, final String[] urls) {
		super(context, theme);
		
		setContentView(R.layout.dialog_itemized_overlay);
		// Stretches the window to full width after the content view is set; the height follows the
		// content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
		
		textViewTitle.setText(overlayItem.getTitle());
		// A null or empty snippet hides the subtitle row instead of showing an empty line.
		if(overlayItem.getSnippet() == null || overlayItem.getSnippet().length() == 0) {
			textViewSubTitle.setVisibility(View.GONE);
		}
		else {
			textViewSubTitle.setText(overlayItem.getSnippet());
		}
	
		this.itemizedOverlay = itemizedOverlay;
		this.overlayItem = overlayItem;
		
		// With white, no click listener is set, so tapping the layout does nothing.
		if(color == Color.WHITE) {
			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setVisibility(View.GONE);
			linearLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_itemized_overlay_normal));
		}
		else {
			linearLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TypeManager typeManager = TypeManager.getInstance(context);
					Intent intent = typeManager.getIntent(type, url, color, overlayItem.getTitle(), 
							overlayItem.getSnippet(), subject, body, null, latitude, longitude, urls);
					// When the manager returns no intent, the dialog stays open and the pin stays
					// highlighted.
					if(intent != null) {
						context.startActivity(intent);
						// The dialog is dismissed after the activity starts; restorePin then swaps
						// the marker back and redraws the map.
						dismiss();
						itemizedOverlay.restorePin(overlayItem);
					}
				}
			});
		}
	}
	
	@Override 
	public void onBackPressed() {
		super.onBackPressed();
		itemizedOverlay.restorePin(overlayItem);
	}
}
