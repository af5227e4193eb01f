/*
 * Shows facts about one stored birthday's date in a set of swipeable tabs, and plays rewarded
 * video ads from AdColony and Vungle. onCreate first works out which birthday to show, from the
 * intent or else the row marked main. It packs that birthday's month and day into one number,
 * starts Service_FetchFacts for it, and builds six tabs whose arguments carry the id or that
 * number. Ad setup waits for event 105 on the event bus. Availability callbacks set static flags
 * on AgeCalcApplication and post sticky events, and event 101 later uses up one flag to play one
 * ad.
 */
package com.beltelin.agecalc.ui;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.beltelin.agecalc.AgeCalcApplication;
import com.beltelin.agecalc.Analytics;
import com.beltelin.agecalc.Constants;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.adapters.TabStripAdapter;
import com.beltelin.agecalc.events.AgeCalcEvent;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.provider.AgeCalcQueries;
import com.beltelin.agecalc.services.Service_FetchFacts;
import com.beltelin.agecalc.settings.AppSettings;
import com.beltelin.agecalc.ui.dialogs.DialogFragmentAddEditBirthday;
import com.beltelin.agecalc.util.Utils;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import de.greenrobot.event.EventBus;

/**
 * A paginated view for showing the facts. These facts are about the day when birthday was born on.
 */
public class Activity_Birthday_Facts extends BaseTopActivity implements AdColonyAdListener,AdColonyV4VCListener, AdColonyAdAvailabilityListener {

  /**
   * Keys for the extras read from the launching intent; BIRTHDAY_ID is also reused as the argument
   * key for the statistics and milestones tabs.
   */
  public interface InitBundle{
    String BIRTHDAY_ID="BIRTHDAY_ID";
  }

