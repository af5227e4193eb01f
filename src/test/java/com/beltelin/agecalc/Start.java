package com.beltelin.agecalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltelin.agecalc.provider.AgeCalcContract;
import com.beltelin.agecalc.services.Service_FetchFacts;
import com.beltelin.agecalc.ui.BaseTopActivity;
import com.koushikdutta.ion.Ion;

import factsserver.FactsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: runs the app in its host, Robolectric, and prints what the launcher screen shows.
 * Run with: mvn -q test -Dtest=Start [-Dbirthday="Ann 1990-04-14 10:30"] [-Dtab=2]
 * A birthday given is stored first (each run starts with an empty database); the facts server
 * stand-in answers the fetch that the screen starts; tab picks the page shown (0 statistics).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FactsServer server = new FactsServer(0);
		Ion.getDefault(app).configure().proxy("localhost", server.getPort());
		String birthday = System.getProperty("birthday");
		if (birthday != null) {
			String[] p = birthday.trim().split("[ :-]+");
			ContentValues v = new ContentValues();
			v.put("_id", System.currentTimeMillis());
			v.put("B_name", p[0]);
			v.put("B_main", 1);
			v.put("B_widget", 0);
			v.put("B_year", Integer.parseInt(p[1]));
			v.put("B_month", Integer.parseInt(p[2]) - 1);
			v.put("B_day", Integer.parseInt(p[3]));
			v.put("B_hour", p.length > 4 ? Integer.parseInt(p[4]) : 0);
			v.put("B_minute", p.length > 5 ? Integer.parseInt(p[5]) : 0);
			v.put("B_second", 0);
			app.getContentResolver().insert(AgeCalcContract.Birthdays.CONTENT_URI, v);
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends BaseTopActivity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(BaseTopActivity.class);
		BaseTopActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		Intent fetch = shadowOf(app).getNextStartedService();
		if (fetch != null) {
			Robolectric.buildIntentService(Service_FetchFacts.class, fetch).create().handleIntent();
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerBirthdayFacts);
		pager.setCurrentItem(Integer.getInteger("tab", 0));
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}

		StringBuilder out = new StringBuilder("Screen: " + activity.getActionBar().getTitle() + "\nTabs:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			out.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
					.append(i == pager.getCurrentItem() ? "]" : "");
		}
		out.append(activity.isDrawerOpen() ? "\nThe navigation drawer is open." : "").append("\nShown tab:");
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pagerBirthdayFacts + ":" + pager.getCurrentItem());
		appendTexts(page.getView(), out);
		System.out.println(out);
		server.stop();
	}

	private static void appendTexts(View view, StringBuilder out) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				appendTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
