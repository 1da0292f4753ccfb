/*
 * Backs a grid of font samples. items holds the asset paths copied from the constructor's array.
 * getView draws the fixed text "Abc" in the typeface TypefaceLoader returns for each path;
 * TypefaceLoader loads each font once and reuses it. getCount treats a null list as empty.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The font grid: a sample in each font.
 */
public class FontAdapter extends BaseAdapter {
    private final Context context;
    private final int layout;
    /** The fonts' asset paths; TextStickerFragment clears it when its view goes. */
    public List<String> items;

    public FontAdapter(Context context, int layout, String[] fonts) {
        this.context = context;
        this.layout = layout;
        // A list copy of the array, so the adapter's items can change or be cleared without
        // touching the caller's array.
        this.items = new ArrayList<>(Arrays.asList(fonts));
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both a recycled view and a freshly inflated one are cast, so the layout resource's root
        // must be a TextView.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        Typeface typeface = TypefaceLoader.getTypeface(context, items.get(position));
        view.setTypeface(typeface);
        view.setText("Abc");
        return view;
    }
}
