/*
 * Each test starts with a fresh SaleServer and the app at its menu. It then opens screens that no
 * menu flow reaches by building ScreenManager's intents against the menu and driving them through
 * Screen. The tests cover the airport and tour pickers, the ten-item recent lists, the passenger
 * counter, the flight filter over a ticket search, and the single and multi select dialogs. Each
 * test stops its server afterwards, so the next test can start its own.
 */
package com.dalbelia.prontotour;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.data.AirportDataStore;
import com.dalbelia.prontotour.data.TourSearchItemDataStore;
import com.dalbelia.prontotour.data.ticket.AirportItem;
import com.dalbelia.prontotour.data.tour.TourCompletionResult;
import com.dalbelia.prontotour.fragments.MultiSelectDialogFragment;
import com.dalbelia.prontotour.fragments.SingleSelectDialogFragment;
import com.dalbelia.prontotour.fragments.TicketResultListFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.SaleServer;

/** The screens that ScreenManager makes intents for but no flow starts, and the select dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {

	SaleServer server;
	MenuActivity menu;

	@Before
	public void start() {
		// serve comes before start, so the app's login during start reaches this server.
		server = Host.serve();
		menu = Host.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	<T extends android.support.v4.app.FragmentActivity> Screen<T> open(int screen) {
		// CreateActivityIntent, with the menu as context, makes the intent; Host.start builds the
		// activity and keeps its controller.
		return new Screen<T>((T) Host.start(ScreenManager.getSharedInstance().CreateActivityIntent(screen, menu)));
	}

	@Test
	public void airportAndDestinationPickersListSearchAndReturnThePickOrTheCancel() {
		Screen<AirportActivity> airports = open(ScreenManager.AirportAutoCompleteActivity);
		// pick waits for rows, so results that arrive after the typing are still found.
		airports.type(R.id.KeywordEditText, "lon");
		airports.pick(R.id.ResultListView, R.id.ListItemTitleTextView, "Londra Tüm");
		assertTrue(airports.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(airports.activity).getResultCode());
		// A finished picker with RESULT_OK and an extra is how the caller receives the pick.
		assertEquals("LON", shadowOf(airports.activity).getResultIntent().getStringExtra("AirportCode"));
		Screen<TourAutoCompleteActivity> tours = open(ScreenManager.TourAutoCompleteActivity);
		tours.type(R.id.KeywordEditText, "yuna");
		tours.pick(R.id.ResultListView, R.id.ListItemTitleTextView, "Yunanistan");
		assertTrue(tours.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tours.activity).getResultCode());
		assertEquals("Yunanistan", shadowOf(tours.activity).getResultIntent().getStringExtra("GroupName"));

		// Both keep the pick in their recent lists; cancel closes with no pick.
		airports = open(ScreenManager.AirportAutoCompleteActivity);
		assertEquals(1, ((ListView) airports.view(R.id.ResultListView)).getAdapter().getCount());
		airports.click(R.id.CancelButton);
		assertTrue(airports.activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(airports.activity).getResultCode());
		tours = open(ScreenManager.TourAutoCompleteActivity);
		assertEquals(1, ((ListView) tours.view(R.id.ResultListView)).getAdapter().getCount());
	}

	@Test
	public void recentListsKeepTheTenLatestPicks() {
		// Both stores use the menu as context, and saving eleven items into each checks the cap.
		TourSearchItemDataStore tours = new TourSearchItemDataStore(menu);
		AirportDataStore airports = new AirportDataStore(menu);
		// The eleventh save pushes out item 1, so what remains is items 2..11 in save order.
		for (int i = 1; i <= 11; i++) {
			TourCompletionResult tour = new TourCompletionResult();
			tour.groupID = i;
			tour.groupName = "Tur " + i;
			tour.subGroupName = "";
			tours.saveTourItem(tour);
			AirportItem airport = new AirportItem();
			airport.code = "A" + i;
			airport.desc = "Havalimanı " + i;
			airports.saveAirportItem(airport);
		}
		// Fresh instances reopened from storage show that the cap holds in what was saved, not
		// just in memory.
		tours = new TourSearchItemDataStore(menu);
		tours.openDataStore();
		airports = new AirportDataStore(menu);
		airports.openDataStore();
		assertEquals(10, tours.getTourList().size());
		// The oldest kept item comes first: index 0 holds item 2 and index 9 holds item 11.
		assertEquals(2, tours.getTourList().get(0).groupID);
		assertEquals(11, tours.getTourList().get(9).groupID);
		assertEquals(10, airports.getAirportList().size());
		assertEquals("A2", airports.getAirportList().get(0).code);
		assertEquals("A11", airports.getAirportList().get(9).code);
	}

	@Test
	public void passengerScreenListsTheTypesAndReturnsTheCounts() {
		Screen<PassengerSelectActivity> screen = open(ScreenManager.TicketPassengerActivity);
		ListView list = (ListView) screen.view(R.id.passList);
		assertEquals(3, list.getAdapter().getCount());
		View child = list.getAdapter().getView(1, null, list);
		child.findViewById(R.id.decrementButton).performClick();
		// Row 1 now shows 0 after its decrement; the result's two types out of three show that a
		// type at 0 is left out.
		assertEquals("0", ((TextView) child.findViewById(R.id.PassengerCountTextView)).getText().toString());
		list.getAdapter().getView(2, null, list).findViewById(R.id.incrementButton).performClick();
		screen.click(R.id.PassengerOkButton);
		assertTrue(screen.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
		Intent result = shadowOf(screen.activity).getResultIntent();
		List<String> types = new ArrayList<String>();
		for (String type : result.getStringArrayExtra("PassengerTypes")) types.add(type);
		assertEquals(2, types.size());
		// The counts array runs parallel to the types array, so the count for type 3 is read at
		// that type's index.
		assertEquals(1, result.getIntArrayExtra("PassengerTypesCount")[types.indexOf("3")]);
	}

	@Test
	public void flightFilterScreenFiltersItsIntentsDataAndReturnsTheChoice() {
		// A ticket search through the server gives the result list whose data fills the filter's
		// intent.
		Screen<TicketResultActivity> search = TicketResultListFragmentTest.search("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		TicketResultListFragmentTest.awaitList(search);
		TicketResultActivity results = search.activity;
		Intent filter = ScreenManager.getSharedInstance().CreateActivityIntent(ScreenManager.TicketFilterActivity, results);
		// fillIntentWithData copies the results' data into the intent, which gives the filter
		// screen airlines to list.
		results.resultFragment.fillIntentWithData(filter);
		Screen<FlightFilterActivity> screen = new Screen<FlightFilterActivity>(Host.<FlightFilterActivity>start(filter));
		ListView airlines = (ListView) screen.view(R.id.AirlineListView);
		assertEquals(2, airlines.getAdapter().getCount());
		// Unchecking row 1 of two leaves a single airline code in FilterAirlines.
		airlines.setItemChecked(1, false);
		screen.click(R.id.FilterOkButton);
		assertTrue(screen.activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen.activity).getResultCode());
		assertEquals("[PC]", shadowOf(screen.activity).getResultIntent().getStringArrayListExtra("FilterAirlines").toString());
	}

	@Test
	public void singleSelectDialogHandsTheChoiceToItsListener() {
		int[] chosen = {-1};
		// A one-element array lets the lambda write the chosen index back to the test.
		new SingleSelectDialogFragment("Sınıf", (dialog, which) -> chosen[0] = which, new String[] {"Ekonomi", "Business"})
				.show(menu.getSupportFragmentManager(), "single");
		ShadowLooper.idleMainLooper();
		assertEquals("Sınıf", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// clickOnItem(1) picks the second entry, so the listener receives which equal to 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, chosen[0]);
	}

	@Test
	public void multiSelectDialogHandsEachChoiceToItsListener() {
		List<String> chosen = new ArrayList<String>();
		DialogInterface.OnMultiChoiceClickListener listener = (dialog, which, checked) -> chosen.add(which + "=" + checked);
		new MultiSelectDialogFragment("Havayolları", listener, new String[] {"Pegasus", "Türk Hava Yolları"})
				.show(menu.getSupportFragmentManager(), "multi");
		ShadowLooper.idleMainLooper();
		assertEquals("Havayolları", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// One click gives exactly one call, reporting checked on a first click; a doubled report
		// would show up as a second entry.
		assertArrayEquals(new String[] {"1=true"}, chosen.toArray());
	}
}
