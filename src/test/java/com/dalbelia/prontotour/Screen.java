/*
 * Wraps one FragmentActivity and acts on it as a user would, finding views by id. Each action
 * idles the main looper afterwards, so the work it posted has run when it returns. Static helpers
 * start the app through Host, format dates, and read the latest started activity or alert from
 * Robolectric's shadows.
 */
package com.dalbelia.prontotour;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** What a user does on one screen of the app: reads, clicks, types and picks. */
public class Screen<T extends FragmentActivity> {

	public final T activity;

	public Screen(T activity) {
		this.activity = activity;
	}

	/** Starts the app and opens the menu's entry at the position: 0 tickets, 1 tours, 2 offers. */
	public static <T extends FragmentActivity> Screen<T> fromMenu(int position) {
		MenuActivity menu = Host.start();
		// Host.open then builds the activity the click asked for; the caller picks T to match the
		// entry.
		shadowOf((ListView) menu.findViewById(R.id.MenuListView)).performItemClick(position);
		return new Screen<T>(Host.<T>open());
	}

	public View view(int id) {
		return activity.findViewById(id);
	}

	public String text(int id) {
		// Works for any TextView subclass, such as an EditText or a Button.
		return ((TextView) view(id)).getText().toString();
	}

	public void click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The user presses the system's Back. */
	public void back() {
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	public void type(int id, String text) {
		((EditText) view(id)).setText(text);
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the list to fill, then clicks the row whose title view starts with the text. */
	public void pick(int listId, int titleId, String title) {
		ListView list = (ListView) view(listId);
		// A list filled from another thread starts out empty, so the rows are waited for, up to
		// ten seconds.
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built through the adapter's getView with no recycled view, so rows off
			// screen are found too. The match is by prefix, and the first matching row wins.
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(titleId);
			if (row.getText().toString().startsWith(title)) {
				shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Opens the date dialog from the button and picks the day so many days from today. */
	public void pickDate(int button, int fromToday) {
		click(button);
		// The button is expected to show its DialogFragment under the tag dialog; under any other
		// tag, fragment is null here.
		DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fromToday);
		// Calendar months are zero-based on both sides, so the month passes through unchanged. For
		// example, fromToday 1 on the last day of a month gives the first day of the next.
		dialog.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String day(int fromToday) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, fromToday);
		// Uses the same offset as pickDate, formatted as a two-digit day, two-digit month and
		// four-digit year separated by dots.
		return new SimpleDateFormat("dd.MM.yyyy").format(cal.getTime());
	}

	/** The intent of the activity that the app asked for last, or null. */
	public static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The message of the alert shown last, or null. */
	public static String latestAlert() {
		// Idles first, so an alert posted by earlier work is already shown before the lookup.
		ShadowLooper.idleMainLooper();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}
}
