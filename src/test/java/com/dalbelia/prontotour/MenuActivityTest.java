/*
 * Checks the splash timing and the menu's entries while Robolectric's main looper is paused,
 * reading started activities from the application's shadow. The first test shows that a splash
 * stopped after 1000 ms opens nothing even after 1750 ms more, and that one resumed again opens
 * the menu once. The second test opens every menu entry and the options item.
 */
package com.dalbelia.prontotour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * Consumes the intent it returns, so each assert sees the next intent in turn.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aSplashLeftBeforeItsTimeOpensNoScreenAndOneStartedAgainOpensOne() {
		// Built directly rather than through Host.start, so the test controls the splash's
		// lifecycle; the services it asks for still run.
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		Host.runServices();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		splash.pause().stop();
		ShadowLooper.idleMainLooper(1750, TimeUnit.MILLISECONDS);
		assertNull(next());
		splash.restart().resume();
		ShadowLooper.idleMainLooper(1750, TimeUnit.MILLISECONDS);
		assertEquals(MenuActivity.class.getName(), next().getComponent().getClassName());
		// A second null shows that the resumed splash asked for the menu once, not once per
		// resume.
		assertNull(next());
	}

	@Test
	public void startOpensMenuWhoseEntriesOpenTheirScreens() {
		MenuActivity menu = Host.start();
		ListView list = (ListView) menu.findViewById(R.id.MenuListView);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Uçak Bileti", list.getAdapter().getItem(0));
		assertEquals("Bizi Arayın", list.getAdapter().getItem(3));

		shadowOf(list).performItemClick(0);
		assertEquals(TicketActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(list).performItemClick(1);
		assertEquals(TourActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(list).performItemClick(2);
		assertEquals(AdvantageActivity.class.getName(), next().getComponent().getClassName());
		shadowOf(list).performItemClick(3);
		// The fourth entry makes an ACTION_CALL intent instead of an activity of the app.
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());

		shadowOf(menu).clickMenuItem(R.id.menu_member);
		assertEquals(MemberActivity.class.getName(), next().getComponent().getClassName());
	}
}
