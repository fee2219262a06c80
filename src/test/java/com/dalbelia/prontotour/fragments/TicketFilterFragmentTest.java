/*
 * Tests the filter over the one-way results from all Istanbul airports to Antalya, which the stub
 * returns as three flights from two airlines. Each test opens the filter from the header and
 * changes airline ticks, departure hours or price, moving the range bars by dispatching touch
 * events. It then applies or cancels, and checks the list count and what the filter shows when
 * reopened.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.TicketResultActivity;
import com.dalbelia.prontotour.ui.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class TicketFilterFragmentTest {

	SaleServer server;
	Screen<TicketResultActivity> results;
	ListView list;

	@Before
	public void searchBothIstanbulAirportsToAntalya() {
		server = Host.serve();
		results = TicketResultListFragmentTest.search("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		list = TicketResultListFragmentTest.awaitList(results);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Drags a thumb of the bar from one fraction of the bar to another. */
	void drag(int barId, float from, float fraction) {
		// Advances the main looper by 100 ms first, so pending work such as showing the filter
		// runs before the bar's size is read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		RangeSeekBar<?> bar = (RangeSeekBar<?>) results.view(barId);
		// The track is taken as inset by half the bar's height at each end, so x = pad + fraction
		// × (width − 2·pad). For a 500×40 bar, pad is 20, and fraction 0.5 gives x = 20 + 0.5 ×
		// 460 = 250.
		float pad = bar.getHeight() / 2f;
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp. The down event at from picks the thumb (1 is the
		// upper end, 0 the lower), and move and up leave it at fraction.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad + from * (bar.getWidth() - 2 * pad), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, pad + fraction * (bar.getWidth() - 2 * pad), y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad + fraction * (bar.getWidth() - 2 * pad), y, 0));
	}

	ListView airlines() {
		return (ListView) results.view(R.id.AirlineListView);
	}

	int count() {
		return list.getAdapter().getCount();
	}

	@Test
	public void filterByAirlinesHoursAndPriceRestoresTheLastChoiceAndCancelLeavesTheList() {
		results.click(R.id.gradientHeaderFilterButton);
		assertEquals(View.VISIBLE, results.view(R.id.FilterFlightHourLayout).getVisibility());
		// The filter lists two airlines, and every airline starts ticked.
		assertEquals(2, airlines().getCount());
		assertEquals("Pegasus", airlines().getItemAtPosition(0));
		assertTrue(airlines().isItemChecked(1));
		results.click(R.id.FilterCancelButton);
		assertEquals(3, count());

		// Opened again, unticking an airline removes that airline's flights.
		results.click(R.id.gradientHeaderFilterButton);
		results.click(R.id.filterAirlineButton);
		airlines().setItemChecked(1, false);
		results.click(R.id.FilterOkButton);
		assertEquals(1, count());
		assertEquals("PC", TicketResultListFragmentTest.item(list, 0).airlineCode);
		assertEquals("Arama kriterlerine uygun 1 kayıt bulundu", results.text(R.id.FlightsCountTextView));

		// The last choice comes back; the bars show what they are dragged to.
		results.click(R.id.gradientHeaderFilterButton);
		assertFalse(airlines().isItemChecked(1));
		assertTrue(airlines().isItemChecked(0));
		// The upper hour thumb dragged to half the bar gives the window 00:00 - 12:00.
		drag(R.id.DeptStartHourRangeSeekBar, 1f, 0.5f);
		assertEquals("00:00 - 12:00", results.text(R.id.DeptStartValueTextView));
		results.click(R.id.filterPriceButton);
		String maxBefore = results.text(R.id.MaxPriceTextView);
		drag(R.id.PriceRangeSeekBar, 1f, 0.4f);
		// Only a change in the maximum label is checked, not its value.
		assertNotEquals(maxBefore, results.text(R.id.MaxPriceTextView));
		results.click(R.id.FilterOkButton);
		assertEquals(1, count());

		// With no airline ticked, only the hours and prices filter: an earlier airline choice is gone.
		results.click(R.id.gradientHeaderFilterButton);
		results.click(R.id.FilterSelectNoneButton);
		results.click(R.id.FilterOkButton);
		// With no airline ticked, every airline passes and only the hour window and the price
		// limit apply. That leaves 2 of the 3 flights, cheapest first.
		assertEquals(2, count());
		assertEquals(549.0, TicketResultListFragmentTest.item(list, 0).price, 0.001);
		assertEquals(649.9, TicketResultListFragmentTest.item(list, 1).price, 0.001);
	}

	@Test
	public void reopenedFilterKeepsItsHoursAndCancelKeepsTheListAndTheLastFilter() {
		// From 08:00 to the bar's end: the 07:15 flight goes.
		results.click(R.id.gradientHeaderFilterButton);
		// 0.32 of a 24-hour bar is about 7.7 hours, which the label shows as 08:00, later than the
		// 07:15 departure.
		drag(R.id.DeptStartHourRangeSeekBar, 0f, 0.32f);
		assertEquals("08:00 - 24:00", results.text(R.id.DeptStartValueTextView));
		results.click(R.id.FilterOkButton);
		assertEquals(2, count());

		// Reopened, it shows that window, and OK unchanged keeps the same flights.
		results.click(R.id.gradientHeaderFilterButton);
		assertEquals("08:00 - 24:00", results.text(R.id.DeptStartValueTextView));
		results.click(R.id.FilterOkButton);
		assertEquals(2, count());

		// Cancel after unticking an airline, and cancel untouched, keep the list and the filter.
		results.click(R.id.gradientHeaderFilterButton);
		results.click(R.id.filterAirlineButton);
		airlines().setItemChecked(1, false);
		// Cancel throws away the unticking, so the applied choice, with all airlines ticked, and
		// the hour window both stay.
		results.click(R.id.FilterCancelButton);
		assertEquals(2, count());
		results.click(R.id.gradientHeaderFilterButton);
		results.click(R.id.FilterCancelButton);
		assertEquals(2, count());
		assertEquals("TK", TicketResultListFragmentTest.item(list, 0).airlineCode);
		results.click(R.id.gradientHeaderFilterButton);
		assertEquals("08:00 - 24:00", results.text(R.id.DeptStartValueTextView));
		assertTrue(airlines().isItemChecked(1));
	}
}
