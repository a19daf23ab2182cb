/*
 * Robolectric tests of AppRater's rating prompt on a bare Activity, driven only through
 * AppRater.appLaunched and the prompt's buttons. Each test first calls promptOnSecondLaunch, which
 * checks that the second launch shows the prompt, then clicks a button by its label and counts
 * further launches. ShadowAlertDialog.getLatestAlertDialog tells whether a launch showed a new
 * dialog: getting the same instance back means no new prompt. Launch state is read from the
 * "apprater" shared preferences.
 */
package com.lorlerix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlerix.myanthem.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private Activity activity;

	@Before
	public void reset() {
		Host.reset();
		// Each test gets a new activity, built after Host.reset().
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Job 16 rule: "Rate MyAnthem" opens the store listing and the prompt never shows again. */
	@Test
	public void rateOpensMarketAndStopsPrompting() {
		AlertDialog prompt = promptOnSecondLaunch();
		click(prompt, "Rate MyAnthem");

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lorlerix.myanthem", market.getDataString());
		assertFalse(prompt.isShowing());
		AppRater.appLaunched(activity);
		// Getting the same dialog back means this launch showed no new prompt.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Job 16 error path: with no store app on the device, "Rate MyAnthem" still closes the prompt for good. */
	@Test
	public void rateWithoutStoreStillStopsPrompting() {
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, as
		// on a device without a store app.
		shadowOf(activity.getApplication()).checkActivities(true);
		AlertDialog prompt = promptOnSecondLaunch();
		click(prompt, "Rate MyAnthem");

		assertFalse(prompt.isShowing());
		AppRater.appLaunched(activity);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Job 16 rule: "Remind me later" dismisses and the next launch prompts again. */
	@Test
	public void remindLaterPromptsOnNextLaunch() {
		AlertDialog prompt = promptOnSecondLaunch();
		click(prompt, "Remind me later");

		assertFalse(prompt.isShowing());
		AppRater.appLaunched(activity);
		// A different dialog that is showing proves the very next launch prompted again.
		assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Job 16 rule: "No, thanks" moves the prompt to launch count + 3. */
	@Test
	public void noThanksPostponesByThreeLaunches() {
		AlertDialog prompt = promptOnSecondLaunch();
		click(prompt, "No, thanks");

		assertFalse(prompt.isShowing());
		// The prompt came at launch 2, so "No, thanks" stores 2 + 3 = 5.
		assertEquals(5, activity.getSharedPreferences("apprater", 0).getLong("launches_until_prompt", 0));
		AppRater.appLaunched(activity);
		// Launches 3 and 4 show nothing new; launch 5 reaches the stored count and prompts.
		AppRater.appLaunched(activity);
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
		AppRater.appLaunched(activity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private AlertDialog promptOnSecondLaunch() {
		AppRater.appLaunched(activity);
		AppRater.appLaunched(activity);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		return prompt;
	}

	private static void click(AlertDialog prompt, String label) {
		// The dialog's view is taken as the button container; only its direct children are
		// searched, and a Button is matched by its exact text.
		ViewGroup buttons = (ViewGroup) shadowOf(prompt).getView();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (buttons.getChildAt(i) instanceof Button && label.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
				return;
			}
		}
		// An absent label fails the test instead of letting it pass silently.
		throw new AssertionError("no button " + label);
	}
}
