/*
 * Creates and versions the app's SQLite database through SQLiteOpenHelper. onCreate builds the
 * birthdays, facts and credits tables from the contract's column names and seeds one credits row.
 * onUpgrade walks an old version up case by case. If the walk does not end at DATABASE_VERSION, it
 * drops every table and rebuilds them empty, which loses all stored data.
 */
package com.beltelin.agecalc.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.beltelin.agecalc.provider.AgeCalcContract.BirthdayColumns;
import com.beltelin.agecalc.provider.AgeCalcContract.CreditsColomns;
import com.beltelin.agecalc.provider.AgeCalcContract.FactsColumns;

import timber.log.Timber;

public class AgeCalcDatabase extends SQLiteOpenHelper {

	private static final String TAG = "AgeCalcDatabase";

	public interface Tables {
		String BIRTHDAYS = "birthdays";
		String FACTS = "facts";
		String CREDITS = "credits";
	}

	public interface Qualified {
	}

	/**
	 * AUTOINCREMENT stops SQLite from reusing the ids of deleted birthdays, so each new row gets
	 * an id above all earlier ones.
	 */
	private static final String CREATE_BIRTHDAYS_TABLE =
			"CREATE TABLE " + Tables.BIRTHDAYS + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ BirthdayColumns.B_main + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_widget + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_name + " TEXT NOT NULL, "
					+ BirthdayColumns.B_year + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_month + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_day + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_hour + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_minute + " INTEGER NOT NULL, "
					+ BirthdayColumns.B_second + " INTEGER NOT NULL "
					+ ");";

	private static final String CREATE_FACTS_TABLE =
			"CREATE TABLE " + Tables.FACTS + " ("
					+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
					+ FactsColumns.F_date + " TEXT NOT NULL, "
					+ FactsColumns.F_year + " INTEGER NOT NULL, "
					+ FactsColumns.F_text + " TEXT NOT NULL, "
					+ FactsColumns.F_image + " TEXT NOT NULL, "
					+ FactsColumns.F_type + " INTEGER NOT NULL, "
					+ FactsColumns.F_significant + " INTEGER NOT NULL "
					+ ");";

	private static final String CREATE_CREDITS_TABLE =
			"CREATE TABLE " + Tables.CREDITS + " ("
					+ BaseColumns._ID + " LONG PRIMARY KEY,"
					+ CreditsColomns.C_init + "  NOT NULL, "
					+ CreditsColomns.C_identifier + " TEXT NOT NULL, "
					+ CreditsColomns.C_value + " INTEGER NOT NULL "
					+ ");";

	/**
	 * Seeds a single credits row with _id 1. Because _ID is the primary key, running this insert a
	 * second time on the same table fails, so upgradeToTwo runs it only right after creating the
	 * table.
	 */
	private static final String INSERT_CREDIT_ROW =
			"INSERT INTO " + Tables.CREDITS
					+ " (" + BaseColumns._ID
					+ " ," + CreditsColomns.C_init
					+ "  , " + CreditsColomns.C_identifier
					+ " , " + CreditsColomns.C_value
					+ ")"
					+ " VALUES (1,1,'agecalc', 2);";


	private static final int ACDBV_ONE = 1;
	private static final int ACDBV_2_CREDITS = 2;
	/**
	 * Raising this value makes existing installs run onUpgrade. A matching case must bring the
	 * version to the new value, or onResetDatabase wipes the data.
	 */
	public static final int DATABASE_VERSION = ACDBV_2_CREDITS;

	public static final String DATABASE_NAME = "agecalcdb";

	public AgeCalcDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL(CREATE_BIRTHDAYS_TABLE);
		sqLiteDatabase.execSQL(CREATE_FACTS_TABLE);
		sqLiteDatabase.execSQL(CREATE_CREDITS_TABLE);
		// Runs after the credits table is created, since the insert needs that table.
		sqLiteDatabase.execSQL(INSERT_CREDIT_ROW);
	}

	private void onResetDatabase(SQLiteDatabase db) {
		Log.w(TAG, "Database has incompatible version, starting from scratch");

		// IF EXISTS keeps each drop from failing when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.BIRTHDAYS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.FACTS);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.CREDITS);

		onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Timber.d("Upgrading from " + oldVersion + " to " + newVersion);
		int version = oldVersion;

		// The cases have no break, so a case added after ACDBV_ONE would also run when starting
		// from version 1. Trace: from old version 1, upgradeToTwo runs and the walk ends at 2,
		// which matches DATABASE_VERSION, so nothing is reset. Any other old version matches no
		// case, stays unchanged and is reset.
		switch (version) {
			case ACDBV_ONE:
				upgradeToTwo(db);
				version = ACDBV_2_CREDITS;
		}

		Timber.d("After upgrade at version " + version);
		if (version != DATABASE_VERSION) {
			onResetDatabase(db);
		}
	}

	private static void upgradeToTwo(SQLiteDatabase db) {
		if (!isTableExisting(db, Tables.CREDITS)) {
			db.execSQL(CREATE_CREDITS_TABLE);
			db.execSQL(INSERT_CREDIT_ROW);
		}
	}

	/** Check if the given table exists. */
	private static boolean isTableExisting(SQLiteDatabase db, String table) {
		boolean result = false;

		// Looks up the table by name in sqlite_master, with the name bound as an argument and the
		// result limited to one row, so the count is 0 or 1.
		Cursor cursor = db.query("sqlite_master", new String[] {
						"name"
				}, "type='table' AND name=?", new String[] {
						table
				}, null, null, null,
				"1"
		);

		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}

		return result;
	}
}
