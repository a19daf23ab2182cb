/*
 * Runs AnthemDownloaderService directly, with a local-broadcast receiver collecting every
 * download-finish intent. run starts one service through Host and waits until it stops itself,
 * while runAgain hands a second intent to a service already created; both expect exactly one
 * finish broadcast and return it, so the tests check its extras and the files in the app's private
 * CountriesAnthem directory. Only the tests that need a reachable host start the anthem server,
 * and teardown stops it.
 */
package com.lorlerix.myanthem.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlerix.myanthem.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnthemDownloaderServiceTest {

	private static final String COUNTRY_ID = "com.lorlerix.myanthem.AnthemDownloaderService.CountryID";
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver on the main looper, which Host.finish and runAgain idle; cleared
	 * before each run.
	 */
	private final List<Intent> finished = new ArrayList<>();
	private File anthems;
	private HttpServer server;

	@Before
	public void reset() {
		Host.reset();
		IntentFilter filter = new IntentFilter("com.lorlerix.myanthem.AnthemDownloaderService.ACTION_DOWNLOAD_FINISH");
		// Every category an intent carries must appear in the filter, so adding CATEGORY_DEFAULT
		// lets a finish broadcast carrying it still match.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finished.add(intent);
			}
		}, filter);
		// The directory the last test shows the service using once external storage is not
		// mounted.
		anthems = app.getDir("CountriesAnthem", Context.MODE_PRIVATE);
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private Intent run(int countryId) {
		finished.clear();
		Host.finish(Host.startService(new Intent(app, AnthemDownloaderService.class).putExtra(COUNTRY_ID, countryId)));
		assertEquals(1, finished.size());
		return finished.get(0);
	}

	/** Hands the same running service another intent, as the device does while it is still up. */
	private Intent runAgain(AnthemDownloaderService service, int countryId) {
		finished.clear();
		// Start id 2 marks a second start of the same service; waiting for the broadcast ties the
		// wait to this intent alone, idling the looper every 20 ms for up to 30 seconds.
		service.onStartCommand(new Intent(app, AnthemDownloaderService.class).putExtra(COUNTRY_ID, countryId), 0, 2);
		for (long end = System.currentTimeMillis() + 30000; finished.isEmpty() && System.currentTimeMillis() < end; SystemClock.sleep(20)) {
			Host.idle();
		}
		assertEquals(1, finished.size());
		return finished.get(0);
	}

	/** Rule: the no-country id without the download-all flag only cancels: a finish broadcast without extras, no file. */
	@Test
	public void cancelIdBroadcastsFinishWithoutExtras() {
		// 0xFFFFFF is the no-country id; the finish broadcast carries no extras and nothing is
		// written.
		assertNull(run(0xFFFFFF).getExtras());
		assertEquals(0, anthems.list().length);
	}

	/** Rule: with no network (server up) a downloaded anthem is reused as it is (isDownloaded false). */
	@Test
	public void withoutNetworkDownloadedAnthemIsReused() throws Exception {
		server = Host.startAnthemServer();
		// Server up but no active network: the service does not fetch and returns the file it
		// already has.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		File australia = new File(anthems, "australia.wav");
		// An empty file is planted, so a length of 0 afterwards shows it was not overwritten by a
		// download.
		australia.createNewFile();

		Intent reused = run(1);
		assertEquals(australia.getPath(), reused.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadPath"));
		assertFalse(reused.getBooleanExtra("com.lorlerix.myanthem.AnthemDownloaderService.isDownloaded", true));
		assertEquals(0, australia.length());
	}

	/** Error path: a download whose connection fails broadcasts the error and leaves no file. */
	@Test
	public void failedDownloadBroadcastsError() {
		// No server is started here, so the connection to the port the database's URLs name fails.
		Intent failed = run(1);

		assertEquals("Unable to download anthem! Check network connection!", failed.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.ErrorMessage"));
		assertEquals(0, anthems.list().length);
	}

	/** Rule: once storage is unmounted, the next anthem goes to internal storage, though an earlier one went outside. */
	@Test
	public void unmountedStorageFallsBackToInternal() throws Exception {
		server = Host.startAnthemServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AnthemDownloaderService service = (AnthemDownloaderService) Host.startService(new Intent(app, AnthemDownloaderService.class).putExtra(COUNTRY_ID, 1));
		Host.finish(service);
		// Storage is unmounted only after the first download, with the same service still alive,
		// so the assertion shows the storage state is consulted per intent rather than fixed when
		// the service was created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		Intent internal = runAgain(service, 2);

		assertEquals(new File(anthems, "brazil.wav").getPath(), internal.getStringExtra("com.lorlerix.myanthem.AnthemDownloaderService.DownloadPath"));
	}
}
