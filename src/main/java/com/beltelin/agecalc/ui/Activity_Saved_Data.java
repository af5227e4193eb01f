/*
 * Hosts Fragment_Saved_Data inside the navigation-drawer layout as the drawer's entry at index 1.
 * It has an action bar titled for saved data and the shared add-birthday menu action.
 */
package com.beltelin.agecalc.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;

public class Activity_Saved_Data extends BaseTopActivity {


  private static final String TAG = "Activity_Saved_Data";

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_activity_saved_data);
    setupNavDrawer();
    setUpActionBar();
    // Adding only when savedInstanceState is null avoids a second fragment after rotation, since
    // the restored state already holds the first.
    if(savedInstanceState==null){
      Fragment f = new Fragment_Saved_Data();
      FragmentTransaction ft = getFragmentManager().beginTransaction();
      ft.add(R.id.content_frame, f);
      ft.commit();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Marks index 1 in the drawer each time the screen starts, including on return from another
    // screen.
    setDrawerSelectedItem(1);
  }

  private void setUpActionBar(){
    ActionBar mActionBar = getActionBar();
    // getActionBar returns null when the theme has no action bar; the assert catches that only
    // with assertions enabled.
    assert mActionBar != null;
    mActionBar.setTitle(getString(R.string.title_saved_data));
    mActionBar.setIcon(R.drawable.ic_action_saved_data);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    int menuId = R.menu.base_menu;
    getMenuInflater().inflate(menuId, menu);
    return true;
  }
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean isDrawerOpen = isDrawerOpen();
    // The add-birthday action is hidden whenever the nav drawer is open.
    menu.findItem(R.id.menu_action_add_birthday).setVisible(!isDrawerOpen);

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Only the add-birthday item is handled here, by opening the add/edit dialog for a new birthday
   * with a fade transition; other items fall through to BaseTopActivity.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.menu_action_add_birthday:
        DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getFragmentManager(), Constants.NEW_BIRTHDAY);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
}
