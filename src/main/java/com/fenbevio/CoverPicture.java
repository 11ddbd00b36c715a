/*
 * Splash screen that waits on a background thread, then swaps to a second image, plays a bundled
 * video, or goes straight on, depending on two boolean resources. Each path finally opens the list
 * screen and closes itself. View changes are posted to the main thread, while the worker thread
 * and the video completion listener both end by starting the list unless back was pressed. The
 * backPressed flag, written on the UI thread, is what all paths check before moving on.
 */
package com.fenbevio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.fenbevio.list.List;
import com.fenbevio.podersdorf.R;

import java.util.Locale;

public class CoverPicture extends Activity {
    private ImageView imageViewPrimary;
    private ImageView imageViewSecondary;
    private VideoView videoView;
    /**
     * Volatile because onBackPressed writes it on the UI thread while the worker thread reads it.
     */
    private volatile boolean backPressed;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cover_picture);

        backPressed = false;

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // secondary_image is checked before video, so when both are true the image swap
                // wins and the video never plays.
                if (getResources().getBoolean(R.bool.secondary_image)) {
                    imageViewPrimary = (ImageView)findViewById(R.id.imageViewPrimary);
                    imageViewSecondary = (ImageView)findViewById(R.id.imageViewSecondary);

                    // This thread has no looper, so post to the UI thread
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(showImageView);

                    try {
                        // The second 1.5 s pause keeps the secondary image on screen, so this path
                        // reaches the list about 3 s after launch.
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (!backPressed) {
                        startActivity();
                    }

                    finish();
                }
                else if (getResources().getBoolean(R.bool.video)) {
                    imageViewPrimary = (ImageView)findViewById(R.id.imageViewPrimary);
                    videoView = (VideoView)findViewById(R.id.videoView);

                    handler = new Handler(Looper.getMainLooper());
                    handler.post(showVideoView);
                } else {
                    if (!backPressed) {
                        startActivity();
                    }

                    finish();
                }
            }
        };

        thread.start();
    }

    private void startActivity() {
        Intent intent = new Intent(getApplicationContext(), List.class);
        // Passes the stored color, or -1 when none has been saved, and a URL built from the url
        // resource plus the device language, e.g. the resource value followed by en?os=android on
        // an English device.
        intent.putExtra("color", getSharedPreferences("color", 0).getInt("color", -1));
        intent.putExtra("url", getResources().getString(R.string.url) + Locale.getDefault().getLanguage() + "?os=android");
        intent.putExtra("disableResponsiveness", true);
        startActivity(intent);
    }

    private final Runnable showImageView = new Runnable() {
        public void run() {
            imageViewPrimary.setVisibility(View.GONE);
            imageViewSecondary.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs on the main thread through the handler and loads the video from the raw resource by its
     * numeric id in an android.resource URI.
     */
    private final Runnable showVideoView = new Runnable() {
        public void run() {
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
            videoView.start();
            imageViewPrimary.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            videoView.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!backPressed) {
                        startActivity();
                    }

                    finish();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        backPressed = true;
    }
}
