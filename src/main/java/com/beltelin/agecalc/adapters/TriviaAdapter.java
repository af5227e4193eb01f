/*
 * Shows a facts cursor as two-line rows of year and text, and gives the sticky grid headers a
 * group id and a header view for each position. Both header methods read the same flag, and
 * setIsShowingHeaders refreshes the grid so groups and header texts follow a change.
 */
package com.beltelin.agecalc.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltelin.agecalc.ui.Fragment_Trivia.TriviaQuery;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

/**
 * Rows of facts, each its year and text; with headers shown, the rows are grouped by the century
 * of their year.
 */
public class TriviaAdapter extends CursorAdapter implements StickyGridHeadersSimpleAdapter {

	private final LayoutInflater mInflater;
	private boolean mIsShowingHeaders;

	public TriviaAdapter(Context context, Cursor c, int flags, int type) {
		super(context, c, flags);
		mInflater = LayoutInflater.from(context);
	}

	public void setIsShowingHeaders(boolean isShowingHeaders) {
		mIsShowingHeaders = isShowingHeaders;
		notifyDataSetChanged();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates; bindView fills the texts for each row, including recycled views.
		return mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(TriviaQuery.F_year));
		((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(TriviaQuery.F_text));
	}

	/**
	 * The century of the fact's year, e.g. 19 for 1912; one group for all when headers are off.
	 */
	@Override
	public long getHeaderId(int position) {
		if (!mIsShowingHeaders) {
			return 0;
		}
		// CursorAdapter's getItem moves the shared cursor to this position and returns it, so the
		// read below is this row's year.
		Cursor cursor = (Cursor) getItem(position);
		// Integer division keeps the century: 1912 gives 19, and 1999 also gives 19.
		return cursor.getInt(TriviaQuery.F_year) / 100;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header = (TextView) (convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		// The id is multiplied back, so 19 shows as "1900s".
		header.setText(mIsShowingHeaders ? (getHeaderId(position) * 100) + "s" : "");
		return header;
	}
}
