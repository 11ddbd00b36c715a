package com.fenbevio.overlay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.fenbevio.podersdorf.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists run in parallel by index: for each addOverlay there must be one addData, so that
 * onTap's index lines up in every list.
 */
public class ItemizedOverlayCustom extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private List<String> urls = new ArrayList<String>();
	private List<String> types = new ArrayList<String>();
	private List<Integer> colors = new ArrayList<Integer>();
	private List<String> subjects = new ArrayList<String>();
	private List<String> bodies = new ArrayList<String>();
	private List<Double> latitudes = new ArrayList<Double>();
	private List<Double> longitudes = new ArrayList<Double>();
	private List<String[]> pictureUrls = new ArrayList<String[]>();
	
	private Drawable pinSmall;
	private Drawable pin;
	private Context context;
	private MapView mapView;
	private DialogItemizedOverlay dialogItemizedOverlay;

    /**
     * Konstruktor.
     * 
     * @param pinSmall Drawable fuer die Overlayitems im Normalzustand.
     * @param pin Drawable fuer das ausgewaehlte Overlayitem.
     * @param context Kontext, in dem das Overlay erzeugt wurde.
     * @param mapView Karte, auf der das Overlay liegt.
     */
	public ItemizedOverlayCustom(Drawable pinSmall, Drawable pin, Context context, MapView mapView) {
		// Markers are anchored at bottom centre so the pin tip sits on the coordinate.
		super(boundCenterBottom(pinSmall));
		
		this.pinSmall = pinSmall;
		this.pin = pin;
		this.context = context;
		this.mapView = mapView;
	}
	
	/**
     * Fuegt dem Overlay ein Element hinzu.
     *  
     * @param overlay OverlayItem, das hinzugefuegt werden soll.
     */
	public void addOverlay(OverlayItem overlay) {
		overlays.add(overlay);
	    // populate must run after each add, or the base overlay never reads the new item through
	    // createItem and size.
	    populate();
	}
	
	/**
	 * Must be called once per item, in the same order as addOverlay, since onTap reads all lists
	 * by the tapped index.
	 */
	public void addData(String url, String type, int color, String subject, String body,
			double destinationLatitude, double destinationLongitude, String[] pictureUrls) {		
		urls.add(url);
		types.add(type);
		colors.add(color);
		subjects.add(subject);
		bodies.add(body);
		latitudes.add(destinationLatitude);
		longitudes.add(destinationLongitude);
		this.pictureUrls.add(pictureUrls);
	}
	
	@Override
	protected OverlayItem createItem(int i) {
	    return overlays.get(i);
	}

	@Override
	public int size() {
	    return overlays.size();
	}
	
    /**
     * Hebt beim Beruehren eines Overlay-Elements dessen Pin hervor und zeigt
     * einen Dialog mit den Daten des Elements an.
     * 
     * @param index Index des Overlay Elements, das beruehrt wurde.
     * @return true, da das Ereignis verarbeitet wurde.
     */
	@Override
	protected boolean onTap(int index) {
		OverlayItem overlayItem = overlays.get(index);
		// Swaps in the large pin until restorePin puts the small one back.
		overlayItem.setMarker(ItemizedOverlay.boundCenterBottom(pin));
		
		// The popup receives this overlay so it can call restorePin when it closes.
		dialogItemizedOverlay = new DialogItemizedOverlay(context, R.style.dialog, this, overlayItem, 
				urls.get(index), types.get(index), colors.get(index), subjects.get(index), bodies.get(index),
				latitudes.get(index), longitudes.get(index), pictureUrls.get(index));
		dialogItemizedOverlay.show();  

		return true;
	}
	
	/**
	 * Puts the normal marker back and redraws the map, since changing a marker does not repaint
	 * the view by itself.
	 */
	public void restorePin(OverlayItem overlayItem) {
		overlayItem.setMarker(ItemizedOverlay.boundCenterBottom(pinSmall));
		mapView.invalidate(); 
	}
}
