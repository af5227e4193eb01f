/*
 * Checks that the credits screen shows the count stored in the credits table. The test writes 7
 * into C_value through the content resolver with no selection, so every credits row takes that
 * value. It then builds the activity, idles while the count loads and animates, and reads the
 * title and the count's text and visibility.
 */
package com.beltelin.agecalc.ui;

import static com.beltelin.agecalc.TestData.idle;
import static com.beltelin.agecalc.TestData.resolver;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.beltelin.agecalc.R;
import com.beltelin.agecalc.provider.AgeCalcContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_CreditsTest {

	@Test
	public void showsTheStoredCreditsCountWithItsAnimations() throws Exception {
		ContentValues credits = new ContentValues();
		credits.put("C_value", 7);
		resolver().update(AgeCalcContract.Credits.CONTENT_URI, credits, null, null);

		Activity_Credits activity = Robolectric.buildActivity(Activity_Credits.class).setup().get();
		idle(200);
		assertEquals("Credits", activity.getActionBar().getTitle());
		TextView count = (TextView) activity.findViewById(R.id.tv_no_credits);
		assertEquals("7", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
	}
}
