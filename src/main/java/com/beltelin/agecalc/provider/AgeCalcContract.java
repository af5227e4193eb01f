/*
 * Defines the content provider contract: one URI tree, MIME types and column names for birthdays,
 * facts and credits. The column names live in package-private interfaces that AgeCalcDatabase also
 * uses to create its tables. Each public class combines one of them with BaseColumns, so callers
 * get _ID alongside them. The nested classes build item URIs by appending an id segment and read
 * the id back from the last segment.
 */
package com.beltelin.agecalc.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.beltelin.agecalc.AgeCalcApplication;

public class AgeCalcContract {

	// paths for accessing data
	public static final String PATH_BIRTHDAYS = "birthdays";
	public static final String PATH_FACTS = "facts";
	public static final String PATH_CREDITS = "credits";

	public static final String PATH_FILTER = "filter";

	/**
	 * Read once when this class initializes, so AgeCalcApplication.onCreate must already have set
	 * CONTENT_AUTHORITY; later changes to that field are not picked up.
	 */
	private static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ AgeCalcApplication.CONTENT_AUTHORITY);

	interface BirthdayColumns {
		String B_name = "B_name";
		String B_main = "B_main";
		String B_widget = "B_widget";
		String B_year = "B_year";
		String B_month = "B_month";
		String B_day = "B_day";
		String B_hour = "B_hour";
		String B_minute = "B_minute";
		String B_second = "B_second";
	}

	interface FactsColumns {
		String F_date = "fact_date";
		String F_year = "fact_year";
		String F_text = "fact_text";
		String F_image = "fact_image";
		String F_type = "fact_type";
		String F_significant = "fact_significant";
	}

	interface CreditsColomns {
		String C_init = "C_init";
		String C_identifier = "C_identifier";
		String C_value = "C_value";
	}

    public static class Facts implements FactsColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FACTS).build();
		public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, PATH_FILTER);

		/**
		 * The dir type describes a set of rows and the item type describes a single row, following
		 * Android's cursor MIME convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agecalcapp.fact";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agecalcapp.fact";

		public static Uri buildFactsUri(String birthdayID) {
			return CONTENT_URI.buildUpon().appendPath(birthdayID).build();
		}

		public static String getFactId(Uri uri) {
			return uri.getLastPathSegment();
		}
	}

	public static class Birthdays implements BirthdayColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_BIRTHDAYS)
				.build();
		public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, PATH_FILTER);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agecalcapp.birthday";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agecalcapp.birthday";

		public static Uri buildBirthdayUri(String birthdayID) {
			return CONTENT_URI.buildUpon().appendPath(birthdayID).build();
		}

		/**
		 * Returns a URI equal to CONTENT_URI, built as a new instance.
		 */
		public static Uri buildAllBirthdayUri() {
			return CONTENT_URI.buildUpon().build();
		}

		/**
		 * Returns whatever the last segment is, so on CONTENT_FILTER_URI it yields "filter" rather
		 * than an id.
		 */
		public static String getBirthdayId(Uri uri) {
			return uri.getLastPathSegment();
		}

	}

	public static class Credits implements CreditsColomns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CREDITS).build();
		public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, PATH_FILTER);

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.agecalcapp.credit";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.agecalcapp.credit";

		public static Uri buildCreditUri(String creditID) {
			return CONTENT_URI.buildUpon().appendPath(creditID).build();
		}

		public static String getCreditId(Uri uri) {
			return uri.getLastPathSegment();
		}
	}
}
