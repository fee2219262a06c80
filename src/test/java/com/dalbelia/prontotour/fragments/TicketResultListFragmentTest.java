/*
 * Tests the ticket results screen reached from the app's start: the loading view, results ordered
 * by price, the alerts for no results and errors, and a session that expires. It also covers the
 * filter opened before the reply, logo caching, rows that expand into legs, booking a one-way
 * choice through a posted page, and round trips that pick a return after the outbound. The static
 * helpers fill the form, open the results, wait for the list and tap a row's select button, and
 * the other test classes reuse them.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.HeldReplies;
import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.PostRecordingWebView;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.TicketActivity;
import com.dalbelia.prontotour.TicketResultActivity;
import com.dalbelia.prontotour.TicketResultWebActivity;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.ticket.TicketSearchResultItem;
import com.dalbelia.prontotour.ui.FlightWaitingView;
import com.dalbelia.prontotour.ui.FlightsDetailView;
import com.dorsabex.httpmanager.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingWebView.class)
public class TicketResultListFragmentTest {

	SaleServer server;

	@Before
	public void startServer() {
		server = Host.serve();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** From the app's start, fills the ticket form (one-way when asked, the given adults) and searches. */
	static void fill(String from, String fromTitle, String to, String toTitle, boolean oneWay, int adults) {
		Screen<TicketActivity> form = Screen.fromMenu(0);
		if (oneWay) {
			form.click(R.id.OneWayButton);
		}
		TicketSearchFragmentTest.pickAirport(form, R.id.DepartButton, from, fromTitle);
		TicketSearchFragmentTest.pickAirport(form, R.id.ArrivalButton, to, toTitle);
		// Row 0 is tapped adults − 1 times, since the count starts at one. For 10 adults that is 9
		// taps, which leads to the limit alert.
		if (adults > 1) {
			form.click(R.id.SelectPassengerButton);
			ListView passengers = (ListView) form.view(R.id.passList);
			for (int i = 1; i < adults; i++) {
				// A fresh row view is built by the adapter for each tap, and its button is found
				// there instead of among the list's children.
				passengers.getAdapter().getView(0, null, passengers).findViewById(R.id.incrementButton).performClick();
			}
			form.click(R.id.PassengerOkButton);
		}
		form.click(R.id.SearchButton);
	}

	/** Searches as fill does and opens the results screen, with the request running. */
	public static Screen<TicketResultActivity> search(String from, String fromTitle, String to, String toTitle, boolean oneWay, int adults) {
		fill(from, fromTitle, to, toTitle, oneWay, adults);
		return new Screen<TicketResultActivity>(Host.<TicketResultActivity>open());
	}

	public static ListView awaitList(Screen<?> results) {
		ListView list = (ListView) results.view(R.id.TicketResultListView);
		Host.await(() -> list.getAdapter() != null);
		return list;
	}

	static TicketSearchResultItem item(ListView list, int position) {
		return (TicketSearchResultItem) list.getAdapter().getItem(position);
	}

	/**
	 * Taps the select button on a freshly built row, then advances the main looper by one second.
	 * This lets delayed work started by the tap, such as opening the booking or the return
	 * flights, run first.
	 */
	public static void choose(ListView list, int position) {
		list.getAdapter().getView(position, null, list).findViewById(R.id.FlightSelectButton).performClick();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
	}

	@Test
	public void searchShowsLoadingThenFlightsByPriceOrNoResultsOrTheServerError() throws Exception {
		// While a server has not answered, the loading view shows.
		fill("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		// Port 0 takes any free port, with a backlog of 1. Nothing ever answers on it, so the
		// search stays pending while the loading view is checked.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Searches go to the silent socket until the property is reset to the stub's address
			// below, before the next search.
			System.setProperty("prontotour.saleService", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			Screen<TicketResultActivity> waiting = new Screen<TicketResultActivity>(Host.<TicketResultActivity>open());
			assertEquals(View.VISIBLE, waiting.view(R.id.LoadingActivityView).getVisibility());
		}
		String connectionError = "Bağlantı hatası! Lütfen telefonunuzun internet bağlantısını kontrol edin.";
		Host.await(() -> connectionError.equals(Screen.latestAlert()));
		assertEquals(connectionError, Screen.latestAlert());
		System.setProperty("prontotour.saleService", server.serviceUrl());

		Screen<TicketResultActivity> results = search("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		ListView list = awaitList(results);
		assertEquals(View.GONE, results.view(R.id.LoadingActivityView).getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		// Results are ordered by price, so the 899.9 flight comes last.
		assertEquals("PC", item(list, 0).airlineCode);
		assertEquals(899.9, item(list, 2).price, 0.001);
		assertEquals("Arama kriterlerine uygun 3 kayıt bulundu", results.text(R.id.FlightsCountTextView));
		results.click(R.id.gradientHeaderBackButton);
		assertTrue(results.activity.isFinishing());

		search("ant", "Antalya", "izm", "Adnan", true, 1);
		String noResults = "Arama kriterlerine uygun sonuç bulunamadı";
		Host.await(() -> noResults.equals(Screen.latestAlert()));
		assertEquals(noResults, Screen.latestAlert());

		// Ten adults is over the nine-adult limit named in the alert.
		search("ist", "İstanbul Havalimanı", "ant", "Antalya", true, 10);
		String tooMany = "Yetişkin sayısı en fazla 9 olabilir.";
		Host.await(() -> tooMany.equals(Screen.latestAlert()));
		assertEquals(tooMany, Screen.latestAlert());
	}

	@Test
	public void aSessionThatEndsIsSearchedThreeTimesMoreThenTold() throws Exception {
		fill("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		// Host::open is passed as the way to open the results screen once the form is filled.
		Host.searchWithAnExpiredSession(Host::open);
	}

	@Test
	public void filterTappedBeforeTheFirstReplyOpensAndBackOrItsButtonsCloseIt() throws Exception {
		fill("ist", "İstanbul Tüm", "ant", "Antalya", true, 1);
		// The reply is held, so the filter is tapped before any results exist. After release, Back
		// closes the filter instead of leaving the screen.
		HeldReplies held = new HeldReplies(server, "");
		Screen<TicketResultActivity> results = new Screen<TicketResultActivity>(Host.<TicketResultActivity>open());
		results.click(R.id.gradientHeaderFilterButton);
		assertNotNull(results.view(R.id.FilterOkButton));
		held.release();
		held.stop();
		results.back();
		assertNull(results.view(R.id.FilterOkButton));
		assertEquals(3, awaitList(results).getAdapter().getCount());

		// Opened again it shows; closed with its button, Back then leaves the screen.
		results.click(R.id.gradientHeaderFilterButton);
		assertNotNull(results.view(R.id.FilterOkButton));
		results.click(R.id.FilterOkButton);
		assertNull(results.view(R.id.FilterOkButton));
		results.back();
		assertTrue(results.activity.isFinishing());
	}

	@Test
	public void logosAreDownloadedFromTheLoginFoldersAndTakenFromTheCacheNextTime() {
		ListView list = awaitList(search("ist", "İstanbul Tüm", "ant", "Antalya", true, 1));
		// The logo arrives after the list, so it is awaited on its own.
		Host.await(() -> DataManager.getAirlineLogoDrawable("PC.png") != null);
		ImageView logo = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.AirlineLogoImageView);
		assertNotNull(logo.getDrawable());
		// The cache file takes the logo name with its dot turned into an underscore and ".jpg"
		// added, so PC.png becomes PC_png.jpg.
		File cached = new File(DownloadManager.getDownloadDirPath(), "PC_png.jpg");
		assertTrue(cached.isFile());

		// The next start finds it in the cache instead of downloading it again.
		cached.setLastModified(1000000L);
		awaitList(search("ist", "İstanbul Tüm", "ant", "Antalya", true, 1));
		Host.await(() -> DataManager.getAirlineLogoDrawable("PC.png") != null);
		assertNotNull(DataManager.getAirlineLogoDrawable("PC.png"));
		assertEquals(1000000L, cached.lastModified());
	}

	@Test
	public void tappingARowOpensAndClosesItsLegsWithTheWaitBetween() {
		ListView list = awaitList(search("ist", "İstanbul Havalimanı", "lon", "Heathrow", true, 1));
		int position = 0;
		while (item(list, position).flightInfos.size() != 2) position++;
		shadowOf(list).performItemClick(position);
		FlightsDetailView detail = (FlightsDetailView) list.getAdapter().getView(position, null, list).findViewById(R.id.FlightDetailView);
		assertEquals(View.VISIBLE, detail.getVisibility());
		// Two legs with a waiting view between them make 4 children, and index 2 is the waiting
		// view.
		assertEquals(4, detail.getChildCount());
		FlightWaitingView waiting = (FlightWaitingView) detail.getChildAt(2);
		// A row that is used again for a flight with no quota shows none.
		item(list, 1 - position).quotaCount = 0;
		View row = list.getAdapter().getView(position, null, list);
		row = list.getAdapter().getView(1 - position, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.FlightExtraTextView)).getText().toString());
		// The waiting view states a wait of 2 h 15 min at the Frankfurt airport between the two
		// legs.
		assertEquals("Frankfurt Havalimanı havaalanında 02 sa. 15 dk. bekleyeceksiniz.", waiting.getWaitingView().getText().toString());

		shadowOf(list).performItemClick(position);
		detail = (FlightsDetailView) list.getAdapter().getView(position, null, list).findViewById(R.id.FlightDetailView);
		assertEquals(View.GONE, detail.getVisibility());
	}

	@Test
	public void oneWayChoiceOpensTheBookingPageWithItsRequestAndBackLeavesIt() throws Exception {
		Screen<TicketResultActivity> results = search("ist", "İstanbul Havalimanı", "ant", "Antalya", true, 2);
		ListView list = awaitList(results);
		// Booked again after coming back to the results, which reads the saved settings again.
		for (int booked = 0; booked < 2; booked++) {
			choose(list, 0);
			Intent booking = Screen.nextActivity();
			assertEquals(TicketResultWebActivity.class.getName(), booking.getComponent().getClassName());
			Screen<TicketResultWebActivity> web = new Screen<TicketResultWebActivity>(
					Host.<TicketResultWebActivity>start(booking));
			PostRecordingWebView shadow = Shadow.extract((WebView) web.view(R.id.contentWebView));
			assertEquals("https://www.tours.example/MobileWeb/Home/Index/", shadow.postedUrl);
			// The posted body is form-encoded. Decoded, it is id= followed by a JSON ticket
			// request.
			String body = URLDecoder.decode(new String(shadow.postedData, "UTF-8"), "UTF-8");
			assertTrue(body, body.startsWith("id={\"ticketRequest\":{"));
			assertTrue(body, body.contains("\"FlightNo\":\"TK2410\""));
			// 2 matches the adults given to search above.
			assertTrue(body, body.contains("\"PassengerCount\":2"));
			// The booking site address comes from the service address, with
			// PSSaleWebService/SaleSystem.asmx/ swapped for MobileWeb/. The added closing quote
			// pins where the value ends.
			assertTrue(body, body.contains("\"B2CURL\":\"" + server.serviceUrl().replace("PSSaleWebService/SaleSystem.asmx/", "MobileWeb/\"")));
			web.click(R.id.gradientHeaderBackButton);
			assertTrue(web.activity.isFinishing());
			Host.returnTo(results.activity);
		}
	}

	@Test
	public void roundTripShowsTheOutboundChoiceThenTheReturnFlights() {
		Screen<TicketResultActivity> results = search("ist", "İstanbul Tüm", "ant", "Antalya", false, 1);
		ListView list = awaitList(results);
		assertEquals(3, list.getAdapter().getCount());
		choose(list, 0);
		// After the outbound choice, the chosen flight shows above the list, and the list is
		// replaced by the 2 return flights, which leave from AYT.
		assertEquals(View.VISIBLE, results.view(R.id.SelectedFlightItemView).getVisibility());
		assertEquals("Pegasus", results.text(R.id.ItemAirlineTextView));
		list = awaitList(results);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("AYT", item(list, 0).deptAirportCode);
		choose(list, 0);
		assertEquals(TicketResultWebActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());

		// International: the return flights are those of the chosen offer.
		results = search("ist", "İstanbul Havalimanı", "lon", "Londra Tüm", false, 1);
		list = awaitList(results);
		TicketSearchResultItem outbound = item(list, 0);
		choose(list, 0);
		list = awaitList(results);
		assertTrue(list.getAdapter().getCount() > 0);
		int returns = list.getAdapter().getCount();
		for (int i = 0; i < returns; i++) {
			assertEquals(outbound.sequenceNo, item(list, i).sequenceNo);
			assertEquals("LHR", item(list, i).deptAirportCode);
		}
		// The filter, opened and applied on the return flights, keeps them.
		results.click(R.id.gradientHeaderFilterButton);
		results.click(R.id.FilterOkButton);
		assertEquals(returns, awaitList(results).getAdapter().getCount());
	}
}
