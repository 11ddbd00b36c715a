/*
 * Builds the notification for an incoming Parse push from the JSON in the "com.parse.Data" extra.
 * The "alert" text becomes both the ticker and the content text. When both "type" and "url" are
 * present, TypeManager is asked for an intent to open. Otherwise a DialogActivity showing the
 * alert is used. The intent is wrapped in a PendingIntent with a random request code, sound and
 * vibration defaults are added, and any JSON error yields null.
 */
package com.fenbevio.parse;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbevio.dialog.DialogActivity;
import com.fenbevio.manager.TypeManager;
import com.fenbevio.podersdorf.R;
import com.parse.ParsePushBroadcastReceiver;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BroadcastReceiverParse extends ParsePushBroadcastReceiver {
	@Override
    protected Notification getNotification(Context context, Intent intent) {
        JSONObject json;
        Intent startIntent;
        Notification notification = null;
        PendingIntent pendingIntent;
        String type;
        String url;
		
		try {
			json = (JSONObject) new JSONTokener(intent.getStringExtra( "com.parse.Data")).nextValue();
			// getString throws JSONException when "alert" is missing, which ends in a null
			// notification.
			String alert = json.getString("alert");
			
			// Both fields are needed; if either is missing or null, neither is used.
			if(json.isNull("type") || json.isNull("url")) {
				type = null;
				url = null;
			}
			else {
				type = json.getString("type");
				url = json.getString("url");
			}
			
			notification = new Notification(R.drawable.ic_launcher, alert, System.currentTimeMillis());		
			
			startIntent = null;
			if(type != null) {
				TypeManager typeManager = TypeManager.getInstance(context);
				// Only type and url come from the push; the color is passed as -2236963, both
				// coordinates as -1, and the text and picture arguments as null.
				startIntent = typeManager.getIntent(type, url, -2236963, null, null, null, null, null,
						-1, -1, null);
			}
			// Without a type, or with one that the manager does not know, the plain text dialog
			// opens.
			if(startIntent == null) {
				startIntent = new Intent(context, DialogActivity.class);
				startIntent.putExtra("text", alert);
			}
			
		    // A random request code keeps each notification's PendingIntent separate, so
		    // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification whose
		    // intent matches.
		    pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(Integer.MAX_VALUE), 
		    		startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		    
		    notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), alert, pendingIntent);
		    
		    // Adds sound and vibration to the defaults with OR, so it clears no flag that is
		    // already set.
		    notification.defaults |= Notification.DEFAULT_SOUND;
		    notification.defaults |= Notification.DEFAULT_VIBRATE;
		} 
		catch (JSONException exception) {
			exception.printStackTrace();
			notification = null;
		}
		
		return notification;
    }
}
