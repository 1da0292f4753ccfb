/*
 * Backs a grid of colour cells. The constructor builds a fixed array with the caller's colour
 * first and the palette after it. getView paints each cell with its colour, or for
 * TextSticker.NO_COLOR shows a transparent cell marked with an empty-set sign. Positions index
 * straight into that array and also serve as item ids.
 */
package com.fennolor.art.studio.textsticker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The colour grid: the given first colour (TextSticker.NO_COLOR shows as "none"), then a palette.
 * getItem gives the colour as an Integer.
 */
public class ColorAdapter extends BaseAdapter {
    private static final int[] PALETTE = {Color.WHITE, Color.BLACK, Color.RED, 0xFFE91E63, 0xFFFF9800, Color.YELLOW,
            0xFF4CAF50, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.GRAY, 0xFF795548};
    private final Context context;
    private final int[] colors;

    public ColorAdapter(Context context, int firstColor) {
        this.context = context;
        // There is one slot more than the palette, for the first colour. A first colour already in
        // the palette is skipped, leaving the last slot free: firstColor RED fills 12 slots and
        // slot 12 gets LTGRAY, while a colour outside the palette fills all 13.
        colors = new int[PALETTE.length + 1];
        colors[0] = firstColor;
        int i = 1;
        for (int color : PALETTE) {
            if (color != firstColor) colors[i++] = color;
        }
        if (i < colors.length) colors[i] = Color.LTGRAY;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView != null ? (TextView) convertView : new TextView(context);
        // Square cells of 36 dp, converted to pixels with the screen density (108 px at density
        // 3).
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
        boolean none = colors[position] == TextSticker.NO_COLOR;
        cell.setBackgroundColor(none ? Color.TRANSPARENT : colors[position]);
        cell.setText(none ? "\u2205" : "");
        return cell;
    }
}
