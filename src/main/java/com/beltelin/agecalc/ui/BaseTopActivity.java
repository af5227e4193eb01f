/*
 * Shared setup for the top screens. The theme stored in AgeCalcPreferences.THEME is applied at
 * creation. Subclasses call setupNavDrawer after setting a layout that has the drawer ids, and a
 * drawer entry's position picks its screen from SCREENS. The home button toggles the drawer, and
 * the activity is on the default EventBus between onStart and onStop.
 */
package com.beltelin.agecalc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.beltelin.agecalc.R;
import com.beltelin.agecalc.events.AgeCalcEvent;

import de.greenrobot.event.EventBus;

/**
 * The parent of the top screens: applies the app theme, holds the navigation drawer and receives
 * {@link AgeCalcEvent}s while started.
 */
public class BaseTopActivity extends FragmentActivity {

	/**
	 * The drawer's screens, in the order of its entries: 0 birthday facts, 1 saved birthdays, then
	 * credits and settings.
	 */
	private static final Class<?>[] SCREENS = { Activity_Birthday_Facts.class,
			Activity_Saved_Data.class, Activity_Credits.class, AgeCalcPreferences.class };

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the window and the views built afterwards use the theme.
		setTheme(AgeCalcPreferences.THEME);
		super.onCreate(savedInstanceState);
	}

	protected void setupNavDrawer() {
		// The views come from the current layout, so this must run after setContentView; otherwise
		// the lookups return null.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		// The titles' order must match SCREENS, since a click's position indexes that array.
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, new String[] {
						getString(R.string.title_birthday_facts), getString(R.string.title_saved_data),
						getString(R.string.title_credits), getString(R.string.title_settings) }));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
				// Picking the screen already shown only closes the drawer.
				if (SCREENS[position] != BaseTopActivity.this.getClass()) {
					startActivity(new Intent(BaseTopActivity.this, SCREENS[position]));
				}
			}
		});
		// The home button now toggles the drawer, which onOptionsItemSelected handles.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	protected void setDrawerSelectedItem(int position) {
		mDrawerList.setItemChecked(position, true);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(GravityCompat.START);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (isDrawerOpen()) {
				mDrawerLayout.closeDrawer(GravityCompat.START);
			} else {
				openDrawer();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		// Unregistered before super.onStop, pairing the registration in onStart, so events reach
		// the activity only while it is started.
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Called by EventBus on the posting thread.
	 */
	public void onEvent(AgeCalcEvent event) {
	}
}
