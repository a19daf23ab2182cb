/*
 * Supplies the device-side steps that the tests and Start need under Robolectric. reset clears
 * static state between tests; startService and runServices create the services the app asked for
 * and hand them their intents; finish and startNext poll the main looper with short sleeps until a
 * service stops itself or an activity starts another. Polling is needed because the services'
 * workers run on their own threads, and their results reach the main thread only when the looper
 * is idled.
 */
package com.lorlerix.myanthem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlerix.myanthem.billing.util.IabHelper;
import com.lorlerix.myanthem.data.AudioPlayer;
import com.lorlerix.myanthem.data.CountryBank;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import anthemserver.AnthemServer;

import java.io.File;
import java.io.IOException;

/**
 * The device's part for the tests and the start: builds the services and activities the app
 * starts, as the host records them, lets the services' worker threads finish, and idles the main
 * looper.
 */
public class Host {

	/**
	 * Clears the singletons, which outlive a test in the host (the app's, and LocalBroadcastManager
	 * with the receivers of earlier tests' activities), and what a test granted.
	 */
	public static void reset() {
		try {
			for (Class<?> type : new Class<?>[] {CountryBank.class, AudioPlayer.class, LocalBroadcastManager.class}) {
				// LocalBroadcastManager keeps its singleton in mInstance while the app's classes
				// use instance; nulling the static field drops the object an earlier test left
				// behind.
				java.lang.reflect.Field instance = type.getDeclaredField(type == LocalBroadcastManager.class ? "mInstance" : "instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			// A field of another name would leave stale state in place, so the run fails at once
			// instead of continuing on it.
			throw new IllegalStateException(e);
		}
		CountryListActivity.iabHelper = null;
		CountryListFragment.mCurrentPlayImageView = null;
		IabHelper.resetForTest();
	}

	/** The anthem server stand-in on the port the database's URLs name; stop it with stop(0). */
	public static HttpServer startAnthemServer() throws IOException {
		return AnthemServer.start(8765, new File("stubs/anthems"));
	}

	/** Tells the host's MediaPlayer that every anthem file plays for one second. */
	public static void knowAnthems() {
		// Robolectric's MediaPlayer needs media info for each data source before it can prepare; a
		// 1000 ms duration with no preparation delay means a playing anthem completes once looper
		// time advances one second, which PlaybackTest's two-second idles rely on.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service the app started, in order, until none is left. */
	public static void runServices() {
		Intent intent;
		// getNextStartedService removes each intent as it is read, so services started by a
		// running service are picked up on a later pass, and the loop ends only when the queue is
		// empty.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			finish(startService(intent));
		}
	}

	/** Creates the service the intent names and hands it the intent, as the device would. */
	public static Service startService(Intent intent) {
		try {
			// The intent must carry an explicit component; its class name is loaded and checked to
			// be a Service subclass.
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.buildService(type, intent).create().get();
			// Flags 0 and start id 1, as for a first start; AnthemDownloaderServiceTest passes id
			// 2 when it hands the same service a second intent.
			service.onStartCommand(intent, 0, 1);
			return service;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the service's worker has handled its intents and stopped the service. */
	public static void finish(Service service) {
		// Thirty seconds of wall-clock time, because the worker runs on a real thread and needs
		// real time, not looper time.
		long end = System.currentTimeMillis() + 30000;
		while (!shadowOf(service).isStoppedBySelf()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(service.getClass().getSimpleName() + " did not finish");
			}
			// Each pass idles the looper so main-thread work posted by the worker runs, then
			// sleeps 20 ms to give the worker thread time.
			idle();
			SystemClock.sleep(20);
		}
		// A final idle runs whatever the worker posted just before stopping itself.
		idle();
	}

	/** Idles until the activity has started another, then builds that one with its intent. */
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		long end = System.currentTimeMillis() + 30000;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(20);
		}
		// A timeout leaves intent null; an intent for another class also fails, naming what was
		// started instead.
		if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + intent);
		}
		// setup takes the activity through creation to resumed with the received intent; the idle
		// afterwards runs work posted during those steps.
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}
}
