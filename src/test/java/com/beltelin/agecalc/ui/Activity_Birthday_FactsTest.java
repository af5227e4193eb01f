/*
 * Tests the birthday facts screen: its six-tab pager, the live statistics and milestones of the
 * main birthday, the trivia tabs built from stored facts, the navigation drawer and the ad event
 * handling. Each test first stores its rows through TestData, builds the activity, and then shows
 * a tab with page. page switches the pager and finds that tab's fragment by its tag. Expected ages
 * and counts are worked out in the test from the current clock, so the assertions hold on whatever
 * day the tests run.
 */
package com.beltelin.agecalc.ui;

import static com.beltelin.agecalc.TestData.idle;
import static com.beltelin.agecalc.TestData.insertBirthday;
import static com.beltelin.agecalc.TestData.insertFact;
import static com.beltelin.agecalc.TestData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltelin.agecalc.AgeCalcApplication;
import com.beltelin.agecalc.R;
import com.beltelin.agecalc.events.AgeCalcEvent;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Activity_Birthday_FactsTest {

	@Test
	public void startWithoutBirthdayShowsSixPlaceholderTabsAndTheDrawerOnlyOnce() throws Exception {
		ActivityController<Activity_Birthday_Facts> first = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup();
		Activity_Birthday_Facts activity = first.get();
		assertEquals("Birthday Facts", activity.getActionBar().getTitle());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerBirthdayFacts);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			titles.add(pager.getAdapter().getPageTitle(i).toString());
			// With no birthday stored, every page shows the empty birthdays view instead of
			// content.
			assertNotNull(page(activity, i).findViewById(R.id.emptyViewBirthdays));
		}
		assertEquals("[Statistics, Milestones, Births, Events, Deaths, Holidays]", titles.toString());
		assertTrue(activity.isDrawerOpen());
		first.pause().stop().destroy();

		// The drawer opens by itself only on the first launch. A second launch, after the first
		// activity is destroyed, shows it closed.
		assertFalse(Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get().isDrawerOpen());
	}

	@Test
	public void statisticsShowTheLiveAgeOfTheMainBirthday() throws Exception {
		insertBirthday(1, "Ann", 1, 1950, Calendar.JANUARY, 31, 0, 0);
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		idle(300);
		View stats = page(activity, 0);
		Calendar now = Calendar.getInstance();
		Calendar born = Calendar.getInstance();
		born.clear();
		born.set(1950, Calendar.JANUARY, 31);
		// The age is measured in milliseconds from midnight of the birth date in the default time
		// zone. The weeks, days and seconds below are all derived from it.
		long age = now.getTimeInMillis() - born.getTimeInMillis();
		// The days borrow the length of the month before this one, counted from its last day.
		Period period = Period.between(LocalDate.of(1950, 1, 31), LocalDate.now());

		assertEquals("ANN's BIRTHDAY, January 31, 1950 00:00, ", text(stats, R.id.based));
		assertEquals("" + period.getYears(), text(stats, R.id.age_current_years));
		assertEquals("" + period.getMonths(), text(stats, R.id.age_current_months));
		assertEquals("" + period.getDays(), text(stats, R.id.age_current_days));
		// Whole weeks and days come from integer division of the age. For example, 10 days and 5
		// hours of age gives 1 week and 10 days.
		assertEquals("" + age / (7 * 86400000L), text(stats, R.id.total_weeks));
		assertEquals("" + age / 86400000L, text(stats, R.id.total_days));
		// Over 68 years of seconds: more than an int holds.
		long seconds = Long.parseLong(text(stats, R.id.total_seconds));
		// Allows two seconds of drift, because the screen and the test read the clock at slightly
		// different moments.
		assertTrue(Math.abs(seconds - age / 1000) <= 2);
		idle(2100);
		// After more than two seconds of idling, the shown seconds must have grown, so the counter
		// keeps ticking on its own.
		assertTrue(Long.parseLong(text(stats, R.id.total_seconds)) > seconds);
	}

	@Test
	public void milestonesCountDownToTheNextBirthdayAndThousandDays() throws Exception {
		insertBirthday(1, "Ann", 1, 2000, Calendar.JANUARY, 1, 0, 0);
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		View milestones = page(activity, 1);
		idle(300);
		Calendar now = Calendar.getInstance();
		Calendar next = Calendar.getInstance();
		next.clear();
		// Because the birthday is on January 1, the next one is taken as January 1 of next year.
		// The days until it are truncated by integer division.
		next.set(now.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
		Calendar born = Calendar.getInstance();
		born.clear();
		born.set(2000, Calendar.JANUARY, 1);
		long days = (now.getTimeInMillis() - born.getTimeInMillis()) / 86400000L;

		assertEquals("ANN's NEXT BIRTHDAY IS IN", text(milestones, R.id.based));
		assertEquals("" + (next.getTimeInMillis() - now.getTimeInMillis()) / 86400000L, text(milestones, R.id.next_days));
		// The milestone is the next whole thousand of days. For example, 9131 days lived gives (9
		// + 1) * 1000 = 10000 in the text, and 999 - 131 = 868 days left.
		assertEquals("ANN WILL BE " + (days / 1000 + 1) * 1000 + " DAYS OLD IN", text(milestones, R.id.milestone_day));
		assertEquals("" + (999 - days % 1000), text(milestones, R.id.day_milestone_days));
	}

	@Test
	public void triviaTabListsTheStoredFactsOfTheDateAndTypeUnderHeaders() throws Exception {
		insertBirthday(1, "Ann", 1, 1990, Calendar.APRIL, 14, 10, 30);
		insertFact(1, "414", 1629, 2, "Huygens is born");
		insertFact(2, "414", 1977, 2, "Gellar is born");
		insertFact(3, "414", 1912, 1, "Titanic strikes an iceberg");
		insertFact(4, "1225", 1642, 2, "Newton is born");
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		// April 14 is held as the number 414, the month followed by the two-digit day. The service
		// is started with the same date as a string.
		assertEquals(414, activity.displayDate);
		assertEquals("414", shadowOf(activity.getApplication()).getNextStartedService()
				.getStringExtra("com.beltelin.agecalc.services.extra.EXTRA_TRIVIADATE"));

		View births = page(activity, 2);
		idle(300);
		// Only the births (type 2) of date 414 are listed, newest year first. The event of type 1
		// and the fact for 1225 are left out.
		assertEquals("[1977, Gellar is born, 1629, Huygens is born]", texts(births).toString());
		// Two facts of two centuries: each under its own header.
		assertEquals(4, ((StickyGridHeadersGridView) births.findViewById(R.id.gridViewUpcoming)).getAdapter().getCount());
	}

	@Test
	public void drawerOpensTheOtherScreens() throws Exception {
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// The facts screen is the drawer's first item and starts checked. Clicking it starts no
		// activity and only closes the drawer.
		assertEquals(0, drawer.getCheckedItemPosition());
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Robolectric draws no frames: advance the clock and run two frames' scroll step by hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View drawerLayout = activity.findViewById(R.id.drawer_layout);
		drawerLayout.computeScroll();
		drawerLayout.computeScroll();
		// Runs the main looper's queued work so the drawer's close settles before the check.
		idle(0);
		assertFalse(activity.isDrawerOpen());
		// Drawer items 1 to 3 start these screens, in this order.
		Class<?>[] screens = { Activity_Saved_Data.class, Activity_Credits.class, AgeCalcPreferences.class };
		for (int i = 0; i < screens.length; i++) {
			drawer.performItemClick(drawer.getChildAt(i + 1), i + 1, i + 1);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// On the saved data screen the drawer checks item 1, that screen's own entry.
		assertEquals(1, Robolectric.buildActivity(Activity_Saved_Data.class).setup().get()
				.<ListView>findViewById(R.id.left_drawer).getCheckedItemPosition());
	}

	@Test
	public void adEventsReachTheAdNetworks() throws Exception {
		Activity_Birthday_Facts activity = Robolectric.buildActivity(Activity_Birthday_Facts.class).setup().get();
		// The statistics tab's resume posted event 105, which set up the ad networks.
		assertNotNull(activity.show_ad_handler);
		// These flags are static and outlive the test. Setting both to true makes each event 101
		// show which flag it clears.
		AgeCalcApplication.ADCOLONY_AVAILABLE = true;
		AgeCalcApplication.VUNGLE_AVAILABLE = true;
		// Called as EventBus calls it: activities of earlier tests stay registered on the bus.
		activity.onEvent(new AgeCalcEvent(101));
		idle(0);
		// The first event 101 clears the AdColony flag and leaves Vungle's; the second one clears
		// Vungle's.
		assertFalse(AgeCalcApplication.ADCOLONY_AVAILABLE);
		assertTrue(AgeCalcApplication.VUNGLE_AVAILABLE);
		activity.onEvent(new AgeCalcEvent(101));
		assertFalse(AgeCalcApplication.VUNGLE_AVAILABLE);
	}

	/**
	 * The view of the pager's page at that position, once shown.
	 */
	static View page(Activity_Birthday_Facts activity, int position) throws Exception {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerBirthdayFacts);
		// false switches the page without the slide animation, and idle(0) lets the pager attach
		// the page's fragment.
		pager.setCurrentItem(position, false);
		idle(0);
		// The tag is the one a FragmentPagerAdapter gives its pages: "android:switcher:", then the
		// pager id, then the position.
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pagerBirthdayFacts + ":" + position).getView();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
