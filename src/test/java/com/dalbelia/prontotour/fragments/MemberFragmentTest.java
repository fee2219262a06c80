/*
 * Checks that the member page, opened from the menu's options menu, loads the member address with
 * the current session id. A customer code reported through a login redirect is saved and appended
 * on later loads, until a logout page clears it. The web client's onPageStarted is called
 * directly, so no real navigation takes place.
 */
package com.dalbelia.prontotour.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MemberActivity;
import com.dalbelia.prontotour.MenuActivity;
import com.dalbelia.prontotour.R;
import com.dalbelia.prontotour.Screen;
import com.dalbelia.prontotour.data.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class MemberFragmentTest {

	/**
	 * Initialised in the field, so each test instance starts its own server, which stopServer
	 * stops.
	 */
	SaleServer server = Host.serve();

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the member page from the menu's options menu; returns its WebView. */
	static Screen<MemberActivity> openMemberPage(MenuActivity menu) {
		shadowOf(menu).clickMenuItem(R.id.menu_member);
		return new Screen<MemberActivity>(Host.<MemberActivity>open());
	}

	static WebView web(Screen<MemberActivity> page) {
		return (WebView) page.view(R.id.contentWebView);
	}

	@Test
	public void memberPageCarriesTheSessionAndTheCustomerCodeTheSiteSends() {
		MenuActivity menu = Host.start();
		Screen<MemberActivity> page = openMemberPage(menu);
		String address = "https://www.tours.example/MobileWeb/Member/Index?id=1&sessionId=" + DataManager.getSharedInstance().getSessionId();
		assertEquals(address, shadowOf(web(page)).getLastLoadedUrl());

		// Reporting a redirect page whose query carries customerCode=C42 is what makes the code
		// get saved.
		shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), "https://www.tours.example/MobileWeb/Member/LoginRedirect?customerCode=C42", null);
		page.click(R.id.CancelButton);
		assertTrue(page.activity.isFinishing());

		// The next start carries the saved code, until the site logs out.
		menu = Host.start();
		// Read again after the new start, so the expected address follows whatever session id that
		// start holds.
		address = "https://www.tours.example/MobileWeb/Member/Index?id=1&sessionId=" + DataManager.getSharedInstance().getSessionId();
		page = openMemberPage(menu);
		assertEquals(address + "&customerCode=C42", shadowOf(web(page)).getLastLoadedUrl());
		// Once a logout page is reported, the code is cleared and the next opening loads the bare
		// address.
		shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), "https://www.tours.example/MobileWeb/Member/MemberLogout", null);
		page = openMemberPage(menu);
		assertEquals(address, shadowOf(web(page)).getLastLoadedUrl());
	}
}
