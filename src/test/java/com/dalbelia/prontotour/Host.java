package com.dalbelia.prontotour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Does the host's part under Robolectric: starts the app as the launcher does, and builds the
 * services and activities that the app asks for.
 */
public final class Host {

	private Host() {}

	/** Starts MainActivity, runs the services it asks for, lets the splash timer run and opens the next screen. */
	public static <T extends Activity> T start() {
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		runServices();
		ShadowLooper.idleMainLooper(1750, TimeUnit.MILLISECONDS);
		return open();
	}

	/** Builds and starts each service that the app has asked for since the last call. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Builds the activity that the app asked for last, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
