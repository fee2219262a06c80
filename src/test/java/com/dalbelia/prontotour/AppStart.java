/*
 * A single Robolectric test that runs as the app's start command. It serves SaleServer, starts the
 * app through Host as the launcher would, and prints the session id from DataManager and the class
 * of the opened activity. It then walks the view tree and prints every visible nonempty text.
 */
package com.dalbelia.prontotour;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbelia.prontotour.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the stand-in server, runs the app in its host, Robolectric, and
 * prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Host.serve();
		Activity screen = Host.start();
		System.out.println("Logged in to the stand-in server, session " + DataManager.getSharedInstance().getSessionId());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops here and does not print its
		// children's texts.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
