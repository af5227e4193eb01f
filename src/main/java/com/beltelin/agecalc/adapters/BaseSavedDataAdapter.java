/*
 * Provides the shared row-building half of a CursorAdapter for the saved-data list. newView
 * inflates one row layout and caches its child views in a ViewHolder stored as the row's tag.
 * Subclasses supply bindView, which can fetch the holder with getTag and fill it from the cursor
 * without repeated findViewById lookups.
 */
package com.beltelin.agecalc.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltelin.agecalc.R;

public abstract class BaseSavedDataAdapter extends CursorAdapter {

    private static final String TAG = "BaseSavedDataAdapter";

    /**
     * Protected so that subclasses can inflate further views with the same inflater.
     */
    protected LayoutInflater mLayoutInflater;
    private final int LAYOUT = R.layout.layout_row_saved_data;

    /**
     * Plain holder for a row's child views; a field stays null when the layout has no view with
     * the matching id.
     */
    public static class ViewHolder {
        public TextView name, setaswidget, birthdate, birthtime;
        public ImageView contextMenu, poster, favorited;

    }

    public BaseSavedDataAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to the list.
        View v = mLayoutInflater.inflate(R.layout.layout_row_saved_data, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.name = (TextView) v.findViewById(R.id.personname);
        viewHolder.setaswidget = (TextView) v.findViewById(R.id.setaswidget);
        viewHolder.birthdate = (TextView) v.findViewById(R.id.birthdate);
        viewHolder.birthtime = (TextView) v.findViewById(R.id.birthtime);
        viewHolder.poster = (ImageView) v.findViewById(R.id.personposter);
        viewHolder.favorited = (ImageView) v.findViewById(R.id.favoritedLabel);
        viewHolder.contextMenu = (ImageView) v.findViewById(R.id.imageViewShowsContextMenu);

        v.setTag(viewHolder);
        return v;
    }
}