  /**
   * Appended to the main-flag column name to form the selection, so only rows whose flag equals 1
   * match.
   */
  public final static String MAIN_BIRTHDAY_QUALIFIER=" = 1";
  /**
   * Placed between the _ID column and the numeric id to form a selection such as _ID=42; the id is
   * a long, so it needs no quoting.
   */
  private static final String BUNDLE_BIRTHDAY_QUALIFIER="=";
  /**
   * Both stay null until initializeAdNetworks runs.
   */
  Runnable show_ad_runnable;
  Handler show_ad_handler;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // setupViews copies displayId and displayDate into every tab's arguments, so both must be
    // settled before it runs.
    displayId = Constants.BIRTHDAYID_NOT_SET;
    AgeCalcApplication.COIN_SPENT = false;
    Bundle bundle = getIntent().getExtras();
    processBundle(bundle);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_activity_birthday_facts);
    setupNavDrawer();
    setUpActionBar();
    setupViews();
  }

  /**
   * Starts both ad SDKs and builds the runnable that onEvent posts to show an AdColony rewarded
   * video with confirmation and result dialogs.
   */
  private void initializeAdNetworks() {
    vunglePub.init(this, Constants.VUNGLE_APP_ID);
    vunglePub.setEventListener(vungleListener);

    // Configure AdColony
    AdColony.configure(this,
        "version:2.5.0.2,store:google",
        Constants.ADCOLONY_APP_ID,
        Constants.ADCOLONY_ZONE_ID
      );
    // Registers this activity for reward and availability callbacks; availability changes update
    // the flag that onEvent reads.
    AdColony.addV4VCListener(this);
    AdColony.addAdAvailabilityListener(this);
    // A Handler built with no arguments is bound to the calling thread's looper, so posting the
    // runnable shows the ad on that thread.
    show_ad_handler = new Handler();
    show_ad_runnable = new Runnable() {
      @Override
      public void run() {
        AdColonyV4VCAd v4vc = new AdColonyV4VCAd(Constants.ADCOLONY_ZONE_ID).withConfirmationDialog().withResultsDialog();
        v4vc.show();
      }
    };
  }

  /**
   * An id of 0, which getLong also returns when the key is absent, falls back to the main
   * birthday. Any other id is kept even if no row matches; in that case displayDate stays -1 and
   * no fetch starts.
   */
  private void processBundle(Bundle bundle) {
    displayId = Constants.BIRTHDAYID_NOT_SET;
    if(bundle!=null){
      if(0 == bundle.getLong(InitBundle.BIRTHDAY_ID)){
        getMainBirthday();
        return;
      }
      displayId = bundle.getLong(InitBundle.BIRTHDAY_ID);
      Cursor dispBirthday = getContentResolver().query(
          AgeCalcContract.Birthdays.CONTENT_URI,
          AgeCalcQueries.BirthdaysQuery.PROJECTION,
          AgeCalcContract.Birthdays._ID+BUNDLE_BIRTHDAY_QUALIFIER+displayId,
          null, null);

      // Only the first matching row is read; moveToNext positions the cursor on it.
      if(dispBirthday!=null&&dispBirthday.getCount()>0&&dispBirthday.moveToNext()){
        // Month times 100 plus day plus 100: a stored month 3 and day 14 give 414. The service
        // gets this as a string, and the trivia tabs get it as a long.
        displayDate =  dispBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_month)*100+dispBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_day)+100;
        Service_FetchFacts.startActionFetchFacts(this,""+displayDate);
      }
      // Closed whether or not a row matched, as long as the query returned a cursor.
      if(dispBirthday!=null){
        dispBirthday.close();
      }
    } else{
      getMainBirthday();
    }
  }
  /**
   * Sets displayDate and displayId from the birthday flagged main and starts the fetch for it; if
   * no row is flagged, displayId stays BIRTHDAYID_NOT_SET and displayDate stays -1.
   */
  private void getMainBirthday(){
    Cursor dispBirthday = getContentResolver().query(
        AgeCalcContract.Birthdays.CONTENT_URI,
        AgeCalcQueries.BirthdaysQuery.PROJECTION,
        AgeCalcContract.Birthdays.B_main+MAIN_BIRTHDAY_QUALIFIER,
        null, null);


    if(dispBirthday!=null&&dispBirthday.getCount()>0&&dispBirthday.moveToNext()){
      displayDate =  dispBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_month)*100+dispBirthday.getInt(AgeCalcQueries.BirthdaysQuery.B_day)+100;
      displayId = dispBirthday.getLong(AgeCalcQueries.BirthdaysQuery.B_id);
      Service_FetchFacts.startActionFetchFacts(this,""+displayDate);
    }
    assert dispBirthday != null;
    dispBirthday.close();
  }
  public long displayId=Constants.BIRTHDAYID_NOT_SET;
  public int displayDate = -1;

  /**
   * Tab order is fixed: statistics and milestones keyed by displayId, then four trivia tabs that
   * share displayDate and differ only in TRIVIATYPE. Each tab gets its own Bundle.
   */
  private void setupViews(){
    ViewPager mViewPager = (ViewPager) findViewById(R.id.pagerBirthdayFacts);

    PagerSlidingTabStrip mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabsBirthdayFacts);
    final TabStripAdapter tabsAdapter = new TabStripAdapter(getSupportFragmentManager(),
        this, mViewPager,mTabs);

    Bundle argsStats = new Bundle();
    argsStats.putLong(InitBundle.BIRTHDAY_ID,displayId);
    tabsAdapter.addTab(R.string.statistics,Fragment_Statistics.class,argsStats);

    Bundle argsMilestones = new Bundle();
    argsMilestones.putLong(InitBundle.BIRTHDAY_ID,displayId);
    tabsAdapter.addTab(R.string.milestones,Fragment_Milestones.class,argsMilestones);
    Bundle argsTriviaBirths = new Bundle();
    argsTriviaBirths.putLong(Fragment_Trivia.InitBundle.TRIVIADATE,displayDate);
    argsTriviaBirths.putLong(Fragment_Trivia.InitBundle.TRIVIATYPE,Fragment_Trivia.TYPE_BIRTHS);
    tabsAdapter.addTab(R.string.births, Fragment_Trivia.class, argsTriviaBirths);

    Bundle argsTriviaEvents = new Bundle();
    argsTriviaEvents.putLong(Fragment_Trivia.InitBundle.TRIVIADATE,displayDate);
    argsTriviaEvents.putLong(Fragment_Trivia.InitBundle.TRIVIATYPE,Fragment_Trivia.TYPE_EVENTS);
    tabsAdapter.addTab(R.string.events, Fragment_Trivia.class, argsTriviaEvents);

    Bundle argsTriviaDeaths = new Bundle();
    argsTriviaDeaths.putLong(Fragment_Trivia.InitBundle.TRIVIADATE,displayDate);
    argsTriviaDeaths.putLong(Fragment_Trivia.InitBundle.TRIVIATYPE,Fragment_Trivia.TYPE_DEATHS);
    tabsAdapter.addTab(R.string.deaths, Fragment_Trivia.class, argsTriviaDeaths);

    Bundle argsTriviaHolidays = new Bundle();
    argsTriviaHolidays.putLong(Fragment_Trivia.InitBundle.TRIVIADATE,displayDate);
    argsTriviaHolidays.putLong(Fragment_Trivia.InitBundle.TRIVIATYPE,Fragment_Trivia.TYPE_HOLIDAYS);
    tabsAdapter.addTab(R.string.holidays, Fragment_Trivia.class, argsTriviaHolidays);


    // Called once, after the last addTab, so the strip and the pager see the full set of tabs.
    tabsAdapter.notifyTabsChanged();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Index 0 marks this screen in the nav drawer; Activity_Saved_Data uses 1.
    setDrawerSelectedItem(0);
    // The drawer opens by itself only until the preference written next is saved, so normally just
    // on the first start.
    if(!AppSettings.hasSeenNavDrawer(this)){
      openDrawer();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(AppSettings.KEY_HAS_SEEN_NAV_DRAWER, true).apply();
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    // The Vungle instance is told about resume and pause in step with this activity's lifecycle.
    vunglePub.onResume();
  }

  @Override
  public void onEvent(AgeCalcEvent event) {
    super.onEvent(event);

    switch (event.getEventType()){
      // AdColony is preferred over Vungle. Each flag is cleared when its ad is used, so one
      // availability report plays at most one ad. The AdColony path needs show_ad_handler from
      // event 105.
      case 101:
        if(AgeCalcApplication.ADCOLONY_AVAILABLE){
          show_ad_handler.post(show_ad_runnable);
          AgeCalcApplication.ADCOLONY_AVAILABLE = false;
        } else if(AgeCalcApplication.VUNGLE_AVAILABLE){
          AgeCalcApplication.VUNGLE_AVAILABLE = false;
          vunglePub.playAd();
        }
        break;
      case 105:
        initializeAdNetworks();
        break;
    }


  }

  @Override
  protected void onPause() {
    super.onPause();
    vunglePub.onPause();
  }

  /**
   * getActionBar returns null when the theme has no action bar; the assert checks for that only
   * when assertions are enabled.
   */
  private void setUpActionBar(){
    ActionBar mActionBar = getActionBar();
    assert mActionBar != null;
    mActionBar.setTitle(getString(R.string.title_birthday_facts));
    mActionBar.setIcon(R.drawable.ic_logo);
  }



  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.base_menu, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The add-birthday action is hidden while the nav drawer is open.
    boolean isDrawerOpen = isDrawerOpen();
    menu.findItem(R.id.menu_action_add_birthday).setVisible(!isDrawerOpen);

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Opens the add/edit dialog in new-birthday mode with a fade transition; all other items go to
   * BaseTopActivity.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled=false;
    switch (item.getItemId()){
      case R.id.menu_action_add_birthday:
        DialogFragmentAddEditBirthday.showAddEditBirthdayDialog(getFragmentManager(),Constants.NEW_BIRTHDAY);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        handled=true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onAdColonyAdStarted(AdColonyAd ad) {

  }

  @Override
  public void onAdColonyAdAttemptFinished(AdColonyAd ad) {

  }

  @Override
  public void onAdColonyAdAvailabilityChange(boolean availble,String zone) {
    // Logs each change for analytics and keeps the static flag in step. Only a true report posts
    // sticky event 103, which stays on the bus for subscribers that register later.
    if(availble){
      Utils.trackDataPoint(getApplicationContext(), Analytics.ACTIONS.AD, Analytics.ACTIONS.AD, Analytics.LABELS.ADCOLONY_AVAILABLE);
      AgeCalcApplication.ADCOLONY_AVAILABLE = true;

      EventBus.getDefault().postSticky(new AgeCalcEvent(103));
    } else {
      Utils.trackDataPoint(getApplicationContext(), Analytics.ACTIONS.AD, Analytics.ACTIONS.AD, Analytics.LABELS.ADCOLONY_UNAVAILABLE);
      AgeCalcApplication.ADCOLONY_AVAILABLE = false;
    }
  }

  @Override
  public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
  }
  /**
   * Shared instance, set up in initializeAdNetworks and used by onResume, onPause and onEvent.
   */
  final VunglePub vunglePub = VunglePub.getInstance();
  /**
   * Of these callbacks, only the availability ones act. They mirror the AdColony handler, using
   * VUNGLE_AVAILABLE and sticky event 104.
   */
  private final EventListener vungleListener = new EventListener(){

    @Override
    public void onAdEnd() {

    }

    @Override
    public void onAdStart() {

    }

    @Override
    public void onAdUnavailable(final String reason) {
      Utils.trackDataPoint(getApplicationContext(), Analytics.ACTIONS.AD, Analytics.ACTIONS.AD, Analytics.LABELS.VUNGLE_UNAVAILABLE);
      AgeCalcApplication.VUNGLE_AVAILABLE = false;
    }

    @Override
    public void onCachedAdAvailable() {
      Utils.trackDataPoint(getApplicationContext(), Analytics.ACTIONS.AD, Analytics.ACTIONS.AD, Analytics.LABELS.VUNGLE_AVAILABLE);
      AgeCalcApplication.VUNGLE_AVAILABLE = true;
      EventBus.getDefault().postSticky(new AgeCalcEvent(104));
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
    }
  };
}
