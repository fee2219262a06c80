/*
 * Tests the offers screen reached from the menu. Tiles load from the stub sale server, and a
 * failed or malformed reply raises an alert. A reply that arrives after the screen is destroyed
 * causes no crash. Each kind of tile starts its tour page, tour results or ticket results
 * activity, with criteria built from the offer and from the saved passenger defaults. Tiles are
 * found by walking the offer layout recursively with collect, which TabletTest reuses for its own
 * screens.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbelia.prontotour.AdvantageActivity;
import com.dalbelia.prontotour.HeldReplies;
import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MemberActivity;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.TicketResultActivity;
import com.dalbelia.prontotour.TourResultActivity;
import com.dalbelia.prontotour.TourResultWebActivity;
import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.data.tour.TourSearchCriteria;
import com.dalbelia.prontotour.ui.AdvantageItemView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class AdvantageFragmentTest {

	SaleServer server;
	Screen<AdvantageActivity> screen;

	@Before
	public void openOffers() {
		server = Host.serve();
		screen = Screen.fromMenu(2);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits until the layout gains a child, then flattens it into a list of tiles in layout order.
	 */
	List<AdvantageItemView> tiles() {
		ViewGroup list = (ViewGroup) screen.view(R.id.AdvantageItemLinearLayout);
		Host.await(() -> list.getChildCount() > 0);
		List<AdvantageItemView> tiles = new ArrayList<AdvantageItemView>();
		collect(list, tiles);
		return tiles;
	}

	/**
	 * Depth-first walk. An AdvantageItemView is added and not searched further, any other group is
	 * searched child by child, and other views are skipped. With two direct children holding three
	 * tiles, as the first test asserts, all three come back in on-screen order.
	 */
	public static void collect(View view, List<AdvantageItemView> tiles) {
		if (view instanceof AdvantageItemView) {
			tiles.add((AdvantageItemView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), tiles);
			}
		}
	}

	static String text(View tile, int id) {
		return ((TextView) tile.findViewById(id)).getText().toString();
	}

	/**
	 * Taps the tile's image button and returns the intent that the tap started, taken from
	 * Screen.nextActivity.
	 */
	static Intent choose(View tile) {
		tile.findViewById(R.id.AdvClickButton).performClick();
		return Screen.nextActivity();
	}

	@Test
	public void offersInTheirWindowShowAsBigAndSmallTilesWithDownloadedImages() {
		List<AdvantageItemView> tiles = tiles();
		assertEquals(3, tiles.size());
		// Two direct children but three tiles means the tiles are grouped, so tiles() depends on
		// the recursion in collect.
		assertEquals(2, ((ViewGroup) screen.view(R.id.AdvantageItemLinearLayout)).getChildCount());
		assertEquals("Kapadokya Turu", text(tiles.get(0), R.id.AdvTitleTextView));
		// The price shows as a double followed by the currency, so 4250 reads "4250.0 TL".
		assertEquals("4250.0 TL", text(tiles.get(0), R.id.AdvPriceTextView));
		assertEquals("İstanbul - Antalya", text(tiles.get(1), R.id.AdvTitleTextView));
		assertEquals("Kemer Tatili", text(tiles.get(2), R.id.AdvTitleTextView));
		ImageButton image = (ImageButton) tiles.get(0).findViewById(R.id.AdvClickButton);
		// The image arrives after the text, so it is awaited on its own.
		Host.await(() -> image.getDrawable() != null);
		assertNotNull(image.getDrawable());

		// Every start loads them again; with the service down that gives its alert.
		server.stop();
		Host.returnTo(screen.activity);
		String connectionError = "Bağlantı hatası! Lütfen telefonunuzun internet bağlantısını kontrol edin.";
		Host.await(() -> connectionError.equals(Screen.latestAlert()));
		assertEquals(connectionError, Screen.latestAlert());
	}

	@Test
	public void aReplyThatIsNotAnOfferListGivesItsAlert() throws Exception {
		// The reply from Host.answer must produce an alert that mentions JSONArray. It is stopped
		// in finally, so a failed assertion still releases it.
		HttpServer odd = Host.answer("[]", new AtomicInteger());
		try {
			Host.returnTo(screen.activity);
			Host.await(() -> Screen.latestAlert() != null && Screen.latestAlert().contains("JSONArray"));
			assertTrue(Screen.latestAlert(), Screen.latestAlert().contains("JSONArray"));
		} finally {
			odd.stop(0);
		}
	}

	@Test
	public void aReplyThatComesAfterTheScreenIsLeftIsDropped() throws Exception {
		// The order matters. Replies to requests carrying languageID are held, the screen is
		// restarted and destroyed, and only then are they released, so the reply lands after the
		// activity is gone. held.crashes must stay empty.
		HeldReplies held = new HeldReplies(server, "languageID");
		server.stop();
		Host.returnTo(screen.activity);
		Host.destroy(screen.activity);
		held.release();
		held.stop();
		assertEquals("[]", held.crashes.toString());
	}

	@Test
	public void offersOpenTheirTourPageTourResultsOrTicketResults() {
		// A ticket offer searches for the passenger types that count by default, each with its count.
		List<AdvantageItemView> old = tiles();
		// Entry 2's default is set to 1 and saved. Returning reloads the offers, and waiting until
		// old.get(1) is gone makes sure the rebuilt tiles, which read the new default, are the
		// ones used.
		DataManager.getSharedInstance().getPassengerList().get(2).defaultValue = 1;
		DataManager.getSharedInstance().saveConfigData(screen.activity);
		Host.returnTo(screen.activity);
		Host.await(() -> !tiles().contains(old.get(1)));
		List<AdvantageItemView> tiles = tiles();
		Intent page = choose(tiles.get(0));
		assertEquals(TourResultWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1001", page.getStringExtra("TourId"));

		Intent tours = choose(tiles.get(2));
		assertEquals(TourResultActivity.class.getName(), tours.getComponent().getClassName());
		TourSearchCriteria criteria = (TourSearchCriteria) tours.getSerializableExtra("Criteria");
		// The tour offer's criteria carry region 12, and on the stub that search returns one tour.
		assertEquals(12, criteria.regionCode);
		Screen<TourResultActivity> tourResults = new Screen<TourResultActivity>(Host.<TourResultActivity>start(tours));
		ListView tourList = (ListView) tourResults.view(R.id.ResultListView);
		Host.await(() -> tourList.getAdapter() != null);
		assertEquals(1, tourList.getAdapter().getCount());

		Intent tickets = choose(tiles.get(1));
		assertEquals(TicketResultActivity.class.getName(), tickets.getComponent().getClassName());
		// The ticket offer searches IST to AYT in cabin "E", seven days ahead, with day(7)'s dots
		// turned into slashes. The passenger types are 1 and 3, one each, which reflects the
		// default set above.
		assertArrayEquals(new String[] {"IST", "AYT"}, tickets.getStringArrayExtra("Criteria_DepartCode"));
		assertEquals("E", tickets.getStringExtra("Criteria_CabinClass"));
		assertEquals(Screen.day(7).replace('.', '/'), tickets.getStringArrayListExtra("Criteria_DepartDate").get(0));
		assertArrayEquals(new String[] {"1", "3"}, tickets.getStringArrayExtra("Criteria_PassengerIDs"));
		assertArrayEquals(new int[] {1, 1}, tickets.getIntArrayExtra("Criteria_PassengerCounts"));
		ListView flights = TicketResultListFragmentTest.awaitList(
				new Screen<TicketResultActivity>(Host.<TicketResultActivity>start(tickets)));
		assertEquals(3, flights.getAdapter().getCount());
	}

	@Test
	public void headerGoesBackOrToTheMemberPage() {
		screen.click(R.id.gradientHeaderMemberButton);
		// The member button starts MemberActivity, while the menu button finishes this screen.
		assertEquals(MemberActivity.class.getName(), Screen.nextActivity().getComponent().getClassName());
		screen.click(R.id.gradientHeaderMenuButton);
		assertTrue(screen.activity.isFinishing());
	}
}
