package com.dalbelia.prontotour;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());

		shadowOf(menu).clickMenuItem(R.id.menu_member);
		assertEquals(MemberActivity.class.getName(), next().getComponent().getClassName());
	}
}
