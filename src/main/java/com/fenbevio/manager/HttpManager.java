/*
 * Fetches HTTP resources through HttpURLConnection, backed by an on-disk response cache that is
 * installed when the single instance is built. getInstance creates that instance; its constructor
 * keeps the connectivity service and installs the cache. httpGet and httpGetImage each open a
 * connection and ask for an uncompressed body. When no network is connected, they also let the
 * cache serve responses up to 28 days stale. If reading the response throws, each opens a second
 * connection that carries that stale allowance and reads again; httpGet returns the body as text,
 * httpGetImage returns the open stream.
 */
package com.fenbevio.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.integralblue.httpresponsecache.HttpResponseCache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpManager {
	/**
	 * Created on the first getInstance call and never reset here, so every later caller shares the
	 * same cache and connectivity manager.
	 */
	private static HttpManager instance = null;
	private ConnectivityManager connectivityManager;

	/**
	 * @param context
	 * @return The instance
	 */
	public static HttpManager getInstance(Context context) {
		// The Context passed on the first call is the one kept; arguments to later calls are
		// ignored.
		if (instance == null) {
			instance = new HttpManager(context);
		}

		return instance;
	}

	private HttpManager(Context context) {
		// Kept so isNetworkAvailable can query the active network before each request.
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Runs in the constructor so the cache is in place before either request method opens a
		// connection.
		enableHttpResponseCache(context);
	}

	/**
	 * @param urlString
	 * @return The response of the urlString
	 */
	public String httpGet(String urlString) {
		URL url = null;
		try {
			// A malformed URL ends the request with null after printing the stack trace.
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			// "identity" asks the server for an uncompressed body.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			if (!isNetworkAvailable()) {				
				// 28 * 24 * 60 * 60 = 2,419,200 seconds, i.e. 28 days; with no connected network,
				// a cached copy that old past its freshness may answer instead of the request
				// failing.
				int maxStaleSeconds = 28 * 24 * 60 * 60;
				urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStaleSeconds);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		InputStream in = null;
		try {
			in = new BufferedInputStream(urlConnection.getInputStream());
			// Reads the whole body; inputStreamToString closes the stream when it reaches the end.
			return inputStreamToString(in);
		} catch (IOException e) {
			// Retry with a new connection that accepts a stale cached response
			try {
				// This retry happens whether or not a network is connected, for example after a
				// read error while online, and lets the cache answer with a stale copy.
				urlConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			int maxStaleSeconds = 28 * 24 * 60 * 60;
			urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStaleSeconds);
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			return inputStreamToString(in);
		}
	}

	/**
	 * @param urlString
	 * @return The response of the urlString
	 */
	public InputStream httpGetImage(String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			if (!isNetworkAvailable()) {				
				int maxStaleSeconds = 28 * 24 * 60 * 60;
				urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStaleSeconds);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		InputStream in = null;
		try {
			in = new BufferedInputStream(urlConnection.getInputStream());
		} catch (IOException e) {
			// Retry with a new connection that accepts a stale cached response
			try {
				urlConnection = (HttpURLConnection) url.openConnection();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
			int maxStaleSeconds = 28 * 24 * 60 * 60;
			urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStaleSeconds);
			try {
				in = new BufferedInputStream(urlConnection.getInputStream());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Null when the retry's read also failed; otherwise the caller receives the open stream
		// and is responsible for closing it.
		return in;
	}

	/**
	 * Line breaks are dropped, so "a\nb" becomes "ab"; the platform default charset is used for
	 * decoding. The stream is closed once it has been read to its end.
	 */
	private String inputStreamToString(InputStream is) {
		// Lines are appended with no separator between them.
		StringBuilder sb = new StringBuilder();
		String line = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// Closing the reader also closes the wrapped stream; if readLine throws, this is
			// skipped and the text gathered so far is returned.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private boolean isNetworkAvailable() {
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void enableHttpResponseCache(Context context) {
		// 10 * 1024 * 1024 = 10,485,760 bytes.
		long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

		File cacheDir = new File(context.getExternalCacheDir(), "http");

		try {
			// A failure is printed and swallowed, so construction of the manager still completes.
			HttpResponseCache.install(cacheDir, httpCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
