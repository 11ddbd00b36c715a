/*
 * Shows pictures from the URLs passed in the "urls" extra. LoadIntentTask reads the extras, finds
 * the views and creates a PictureAdapter sized to the URL count. When it succeeds, its
 * onPostExecute attaches the adapter, hides the loading frame and starts LoadImagesTask. That task
 * downloads each URL in order, decodes a preview at one eighth size, hands preview and raw bytes
 * to the adapter and refreshes the gallery after each picture. Pressing back sets a flag that both
 * tasks check so they can stop early.
 */
package com.fenbevio.picturegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.fenbevio.manager.HttpManager;
import com.fenbevio.podersdorf.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureGallery extends Activity {
	private Context context;
	private LoadIntentTask loadIntentTask;
	private FrameLayout frameLayoutLoading;
	private Gallery gallery;
	private PictureAdapter pictureAdapter;
	private TouchView touchView;
	private LoadImagesTask loadImagesTask;
	private boolean backPressed = false;
	private String[] urls;
	private TextView textViewFirst;
	private TextView textViewSecond;
	
	private Bundle extras;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_gallery);
        
        // Kept for the tasks and the adapter, which casts it back to Activity and PictureGallery.
        context = this;
        loadIntentTask = new LoadIntentTask();
        loadIntentTask.execute();
	}
	
	private void findViewsByID() {
		frameLayoutLoading = (FrameLayout) findViewById(R.id.frameLayoutLoading);
		gallery = (Gallery) findViewById(R.id.gallery);
		touchView = (TouchView) findViewById(R.id.touchView);
		textViewFirst = (TextView) findViewById(R.id.textViewFirst);
		textViewSecond = (TextView) findViewById(R.id.textViewSecond);
	}
	
	private void createView() {
		gallery.setAdapter(pictureAdapter);
		touchView.setGallery(gallery);
		frameLayoutLoading.setVisibility(View.GONE);
		// Shows the total after the slash while setPosition fills in the current number, for
		// example "3" and "/10".
		textViewSecond.setText("/" + urls.length);
	}
	
	public void setPosition(int position) {
		textViewFirst.setText(String.valueOf(position + 1));
	}
	
	private class LoadIntentTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Only a "urls" array is handled; with a single "url" nothing is prepared here, and no
			// view is built.
			extras = getIntent().getExtras();
			
			if(extras.getString("url") == null) {
				// Multiple pictures
				urls = extras.getStringArray("urls");
				findViewsByID();
				pictureAdapter = new PictureAdapter(context, new Bitmap[urls.length], new boolean[urls.length]);
			}
			
			// -1 makes onPostExecute skip building the view when back was pressed or no adapter
			// exists.
			return backPressed || pictureAdapter == null ? -1 : 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0) {
				createView();
				loadImagesTask = new LoadImagesTask();
				loadImagesTask.execute();
			}
		}
	}
	
	private class LoadImagesTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes previews at 1/8 of width and height, so 2400x1600 becomes 300x200.
			options.inSampleSize = 8;

			for(int i=0; i<urls.length; i++) {
				// Checked before each download, so a back press stops the loop before the next URL
				// but not in the middle of one.
				if(backPressed) {
					return -1;
				}
				
				InputStream inputStream = HttpManager.getInstance(context).httpGetImage(urls[i]);
				
				byte[] data = null;
				Bitmap bitmap = null;

				if(inputStream != null) {
					data = inputStreamToByteArray(inputStream);
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					if(data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					}
				}
				
				// Called for every URL even on failure, so the positions in setBitmap and the
				// order of addImageData stay aligned with urls.
				pictureAdapter.setBitmap(i, bitmap);
				pictureAdapter.addImageData(data);
				// Triggers onProgressUpdate on the main thread, where the adapter is told to
				// redraw.
				publishProgress();
			}
			
			return 0;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress) {
			pictureAdapter.notifyDataSetChanged();
		}
	}
	
	private byte[] inputStreamToByteArray(InputStream inputStream) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Reads in 10240-byte chunks until the stream reports its end with -1.
		byte[] buffer = new byte[10240];
		int read;
		
		try {
			while((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOutputStream.write(buffer, 0, read);
			}
			
			byteArrayOutputStream.flush();
		} 
		catch (IOException exception) {
			exception.printStackTrace();
			// A read error discards partial data, and the caller then stores a null preview and
			// null bytes for this URL.
			return null;
		}
		
		return byteArrayOutputStream.toByteArray();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after the superclass handles back; a running task notices it only at its next check.
		backPressed = true;
	}
}
