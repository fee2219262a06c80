/*
 * Runs the app's tablet layout under Robolectric with the large landscape qualifiers, and with
 * PostRecordingWebView as the WebView shadow so that posted pages can be read back. Each test
 * starts a stub sale server and the ticket screen in startOnATablet, then checks that results,
 * booking, tour and member pages open in panes of the same activity. That is why
 * Screen.nextActivity is expected to be null after each step. The static helpers find tiles, web
 * views and result lists, and wait for content that loads asynchronously before returning it. The
 * server is stopped after every test.
 */
package com.dalbelia.prontotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalbelia.prontotour.fragments.AdvantageFragmentTest;
import com.dalbelia.prontotour.fragments.TicketResultListFragmentTest;
import com.dalbelia.prontotour.fragments.TicketSearchFragmentTest;
import com.dalbelia.prontotour.ui.AdvantageItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land", shadows = PostRecordingWebView.class)
public class TabletTest {

	/**
	 * Started before each test and stopped after it, so every test has its own stub server.
	 */
	SaleServer server;
	Screen<TicketActivity> ticket;

	@Before
	public void startOnATablet() {
		server = Host.serve();
		// On a tablet the app starts on the ticket screen, as the first test checks, and every
		// test drives that one activity.
		ticket = new Screen<TicketActivity>(Host.<TicketActivity>start());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits until the offer layout has a child, so collecting never runs before the offers arrive.
	 * AdvantageFragmentTest.collect then reaches tiles nested inside groups, in layout order.
	 */
	static List<AdvantageItemView> tiles(Screen<?> screen) {
		ViewGroup list = (ViewGroup) screen.view(R.id.AdvantageItemLinearLayout);
		Host.await(() -> list.getChildCount() > 0);
		List<AdvantageItemView> tiles = new ArrayList<AdvantageItemView>();
		AdvantageFragmentTest.collect(list, tiles);
		return tiles;
	}

	static WebView web(Fragment fragment) {
		return (WebView) fragment.getView().findViewById(R.id.contentWebView);
	}

	/**
	 * Looks the list up in the results fragment's own view and returns it once it has an adapter.
	 * The tests read counts from it without waiting again.
	 */
	static ListView ticketResults(Screen<?> screen, Fragment results) {
		ListView list = (ListView) results.getView().findViewById(R.id.TicketResultListView);
		Host.await(() -> list.getAdapter() != null);
		return list;
	}

	/** Searches one-way from Istanbul's airports to Antalya on the ticket form of the tablet screen. */
	void searchTickets() {
		ticket.click(R.id.OneWayButton);
		TicketSearchFragmentTest.pickAirport(ticket, R.id.DepartButton, "ist", "İstanbul Tüm");
		TicketSearchFragmentTest.pickAirport(ticket, R.id.ArrivalButton, "ant", "Antalya");
		ticket.click(R.id.SearchButton);
	}

	/**
	 * The looper is idled after the header tap so the filter's views exist before screen.click
	 * looks for them. Unticking position 1 leaves one of the three flights, as the callers assert.
	 */
	void filterOutTheSecondAirline(Screen<?> screen, Fragment results) {
		results.getView().findViewById(R.id.gradientHeaderFilterButton).performClick();
		ShadowLooper.idleMainLooper();
		screen.click(R.id.filterAirlineButton);
		((ListView) screen.view(R.id.AirlineListView)).setItemChecked(1, false);
		screen.click(R.id.FilterOkButton);
	}

	@Test
	public void startOpensTheTicketScreenInLandscapeWithOffersBesideTheForm() {
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ticket.activity.getRequestedOrientation());
		assertTrue(ScreenManager.getSharedInstance().isTablet());
		assertNotNull(ticket.activity.searchFragment);
		// Three tiles show that the offers load beside the search form in the same activity.
		assertEquals(3, tiles(ticket).size());
	}

	@Test
	public void ticketResultsAndBookingOpenInThePaneAndBackRemovesTheBooking() {
		searchTickets();
		assertNull(Screen.nextActivity());
		// Once results take the pane, the offers layout is hidden but not removed.
		assertEquals(View.INVISIBLE, ticket.view(R.id.AdvantageItemLinearLayout).getVisibility());
		ListView list = ticketResults(ticket, ticket.activity.resultFragment);
		assertEquals(3, list.getAdapter().getCount());
		// choose idles the looper for a second, so the booking fragment is in place by the time
		// detailFragment is read.
		TicketResultListFragmentTest.choose(list, 0);
		assertNull(Screen.nextActivity());
		Fragment booking = ticket.activity.detailFragment;
		PostRecordingWebView page = Shadow.extract(web(booking));
		// The booking page is posted rather than loaded, so the address recorded by the shadow's
		// post is what gets compared.
		assertEquals("https://www.tours.example/MobileWeb/Home/Index/", page.postedUrl);
		assertEquals(View.GONE, booking.getView().findViewById(R.id.gradientHeaderMemberButton).getVisibility());
		booking.getView().findViewById(R.id.gradientHeaderBackButton).performClick();
		ShadowLooper.idleMainLooper();
		// Back in the booking pane removes the fragment: the activity drops its reference and the
		// fragment no longer has a view.
		assertNull(ticket.activity.detailFragment);
		assertNull(booking.getView());
	}

