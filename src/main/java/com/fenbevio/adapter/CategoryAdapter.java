/*
 * Builds each list row for category items, filling in the title and subtitle, an optional left and
 * right icon, and a background color. Each side of the row takes one of three icon forms: a
 * downloaded thumbnail when the icon name holds an http URL, a bundled drawable looked up by name
 * with an optional oval backdrop, or a text badge. With no right icon or text, the distance text
 * appears instead. A color value of -1 means no color everywhere, and rows whose item has no type
 * are disabled.
 */
package com.fenbevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbevio.item.CategoryItem;
import com.fenbevio.podersdorf.R;

import java.lang.reflect.Field;
import java.util.List;

public class CategoryAdapter extends BaseArrayAdapter<CategoryItem> {
    private Resources resources;
    private LayoutInflater layoutInflater;
    /**
     * Row style key; the value mainMenu enlarges badge text.
     */
    private String type;

    public CategoryAdapter(Context context, List<CategoryItem> objects, String type) {
        super(context, 0, objects);

        // The context is cast to Activity to reach its inflater, so passing a non-activity context
        // throws ClassCastException.
        layoutInflater = ((Activity)context).getLayoutInflater();
        resources = context.getResources();
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so every view
        // starts from the layout's defaults before the steps below change it.
        View rowView = layoutInflater.inflate(R.layout.row_category, null);
        CategoryItem item = getItem(position);

        TextView textView = (TextView)rowView.findViewById(R.id.textViewTitle);
        textView.setText(item.getTitle());

        // With an empty subtitle, the title grows to 18 dip and the subtitle view is hidden; the
        // size is set while textView still points to the title.
        if (item.getSubTitle().length() != 0) {
            textView = (TextView)rowView.findViewById(R.id.textViewSubTitle);
            textView.setText(item.getSubTitle());
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView = (TextView)rowView.findViewById(R.id.textViewSubTitle);
            textView.setVisibility(View.GONE);
        }

        if (item.getSubTitle().length() != 0) {
            textView.setText(item.getSubTitle());
        } else {
            textView.setVisibility(View.GONE);
        }

        // The icon name takes precedence over the icon text; the badge path runs only when the
        // name is null.
        if (item.getIconLeftName() != null) {
            if (item.getIconLeftName().contains("http://")) {
                // Until the item reports its thumbnail as loaded, neither the image nor the
                // progress bar is changed here; once loaded, a null thumbnail hides both so the
                // slot shows nothing.
                if (item.getThumbnailLeftLoaded()) {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconLeftOnline);
                    ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.progressBarIconLeftOnline);

                    if (item.getThumbnailLeft() != null) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap(item.getThumbnailLeft());
                    } else {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                    }
                }

                ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconLeftOnline)).setVisibility(View.VISIBLE);
            } else {
                // The match ignores case, so OvalCircle also gets the round backdrop; other types
                // show only the icon.
                if (item.getIconLeftType().compareToIgnoreCase("ovalCircle") == 0) {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconLeftOfflineOvalCircleBackground);

                    if (item.getIconLeftBackgroundColor() != -1) {
                        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                        // SRC_IN paints the background color over the oval's shape only, giving a
                        // solid colored circle.
                        drawable.setColorFilter(item.getIconLeftBackgroundColor(), PorterDuff.Mode.SRC_IN);

                        imageView.setBackgroundDrawable(drawable);
                    }

                    imageView.setVisibility(View.VISIBLE);
                }

                try {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconLeftOfflineOvalCircleIcon);
                    // The drawable is found by reflection from the name before its first dot, e.g.
                    // star.png looks up R.drawable.star; an unknown name throws, is logged, and
                    // leaves the icon empty while its frame is still shown.
                    Field idField = R.drawable.class.getField(item.getIconLeftName().split("\\.")[0]);
                    int id = idField.getInt(null);
                    imageView.setImageResource(id);

                    if (item.getIconLeftForegroundColor() != -1) {
                        // SRC_ATOP recolors the icon's opaque pixels with the foreground color and
                        // keeps its transparency.
                        imageView.getDrawable().setColorFilter(item.getIconLeftForegroundColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconLeftOfflineOvalCircle)).setVisibility(View.VISIBLE);
            }

            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconLeft)).setVisibility(View.VISIBLE);
        } else if (item.getIconLeftText() != null) {
            LinearLayout linearLayout = (LinearLayout)rowView.findViewById(R.id.linearLayoutIconLeftOfflineBadgeBackground);

            // Only the badge type gets the tinted offer_row background, and only when a background
            // color is set; any other or missing type gets a transparent background.
            if ((item.getIconLeftType() != null) && (item.getIconLeftType().compareToIgnoreCase("badge") == 0)) {
                if (item.getIconLeftBackgroundColor() != -1) {
                    // Decodes offer_row anew for every badge row and wraps it in its own drawable,
                    // so the color filter affects only this row's copy.
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.offer_row);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    bitmapDrawable.setColorFilter(item.getIconLeftBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                    linearLayout.setBackgroundDrawable(bitmapDrawable);
                }
            } else {
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView textView1 = (TextView)rowView.findViewById(R.id.textViewIconLeftOfflineBadge);

            // type is dereferenced here, so the adapter must be built with a non-null type
            // whenever an item has badge text.
            if (type.compareToIgnoreCase("mainMenu") == 0) {
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }

            textView1.setText(item.getIconLeftText());

            if (item.getIconLeftForegroundColor() != -1) {
                textView1.setTextColor(item.getIconLeftForegroundColor());
            }

            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconLeftOfflineBadge)).setVisibility(View.VISIBLE);
            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconLeft)).setVisibility(View.VISIBLE);
        }

        // The right side mirrors the left one with the right-hand getters and views, except that
        // an item with neither a right icon nor right text shows its formatted distance.
        if (item.getIconRightName() != null) {
            if (item.getIconRightName().contains("http://")) {
                if (item.getThumbnailRightLoaded()) {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconRightOnline);
                    ProgressBar progressBar = (ProgressBar)rowView.findViewById(R.id.progressBarIconRightOnline);

                    if (item.getThumbnailRight() != null) {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageBitmap(item.getThumbnailRight());
                    } else {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.GONE);
                    }
                }

                ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconRightOnline)).setVisibility(View.VISIBLE);
            } else {
                if (item.getIconRightType().compareToIgnoreCase("ovalCircle") == 0) {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconRightOfflineOvalCircleBackground);

                    if (item.getIconRightBackgroundColor() != -1) {
                        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                        drawable.setColorFilter(item.getIconRightBackgroundColor(), PorterDuff.Mode.SRC_IN);

                        imageView.setBackgroundDrawable(drawable);
                    }

                    imageView.setVisibility(View.VISIBLE);
                }

                try {
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageViewIconRightOfflineOvalCircleIcon);

                    Field idField = R.drawable.class.getField(item.getIconRightName().split("\\.")[0]);
                    int id = idField.getInt(null);
                    imageView.setImageResource(id);

                    if (item.getIconRightForegroundColor() != -1) {
                        imageView.getDrawable().setColorFilter(item.getIconRightForegroundColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconRightOfflineOvalCircle)).setVisibility(View.VISIBLE);
            }

            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconRight)).setVisibility(View.VISIBLE);
        } else if (item.getIconRightText() != null) {
            LinearLayout linearLayout = (LinearLayout)rowView.findViewById(R.id.linearLayoutIconRightOfflineBadgeBackground);

            // Same badge rule as on the left side: the tinted offer_row appears only for type
            // badge with a background color set.
            if ((item.getIconRightType() != null) && (item.getIconRightType().compareToIgnoreCase("badge") == 0)) {
                if (item.getIconRightBackgroundColor() != -1) {
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.offer_row);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    bitmapDrawable.setColorFilter(item.getIconRightBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

                    linearLayout.setBackgroundDrawable(bitmapDrawable);
                }
            } else {
                linearLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView textView1 = (TextView)rowView.findViewById(R.id.textViewIconRightOfflineBadge);

            if (type.compareToIgnoreCase("mainMenu") == 0) {
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            }

            textView1.setText(item.getIconRightText());

            if (item.getIconRightForegroundColor() != -1) {
                textView1.setTextColor(item.getIconRightForegroundColor());
            }

            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconRightOfflineBadge)).setVisibility(View.VISIBLE);
            ((FrameLayout)rowView.findViewById(R.id.frameLayoutIconRight)).setVisibility(View.VISIBLE);
        } else {
            // The distance is shown only in this fallback, so rows with a right icon or badge
            // never display it.
            TextView textView1 = (TextView)rowView.findViewById(R.id.textViewDistance);
            textView1.setText(item.getDistanceFormatted());
        }


        // The -1 sentinel is also the int value of opaque white, so an item set to that color
        // keeps the layout's background.
        if (item.getColor() != -1) {
            FrameLayout frameLayout = (FrameLayout)rowView.findViewById(R.id.frameLayoutRoot);

            frameLayout.setBackgroundColor(item.getColor());
        }


        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Items without a type report themselves disabled, so the list ignores taps on them.
        return getItem(position).getType() != null;
    }
}
