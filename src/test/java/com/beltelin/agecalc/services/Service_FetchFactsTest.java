/*
 * Tests that the facts service stores the facts of a date fetched from a local server, and that a
 * second fetch adds back only the rows that are missing. Before each test a FactsServer is started
 * and set as the proxy for Ion's default client, and it is stopped after the test. fetch starts
 * the service through its static helper and then runs the queued intent by hand. It then polls the
 * facts table until the expected count is reached or the polls run out.
 */
package com.beltelin.agecalc.services;

import static com.beltelin.agecalc.TestData.column;
import static com.beltelin.agecalc.TestData.resolver;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.beltelin.agecalc.TestData;
import com.beltelin.agecalc.provider.AgeCalcContract;
import com.koushikdutta.ion.Ion;

import factsserver.FactsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Service_FetchFactsTest {

	private FactsServer server;

	@Before
	public void startServer() throws Exception {
		server = new FactsServer(0);
		// The proxy is set to the port the server reports, not the 0 passed to it.
		Ion.getDefault(RuntimeEnvironment.getApplication()).configure().proxy("localhost", server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void storesTheFactsOfTheDateAndOnlyTheOnesItLacks() throws Exception {
		fetch("414", 6);
		assertEquals("1,2,3,4,5,6", column(AgeCalcContract.Facts.CONTENT_URI, "_id", null));
		assertEquals("Christiaan Huygens, Dutch mathematician and astronomer, is born.",
				column(AgeCalcContract.Facts.buildFactsUri("3"), "fact_text", "fact_type = 2 AND fact_year = 1629"));

		// The stored ids go with the next request: only the deleted fact comes back, no other
		// twice.
		resolver().delete(AgeCalcContract.Facts.buildFactsUri("3"), null, null);
		fetch("414", 6);
		assertEquals("1,2,3,4,5,6", column(AgeCalcContract.Facts.CONTENT_URI, "_id", null));
	}

	private static void fetch(String date, int expectedFacts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Service_FetchFacts.startActionFetchFacts(app, date);
		// Under Robolectric the helper only queues the intent. The service is built from that
		// intent, and handleIntent runs its work on this thread.
		Robolectric.buildIntentService(Service_FetchFacts.class, shadowOf(app).getNextStartedService())
				.create().handleIntent();
		// Polls at most 100 rounds of idle(50) while fewer rows are stored than expected. The
		// closing idle(200) lets any late writes land before the checks.
		for (int i = 0; i < 100 && count() < expectedFacts; i++) {
			TestData.idle(50);
		}
		TestData.idle(200);
	}

	private static int count() {
		String ids = column(AgeCalcContract.Facts.CONTENT_URI, "_id", null);
		// column joins the ids with commas. Calling split on an empty string would still give one
		// element, so an empty result has to be counted as 0 here.
		return ids.isEmpty() ? 0 : ids.split(",").length;
	}
}
