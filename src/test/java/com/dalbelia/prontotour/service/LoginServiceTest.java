/*
 * Tests of the login run when the app starts through Host.start. A good login fills DataManager
 * and writes four JSON option files, and a later start with the server down reads the config back
 * from those files. A server that reports a different version, set through the stubs.version
 * property, sends every navigation to PleaseUpdateActivity. With the server down the menu still
 * opens, and returning to it once a server is up logs in.
 */
package com.dalbelia.prontotour.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.dalbelia.prontotour.Host;
import com.dalbelia.prontotour.MenuActivity;
import com.dalbelia.prontotour.PleaseUpdateActivity;
import com.dalbelia.prontotour.ScreenManager;
import com.dalbelia.prontotour.data.DataManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.SaleServer;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	/**
	 * Started when the test object is built. JUnit builds one object per test method, so each test
	 * gets its own server.
	 */
	SaleServer server = Host.serve();

	@After
	public void stopServer() {
		server.stop();
		// Clears the version override so later tests get the stub's default version.
		System.clearProperty("stubs.version");
	}

	@Test
	public void loginAtStartFillsAndSavesTheConfigWhichTheNextStartReadsBack() {
		Host.start();
		DataManager dm = DataManager.getSharedInstance();
		// A good login yields a 32-character session id, a timeout of 60, three passenger types
		// and two ticket classes with default code "E".
		assertEquals(32, dm.getSessionId().length());
		assertEquals(60, DataManager.getTimeout());
		assertEquals(3, dm.getPassengerList().size());
		assertEquals(2, dm.getTicketClassList().size());
		assertEquals("E", dm.getDefaultTicketClassType().classTypeCode);
		// The image folder is the service URL with its service path replaced by the img/ path.
		assertTrue(dm.globalParamaters.get("DomesticImageFolder").startsWith(server.serviceUrl().replace("PSSaleWebService/SaleSystem.asmx/", "img/")));
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		for (String name : new String[] {"globalOptions.json", "classOptions.json", "passengerOptions.json", "ticketOptions.json"}) {
			assertTrue(name, new File(files, name).isFile());
		}

		// The next start, with the server down, has only the saved files to go on.
		server.stop();
		Host.start();
		dm = DataManager.getSharedInstance();
		// Offline there is no session id, yet passengers, classes, the default class and the
		// global parameters all come back from the saved files.
		assertNull(dm.getSessionId());
		assertEquals(3, dm.getPassengerList().size());
		assertEquals(2, dm.getTicketClassList().size());
		assertEquals("Business", dm.getTicketClassList().get(1).classType);
		assertEquals("E", dm.getDefaultTicketClassType().classTypeCode);
		assertEquals(".png", dm.globalParamaters.get("InternationalImageExtension"));
	}

	@Test
	public void anotherServerVersionLeadsEveryNavigationToTheUpdateScreen() {
		System.setProperty("stubs.version", "2.0");
		Activity update = Host.start();
		assertTrue(update instanceof PleaseUpdateActivity);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Yeni bir sürüm var!"));

		// Even the member-menu navigation starts PleaseUpdateActivity once a version mismatch is
		// known.
		ScreenManager.getSharedInstance().loadMemberMenu((PleaseUpdateActivity) update);
		assertEquals(PleaseUpdateActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheServerDownTheMenuOpensAndTheNextServiceStartLogsIn() {
		server.stop();
		MenuActivity menu = Host.start();
		assertNull(DataManager.getSharedInstance().getSessionId());
		// A failed login is no reason to show the update prompt.
		assertFalse(ScreenManager.getSharedInstance().needsToShowUpdate());

		server = Host.serve();
		Host.returnTo(menu);
		// Returning to the menu with a server up logs in and sets a 32-character session id.
		assertEquals(32, DataManager.getSharedInstance().getSessionId().length());
	}
}
