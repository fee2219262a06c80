/*
 * Plays the platform's part under Robolectric. Activities it builds are kept with their
 * controllers, so returnTo, destroy and recreate can drive their lifecycle. Services the app
 * starts are built once per class name and kept until start clears them. serve and answer point
 * the two service system properties at a SaleServer or at a fixed-reply server. await polls for
 * work on other threads while running the main looper, because Robolectric runs posted main-thread
 * work only when told to.
 */
package com.dalbelia.prontotour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.dalbelia.prontotour.data.DataManager;
import com.dalbelia.prontotour.service.LoginService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.SaleServer;

/**
 * Does the host's part under Robolectric: starts the app as the launcher does, and builds the
 * services and activities that the app asks for.
 */
public final class Host {

	/**
	 * Keyed by component class name, so a service asked for twice is created once and only gets
	 * another startCommand.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();

	/**
	 * Keyed by the activity instance, so tests can pass back what start or open returned; recreate
	 * rekeys the entry to the new instance.
	 */
	private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<Activity, ActivityController<? extends Activity>>();

	private Host() {}

	/** The user leaves an activity that the host opened and comes back to it. */
	public static void returnTo(Activity activity) {
		// Only activities built by start(Intent) are in the map; for any other activity the lookup
		// gives null. Afterwards, any services asked for on the way back are run, followed by the
		// wait for login.
		activities.get(activity).pause().stop().restart().start().resume();
		runServices();
	}

	/** The user leaves an activity that the host opened for good. */
	public static void destroy(Activity activity) {
		// The controller stays in the map after the destroy.
		activities.get(activity).pause().stop().destroy();
	}

	/** The host builds an activity that it opened anew, as on a rotation; returns the new one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		// Removing the entry under the old instance and putting it under the new one keeps the map
		// keyed by the live activity; callers must use the returned instance from then on.
		ActivityController<? extends Activity> controller = activities.remove(activity).recreate();
		activities.put(controller.get(), controller);
		return (T) controller.get();
	}

	/** Starts the stand-in sale and offers server and points both service settings at it. */
	public static SaleServer serve() {
		try {
			// The server reads its data from the stubs directory, relative to the working
			// directory.
			SaleServer server = new SaleServer(new File("stubs"));
			server.start();
			System.setProperty("prontotour.saleService", server.serviceUrl());
			System.setProperty("prontotour.offerService", server.serviceUrl());
			return server;
		} catch (IOException e) {
			// A failed start is rethrown unchecked, so tests need not declare IOException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts a server of the tests' own on this machine that answers every request with the body,
	 * counting them, and points both service settings at it.
	 */
	public static HttpServer answer(String body, AtomicInteger requests) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// Every request gets the same 200 reply, whatever its path or body, and the counter
			// rises before the reply is sent.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.setProperty("prontotour.saleService", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.setProperty("prontotour.offerService", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		return server;
	}

	/**
	 * With a server whose every reply is an expired session, runs the search and checks that it is
	 * sent once and repeated three times, and that the user is then told.
	 */
	public static void searchWithAnExpiredSession(Runnable search) throws IOException {
		AtomicInteger searches = new AtomicInteger();
		HttpServer expired = answer("{\"Error\":{\"ErrorNumber\":\"1006\",\"ErrorDescription\":\"\"}}", searches);
		try {
			search.run();
			String ended = "Oturumunuz sona erdi.Lütfen tekrar arama yapın";
			// The alert comes after the repeats run on other threads, so await polls for it before
			// the asserts.
			await(() -> ended.equals(Screen.latestAlert()));
			Assert.assertEquals(ended, Screen.latestAlert());
			Assert.assertEquals(4, searches.get());
		} finally {
			// Stopped in finally so that a failed assert does not leave the port serving.
			expired.stop(0);
		}
	}

	/** Waits up to ten seconds for work on other threads, running the main looper meanwhile. */
	public static void await(Callable<Boolean> condition) {
		try {
			// 200 rounds of 50 ms make up the ten seconds. The loop ends early once the condition
			// holds; if it never holds, the loop runs out silently and leaves the caller's own
			// asserts to fail.
			for (int i = 0; i < 200; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					break;
				}
			}
			// One more idle runs any work that was posted while the last check ran.
			ShadowLooper.idleMainLooper();
		} catch (Exception e) {
			// Exceptions from the condition, or from an interrupted sleep, come out unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** Waits until no thread runs LoginService's login job. */
	public static void awaitLogin() {
		await(() -> {
			// Login counts as running while any thread's stack holds a frame of a class nested in
			// LoginService; the check goes by class name only.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement element : stack) {
					if (element.getClassName().startsWith(LoginService.class.getName() + "$")) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/**
	 * Starts MainActivity, runs the services it asks for, waits for the login, lets the splash
	 * timer run and opens the next screen. The app's singletons and services start anew, as in a
	 * new process.
	 */
	public static <T extends Activity> T start() {
		// Each row of field names belongs to the class at the same index, and those static fields
		// are set to null by reflection. A missing field fails the start with
		// IllegalStateException.
		String[][] fields = {{"sharedManager", "airlineLogoTable"}, {"sharedManager"}};
		Class<?>[] classes = {DataManager.class, ScreenManager.class};
		for (int i = 0; i < classes.length; i++) {
			for (String name : fields[i]) {
				try {
					java.lang.reflect.Field field = classes[i].getDeclaredField(name);
					field.setAccessible(true);
					field.set(null, null);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// Controllers from an earlier start belong to the old app state, so both maps are emptied.
		services.clear();
		activities.clear();
		// setup runs create, start and resume, as a launch does.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		runServices();
		// Advances the main looper's clock by 1750 ms without waiting in real time, so delayed
		// posts that fall due in that span run.
		ShadowLooper.idleMainLooper(1750, TimeUnit.MILLISECONDS);
		return open();
	}

	/** Starts each service that the app has asked for since the last call, creating it the first time. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Intent intent;
		// getNextStartedService consumes each intent it returns, so every start is handled exactly
		// once across calls.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				String name = intent.getComponent().getClassName();
				if (!services.containsKey(name)) {
					// create runs only the first time a name is seen.
					services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
				}
				services.get(name).withIntent(intent).startCommand(0, services.size());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Ends by waiting, for up to ten seconds, for any LoginService job to finish, whether or
		// not a service started one.
		awaitLogin();
	}

	/** Builds the activity that the app asked for last, or returns null when it asked for none. */
	public static <T extends Activity> T open() {
		// Each call consumes the intent it returns, so a second call gives the next intent or
		// null.
		return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Builds the activity that an intent the app made asks for, or returns null for none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		// An intent with no component, such as an implicit ACTION_CALL, opens nothing and gives
		// null.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
			// Kept so that returnTo, destroy and recreate can find its controller.
			activities.put(controller.get(), controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