	@Test
	public void tourResultsAndTourPageOpenInThePaneOfTheTourScreen() {
		ticket.click(R.id.TourButton);
		// Unlike results, the tour screen is its own activity, and Host.open picks it up after the
		// tap.
		Screen<TourActivity> tour = new Screen<TourActivity>(Host.<TourActivity>open());
		tour.click(R.id.SearchButton);
		ListView list = (ListView) tour.activity.tResultFragment.getView().findViewById(R.id.ResultListView);
		Host.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second tour, so the page address carries id 1002, where the first
		// offer's tour is 1001.
		shadowOf(list).performItemClick(1);
		ShadowLooper.idleMainLooper();
		assertNull(Screen.nextActivity());
		// The session id sits between the fixed start of the address and the tablet flag, so only
		// the start and the end are compared.
		assertTrue(shadowOf(web(tour.activity.tdetailFragment)).getLastLoadedUrl().startsWith(
				"https://www.tours.example/MobileWeb/Tour/Index?id=1002&sessionId="));
		assertTrue(shadowOf(web(tour.activity.tdetailFragment)).getLastLoadedUrl().endsWith("&isTablet=true"));
	}

	@Test
	public void offersOpenTheirTourPageOrResultsInThePane() {
		List<AdvantageItemView> tiles = tiles(ticket);
		// The first tile opens its tour page in tdetailFragment. The second tile, a ticket offer,
		// then takes the pane: the tour page fragment is cleared and three ticket results show.
		tiles.get(0).findViewById(R.id.AdvClickButton).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(web(ticket.activity.tdetailFragment)).getLastLoadedUrl().contains("Tour/Index?id=1001&"));
		tiles.get(1).findViewById(R.id.AdvClickButton).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(ticket.activity.tdetailFragment);
		assertEquals(3, ticketResults(ticket, ticket.activity.resultFragment).getAdapter().getCount());
		assertNull(Screen.nextActivity());
	}

	@Test
	public void filterOpensOverTicketResultsInBothScreens() {
		searchTickets();
		ListView list = ticketResults(ticket, ticket.activity.resultFragment);
		filterOutTheSecondAirline(ticket, ticket.activity.resultFragment);
		assertEquals(1, list.getAdapter().getCount());
		// OK removes the filter fragment, so the activity's reference is null again.
		assertNull(ticket.activity.filterFragment);

		// In the tour screen, from a ticket offer.
		ticket.click(R.id.TourButton);
		Screen<TourActivity> tour = new Screen<TourActivity>(Host.<TourActivity>open());
		// Tile 1 is the ticket offer, so the tour screen shows ticket results in its own pane.
		tiles(tour).get(1).findViewById(R.id.AdvClickButton).performClick();
		ShadowLooper.idleMainLooper();
		list = ticketResults(tour, tour.activity.resultFragment);
		assertEquals(3, list.getAdapter().getCount());
		filterOutTheSecondAirline(tour, tour.activity.resultFragment);
		assertEquals(1, list.getAdapter().getCount());
		assertNull(tour.activity.filterFragment);
		// Back closes the filter, and the next tap shows it again.
		tour.activity.resultFragment.getView().findViewById(R.id.gradientHeaderFilterButton).performClick();
		// Back closes the filter that was just opened. The next tap needs the looper idled before
		// FilterOkButton can be found again.
		tour.back();
		assertNull(tour.view(R.id.FilterOkButton));
		tour.activity.resultFragment.getView().findViewById(R.id.gradientHeaderFilterButton).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(tour.view(R.id.FilterOkButton));
	}

	@Test
	public void memberButtonOpensTheMemberPageOverTheScreen() {
		// The member page opens as memberFragment over the ticket screen instead of starting
		// MemberActivity.
		ticket.click(R.id.gradientHeaderMemberButton);
		assertNull(Screen.nextActivity());
		assertTrue(shadowOf(web(ticket.activity.memberFragment)).getLastLoadedUrl().startsWith(
				"https://www.tours.example/MobileWeb/Member/Index?id=1&sessionId="));
	}
}
