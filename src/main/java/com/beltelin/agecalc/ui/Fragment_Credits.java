/*
 * Shows the user's credits with entrance animations. The view fields are bound in onCreateView,
 * and a CursorLoader started in onActivityCreated reads the value column of the Credits content
 * URI. onLoadFinished writes the first row into tv_no_credits. Each onResume replays slide-ins on
 * the four views and shakes the button after a delay.
 */
package com.beltelin.agecalc.ui;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.provider.AgeCalcContract;

public class Fragment_Credits extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The layout resource id doubles as the loader id, which only needs to be unique within this
     * fragment's LoaderManager.
     */
    public static final int LOADER_ID = R.layout.layout_fragment_credits;
    TextView tv_youhave;
    TextView tv_credits;
    Button b_getmore;
    TextView tv_no_credits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_fragment_credits, container, false);
        tv_youhave = (TextView) v.findViewById(R.id.tv_youhave);
        tv_no_credits = (TextView) v.findViewById(R.id.tv_no_credits);
        tv_credits = (TextView) v.findViewById(R.id.tv_credits);
        b_getmore = (Button) v.findViewById(R.id.b_getmore);

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started after onCreateView, so the TextViews exist by the time onLoadFinished writes to
        // them; initLoader reuses an existing loader across configuration changes.
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The projection has one column, so index 0 in onLoadFinished is C_value.
        return new CursorLoader(getActivity(), AgeCalcContract.Credits.CONTENT_URI,
                new String[] { AgeCalcContract.Credits.C_value }, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor leaves the text unchanged; rows after the first are ignored.
        if (data.moveToFirst()) {
            tv_no_credits.setText(data.getString(0));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These run on every resume, so returning to the fragment replays the whole entrance.
        YoYo.with(Techniques.SlideInDown).
                duration(900).
                playOn(tv_youhave);
        tv_youhave.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInLeft).
                duration(900).
                playOn(tv_no_credits);
        tv_no_credits.setVisibility(View.VISIBLE);


        YoYo.with(Techniques.SlideInRight).
                duration(900).
                playOn(tv_credits);
        tv_credits.setVisibility(View.VISIBLE);

        YoYo.with(Techniques.SlideInUp).
                duration(1200).
                playOn(b_getmore);
        b_getmore.setVisibility(View.VISIBLE);

        // The shake starts 3200 ms after this call, once the 1200 ms slide-in of the button has
        // ended.
        YoYo.with(Techniques.Shake).
                delay(3200).
                playOn(b_getmore);


    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
