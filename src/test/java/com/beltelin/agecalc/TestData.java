/*
 * Test helpers around the app's ContentResolver and Robolectric's main looper. They build and
 * insert birthday and fact rows, with fixed values for the columns the tests don't vary, and read
 * one column back as comma-joined text. They also run queued work for a while and gather the
 * visible texts of a view tree.
 */
package com.beltelin.agecalc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltelin.agecalc.provider.AgeCalcContract;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows stored through the app's provider, and waiting on the main looper.
 */
public class TestData {

	public static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	public static long insertBirthday(long id, String name, int main, int year, int month, int day,
			int hour, int minute) {
		// Returns the id passed in, not the URI the provider gives back.
		resolver().insert(AgeCalcContract.Birthdays.CONTENT_URI,
				birthday(id, name, main, year, month, day, hour, minute));
		return id;
	}

	public static ContentValues birthday(long id, String name, int main, int year, int month, int day,
			int hour, int minute) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("B_name", name);
		v.put("B_main", main);
		// Widget and second are always 0; the month is stored as given.
		v.put("B_widget", 0);
		v.put("B_year", year);
		v.put("B_month", month);
		v.put("B_day", day);
		v.put("B_hour", hour);
		v.put("B_minute", minute);
		v.put("B_second", 0);
		return v;
	}

	public static void insertFact(long id, String date, int year, int type, String text) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("fact_date", date);
		v.put("fact_year", year);
		v.put("fact_text", text);
		v.put("fact_image", "");
		v.put("fact_type", type);
		v.put("fact_significant", 1);
		resolver().insert(AgeCalcContract.Facts.CONTENT_URI, v);
	}

	/**
	 * The first column of every row the query gives, as text.
	 */
	public static String column(Uri uri, String column, String selection) {
		// Sorted by _id so the joined text has a fixed order; the selection takes no arguments.
		Cursor c = resolver().query(uri, new String[] { column }, selection, null, "_id");
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			// E.g. rows Ann and Bob give "Ann,Bob"; no rows give an empty string.
			out.append(out.length() > 0 ? "," : "").append(c.getString(0));
		}
		c.close();
		return out.toString();
	}

	/**
	 * Lets the main looper and background work run for about that many milliseconds.
	 */
	public static void idle(long millis) throws InterruptedException {
		// Runs the looper every 50 ms and sleeps in between so background threads can progress:
		// 3000 gives 60 rounds.
		for (long waited = 0; waited < millis; waited += 50) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// A last round for work posted during the final sleep.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The texts of the shown TextViews under the view, in order.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden or empty TextView adds nothing; groups are searched depth first, so texts come
		// in child order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
