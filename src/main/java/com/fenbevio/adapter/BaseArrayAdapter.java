package com.fenbevio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Array adapter that the list adapters build on. Its filter keeps the items whose search text,
 * their toString(), has a word starting with what was typed.
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * resource is the row layout that ArrayAdapter inflates for subclasses that do not build their
     * own rows.
     */
    public BaseArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
