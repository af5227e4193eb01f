/*
 * Serves the birthdays, facts and credits tables to other components through content URIs under an
 * authority formed from the package name plus ".provider". A static UriMatcher built in onCreate
 * turns each URI into an integer code. The selection builders map that code to a table plus an
 * optional row clause, so query, update and delete share one routing. Writes go through
 * mOpenHelper and notify observers of the URI, and query registers its cursor against the same URI
 * so those notifications reach it. A preference listener closes the helper whenever a database
 * import is flagged.
 */
package com.beltelin.agecalc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.beltelin.agecalc.provider.AgeCalcDatabase.Tables;
import com.beltelin.agecalc.ui.AgeCalcPreferences;
import com.beltelin.agecalc.util.SelectionBuilder;

public class AgeCalcProvider extends ContentProvider {

    public static final boolean LOGV = false;
    private static final String TAG = AgeCalcProvider.class.getSimpleName();
    /**
     * Match codes are grouped by table in hundreds: the x00 code is the whole table, x01 is a
     * single row addressed by id, and x02 is a filter taken from the last path segment.
     */
    private static final int BIRTHDAYS = 100;
    private static final int BIRTHDAYS_ID = 101;
    private static final int BIRTHDAYS_FILTERED = 102;
    private static final int FACTS = 200;
    private static final int FACTS_ID = 201;
    private static final int FACTS_FILTERED = 202;
    private static final int CREDITS = 300;
    private static final int CREDITS_ID = 301;
    private static final int CREDITS_FILTERED = 302;
    /**
     * Static and assigned only in onCreate, so the static buildSimpleSelection works only after
     * the provider has been created.
     */
    private static UriMatcher sUriMatcher;
        private AgeCalcDatabase mOpenHelper;
    /**
     * Build a simple {@link SelectionBuilder} to match the requested
     * {@link Uri}. This is used by {@link #update} and {@link #delete}.
     */
    private static SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Resolves the URI itself, unlike buildExpandedSelection, which receives the code that
        // query already computed; both map every code to the same table and clause.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case BIRTHDAYS: {
                return builder.table(Tables.BIRTHDAYS);
            }
            case BIRTHDAYS_ID: {
                // The id comes from the URI path: birthdays/7 gives _id=? bound to 7, so the value
                // is passed as an argument rather than spliced into the SQL text.
                final String birthdayID = AgeCalcContract.Birthdays.getBirthdayId(uri);
                return builder.table(Tables.BIRTHDAYS).where(
                        BaseColumns._ID + "=?", birthdayID);
            }
            case BIRTHDAYS_FILTERED: {
                // The last segment is wrapped in percent signs, so birthdays/filter/12 selects
                // rows whose _id contains 12 anywhere, such as 12, 112 or 120.
                String search = uri.getLastPathSegment();
                return builder.table(Tables.BIRTHDAYS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            case FACTS: {
                return builder.table(Tables.FACTS);
            }
            case FACTS_ID: {
                final String factID = AgeCalcContract.Facts.getFactId(uri);
                return builder.table(Tables.FACTS).where(
                        BaseColumns._ID + "=?", factID);
            }
            case FACTS_FILTERED: {
                String search = uri.getLastPathSegment();
                return builder.table(Tables.FACTS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            case CREDITS: {
                return builder.table(Tables.CREDITS);
            }
            case CREDITS_ID: {
                final String creditID = AgeCalcContract.Credits.getCreditId(uri);
                return builder.table(Tables.CREDITS).where(
                        BaseColumns._ID + "=?", creditID);
            }
            case CREDITS_FILTERED: {
                String search = uri.getLastPathSegment();
                return builder.table(Tables.CREDITS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            // Any URI that did not match ends here, so update and delete throw before touching a
            // table.
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    /**
     * Build and return a {@link SelectionBuilder} to handle the requested
     * {@link Uri} with an already resolved match. This is used by {@link #query}.
     */
    private static SelectionBuilder buildExpandedSelection(Uri uri, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        // Same mapping as buildSimpleSelection; taking the code as a parameter lets query match
        // the URI only once.
        switch (match) {
            case BIRTHDAYS: {
                return builder.table(Tables.BIRTHDAYS);
            }
            case BIRTHDAYS_ID: {
                final String birthdayID = AgeCalcContract.Birthdays.getBirthdayId(uri);
                return builder.table(Tables.BIRTHDAYS).where(
                        BaseColumns._ID + "=?", birthdayID);
            }
            case BIRTHDAYS_FILTERED: {
                String search = uri.getLastPathSegment();
                return builder.table(Tables.BIRTHDAYS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            case FACTS: {
                return builder.table(Tables.FACTS);
            }
            case FACTS_ID: {
                final String factID = AgeCalcContract.Facts.getFactId(uri);
                return builder.table(Tables.FACTS).where(
                        BaseColumns._ID + "=?", factID);
            }
            case FACTS_FILTERED: {
                String search = uri.getLastPathSegment();
                return builder.table(Tables.FACTS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            case CREDITS: {
                return builder.table(Tables.CREDITS);
            }
            case CREDITS_ID: {
                final String creditID = AgeCalcContract.Credits.getCreditId(uri);
                return builder.table(Tables.CREDITS).where(
                        BaseColumns._ID + "=?", creditID);
            }
            case CREDITS_FILTERED: {
                String search = uri.getLastPathSegment();
                return builder.table(Tables.CREDITS).where(
                        BaseColumns._ID + " LIKE ?", "%" + search + "%");
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }

        }
    }

    // Closes the database helper once an imported database has been flagged, then resets the flag.
    final SharedPreferences.OnSharedPreferenceChangeListener mImportListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                    // The key is compared ignoring case, and the stored flag must also be true
                    // before the helper is closed.
                    if (key.equalsIgnoreCase(AgeCalcPreferences.KEY_DATABASEIMPORTED)) {
                        if (pref.getBoolean(AgeCalcPreferences.KEY_DATABASEIMPORTED, false)) {
                            mOpenHelper.close();
                            // Resetting the flag fires this listener again, but getBoolean then
                            // returns false, so the helper is closed once per import.
                            pref.edit().putBoolean(AgeCalcPreferences.KEY_DATABASEIMPORTED, false).apply();
                        }
                    }
                }
            };

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Built here, before any other provider call, because every routing method reads
        // sUriMatcher.
        sUriMatcher = buildUriMatcher(context);
        mOpenHelper = new AgeCalcDatabase(context);
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly; a local instance could be collected and stop receiving changes.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(mImportListener);
        return true;
    }

    private UriMatcher buildUriMatcher(Context context) {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // For a package com.example.app the authority is com.example.app.provider, and the URIs
        // callers pass in must use that same authority for any code to match.
        final String authority = context.getPackageName() + ".provider";
        matcher.addURI(authority, "birthdays", BIRTHDAYS);
        // Each filter pattern is registered before the table's wildcard so the literal filter
        // segment is tried first: birthdays/filter/ab yields BIRTHDAYS_FILTERED, while
        // birthdays/42 yields BIRTHDAYS_ID.
        matcher.addURI(authority, "birthdays/filter/*", BIRTHDAYS_FILTERED);
        matcher.addURI(authority, "birthdays/*", BIRTHDAYS_ID);
        matcher.addURI(authority, "facts", FACTS);
        matcher.addURI(authority, "facts/filter/*", FACTS_FILTERED);
        matcher.addURI(authority, "facts/*", FACTS_ID);
        matcher.addURI(authority, "credits", CREDITS);
        matcher.addURI(authority, "credits/filter/*", CREDITS_FILTERED);
        matcher.addURI(authority, "credits/*", CREDITS_ID);
        return matcher;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);

        SelectionBuilder builder = buildExpandedSelection(uri, match);

        // The caller's selection and arguments are added to the same builder that already carries
        // the URI-derived table and clause.
        Cursor c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
        // Registering the notification URI lets observers of this cursor be told when insert,
        // update or delete call notifyChange for that URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        // Collection and filter codes return a dir MIME type because they can yield many rows;
        // only the id codes return an item type.
        switch (match) {
            case BIRTHDAYS: {
                return "vnd.android.cursor.dir/vnd.beltelin.birthday";
            }
            case BIRTHDAYS_ID: {
                return "vnd.android.cursor.item/vnd.beltelin.birthday";
            }
            case BIRTHDAYS_FILTERED: {
                return "vnd.android.cursor.dir/vnd.beltelin.birthday";
            }
            case FACTS: {
                return "vnd.android.cursor.dir/vnd.beltelin.fact";
            }
            case FACTS_ID: {
                return "vnd.android.cursor.item/vnd.beltelin.fact";
            }
            case FACTS_FILTERED: {
                return "vnd.android.cursor.dir/vnd.beltelin.fact";
            }
            case CREDITS: {
                return "vnd.android.cursor.dir/vnd.beltelin.credit";
            }
            case CREDITS_ID: {
                return "vnd.android.cursor.item/vnd.beltelin.credit";
            }
            case CREDITS_FILTERED: {
                return "vnd.android.cursor.dir/vnd.beltelin.credit";
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri newUri;
        // Only the three whole-table codes accept inserts; id and filter URIs fall to the default
        // and throw.
        switch (match) {
            case BIRTHDAYS: {
                // insertOrThrow raises an SQLException on failure, such as a constraint violation,
                // so a failed row produces neither a notification nor a URI.
                db.insertOrThrow(Tables.BIRTHDAYS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is built from the _id the caller put in values, not from the
                // row id insertOrThrow returns, so callers are expected to supply _ID themselves.
                newUri = AgeCalcContract.Birthdays.buildBirthdayUri(values.getAsString(BaseColumns._ID));
                break;
            }
            case FACTS: {
                db.insertOrThrow(Tables.FACTS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = AgeCalcContract.Facts.buildFactsUri(values.getAsString(BaseColumns._ID));
                break;
            }
            case CREDITS: {
                db.insertOrThrow(Tables.CREDITS, null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                newUri = AgeCalcContract.Credits.buildCreditUri(values.getAsString(BaseColumns._ID));
                break;
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        return newUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int retVal;

        SelectionBuilder builder = buildSimpleSelection(uri);
        // Returns the number of rows removed; observers of the URI are notified even when that
        // count is zero.
        retVal = builder.where(selection, selectionArgs).delete(db);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int retVal;

        SelectionBuilder builder = buildSimpleSelection(uri);
        // Same routing as delete: the URI decides the table and row, the caller's selection is
        // added, and the count of changed rows is returned.
        retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

}
