/*
 * Keeps a list of tab entries, each a title resource, a fragment class and its arguments, and
 * serves them to a ViewPager and its PagerSlidingTabStrip. The constructor binds both views to
 * this adapter. addTab only appends, so notifyTabsChanged must follow for the pager and the strip
 * to see the new count and titles.
 */
package com.beltelin.agecalc.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with their titles, shown in a ViewPager and its tab strip in the order they
 * were added.
 */
public class TabStripAdapter extends FragmentPagerAdapter {

	private final Context mContext;
	private final PagerSlidingTabStrip mTabs;
	private final List<Tab> mTabList = new ArrayList<Tab>();

	private static class Tab {
		final int titleRes;
		final Class<?> fragmentClass;
		final Bundle args;

		Tab(int titleRes, Class<?> fragmentClass, Bundle args) {
			this.titleRes = titleRes;
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	public TabStripAdapter(FragmentManager fm, Context context, ViewPager pager,
			PagerSlidingTabStrip tabs) {
		super(fm);
		mContext = context;
		mTabs = tabs;
		// The pager needs this adapter before the strip is bound, since the strip reads the
		// pager's adapter to build its tabs.
		pager.setAdapter(this);
		mTabs.setViewPager(pager);
	}

	public void addTab(int titleRes, Class<?> fragmentClass, Bundle args) {
		mTabList.add(new Tab(titleRes, fragmentClass, args));
	}

	/**
	 * Shows the added tabs in the pager and the tab strip.
	 */
	public void notifyTabsChanged() {
		notifyDataSetChanged();
		// The strip keeps its own tab views, so it is told separately.
		mTabs.notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		Tab tab = mTabList.get(position);
		// A new fragment is made from the stored class name and arguments when the pager asks for
		// the page.
		return Fragment.instantiate(mContext, tab.fragmentClass.getName(), tab.args);
	}

	@Override
	public int getCount() {
		return mTabList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(mTabList.get(position).titleRes);
	}
}
