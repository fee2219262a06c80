package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MainActivity;
import com.dalbelia.prontotour.MemberActivity;
import com.dalbelia.prontotour.MenuActivity;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TicketResultActivity;
import com.dalbelia.prontotour.TourActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class TicketSearchFragmentTest {

	SaleServer server;
	TicketActivity activity;

	@Before
	public void openTicketScreen() {
		server = Host.serve();
		MenuActivity menu = Host.start();
		shadowOf((ListView) menu.findViewById(R.id.MenuListView)).performItemClick(0);
		activity = Host.open();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String day(int fromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("dd.MM.yyyy").format(cal.getTime());
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String latestAlert() {
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** Opens the airport picker from the given button, types the text and picks the row whose title starts so. */
	void pickAirport(int button, String typed, String title) {
		click(button);
		((EditText) view(R.id.KeywordEditText)).setText(typed);
		ListView list = (ListView) view(R.id.ResultListView);
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.ListItemTitleTextView);
			if (row.getText().toString().startsWith(title)) {
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no airport " + title);
	}

	void pickDate(int button, int fromToday) {
		click(button);
		DatePickerDialogFragment fragment = (DatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fromToday);
		dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tripTypeHidesTheReturnDateAndTheFormStartsOnTodayAndAWeekLater() {
		assertEquals(day(0), text(R.id.departDateTextView));
		assertEquals(day(7), text(R.id.arrivalDateTextView));
		click(R.id.OneWayButton);
		assertEquals(View.INVISIBLE, view(R.id.arrivalDateLinearLayout).getVisibility());
		assertTrue(view(R.id.OneWayButton).isSelected());
		click(R.id.TwoWayButton);
		assertEquals(View.VISIBLE, view(R.id.arrivalDateLinearLayout).getVisibility());
	}

	@Test
	public void airportPickerListsServerMatchesFillsTheFormAndRemembersThePick() {
		pickAirport(R.id.DepartButton, "ist", "İstanbul Havalimanı");
		assertEquals("İstanbul", text(R.id.DepartButton).trim());
		assertEquals("IST - İstanbul Havalimanı", text(R.id.DepartDetailTextView));
		assertTrue(view(R.id.SearchButton).isEnabled());

		// The recent list holds the pick; cancel leaves the form as it was and enables it again.
		click(R.id.ArrivalButton);
		assertFalse(view(R.id.SearchButton).isEnabled());
		ListView list = (ListView) view(R.id.ResultListView);
		assertEquals(1, list.getAdapter().getCount());
		click(R.id.CancelButton);
		assertEquals(1, ((android.view.ViewGroup) view(R.id.MasterFrameLayout)).getChildCount());
		assertEquals(activity.getString(R.string.arrival_button), text(R.id.ArrivalButton));
		assertTrue(view(R.id.SearchButton).isEnabled());
		assertTrue(view(R.id.TourButton).isEnabled());
	}

	@Test
	public void datesMoveTheReturnAndRejectPastDaysAndReturnsBeforeTheDeparture() {
		pickDate(R.id.departDateButton, 3);
		assertEquals(day(3), text(R.id.departDateTextView));
		assertEquals(day(4), text(R.id.arrivalDateTextView));

		pickDate(R.id.departDateButton, -1);
		assertEquals("Seçtiğiniz tarih geçmiş bir tarih olamaz.", latestAlert());
		assertEquals(day(3), text(R.id.departDateTextView));

		pickDate(R.id.arrivalDateButton, 2);
		assertEquals("Seçtiğiniz tarih başlangıç tarihinden küçük olamaz.", latestAlert());
		assertEquals(day(4), text(R.id.arrivalDateTextView));

		pickDate(R.id.arrivalDateButton, 10);
		assertEquals(day(10), text(R.id.arrivalDateTextView));
	}

	@Test
	public void searchChecksTheFormThenAsksForResultsWithClassPassengersAndDirectFlights() {
		click(R.id.SearchButton);
		assertEquals("Lütfen gideceğiniz yeri seçin", latestAlert());
		pickAirport(R.id.ArrivalButton, "ant", "Antalya");
		click(R.id.SearchButton);
		assertEquals("Lütfen Kalkış yapacağınız yeri seçin", latestAlert());
		assertNull(nextActivity());
		pickAirport(R.id.DepartButton, "ist", "İstanbul Havalimanı");

		// Cabin class from the login's classes.
		assertEquals("Ekonomi", text(R.id.ClassTextView));
		click(R.id.SelectClassButton);
		AlertDialog classes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, classes.getListView().getAdapter().getCount());
		shadowOf(classes).clickOnItem(1);
		assertEquals("Business", text(R.id.ClassTextView));

		// Passengers: cancel keeps the old counts, OK takes the new ones.
		click(R.id.SelectPassengerButton);
		ListView passengers = (ListView) view(R.id.passList);
		assertEquals(3, passengers.getAdapter().getCount());
		View child = passengers.getAdapter().getView(1, null, passengers);
		child.findViewById(R.id.incrementButton).performClick();
		click(R.id.PassengerCancelButton);
		assertEquals("1", text(R.id.PassengerTextView));
		click(R.id.SelectPassengerButton);
		passengers = (ListView) view(R.id.passList);
		passengers.getAdapter().getView(1, null, passengers).findViewById(R.id.incrementButton).performClick();
		passengers.getAdapter().getView(0, null, passengers).findViewById(R.id.incrementButton).performClick();
		click(R.id.PassengerOkButton);
		assertEquals("3", text(R.id.PassengerTextView));

		click(R.id.stopCheckBox);
		click(R.id.SearchButton);
		Intent search = nextActivity();
		assertEquals(TicketResultActivity.class.getName(), search.getComponent().getClassName());
		assertArrayEquals(new String[] {"IST", "AYT"}, search.getStringArrayExtra("Criteria_DepartCode"));
		assertArrayEquals(new String[] {"AYT", "IST"}, search.getStringArrayExtra("Criteria_ArrvCode"));
		assertEquals("B", search.getStringExtra("Criteria_CabinClass"));
		assertTrue(search.getBooleanExtra("Criteria_DirectFlights", false));
		assertEquals(2, search.getStringArrayListExtra("Criteria_DepartDate").size());
		int total = 0;
		for (int count : search.getIntArrayExtra("Criteria_PassengerCounts")) total += count;
		assertEquals(3, total);
	}

	@Test
	public void tabsAndHeaderOpenTourMemberAndMenu() {
		click(R.id.TourButton);
		assertEquals(TourActivity.class.getName(), nextActivity().getComponent().getClassName());
		click(R.id.gradientHeaderMemberButton);
		assertEquals(MemberActivity.class.getName(), nextActivity().getComponent().getClassName());
		click(R.id.gradientHeaderMenuButton);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
