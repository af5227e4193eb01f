/*
 * Tests the saved birthdays screen: its grid, the empty view, opening facts, setting the main
 * birthday, updating and deleting. Before each test two birthdays are stored, Ann as main and Bob
 * not, and the activity is built and idled so the grid holds both. contextItem stands in for the
 * framework's context menu. It hands the activity a menu item that carries the row's
 * AdapterContextMenuInfo. Results are read back from the provider with column, or from the
 * activity's next started intent.
 */
package com.beltelin.agecalc.ui;

import static com.beltelin.agecalc.TestData.column;
import static com.beltelin.agecalc.TestData.idle;
import static com.beltelin.agecalc.TestData.insertBirthday;
import static com.beltelin.agecalc.TestData.resolver;
import static com.beltelin.agecalc.TestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltelin.agecalc.R;
import com.beltelin.agecalc.provider.AgeCalcContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Saved_DataTest {

	/**
	 * Item ids for the context menu that the screen handles. Each test picks its action by one of
	 * these.
	 */
	private static final int SELECT = 203, SETASMAIN = 204, UPDATE = 205, DELETE = 206;

	private Activity_Saved_Data activity;
	private GridView grid;

	@Before
	public void storeTwoBirthdays() throws Exception {
		// The arguments are: id, name, main flag, year, Calendar month, day, hour and minute. Ann
		// is stored as the main birthday.
		insertBirthday(1, "Ann", 1, 1990, Calendar.APRIL, 14, 9, 5);
		insertBirthday(2, "Bob", 0, 1985, Calendar.DECEMBER, 25, 14, 30);
		activity = Robolectric.buildActivity(Activity_Saved_Data.class).setup().get();
		idle(200);
		grid = (GridView) activity.findViewById(R.id.gridViewShows);
	}

	@Test
	public void gridShowsNameDateTimeStarAndPoster() throws Exception {
		ContentValues widget = new ContentValues();
		// Marking Bob as in the widget adds an "In widget" label to his cell.
		widget.put("B_widget", 1);
		resolver().update(AgeCalcContract.Birthdays.buildBirthdayUri("2"), widget, null, null);
		idle(200);
		assertEquals("Saved Birthdays", activity.getActionBar().getTitle());
		// Times are shown in 12-hour form, so 14:30 appears as 02:30 PM.
		assertEquals("[Ann, April 14, 1990, 09:05 AM, Bob, December 25, 1985, 02:30 PM, In widget]", texts(grid).toString());
		// ic_star marks the main birthday and ic_star_0 marks the others.
		assertEquals(R.drawable.ic_star, star(0));
		assertEquals(R.drawable.ic_star_0, star(1));
		assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.personposter)).getDrawable());
	}

	@Test
	public void emptyGridOpensTheAddDialog() throws Exception {
		resolver().delete(AgeCalcContract.Birthdays.CONTENT_URI, null, null);
		idle(200);
		View empty = activity.findViewById(R.id.emptyViewShows);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The add dialog opens as a child fragment of the fragment in content_frame, not of the
		// activity.
		empty.performClick();
		idle(0);
		assertNotNull(activity.getFragmentManager().findFragmentById(R.id.content_frame)
				.getChildFragmentManager().findFragmentByTag("addbirthdaydialog"));
	}

	@Test
	public void selectingABirthdayOpensItsFacts() throws Exception {
		// Tapping Bob's cell (position 1, id 2) opens facts for id 2. The context menu's select
		// item then does the same for Ann.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
		assertFactsOpenFor(2);
		contextItem(SELECT, 0);
		assertFactsOpenFor(1);
	}

	@Test
	public void setAsMainLeavesExactlyOneMain() throws Exception {
		// Tapping Bob's star makes him main and clears Ann's flag, so exactly one row keeps B_main
		// = 1.
		grid.getChildAt(1).findViewById(R.id.favoritedLabel).performClick();
		assertEquals("0,1", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_main", null));
		assertEquals(activity.getString(R.string.main_birthday_changed), ShadowToast.getTextOfLatestToast());
		idle(200);
		assertEquals(R.drawable.ic_star, star(1));
		// Setting Ann back again leaves a single main birthday.
		contextItem(SETASMAIN, 0);
		assertEquals("1,0", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_main", null));
	}

	@Test
	public void updateSavesTheChangedRow() throws Exception {
		// Update on Bob opens the add dialog filled with his row, with the title and button
		// reading "Update birthday".
		contextItem(UPDATE, 1);
		View dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("addbirthdaydialog")).getView();
		EditText name = (EditText) dialog.findViewById(R.id.edittextBirthdayName);
		assertEquals("Bob", name.getText().toString());
		assertEquals("[Update birthday, Bob, 25 December, 1985, 02:30 PM, Cancel, Update birthday]", texts(dialog).toString());
		name.setText("Robert");
		dialog.findViewById(R.id.buttonPositive).performClick();
		// Only the name changes: the main flag and year stay the same, and facts open for the same
		// id, 2.
		assertEquals("Ann 1 1990,Robert 0 1985", column(AgeCalcContract.Birthdays.CONTENT_URI, "B_name||' '||B_main||' '||B_year", null));
		assertFactsOpenFor(2);
	}

	@Test
	public void deleteIsConfirmedAndTheMainBirthdayIsKept() throws Exception {
		AlertDialog main = confirmDelete(0);
		// The main birthday cannot be deleted. Its dialog hides the confirm button and gives the
		// reason.
		assertEquals(View.GONE, main.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(activity.getString(R.string.cant_delete_birthday, "Ann"), shadowOf(main).getMessage());
		main.dismiss();
		idle(0);

		AlertDialog other = confirmDelete(1);
		assertEquals(activity.getString(R.string.confirm_delete, "Bob"), shadowOf(other).getMessage());
		other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete is not finished when the click returns, so this polls up to 40 rounds of
		// idle(50) until only Ann's id 1 is left.
		for (int i = 0; i < 40 && !"1".equals(column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null)); i++) {
			idle(50);
		}
		assertEquals("1", column(AgeCalcContract.Birthdays.CONTENT_URI, "_id", null));
	}

	private AlertDialog confirmDelete(int position) throws Exception {
		contextItem(DELETE, position);
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("deletebirthdaydialog")).getDialog();
	}

	/**
	 * Picks the item of the context menu of the grid's row, as the framework hands it on.
	 */
	private void contextItem(int itemId, int position) throws Exception {
		// The info is built before the anonymous item so that getMenuInfo can return it, as the
		// framework attaches it for a long-pressed row.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		// With FEATURE_CONTEXT_MENU, the activity passes the item on as a context item selection,
		// the same as for a real context menu.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		idle(0);
	}

	private void assertFactsOpenFor(long id) {
		Intent facts = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_Birthday_Facts.class.getName(), facts.getComponent().getClassName());
		// The default of 0 makes a missing extra fail, since the stored ids are 1 and 2.
		assertEquals(id, facts.getLongExtra(Activity_Birthday_Facts.InitBundle.BIRTHDAY_ID, 0));
	}

	private int star(int position) {
		// The resource the drawable was created from tells which star is shown.
		return shadowOf(((ImageView) grid.getChildAt(position).findViewById(R.id.favoritedLabel)).getDrawable())
				.getCreatedFromResId();
	}
}
