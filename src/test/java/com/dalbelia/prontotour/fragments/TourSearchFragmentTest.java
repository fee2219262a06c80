/*
 * Robolectric tests that drive the tour search screen, opened from menu entry 1, against a
 * SaleServer started and stopped around each test. pickDestination runs the destination picker.
 * search taps Search and reads the TourSearchCriteria that the screen put into the Criteria extra
 * of the next started activity. The tests cover completions, keywords, recent destinations and the
 * codes each pick leaves in the criteria. They also cover Back, late replies and double taps, the
 * expired-session path, the separate recent lists, dates and price limits, the result list with
 * its web page, and the tab and header navigation.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalbelia.prontotour.HeldReplies;
import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MainActivity;
import com.dalbelia.prontotour.MemberActivity;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TourActivity;
import com.dalbelia.prontotour.TourResultActivity;
import com.dalbelia.prontotour.TourResultWebActivity;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class TourSearchFragmentTest {

	SaleServer server;
	Screen<TourActivity> screen;

	@Before
	public void openTourScreen() {
		server = Host.serve();
		screen = Screen.fromMenu(1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Opens the destination picker, types the keyword and picks the row whose title starts with
	 * the given text.
	 */
	void pickDestination(String typed, String title) {
		screen.click(R.id.TourListButton);
		screen.type(R.id.KeywordEditText, typed);
		screen.pick(R.id.ResultListView, R.id.ListItemTitleTextView, title);
	}

	TourSearchCriteria search() {
		screen.click(R.id.SearchButton);
		// Returns the Serializable criteria from the activity that the Search tap started.
		return (TourSearchCriteria) Screen.nextActivity().getSerializableExtra("Criteria");
	}

	@Test
	public void destinationPickerPicksCompletionsKeywordsAndRecentDestinations() {
		pickDestination("kapa", "İç Anadolu");
		// The button joins the picked row's title and the completion's name.
		assertEquals("İç Anadolu Kapadokya", screen.text(R.id.TourListButton));
		TourSearchCriteria criteria = search();
		// A region pick sets the region type together with the group code 5 and the region code
		// 20.
		assertEquals("Region", criteria.regionType);
		assertEquals(5, criteria.regionGroupCode);
		assertEquals(20, criteria.regionCode);

		// A keyword typed with the keyboard's action, then a city: the keyword does not stick.
		screen.click(R.id.TourListButton);
		screen.type(R.id.KeywordEditText, "balon");
		((EditText) screen.view(R.id.KeywordEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("balon", screen.text(R.id.TourListButton));
		assertEquals("balon", search().keyword);
		pickDestination("antal", "Türkiye");
		criteria = search();
		assertEquals("Türkiye Antalya", screen.text(R.id.TourListButton));
		// After a city pick the keyword is the empty string, so the earlier balon keyword is gone.
		assertEquals("", criteria.keyword);
		assertEquals("90", criteria.countryCode);
		assertEquals("7", criteria.cityCode);

		// Then a region: the city's codes do not stick; the recent list holds both picks.
		pickDestination("kem", "Akdeniz");
		criteria = search();
		assertEquals("Region", criteria.regionType);
		// A region pick after the city sets countryCode back to "0".
		assertEquals("0", criteria.countryCode);
		screen.click(R.id.TourListButton);
		// After the three row picks in this test, the recent list shows three rows.
		assertEquals(3, ((ListView) screen.view(R.id.ResultListView)).getAdapter().getCount());

		// Cancel returns the typed text as a keyword.
		screen.type(R.id.KeywordEditText, "deniz");
		// Cancel with typed text puts that text on the button as a keyword.
		screen.click(R.id.CancelButton);
		assertEquals("deniz", screen.text(R.id.TourListButton));
	}

	@Test
	public void backClosesTheDestinationSearchAndLateRepliesOrASecondTapAreHarmless() throws Exception {
		screen.click(R.id.TourListButton);
		// Back on the open destination search closes it and enables Search and the ticket tab
		// again.
		screen.back();
		assertTrue(screen.view(R.id.SearchButton).isEnabled());
		assertTrue(screen.view(R.id.TicketButton).isEnabled());
		// Replies to requests containing "kapa" are held. The picker is cancelled before release,
		// and held.crashes must stay empty.
		HeldReplies held = new HeldReplies(server, "kapa");
		screen.click(R.id.TourListButton);
		screen.type(R.id.KeywordEditText, "kapa");
		screen.click(R.id.CancelButton);
		held.release();
		held.stop();
		assertEquals("[]", held.crashes.toString());

		// Both taps of a quick double tap on a suggestion are taken; then Back leaves the screen.
		System.setProperty("prontotour.saleService", server.serviceUrl());
		screen.click(R.id.TourListButton);
		screen.type(R.id.KeywordEditText, "kapa");
		ListView list = (ListView) screen.view(R.id.ResultListView);
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Two item clicks in a row on the first suggestion, then idleMainLooper runs the work they
		// posted. The button must still show the single pick's text.
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(0);
		ShadowLooper.idleMainLooper();
		assertEquals("İç Anadolu Kapadokya", screen.text(R.id.TourListButton));
		screen.back();
		// After that pick, Back finishes the activity directly.
		assertTrue(screen.activity.isFinishing());
	}

	@Test
	public void aSessionThatEndsIsSearchedThreeTimesMoreThenTold() throws Exception {
		// The helper gets the steps that start a tour search: tap Search, then open the activity
		// that the tap started.
		Host.searchWithAnExpiredSession(() -> {
			screen.click(R.id.SearchButton);
			Host.open();
		});
	}

	@Test
	public void recentDestinationsAndRecentAirportsKeepTheirOwnFiles() {
		pickDestination("kapa", "İç Anadolu");
		screen.click(R.id.TicketButton);
		// The ticket tab starts TicketActivity, and Host.open hands back that activity for a new
		// Screen.
		Screen<TicketActivity> ticket = new Screen<TicketActivity>(Host.<TicketActivity>open());
		TicketSearchFragmentTest.pickAirport(ticket, R.id.DepartButton, "ist", "İstanbul Havalimanı");
		ticket.click(R.id.TourButton);
		// Back on the tour screen, the recent list must show only the destination. The airport
		// picked on the ticket screen must not appear in it.
		screen = new Screen<TourActivity>(Host.<TourActivity>open());
		screen.click(R.id.TourListButton);
		ListView recent = (ListView) screen.view(R.id.ResultListView);
		assertEquals(1, recent.getAdapter().getCount());
		assertEquals("İç Anadolu", ((TextView) recent.getAdapter().getView(0, null, recent).findViewById(R.id.ListItemTitleTextView)).getText());
	}

	@Test
	public void datesAndPriceBarGoIntoTheSearch() {
		screen.pickDate(R.id.departDateButton, 5);
		// Departure on day 5 moves return to day 6, departure plus one.
		assertEquals(Screen.day(6), screen.text(R.id.arrivalDateTextView));
		screen.pickDate(R.id.departDateButton, -2);
		assertEquals("Seçtiğiniz tarih geçmiş bir tarih olamaz.", Screen.latestAlert());
		// Return on day 4 is before departure on day 5, so it is refused.
		screen.pickDate(R.id.arrivalDateButton, 4);
		assertEquals("Seçtiğiniz tarih başlangıç tarihinden küçük olamaz.", Screen.latestAlert());
		screen.pickDate(R.id.arrivalDateButton, 40);
		assertEquals(Screen.day(40), screen.text(R.id.arrivalDateTextView));

		screen.click(R.id.startPriceButton);
		assertEquals(View.VISIBLE, screen.view(R.id.PriceSelectLayout).getVisibility());
		((SeekBar) screen.view(R.id.PriceSeekBar)).setProgress(1500);
		assertEquals("1500 TL", screen.text(R.id.PriceShowValueTextView));
		screen.click(R.id.PriceOkButton);
		assertEquals(View.GONE, screen.view(R.id.PriceSelectLayout).getVisibility());
		// OK hides the price layout and copies the shown price onto the start button.
		assertEquals("1500 TL", screen.text(R.id.startPriceButton));
		screen.click(R.id.endPriceButton);
		((SeekBar) screen.view(R.id.PriceSeekBar)).setProgress(800);
		// The end price was set to 800 but then cancelled, so endPrice stays 0 in the criteria
		// below.
		screen.click(R.id.PriceCancelButton);
		assertEquals(View.GONE, screen.view(R.id.PriceSelectLayout).getVisibility());

		pickDestination("kapa", "İç Anadolu");
		TourSearchCriteria criteria = search();
		assertEquals(1500f, criteria.startPrice, 0f);
		assertEquals(0f, criteria.endPrice, 0f);
		// The criteria carry dates with '-' where the screen shows '.'.
		assertEquals(Screen.day(5).replace('.', '-'), criteria.startDate);
		assertEquals(Screen.day(40).replace('.', '-'), criteria.endDate);
	}

	@Test
	public void resultsListAMonthOfToursOpenTheTourPageOrShowTheServerError() {
		screen.click(R.id.SearchButton);
		// Searching with no destination still goes ahead, after an alert that tours for one month
		// from the start date will be listed.
		assertEquals("Başlangıç tarihden itibaren 1 aylık turlar listelenecektir!", Screen.latestAlert());
		Screen<TourResultActivity> results = new Screen<TourResultActivity>(Host.<TourResultActivity>open());
		ListView list = (ListView) results.view(R.id.ResultListView);
		// The results arrive asynchronously, so the test waits for the adapter before counting its
		// two rows.
		Host.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kapadokya İç Anadolu", ((TextView) row.findViewById(R.id.tourTitleTextView)).getText().toString());
		// The dates cell joins the start day and the end day with '-': here day 10 and day 13.
		assertEquals(Screen.day(10) + "-" + Screen.day(13), ((TextView) row.findViewById(R.id.tourDatesTextView)).getText().toString());
		assertEquals("3 gece otel, balon turu ve rehberlik", ((TextView) row.findViewById(R.id.tourDescTextView)).getText().toString());
		// The price is printed as a float with ".0" before " TL".
		assertEquals("4250.0 TL", ((TextView) row.findViewById(R.id.tourPriceTextView)).getText().toString());

		// The tour page gets the tour and session ids; other links go to the system; back leaves.
		shadowOf(list).performItemClick(0);
		Intent page = Screen.nextActivity();
		assertEquals(TourResultWebActivity.class.getName(), page.getComponent().getClassName());
		Screen<TourResultWebActivity> web = new Screen<TourResultWebActivity>(Host.<TourResultWebActivity>start(page));
		WebView webView = (WebView) web.view(R.id.contentWebView);
		// The tour page URL carries the tour id, the current session id from DataManager and
		// isTablet=false.
		assertEquals("https://www.tours.example/MobileWeb/Tour/Index?id=1001&sessionId="
				+ DataManager.getSharedInstance().getSessionId() + "&isTablet=false", shadowOf(webView).getLastLoadedUrl());
		// A tel: link is taken over (the call returns true) and handed to an activity whose data
		// is the same link.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5550100"));
		assertEquals("tel:5550100", Screen.nextActivity().getDataString());
		// A link that no app on the device opens does nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "whatsapp://send"));
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		web.click(R.id.gradientHeaderBackButton);
		// The header's back button finishes the web activity.
		assertTrue(web.activity.isFinishing());

		// A price range the server refuses gives its alert.
		pickDestination("kapa", "İç Anadolu");
		screen.click(R.id.startPriceButton);
		((SeekBar) screen.view(R.id.PriceSeekBar)).setProgress(5000);
		screen.click(R.id.PriceOkButton);
		screen.click(R.id.endPriceButton);
		((SeekBar) screen.view(R.id.PriceSeekBar)).setProgress(1000);
		screen.click(R.id.PriceOkButton);
		screen.click(R.id.SearchButton);
		Host.open();
		String refused = "En az fiyat en çok fiyattan büyük olamaz.";
		Host.await(() -> refused.equals(Screen.latestAlert()));
		assertEquals(refused, Screen.latestAlert());
	}

	@Test
	public void tabsAndHeaderOpenTicketMemberAndMenuButNotTheTourScreenAgain() {
		screen.click(R.id.TourButton);
		// The tour tab on the tour screen starts nothing.
		assertNull(Screen.nextActivity());
		screen.click(R.id.TicketButton);
		assertEquals(TicketActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
		screen.click(R.id.gradientHeaderMemberButton);
		assertEquals(MemberActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
		screen.click(R.id.gradientHeaderMenuButton);
		assertEquals(MainActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
	}
}
