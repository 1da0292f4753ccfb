package com.fennolor.art.studio.social.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Gender choices whose last item ("Gender") is the unset hint: it can be shown as the selection,
 * but the dropdown doesn't offer it.
 */
public class GenderSpinnerAdapter extends ArrayAdapter<String> {
    public GenderSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : 0;
    }
}
