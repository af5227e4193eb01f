package com.beltelin.agecalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beltelin.agecalc.services.Service_FetchFacts;
import com.beltelin.agecalc.ui.BaseTopActivity;
import com.koushikdutta.ion.Ion;

import factsserver.FactsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
			TestData.insertBirthday(System.currentTimeMillis(), p[0], 1, Integer.parseInt(p[1]),
					Integer.parseInt(p[2]) - 1, Integer.parseInt(p[3]), p.length > 4 ? Integer.parseInt(p[4]) : 0,
					p.length > 5 ? Integer.parseInt(p[5]) : 0);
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
		TestData.idle(3000);

		StringBuilder out = new StringBuilder("Screen: " + activity.getActionBar().getTitle() + "\nTabs:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			out.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i))
					.append(i == pager.getCurrentItem() ? "]" : "");
		}
		out.append(activity.isDrawerOpen() ? "\nThe navigation drawer is open." : "").append("\nShown tab:");
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.pagerBirthdayFacts + ":" + pager.getCurrentItem());
		for (String text : TestData.texts(page.getView())) {
			out.append("\n  ").append(text);
		}
		System.out.println(out);
		server.stop();
	}
}
