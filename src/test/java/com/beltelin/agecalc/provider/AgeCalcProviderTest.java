/*
 * Robolectric tests of the app's content provider through the ContentResolver. They cover the
 * item, directory and filter URIs of the birthdays, facts and credits tables, how an item URI
 * narrows a caller's selection, which URIs are refused, and what the database helper does on
 * upgrade from version 1 and from an unknown version. The assertions rely on each test starting
 * with no birthdays or facts and one credits row, id 1, whose C_value is 2.
 */
package com.beltelin.agecalc.provider;

import static com.beltelin.agecalc.TestData.birthday;
import static com.beltelin.agecalc.TestData.column;
import static com.beltelin.agecalc.TestData.insertBirthday;
import static com.beltelin.agecalc.TestData.insertFact;
import static com.beltelin.agecalc.TestData.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgeCalcProviderTest {

	@Test
	public void queryInsertUpdateDeleteAndTypesOnEveryTable() {
		// Insert returns the item URI built from the row's own _id, 7.
		Uri uri = resolver().insert(AgeCalcContract.Birthdays.CONTENT_URI, birthday(7, "Ann", 1, 1990, 3, 14, 10, 30));
		assertEquals(AgeCalcContract.Birthdays.buildBirthdayUri("7"), uri);
		insertBirthday(17, "Bob", 0, 1985, 11, 25, 0, 0);
		insertFact(5, "414", 1912, 1, "Titanic");

		assertEquals("Ann", column(AgeCalcContract.Birthdays.buildBirthdayUri("7"), "B_name", null));
		// The birthday filter URI with "7" still returns both rows, ordered by _id.
		assertEquals("Ann,Bob", column(Uri.withAppendedPath(AgeCalcContract.Birthdays.CONTENT_FILTER_URI, "7"), "B_name", null));
		assertEquals("Titanic", column(AgeCalcContract.Facts.buildFactsUri("5"), "fact_text", null));
		assertEquals("5", column(Uri.withAppendedPath(AgeCalcContract.Facts.CONTENT_FILTER_URI, "5"), "_id", null));
		// The credits row comes from the database setup, not from this test.
		assertEquals("2", column(AgeCalcContract.Credits.buildCreditUri("1"), "C_value", null));
		assertEquals("2", column(Uri.withAppendedPath(AgeCalcContract.Credits.CONTENT_FILTER_URI, "1"), "C_value", null));

		ContentValues credits = new ContentValues();
		credits.put("C_value", 9);
		assertEquals(1, resolver().update(AgeCalcContract.Credits.buildCreditUri("1"), credits, null, null));
		assertEquals("9", column(AgeCalcContract.Credits.CONTENT_URI, "C_value", null));
		assertEquals(1, resolver().delete(AgeCalcContract.Birthdays.buildBirthdayUri("17"), null, null));
		// Deleting the facts directory URI removes every fact; here that is the one row.
		assertEquals(1, resolver().delete(AgeCalcContract.Facts.CONTENT_URI, null, null));
		assertEquals("7", column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null));

		// Directory and filter URIs report dir types, and item URIs report item types.
		assertEquals("vnd.android.cursor.dir/vnd.beltelin.birthday", resolver().getType(AgeCalcContract.Birthdays.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.beltelin.fact", resolver().getType(AgeCalcContract.Facts.buildFactsUri("5")));
		assertEquals("vnd.android.cursor.dir/vnd.beltelin.credit", resolver().getType(Uri.withAppendedPath(AgeCalcContract.Credits.CONTENT_FILTER_URI, "1")));
	}

	@Test
	public void selectionOfTheUriIsJoinedWithTheCallersSelectionAndArguments() {
		insertBirthday(1, "Ann", 1, 1990, 3, 14, 10, 30);
		insertBirthday(2, "Bob", 0, 1990, 3, 14, 10, 30);
		Uri ann = AgeCalcContract.Birthdays.buildBirthdayUri("1");

		// The caller's selection is ANDed with the URI's id: Ann's year matches, but B_main = 0
		// excludes her even though Bob matches it.
		assertEquals("Ann", column(ann, "B_name", "B_year = 1990"));
		assertEquals("", column(ann, "B_name", "B_main = 0"));

		ContentValues values = new ContentValues();
		values.put("B_name", "Anna");
		// The caller's arguments bind to its own clause: naming Bob through Ann's URI changes
		// nothing, and naming Ann changes one row.
		assertEquals(0, resolver().update(ann, values, "B_name = ?", new String[] { "Bob" }));
		assertEquals(1, resolver().update(ann, values, "B_name = ?", new String[] { "Ann" }));
		assertEquals("Anna,Bob", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_name", null));
		// Ann has B_main 1, so her URI deletes nothing, while the directory URI removes Bob.
		assertEquals(0, resolver().delete(ann, "B_main = ?", new String[] { "0" }));
		assertEquals(1, resolver().delete(AgeCalcContract.Birthdays.CONTENT_URI, "B_main = ?", new String[] { "0" }));
	}

	@Test
	public void unknownUriIsRefused() {
		// A path the provider does not match.
		Uri unknown = Uri.parse("content://com.beltelin.agecalc.provider/people");
		try {
			resolver().query(unknown, null, null, null, null);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		try {
			// Inserting into an item URI is refused, like an unknown path.
			resolver().insert(AgeCalcContract.Birthdays.buildBirthdayUri("1"), birthday(1, "Ann", 1, 1990, 3, 14, 10, 30));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		try {
			resolver().delete(unknown, null, null);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void upgradeFromVersionOneKeepsBirthdaysAndAddsTheCreditsRow() {
		Context context = RuntimeEnvironment.getApplication();
		// This is the file the helper opens, so the provider later finds this older schema, which
		// has no credits table.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AgeCalcDatabase.DATABASE_NAME), null);
		old.execSQL("CREATE TABLE birthdays (_id INTEGER PRIMARY KEY AUTOINCREMENT, B_main INTEGER NOT NULL, "
				+ "B_widget INTEGER NOT NULL, B_name TEXT NOT NULL, B_year INTEGER NOT NULL, B_month INTEGER NOT NULL, "
				+ "B_day INTEGER NOT NULL, B_hour INTEGER NOT NULL, B_minute INTEGER NOT NULL, B_second INTEGER NOT NULL)");
		old.execSQL("CREATE TABLE facts (_id INTEGER PRIMARY KEY, fact_date TEXT NOT NULL, fact_year INTEGER NOT NULL, "
				+ "fact_text TEXT NOT NULL, fact_image TEXT NOT NULL, fact_type INTEGER NOT NULL, fact_significant INTEGER NOT NULL)");
		old.insert("birthdays", null, birthday(3, "Ann", 1, 1990, 3, 14, 10, 30));
		// With version 1 stored, the helper's onUpgrade runs from 1 on the next open.
		old.setVersion(1);
		old.close();

		// This first query opens the database through the provider and so triggers the upgrade.
		assertEquals("Ann", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_name", null));
		assertEquals("2", column(AgeCalcContract.Credits.CONTENT_URI, "C_value", null));
	}

	@Test
	public void unknownOldVersionStartsFromScratch() {
		AgeCalcDatabase helper = new AgeCalcDatabase(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert("birthdays", null, birthday(3, "Ann", 1, 1990, 3, 14, 10, 30));
		// Changed so that the value asserted below shows the credits data was reset.
		db.execSQL("UPDATE credits SET C_value = 9");

		// Version 0 is not a known starting point, so the data is reset: birthdays ends empty and
		// credits holds 2 again.
		helper.onUpgrade(db, 0, AgeCalcDatabase.DATABASE_VERSION);

		assertEquals(0, db.query("birthdays", null, null, null, null, null, null).getCount());
		Cursor credits = db.query("credits", new String[] { "C_value" }, null, null, null, null, null);
		credits.moveToFirst();
		assertEquals(2, credits.getInt(0));
		helper.close();
	}
}
