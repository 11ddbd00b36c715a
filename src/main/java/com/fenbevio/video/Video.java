package com.fenbevio.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.fenbevio.podersdorf.R;

/**
 * Plays the video at the "url" extra; when it can't be played, says so in a toast.
 */
public class Video extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// The listener is set before the URI, so errors while opening the video reach it as well.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(Video.this, R.string.loading_video_failed, Toast.LENGTH_LONG).show();
				// Handled here, so no system error dialog follows.
				return true;
			}
		});
		// Needs the "url" extra: without extras getExtras() is null, and Uri.parse throws on a
		// null string.
		videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("url")));
		// VideoView holds this start until the video is prepared.
		videoView.start();
	}
}
