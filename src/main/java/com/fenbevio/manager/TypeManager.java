/*
 * Turns a content type name and its data into an Intent for the next screen. The constructor fills
 * a table from type names to activity classes and opens the "favorites" preferences. getIntent
 * first looks the name up in that table with an exact, case-sensitive match; a hit gives an intent
 * carrying the url and color. Otherwise the name is compared case-insensitively against a fixed
 * set of actions that build list, map, gallery, dialer, email, share-chooser or browser intents. A
 * null or unrecognised name yields null. getInstance keeps the first object, though the public
 * constructor also lets callers build separate ones.
 */
package com.fenbevio.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenbevio.detail.Detail;
import com.fenbevio.list.List;
import com.fenbevio.livecams.Livecams;
import com.fenbevio.map.Map;
import com.fenbevio.picturegallery.PictureGallery;
import com.fenbevio.settings.Settings;
import com.fenbevio.web.Web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class TypeManager {
	private static TypeManager instance = null;

	private Context context;
	/**
	 * Keys are matched case-sensitively; several type names share one activity class.
	 */
	private HashMap<String, Class<?>> hashMapTypes = new HashMap<String, Class<?>>();
	private SharedPreferences sharedPreferences;

	/**
	 * @param context
	 * @return The instance
	 */
	public static TypeManager getInstance(Context context) {
		if (instance == null) {
			instance = new TypeManager(context);
		}

		return instance;
	}

	/**
	 * @param context
	 */
	public TypeManager(Context context) {
		// Names mapped here take the generic branch of getIntent and carry just the url and color
		// extras.
		hashMapTypes.put("category", List.class);
		hashMapTypes.put("marketPlace", List.class);		
		hashMapTypes.put("event", List.class);
		hashMapTypes.put("rss", List.class);

		hashMapTypes.put("web", Web.class);

		hashMapTypes.put("poi", Detail.class);
		hashMapTypes.put("offer", Detail.class);
		hashMapTypes.put("job-offer", Detail.class);

		hashMapTypes.put("livecams", Livecams.class);

		hashMapTypes.put("settings", Settings.class);

		this.context = context;
		// The private "favorites" preferences file, read under the key "favorites" when building
		// the favorites list.
		sharedPreferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
	}

	/**
	 * @return The intent/class
	 */
	public Intent getIntent(String intentName, String intentUrl, int color, String pinTitle, String pinSubTitle, String emailSubject, String shareBody, String query, double latitude, double longitude, String[] urls) {
		Intent intent = null;

		// Exact match only: "Web" misses the table, then matches none of the case-insensitive
		// names below, so the result is null.
		if (hashMapTypes.containsKey(intentName)) {
			intent = new Intent().setClass(context, hashMapTypes.get(intentName));
			intent.putExtra("url", intentUrl);
			intent.putExtra("color", color);
		} else {
			if (intentName != null) {
				if (intentName.compareToIgnoreCase("favorites") == 0) {
					String favorites = sharedPreferences.getString("favorites", null);
					String url;
					if (favorites != null) {
						// The stored value is appended as-is: with a stored value v the URL
						// becomes intentUrl + "?favorites=" + v.
						url = intentUrl + "?favorites=" + favorites;
					} else {
						url = intentUrl;
					}

					intent = new Intent().setClass(context, List.class);
					intent.putExtra("url", url);
					intent.putExtra("color", color);
				} else if (intentName.compareToIgnoreCase("search") == 0) {
					String url = intentUrl;
					if (query != null) {
						if (intentUrl.contains("?")) {
							// Any existing query string is dropped; "s?a=1" with query "pizza bar"
							// becomes "s?query=pizza+bar", since URLEncoder turns spaces into "+".
							url = intentUrl.split("\\?")[0];
						}
						try {
							url = url + "?query=" + URLEncoder.encode(query, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							// Every Java platform must support UTF-8, so this path is not
							// expected; if it did run, url would be left without the query part.
							e.printStackTrace();
						}
					}

					intent = new Intent().setClass(context, List.class);
					intent.putExtra("url", url);
					intent.putExtra("color", color);
					// The raw query is also passed so the list screen can read it unencoded.
					intent.putExtra("query", query);
				} else if (intentName.compareToIgnoreCase("map") == 0) {
					// The map gets coordinates and pin texts instead of a url.
					intent = new Intent(context, Map.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("title", pinTitle);
					intent.putExtra("subTitle", pinSubTitle);
					intent.putExtra("color", color);
				} else if (intentName.compareToIgnoreCase("pictureGallery") == 0) {
					intent = new Intent(context, PictureGallery.class);
					intent.putExtra("urls", urls);
				} else if (intentName.compareToIgnoreCase("phone") == 0) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + intentUrl));
				} else if (intentName.compareToIgnoreCase("email") == 0) {
					intent = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of recipient addresses.
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { intentUrl });
					intent.setType("text/plain");
					if (emailSubject != null) {
						intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
					}
					if (shareBody != null) {
						intent.putExtra(Intent.EXTRA_TEXT, shareBody);
					}
				} else if (intentName.compareToIgnoreCase("share") == 0) {
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					String text;
					if (shareBody != null) {
						text = shareBody;
						if (intentUrl != null) {
							// With body "Look" and URL "u" the text is "Look\n\nu"; with both null
							// the text extra is null.
							text = text + "\n\n" + intentUrl;
						}
					} else {
						text = intentUrl;
					}
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// The chooser intent replaces the send intent, so the caller receives the
					// chooser itself, built with no title.
					intent = Intent.createChooser(intent, null);
				} else if (intentName.compareToIgnoreCase("webExtern") == 0) {
					try {
						// Any exception while building the view intent leaves intent null.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Null when the name was null or no branch matched.
		return intent;
	}
}
