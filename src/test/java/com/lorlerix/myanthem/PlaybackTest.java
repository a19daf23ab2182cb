/*
 * Checks playback from the list row, the detail page, the drawer and the notification against a
 * local HTTP server serving anthem files, with Robolectric's MediaPlayer told every file lasts one
 * second. Each test clicks a play image, runs the started services to completion with
 * Host.runServices, then reads the image's drawable level, toasts, the notification with id 1 and
 * CountryBank's playing id; advancing the main looper two seconds lets the track end. Setup order
 * matters: statics are cleared, external storage is mounted and media info registered before any
 * activity or service is built, and teardown stops spinner tasks and the server so they do not
 * outlive the test.
 */
package com.lorlerix.myanthem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.lorlerix.myanthem.data.CountryBank;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/**
	 * The extra key under which the downloader service gets its country id; the tests read it back
	 * from started service intents to see which id was sent.
	 */
	private static final String COUNTRY_ID = "com.lorlerix.myanthem.AnthemDownloaderService.CountryID";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Notifications are read through its shadow; id 1 is the one the tests find the player
	 * posting.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private HttpServer server;
	private CountryListActivity list;
	private CountryPagerActivity pager;

	@Before
	public void reset() throws Exception {
		Host.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.knowAnthems();
		server = Host.startAnthemServer();
	}

	@After
	public void stop() {
		if (list != null) {
			// Stops each activity's spinner task so it does not keep running into the next test.
			list.cancelSpinnerTask();
		}
		if (pager != null) {
			pager.cancelSpinnerTask();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	private ImageView rowPlayImage() {
		Host.idle();
		ListFragment rows = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.country_list_container);
		// getChildAt(0) is the first laid-out row, Australia in name order; idling first lets the
		// list lay out and apply any level change before the image is read.
		return (ImageView) rows.getListView().getChildAt(0).findViewById(R.id.country_list_item_PlayImage);
	}

	private CountryPagerActivity openPage(int countryId) {
		return Robolectric.buildActivity(CountryPagerActivity.class,
				new Intent(app, CountryPagerActivity.class).putExtra("com.lorlerix.myanthen.country_fragment.country_id", countryId)).setup().get();
	}

	private ImageView pagePlayImage() {
		ViewPager pages = (ViewPager) pager.findViewById(R.id.country_pager);
		CountryDetailFragment page = (CountryDetailFragment) ((FragmentStatePagerAdapter) pages.getAdapter()).instantiateItem(pages, pages.getCurrentItem());
		return (ImageView) page.getView().findViewById(R.id.country_fragment_PlayImage);
	}

	private static int level(ImageView image) {
		return image.getDrawable().getLevel();
	}

	private static void assertLoading(ImageView image) {
		// Levels 1 to 12 are the spinner's frames while a download is pending; the tests read 13
		// as playing and 0 as idle.
		assertTrue("spinner level " + level(image), level(image) >= 1 && level(image) <= 12);
	}

	private void playFirstRow() {
		list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		rowPlayImage().performClick();
		// The spinner must show before any service runs, since runServices below is what performs
		// the download and starts playback.
		assertLoading(rowPlayImage());
		Host.runServices();
	}

	/** Job 6: a row's play click downloads the anthem, plays it with a notification, and the row resets when it ends. */
	@Test
	public void rowPlayDownloadsPlaysAndResetsWhenDone() {
		playFirstRow();

		// Level 13 after the download means playing; the toast and the notification titled with
		// the country confirm the download and the player start.
		assertEquals(13, level(rowPlayImage()));
		assertEquals("Anthem download successful!", ShadowToast.getTextOfLatestToast());
		assertEquals("Australia", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

		// With each track lasting one second, two seconds of looper time pass its end, so
		// completion resets the row to level 0 and the bank's playing id to 0xFFFFFF.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, level(rowPlayImage()));
		assertEquals(0xFFFFFF, CountryBank.getInstance(app).getPlayingCountryId());
	}

	/** Job 6: a second click on the playing row stops it, removes the notification and cancels the service. */
	@Test
	public void secondClickOnPlayingRowStops() {
		playFirstRow();

		// Clicked while playing, the image stops playback instead of downloading, which is why no
		// runServices call follows.
		rowPlayImage().performClick();

		assertEquals(0, level(rowPlayImage()));
		assertEquals(0xFFFFFF, CountryBank.getInstance(app).getPlayingCountryId());
		assertNull(shadowOf(notifications).getNotification(1));
		// The stop also starts the downloader with the no-country id, the id the downloader
		// handles as a cancel.
		assertEquals(0xFFFFFF, shadowOf(list).getNextStartedService().getIntExtra(COUNTRY_ID, 0));
	}

	/** Job 6 error path: without a network the row shows the download error and goes back to idle. */
	@Test
	public void rowPlayWithoutNetworkShowsErrorAndResets() {
		// A null active network makes the downloader report the network error instead of fetching.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		playFirstRow();

		assertEquals("Unable to download anthem! Check network connection!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, level(rowPlayImage()));
	}

	/** Job 7: a page's play button downloads and plays the anthem, and goes back to idle when it ends. */
	@Test
	public void pagePlayDownloadsPlaysAndResetsWhenDone() {
		pager = openPage(3);

		pagePlayImage().performClick();
		assertLoading(pagePlayImage());
		Host.runServices();
		assertEquals(13, level(pagePlayImage()));
		assertEquals("Canada", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, level(pagePlayImage()));
	}

	/** Job 8: the drawer's "Download all anthems" fetches every anthem and both screens report the end. */
	@Test
	public void downloadAllFetchesEveryAnthem() {
		list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
		pager = openPage(1);
		ExpandableListView drawer = list.drawerList;
		// Group 1 is expanded so that its first child, the download-all item, has a flat position;
		// performItemClick on an ExpandableListView dispatches child clicks by that flat position.
		drawer.expandGroup(1);
		int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		View item = drawer.getExpandableListAdapter().getChildView(1, 0, false, null, drawer);

		drawer.performItemClick(item, flat, drawer.getItemIdAtPosition(flat));
		// Toasts shown by the click itself are counted here, so the check below sees exactly the
		// two the download-all run adds, the last being the finish message.
		int toasts = ShadowToast.shownToastCount();
		Host.runServices();

		for (String name : new String[] {"australia", "brazil", "canada", "france", "india", "japan", "kenya", "romania"}) {
			// Files land in the MUSIC external files directory under MyAnthem, named by lower-case
			// country name plus .wav, because setup mounted external storage.
			assertTrue(name, new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "MyAnthem/" + name + ".wav").isFile());
		}
		assertEquals("Downloading all anthems finalized!", ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
	}

	/** Job 12: the notification opens the playing country's page (back returns to the list); dismissing it stops and cancels. */
	@Test
	public void notificationOpensPageAndDismissStops() throws Exception {
		playFirstRow();
		Notification notification = shadowOf(notifications).getNotification(1);
		// The content intent wraps an intent array; its last entry is the activity that opens, and
		// the ones before it form the back stack beneath it.
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		Intent page = opened[opened.length - 1];
		assertEquals(CountryPagerActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(1, page.getIntExtra("com.lorlerix.myanthen.country_fragment.country_id", 0));

		pager = Robolectric.buildActivity(CountryPagerActivity.class, page).setup().get();
		// Opening the page for the playing country removes the notification.
		assertNull(shadowOf(notifications).getNotification(1));
		pager.onBackPressed();
		Intent back = shadowOf(pager).getNextStartedActivity();
		assertEquals(CountryListActivity.class.getName(), back.getComponent().getClassName());
		// Back brings the existing list to the front rather than creating a new one, and the pager
		// finishes.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(pager.isFinishing());

		ShadowLog.clear();
		notification.deleteIntent.send();
		Host.idle();
		// Sending the delete intent stops the player, seen through the AudioPlayer log line, and
		// starts the downloader with the no-country id to cancel.
		assertTrue(ShadowLog.getLogsForTag("com.lorlerix.myanthem.AudioPlayer.log").stream().anyMatch(l -> l.msg.equals("Player stopped")));
		assertEquals(0xFFFFFF, shadowOf(app).getNextStartedService().getIntExtra(COUNTRY_ID, 0));
	}
}
