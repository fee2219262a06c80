/*
 * Robolectric tests that drive the ticket search screen, opened from menu entry 0, against a
 * SaleServer that is started before each test and stopped after it. Each test acts through the
 * Screen helper's click, type, pick, pickDate and back calls. It then checks view texts,
 * visibility and enabled state, the latest alert, or the Intent of the next started activity. The
 * tests cover the trip-type toggle, the airport picker and its recent list, dialogs that survive a
 * rebuilt activity, Back handling, late keyword replies, the date rules, the extras of the search
 * Intent and the tab and header navigation. pickAirport is static and public so the tour screen
 * tests can run it on a ticket screen.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalbelia.prontotour.HeldReplies;
import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MainActivity;
import com.dalbelia.prontotour.MemberActivity;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TicketResultActivity;
import com.dalbelia.prontotour.TourActivity;
import com.dalbelia.prontotour.adapter.SearchAdapterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class TicketSearchFragmentTest {

	/**
	 * Each test gets a fresh server from openTicketScreen, and stopServer stops it, so no test
	 * sees another test's server.
	 */
	SaleServer server;
	Screen<TicketActivity> screen;

	@Before
	public void openTicketScreen() {
		server = Host.serve();
		// Menu entry 0 gives the ticket screen, as the Screen<TicketActivity> type expects; the
		// tour tests open entry 1.
		screen = Screen.fromMenu(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the airport picker from the given button, types the text and picks the row whose title starts so. */
	public static void pickAirport(Screen<?> screen, int button, String typed, String title) {
		screen.click(button);
		screen.type(R.id.KeywordEditText, typed);
		// pick matches on the start of the title, so the typed keyword's matches must already be
		// in ResultListView when this runs.
		screen.pick(R.id.ResultListView, R.id.ListItemTitleTextView, title);
	}

	@Test
	public void tripTypeHidesTheReturnDateAndTheFormStartsOnTodayAndAWeekLater() {
		// The form starts with departure on day offset 0 and return on offset 7.
		assertEquals(Screen.day(0), screen.text(R.id.departDateTextView));
		assertEquals(Screen.day(7), screen.text(R.id.arrivalDateTextView));
		screen.click(R.id.OneWayButton);
		// One-way hides the return row with INVISIBLE, not GONE, so the row keeps its space in the
		// layout.
		assertEquals(View.INVISIBLE, screen.view(R.id.arrivalDateLinearLayout).getVisibility());
		assertTrue(screen.view(R.id.OneWayButton).isSelected());
		screen.click(R.id.TwoWayButton);
		assertEquals(View.VISIBLE, screen.view(R.id.arrivalDateLinearLayout).getVisibility());
	}

	@Test
	public void airportPickerListsServerMatchesFillsTheFormAndRemembersThePick() {
		// The button shows only the city, while the detail line joins the airport code and the
		// full airport name.
		pickAirport(screen, R.id.DepartButton, "ist", "İstanbul Havalimanı");
		assertEquals("İstanbul", screen.text(R.id.DepartButton).trim());
		assertEquals("IST - İstanbul Havalimanı", screen.text(R.id.DepartDetailTextView));
		assertTrue(screen.view(R.id.SearchButton).isEnabled());

		// The recent list holds the pick; cancel leaves the form as it was and enables it again.
		screen.click(R.id.ArrivalButton);
		// Opening a picker disables Search. Cancel re-enables it below.
		assertFalse(screen.view(R.id.SearchButton).isEnabled());
		ListView list = (ListView) screen.view(R.id.ResultListView);
		// With nothing typed yet, the list shows recent picks: exactly one row, the departure
		// airport just chosen.
		assertEquals(1, list.getAdapter().getCount());
		screen.click(R.id.CancelButton);
		// MasterFrameLayout is back to one child, so the picker view was removed from it.
		assertEquals(1, ((android.view.ViewGroup) screen.view(R.id.MasterFrameLayout)).getChildCount());
		// The arrival button keeps its default string resource, because the cancelled picker chose
		// nothing.
		assertEquals(screen.activity.getString(R.string.arrival_button), screen.text(R.id.ArrivalButton));
		assertTrue(screen.view(R.id.SearchButton).isEnabled());
		assertTrue(screen.view(R.id.TourButton).isEnabled());
	}

	@Test
	public void openDialogsComeBackWhenTheScreenIsBuiltAnew() {
		// Opens the date dialog, then recreates the activity. The fragment manager must restore
		// the dialog fragment under the tag "dialog".
		screen.click(R.id.departDateButton);
		Screen<TicketActivity> rebuilt = new Screen<TicketActivity>(Host.recreate(screen.activity));
		assertNotNull(rebuilt.activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		rebuilt.click(R.id.SearchButton);
		// The missing-arrival alert is also kept as a fragment, tagged "ShowAlert", and it is
		// found again after a second recreation.
		assertEquals("Lütfen gideceğiniz yeri seçin", Screen.latestAlert());
		rebuilt = new Screen<TicketActivity>(Host.recreate(rebuilt.activity));
		assertNotNull(rebuilt.activity.getSupportFragmentManager().findFragmentByTag("ShowAlert"));
	}

	@Test
	public void backClosesAPickerAsItsCancelDoesAndLeavesNoStepBehind() {
		screen.click(R.id.DepartButton);
		// Back on an open picker removes it and re-enables the form, just as Cancel does.
		screen.back();
		assertEquals(1, ((android.view.ViewGroup) screen.view(R.id.MasterFrameLayout)).getChildCount());
		assertTrue(screen.view(R.id.SearchButton).isEnabled());
		assertTrue(screen.view(R.id.TourButton).isEnabled());
		screen.click(R.id.SelectPassengerButton);
		// The passenger view is closed with Back and then opened again, and passList must appear
		// again. Closing with Back must not block a later open.
		screen.back();
		screen.click(R.id.SelectPassengerButton);
		assertNotNull(screen.view(R.id.passList));
		screen.click(R.id.PassengerCancelButton);
		pickAirport(screen, R.id.DepartButton, "ist", "İstanbul Havalimanı");
		// With no picker open, Back finishes the activity. None of the earlier opens and closes
		// left a step to pop first.
		screen.back();
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void onlyTheReplyToTheLatestKeywordFillsTheAirportList() throws Exception {
		// Replies to requests whose body carries the lon search criteria are held until release.
		// This lets the later ist reply arrive first.
		HeldReplies held = new HeldReplies(server, "\"SearchCriteria\":\"lon\"");
		screen.click(R.id.DepartButton);
		screen.type(R.id.KeywordEditText, "lon");
		screen.type(R.id.KeywordEditText, "ist");
		ListView list = (ListView) screen.view(R.id.ResultListView);
		// Waits until the ist reply has filled the list, and only then lets the older lon reply
		// through.
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		held.release();
		// The first row still starts with İstanbul, so the stale lon reply did not replace the
		// list.
		assertTrue(((SearchAdapterItem) list.getAdapter().getItem(0)).getTitleText().startsWith("İstanbul"));

		// A reply that comes after the picker was closed is dropped.
		held = new HeldReplies(server, "\"SearchCriteria\":\"lon\"");
		// The lon reply is held while Cancel closes the picker, then released. It must be dropped
		// with nothing recorded in held.crashes.
		screen.type(R.id.KeywordEditText, "lon");
		screen.click(R.id.CancelButton);
		held.release();
		held.stop();
		assertEquals("[]", held.crashes.toString());
	}

	@Test
	public void datesMoveTheReturnAndRejectPastDaysAndReturnsBeforeTheDeparture() {
		// Moving departure to day 3 moves return from day 7 to day 4. Return becomes departure
		// plus one, even though day 7 was already later.
		screen.pickDate(R.id.departDateButton, 3);
		assertEquals(Screen.day(3), screen.text(R.id.departDateTextView));
		assertEquals(Screen.day(4), screen.text(R.id.arrivalDateTextView));

		// A past day brings the alert, and departure stays on day 3.
		screen.pickDate(R.id.departDateButton, -1);
		assertEquals("Seçtiğiniz tarih geçmiş bir tarih olamaz.", Screen.latestAlert());
		assertEquals(Screen.day(3), screen.text(R.id.departDateTextView));

		// Return on day 2 is before departure on day 3, so it is refused and return stays on day
		// 4.
		screen.pickDate(R.id.arrivalDateButton, 2);
		assertEquals("Seçtiğiniz tarih başlangıç tarihinden küçük olamaz.", Screen.latestAlert());
		assertEquals(Screen.day(4), screen.text(R.id.arrivalDateTextView));

		// Day 10 is after departure, so it is taken as it is.
		screen.pickDate(R.id.arrivalDateButton, 10);
		assertEquals(Screen.day(10), screen.text(R.id.arrivalDateTextView));
	}

	@Test
	public void searchChecksTheFormThenAsksForResultsWithClassPassengersAndDirectFlights() {
		// With both airports empty, the arrival check runs first; the departure check follows once
		// arrival is set.
		screen.click(R.id.SearchButton);
		assertEquals("Lütfen gideceğiniz yeri seçin", Screen.latestAlert());
		pickAirport(screen, R.id.ArrivalButton, "ant", "Antalya");
		screen.click(R.id.SearchButton);
		assertEquals("Lütfen Kalkış yapacağınız yeri seçin", Screen.latestAlert());
		// A failed check starts no activity.
		assertNull(Screen.nextActivity());
		pickAirport(screen, R.id.DepartButton, "ist", "İstanbul Havalimanı");

		// Cabin class from the login's classes.
		assertEquals("Ekonomi", screen.text(R.id.ClassTextView));
		screen.click(R.id.SelectClassButton);
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, classes.getListView().getAdapter().getCount());
		shadowOf(classes).clickOnItem(1);
		assertEquals("Business", screen.text(R.id.ClassTextView));

		// Passengers: cancel keeps the old counts, OK takes the new ones.
		screen.click(R.id.SelectPassengerButton);
		ListView passengers = (ListView) screen.view(R.id.passList);
		// The passenger list has three rows, each with its own increment button.
		assertEquals(3, passengers.getAdapter().getCount());
		// getView with a null convertView builds a row bound to row 1. Clicking its increment
		// button changes the pending count, which Cancel then throws away.
		View child = passengers.getAdapter().getView(1, null, passengers);
		child.findViewById(R.id.incrementButton).performClick();
		screen.click(R.id.PassengerCancelButton);
		assertEquals("1", screen.text(R.id.PassengerTextView));
		screen.click(R.id.SelectPassengerButton);
		passengers = (ListView) screen.view(R.id.passList);
		passengers.getAdapter().getView(1, null, passengers).findViewById(R.id.incrementButton).performClick();
		passengers.getAdapter().getView(0, null, passengers).findViewById(R.id.incrementButton).performClick();
		screen.click(R.id.PassengerOkButton);
		// The first open with Cancel was discarded. The second open adds two increments to the
		// starting 1, giving a total of 3.
		assertEquals("3", screen.text(R.id.PassengerTextView));

		// The stop check box turns direct flights on, seen in Criteria_DirectFlights below.
		screen.click(R.id.stopCheckBox);
		screen.click(R.id.SearchButton);
		Intent search = Screen.nextActivity();
		assertEquals(TicketResultActivity.class.getName(), search.getComponent().getClassName());
		// A two-way trip gives two legs, IST to AYT and then AYT to IST, so the departure code
		// array and the arrival code array are mirror images.
		assertArrayEquals(new String[] {"IST", "AYT"}, search.getStringArrayExtra("Criteria_DepartCode"));
		assertArrayEquals(new String[] {"AYT", "IST"}, search.getStringArrayExtra("Criteria_ArrvCode"));
		// The cabin class code "B" comes from the Business class picked above.
		assertEquals("B", search.getStringExtra("Criteria_CabinClass"));
		assertTrue(search.getBooleanExtra("Criteria_DirectFlights", false));
		// There are two departure dates, one for each leg.
		assertEquals(2, search.getStringArrayListExtra("Criteria_DepartDate").size());
		int total = 0;
		// Only the total is fixed, so the per-type counts are summed: 1 + 1 + 1 = 3.
		for (int count : search.getIntArrayExtra("Criteria_PassengerCounts")) total += count;
		assertEquals(3, total);
	}

	@Test
	public void tabsAndHeaderOpenTourMemberAndMenu() {
		// The tour tab starts TourActivity. Pressing back there and returning to this activity
		// brings the ticket screen back before its tabs are tested.
		screen.click(R.id.TourButton);
		// Back from the tour screen: the tabs compare against the ticket screen that shows again.
		Host.<TourActivity>open().onBackPressed();
		Host.returnTo(screen.activity);
		screen.click(R.id.TicketButton);
		// The ticket tab on the ticket screen starts nothing.
		assertNull(Screen.nextActivity());
		screen.click(R.id.TourButton);
		assertEquals(TourActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
		screen.click(R.id.gradientHeaderMemberButton);
		assertEquals(MemberActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
		screen.click(R.id.gradientHeaderMenuButton);
		assertEquals(MainActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
	}
}
