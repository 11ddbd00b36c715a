/*
 * Supplies gallery views for a fixed number of pictures. Their preview bitmaps and load flags live
 * in arrays shared with the caller and filled through setBitmap, while the raw bytes arrive
 * through addImageData. Each view shows the preview, shows a text view when loading finished
 * without a bitmap, or keeps the progress bar. When both preview and bytes exist, a
 * DecodeBitmapTask decodes a screen-sized version in the background to replace the preview, and an
 * older task is cancelled first. The last decoded image is cached for its position, so rebuilding
 * that view reuses it.
 */
package com.fenbevio.picturegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbevio.podersdorf.R;

import java.util.ArrayList;
import java.util.List;

public class PictureAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private Bitmap[] bitmap;
	private boolean[] loaded;
	private ProgressBar progressBar;
	private ImageView imageView;
	private TextView textView;
	private int position;
	private Bitmap image;
	private DecodeBitmapTask decodeBitmapTask;
	private List<byte[]> imageData = new ArrayList<byte[]>();
	private int positionPrev = -1;
	private int maxSize;
	
	/**
	 * The context must be an Activity, and a PictureGallery for getItemId; the larger screen side
	 * caps the decoded size.
	 */
	public PictureAdapter(Context context, Bitmap[] bitmap, boolean[] loaded) {
		this.context = context;
		this.bitmap = bitmap;
		this.loaded = loaded;
		layoutInflater = ((Activity) context).getLayoutInflater();
		
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		maxSize = Math.max(display.getWidth(), display.getHeight());
	}
	
	public int getCount() {
		return bitmap.length;
	}

	public Object getItem(int position) {		
		return position;
	}

	/**
	 * Each call reports the position to the gallery activity, which updates its current-picture
	 * number.
	 */
	public long getItemId(int position) {
		((PictureGallery) context).setPosition(position);
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A decode task takes these fields when it is created, so it keeps the position and view it
		// was started for.
		this.position = position;
		View view = layoutInflater.inflate(R.layout.picture_gallery_item, parent, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		imageView = (ImageView) view.findViewById(R.id.imageView);
		textView = (TextView) view.findViewById(R.id.textView);
		
		// Rebuilding the view for the last position reuses the full-size image, so no new decode
		// starts.
		if(position == positionPrev && image != null) {
			imageView.setImageBitmap(image);
		}
		else {
			if(bitmap[position] != null) {
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap[position]);
			}

			else if(loaded[position]) {
				progressBar.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
			}
			
			image = null;
			positionPrev = position;
	
			// imageData is filled in order, so a position at or beyond its size has no bytes yet;
			// a decode needs both the bytes and the preview.
			if(position < imageData.size() && imageData.get(position) != null && bitmap[position] != null) {
				// Cancelling the older task means only the view built last receives a decoded
				// image.
				if(decodeBitmapTask != null) {
					decodeBitmapTask.cancel(true);
					decodeBitmapTask = new DecodeBitmapTask();
					decodeBitmapTask.execute();
				} 
				else {
					decodeBitmapTask = new DecodeBitmapTask();
					decodeBitmapTask.execute();
				}
			}
		}
		
		return view;
	}
	
	private class DecodeBitmapTask extends AsyncTask<Void, Void, Void> {
		private final int position = PictureAdapter.this.position;
		private final ImageView imageView = PictureAdapter.this.imageView;
		private Bitmap image;

		@Override
        protected Void doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;	
			BitmapFactory.decodeByteArray(imageData.get(position), 0, imageData.get(position).length, options);
			int scaleFactor = 1;
			
			if(options.outHeight > maxSize || options.outWidth > maxSize) {
				// Rounds log2(side / maxSize) and takes that power of two: with maxSize 800 and a
				// 3000-pixel side, 800 / 3000 ≈ 0.267, log base 0.5 ≈ 1.91, which rounds to 2,
				// giving factor 4 and a 750-pixel side; a 1100-pixel side rounds to 0, so it stays
				// unscaled above maxSize.
				scaleFactor = (int) Math.pow(2, (int) Math.round(Math.log(((double) maxSize) / Math.max(options.outHeight, 
						options.outWidth)) / Math.log(0.5)));
			}
	
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scaleFactor;
			// A cancelled task still finishes this decode into its own field, but onPostExecute does
			// not run after cancel.
			image = BitmapFactory.decodeByteArray(imageData.get(position), 0, imageData.get(position).length, options2);
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Void result) {			
			if(image != null) {
				imageView.setImageBitmap(image);
				// Kept for repeated calls only while this position is still the one built last.
				if(position == positionPrev) {
					PictureAdapter.this.image = image;
				}
			}
		}
	}
	
	/**
	 * Marks the position as loaded even when the bitmap is null, which makes getView show the text
	 * view instead of the progress bar.
	 */
	public void setBitmap(int position, Bitmap bitmap) {
		this.bitmap[position] = bitmap;
		loaded[position] = true;
	}
	
	/**
	 * Appended in call order, so entry i matches only the i-th call; null entries are allowed and
	 * mean no decode for that position.
	 */
	public void addImageData(byte[] imageData) {
		this.imageData.add(imageData);
	}
}
