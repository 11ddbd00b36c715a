package com.fenbevio.picturegallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * Lies over the gallery and hands the touches it gets on to it, so swiping still moves between
 * the pictures.
 */
public class TouchView extends View {
	private Gallery gallery;

	public TouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until this is called, every touch is returned unconsumed.
	 */
	public void setGallery(Gallery gallery) {
		this.gallery = gallery;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Until the pictures are set up there is no gallery to hand the touch to.
		return gallery != null && gallery.onTouchEvent(event);
	}
}
