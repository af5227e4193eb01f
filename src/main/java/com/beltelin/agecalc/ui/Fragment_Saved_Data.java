/*
 * Lists the saved birthdays in a grid, fed by a CursorLoader over the birthdays content URI that
 * swaps each new cursor into an inner adapter. Tapping a cell opens the birthday facts activity
 * for that row id. The context menu opens on a long press or from the row's menu icon, and offers
 * select, set as main, edit and delete; edit and delete go through dialogs. Marking a birthday as
 * main, from the menu or the row's star, first clears the main flag on every row and then sets it
 * on one row.
 */
package com.beltelin.agecalc.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.adapters.BaseSavedDataAdapter;
import com.beltelin.agecalc.dataliberation.model.Birthday;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.ui.dialogs.ConfirmDeleteDialogFragment;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;
import com.beltelin.agecalc.util.ImageProvider;
import com.beltelin.agecalc.util.Utils;
import com.koushikdutta.ion.Ion;

public class Fragment_Saved_Data extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Reuses the layout resource id as the loader id, which gives an int that is distinct within
     * this fragment's LoaderManager.
     */
    public static final int LOADER_ID = R.layout.layout_fragment_saved_data;
    /**
     * Intent extra key under which the selected birthday's row id is passed to the facts activity.
     */
    public static final String BUNDLE_BIRTHDAY_ID = "BIRTHDAY_ID";
    private static final String TAG = "SavedDataFragment";
    /**
     * Item ids for the context menu; onContextItemSelected switches on the four that
     * onCreateContextMenu adds.
     */
    private static final int CONTEXT_SELECT = 203;
    private static final int CONTEXT_DELETE = 206;
    private static final int CONTEXT_SETASMAIN = 204;
    private static final int CONTEXT_DELETE_ID = 200;
    private static final int CONTEXT_UPDATE = 205;
    private SavedDataAdapter mAdapter;
    private GridView mGrid;
    private boolean setMain = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.layout_fragment_saved_data, container, false);

        // SETUP THE EMPTY VIEW - DEFINED IN THE XML
        v.findViewById(R.id.emptyViewShows)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the add dialog with the new-birthday id rather than an existing
                        // row id, so it creates a birthday.
                        DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getChildFragmentManager(), Constants.NEW_BIRTHDAY);
                    }
                });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Resolves the theme's star attributes to drawable ids, so the filled and empty stars
        // follow the current theme.
        int resIdStar = Utils.resolveAttributeToResourceId(getActivity().getTheme(), R.attr.drawableStar);
        int resIdStarZero = Utils.resolveAttributeToResourceId(getActivity().getTheme(), R.attr.drawableStar0);

        // Starts with a null cursor; rows appear only after onLoadFinished swaps in the loaded
        // cursor. The fragment is passed as the click listener, so each row's menu icon reaches
        // onClick.
        mAdapter = new SavedDataAdapter(getActivity(), null, 0, resIdStar, resIdStarZero, this);
        mGrid = (GridView) getView().findViewById(R.id.gridViewShows);
        mGrid.setAdapter(mAdapter);
        // The adapter is set before initLoader runs: a loader that already holds data can call
        // onLoadFinished straight away, and that needs mAdapter and mGrid in place.
        mGrid.setOnItemClickListener(this);

        // REGISTER FOR CONTEXT MENU
        registerForContextMenu(mGrid);

        // ASSOCIATE THE CONTENT LOADING TO THIS FRAGMENT ID
        getLoaderManager().initLoader(LOADER_ID, null, this);

        // Lets the fragment add items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the new cursor to the adapter, which redraws the grid from it.
        mAdapter.swapCursor(data);
        // setMain is true exactly when the query returned no rows.
        if (data.getCount() > 0) setMain = false;
        else setMain = true;
        updateEmptyView();
    }

    /**
     * Hides whatever empty view the grid had before and installs the layout's emptyViewShows view.
     * The GridView then shows it only while the adapter has no items, so an empty list shows the
     * add prompt.
     */
    private void updateEmptyView() {
        View oldEmptyView = mGrid.getEmptyView();
        View emptyView = getView().findViewById(R.id.emptyViewShows);

        if (oldEmptyView != null) {
            oldEmptyView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            mGrid.setEmptyView(emptyView);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release, so the grid
        // stops reading it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The order arguments 1 to 3 keep set as main, update and delete in that sequence after
        // select.
        menu.add(Menu.NONE, CONTEXT_SELECT, Menu.NONE, R.string.select_birthday);
        menu.add(Menu.NONE, CONTEXT_SETASMAIN, 1, R.string.setasmain_birthday);
        menu.add(Menu.NONE, CONTEXT_UPDATE, 2, R.string.update_birthday);
        menu.add(Menu.NONE, CONTEXT_DELETE, 3, R.string.delete_birthday);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id is the adapter row id of the long-pressed cell, the same kind of id that
        // onItemClick receives.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case CONTEXT_SELECT:
                Utils.trackAction(getActivity(), Analytics.ACTIONS.CONTEXT, Analytics.LABELS.CONTEXT_SELECT);
                selectBirthday(info.id);
                break;

            case CONTEXT_SETASMAIN:
                Utils.trackAction(getActivity(), Analytics.ACTIONS.CONTEXT, Analytics.LABELS.CONTEXT_SETASMAIN);
                // The id is turned into text because the star's listener passes the row's _id
                // column as a string to the same method.
                onFavoriteBirthday(info.id + "");
                break;

            case CONTEXT_UPDATE:
                Utils.trackAction(getActivity(), Analytics.ACTIONS.CONTEXT, Analytics.LABELS.CONTEXT_UPDATE);
                updateBirthday(info.id);
                break;

            case CONTEXT_DELETE:
                Utils.trackAction(getActivity(), Analytics.ACTIONS.CONTEXT, Analytics.LABELS.CONTEXT_DELETE);
                deleteBirthday(info.id);
                break;

        }
        return super.onContextItemSelected(item);
    }

    private void deleteBirthday(long id) {
        // Deletion happens only through the confirm dialog, which receives the row id.
        ConfirmDeleteDialogFragment.showDeleteBirthdayDialog(getFragmentManager(), id);
    }

    private void updateBirthday(long id) {
        // Opens the add/edit dialog on an existing row id, so it edits that row instead of
        // creating one.
        DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getFragmentManager(), id);
    }

    @Override
    public void onClick(View v) {
        // ON CONTEXT ICON CLICKED, WE OPEN THE CONTEXT MENU
        // WHICH BASCALLY INSPECTS ITS CALL TO getMenuInfo()
        // TO FIGURE OUT WHICH VIEW THE CALL CAME FROM
        // AND ONCE IT FINDS THAT, IT GETS THE INFO
        // ABOUT THAT ITEM AND ITS VIEW AND SHOWS THE CONTEXT MENU
        getActivity().openContextMenu(v);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // SELECT THE CURRENT BIRTHDAY
        selectBirthday(id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection, arguments or sort order are given, so every birthday row is loaded in the
        // provider's default order, with the columns listed in SavedDataQuery.PROJECTION.
        return new CursorLoader(
                getActivity(),
                AgeCalcContract.Birthdays.CONTENT_URI,
                SavedDataQuery.PROJECTION,
                null,
                null,
                null);
    }

    private void selectBirthday(long id) {
        Utils.trackAction(getActivity(), Analytics.ACTIONS.CLICK, Analytics.LABELS.CONTEXT_SELECT);

        // CLEAR_TOP finishes any activities above an existing facts activity in the task before
        // this intent is delivered.
        Intent intent = new Intent(getActivity(), Activity_Birthday_Facts.class);
        intent.putExtra(BUNDLE_BIRTHDAY_ID, id);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void onFavoriteBirthday(String birthdayID) {

        Utils.trackAction(getActivity(), Analytics.ACTIONS.CLICK, Analytics.LABELS.CONTEXT_SETASMAIN);

        // The main flag is cleared on every row before it is set on the chosen row, which leaves
        // at most one row with B_main 1. In the reverse order the first update would also clear
        // the new choice.
        ContentValues cv_unfav = new ContentValues();
        cv_unfav.put("B_main", 0);
        getActivity().getContentResolver().update(
                AgeCalcContract.Birthdays.buildAllBirthdayUri(),
                cv_unfav,
                null,
                null);

        ContentValues cv_fav = new ContentValues();
        cv_fav.put("B_main", 1);
        getActivity().getContentResolver().update(AgeCalcContract.Birthdays.buildBirthdayUri(birthdayID),
                cv_fav,
                null,
                null);

        // Confirms the change with a short toast.
        Toast.makeText(getActivity(), getActivity().getString(R.string.main_birthday_changed), Toast.LENGTH_SHORT).show();
    }

    /**
     * Column indexes into the cursor. Each constant must match the position of its name in
     * PROJECTION; for example B_main = 2 reads the third column, "B_main". Adding a column means
     * updating both.
     */
    private interface SavedDataQuery {
        int _ID = 0;
        int B_name = 1;
        int B_main = 2;
        int B_widget = 3;
        int B_year = 4;
        int B_month = 5;
        int B_day = 6;
        int B_hour = 7;
        int B_minute = 8;

        String[] PROJECTION = {
                "_id",
                "B_name",
                "B_main",
                "B_widget",
                "B_year",
                "B_month",
                "B_day",
                "B_hour",
                "B_minute"
        };
    }

    /**
     * Binds one grid cell per cursor row, showing the name, the main star, the birth date and
     * time, the widget note and a poster, and wiring the star and the menu icon.
     */
    private class SavedDataAdapter extends BaseSavedDataAdapter {

        private int mStarDrawableId;
        private int mStarZeroDrawableId;
        private View.OnClickListener mOnClickListener;

        // CONSTRUCTOR
        public SavedDataAdapter(Context context, Cursor cursor, int flags, int starDrawableResId, int starZeroDrawableId, View.OnClickListener onClickListener) {
            super(context, cursor, flags);

            // CACHE THE DRAWABLE RESOURCE IDS TO BE USED IN BIND VIEW
            mStarDrawableId = starDrawableResId;
            // Cached so that bindView does not resolve theme attributes for every row.
            mStarZeroDrawableId = starZeroDrawableId;

            // SETUP THE COMMON ONCLICK LISTENER
            mOnClickListener = onClickListener;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // GET THE VIEW HOLDER FROM THE VIEW
            final ViewHolder viewHolder = (ViewHolder) view.getTag();

            Birthday mBirthday;
            // Builds a Birthday from the row's date and time columns with seconds set to 0, used
            // here only to format the date and time text.
            mBirthday = new Birthday(cursor.getInt(SavedDataQuery.B_year), cursor.getInt(SavedDataQuery.B_month), cursor.getInt(SavedDataQuery.B_day), cursor.getInt(SavedDataQuery.B_hour), cursor.getInt(SavedDataQuery.B_minute), 0);

            // POPULATE VIEWS WITH DATA

            // B_NAME
            viewHolder.name.setText(cursor.getString(SavedDataQuery.B_name));

            // B_MAIN - THE STAR, SETUP ITS INITIAL DRAW AND THEN THE ONCLICK LISTENER
            final String birthdayID = cursor.getString(Fragment_Saved_Data.SavedDataQuery._ID);
            // Only a stored value of exactly 1 counts as main; 0 or any other value shows the
            // empty star.
            final boolean isFavorited = cursor.getInt(SavedDataQuery.B_main) == 1 ? true : false;

            viewHolder.favorited.setImageResource(isFavorited ? mStarDrawableId : mStarZeroDrawableId);
            // The listener is replaced on each bind, so a recycled view always acts on the row it
            // now shows.
            viewHolder.favorited.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFavoriteBirthday(birthdayID);
                }
            });

            // BIRTH DATE AND TIME
            String vBirthDay = mBirthday.getMonthString() + " " + mBirthday.getDay() + ", " + mBirthday.getYear();
            // Hour, on the 12-hour clock, and minute are zero-padded to two digits. For example, 9
            // and 5 give "09:05 AM", 14 and 30 "02:30 PM". The suffix is PM from hour 12 upward.
            String vBirthTime = (mBirthday.getHour12() < 10 ? "0" + mBirthday.getHour12() : mBirthday.getHour12()) + ":" + (mBirthday.getMinute() < 10 ? "0" + mBirthday.getMinute() : mBirthday.getMinute()) + (mBirthday.getHour() < 12 ? " AM" : " PM");

            viewHolder.birthdate.setText(vBirthDay);
            viewHolder.birthtime.setText(vBirthTime);

            // The text is set on every bind, even to an empty string, so a recycled cell never
            // keeps the widget note of an earlier row.
            viewHolder.setaswidget.setText(1 == cursor.getInt(SavedDataQuery.B_widget) ? context.getString(R.string.birthday_in_widget) : "");

            // POSTER
            ImageProvider.getInstance(context).loadPosterThumb(viewHolder.poster, "");

            // CONTEXT MENU
            viewHolder.contextMenu.setVisibility(View.VISIBLE);
            // Every row shares the fragment as listener; its onClick opens the context menu for
            // the tapped icon.
            viewHolder.contextMenu.setOnClickListener(mOnClickListener);

            // Requests the poster image into the same ImageView, which shows the missing-image
            // drawable until the load completes.
            Ion.with(viewHolder.poster)
                    .placeholder(R.drawable.ic_image_missing)
                    .load("http://www.agecalc.example/birthdayfacts/img/person.png");

        }

    }

}
