package com.fenbevio.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevio.BaseActivity;
import com.fenbevio.podersdorf.R;

/**
 * Shows the page at the "url" extra under a title bar in the "color" extra.
 */
public class Web extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		// The extras must be present, since both "color" and "url" are read from them.
		Bundle extras = getIntent().getExtras();
		// Without a "color" extra, getInt gives 0, which is a fully transparent bar.
		findViewById(R.id.frameLayoutTitleBar).setBackgroundColor(extras.getInt("color"));
		findViewById(R.id.imageButtonTitleBar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// Every screen that listens for this package-named action closes; ListTest shows
				// that the root list stays open.
				intent.setAction(getPackageName() + ".FINISH_ACTION");
				sendBroadcast(intent);
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		// Links and redirects stay in this view instead of opening the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(extras.getString("url"));
	}
}
