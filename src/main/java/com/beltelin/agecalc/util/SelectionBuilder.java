package com.beltelin.agecalc.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects a table and the clauses of a selection, then runs a query, update or delete with them.
 */
public class SelectionBuilder {

	private String mTable;
	private final StringBuilder mSelection = new StringBuilder();
	private final List<String> mSelectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		mTable = table;
		return this;
	}

	/**
	 * Adds a clause, joined to the earlier ones with AND; its arguments follow theirs. A null or
	 * empty selection adds nothing.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (mSelection.length() > 0) {
			mSelection.append(" AND ");
		}
		mSelection.append('(').append(selection).append(')');
		if (selectionArgs != null) {
			Collections.addAll(mSelectionArgs, selectionArgs);
		}
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(mTable, columns, mSelection.toString(), selectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(mTable, values, mSelection.toString(), selectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(mTable, mSelection.toString(), selectionArgs());
	}

	private String[] selectionArgs() {
		return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
	}
}
