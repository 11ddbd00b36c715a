/*
 * Builds each event row, coloring the title and calendar icon with one adapter-wide color, and
 * lets a tap on the icon open the device's calendar editor prefilled with the event. Rows with a
 * null item type are disabled.
 */
package com.fenbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevio.item.EventItem;
import com.fenbevio.podersdorf.R;

import java.util.List;

public class EventAdapter extends BaseArrayAdapter<EventItem> {
    private LayoutInflater layoutInflater;
    private Context context;
    private int color;

    public EventAdapter(Context context, List<EventItem> objects, int color) {
        super(context, 0, objects);

        layoutInflater = ((Activity)context).getLayoutInflater();
        this.context = context;
        this.color = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = layoutInflater.inflate(R.layout.row_event, null);
        final EventItem item = getItem(position);

        TextView textView = (TextView)rowView.findViewById(R.id.textViewTitle);
        textView.setText(item.getTitle());
        textView.setTextColor(color);

        textView = (TextView)rowView.findViewById(R.id.textViewSubTitle);
        textView.setText(item.getSubTitle());

        textView = (TextView)rowView.findViewById(R.id.textViewDescription);
        textView.setText(item.getDescription());

        ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIcon);
        // SRC_ATOP tints the icon's visible pixels with the adapter color and keeps its
        // transparent areas.
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_EDIT with the calendar event item type asks a calendar app to open an
                // event form; the times are epoch milliseconds taken from the item's date.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", item.getDate().getTime());

                // All-day events end at their start time; others last one hour, 60 * 60 * 1000 =
                // 3,600,000 ms, e.g. a 14:00 start ends at 15:00.
                if (item.getAllDay()) {
                    intent.putExtra("allDay", true);
                    intent.putExtra("endTime", item.getDate().getTime());
                } else {
                    intent.putExtra("endTime", item.getDate().getTime() + (60 * 60 * 1000));
                }

                intent.putExtra("title", item.getTitle());
                // The event URL is appended after a blank line so the calendar entry keeps a link
                // back to the event.
                intent.putExtra("description", item.getDescription() + "\n\n" + item.getUrl());
                context.startActivity(intent);
            }
        });

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getType() != null;
    }
}
