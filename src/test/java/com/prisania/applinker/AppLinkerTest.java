/*
 * Checks AppLinker under Robolectric, where every call acts on UnityPlayer.currentActivity.
 * install registers a launcher activity with the shadow package manager, and launch builds an
 * activity from a given intent and makes it current. Each test launches first, then asserts on the
 * intents that activity started or on the arrival values read from its launch intent. Portal
 * extras are keyed by a package name followed by ".usedPortal" or ".targetSceneID".
 */
package com.prisania.applinker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppLinkerTest {
	static final String OTHER = "com.other.game";

	// Puts a game with a launch activity on the device.
	static void install(String appPackage) {
		// The launcher class name is the package plus ".Main", which is the component the
		// tryOpenApp test expects to be started.
		ComponentName main = new ComponentName(appPackage, appPackage + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Adding only if not present lets the same package be installed twice without error.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	// Starts an activity with the given launch intent and makes it Unity's current one.
	static ShadowActivity launch(Intent intent) {
		// setup() takes the activity through create, start and resume. The field is static and
		// shared across tests, so each test must call launch before any AppLinker call.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
		return shadowOf(UnityPlayer.currentActivity);
	}

	@Test
	public void isAppInstalledFindsAGameOnTheDevice() {
		launch(new Intent());
		install(OTHER);
		assertTrue(AppLinker.isAppInstalled(OTHER));
	}

	@Test
	public void tryOpenAppStartsTheLaunchActivityWithThePortalKeyedByTheTarget() {
		ShadowActivity activity = launch(new Intent());
		install(OTHER);
		// Portal 3 and scene 7 must arrive keyed by the target package OTHER, not by this app's
		// own package.
		assertTrue(AppLinker.tryOpenApp(OTHER, 3, 7));
		Intent started = activity.getNextStartedActivity();
		assertEquals(new ComponentName(OTHER, OTHER + ".Main"), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// The defaults -1 and 0 differ from the expected 3 and 7, so a missing extra makes the
		// assertion fail.
		assertEquals(3, started.getIntExtra(OTHER + ".usedPortal", -1));
		assertEquals(7, started.getIntExtra(OTHER + ".targetSceneID", 0));
	}

	@Test
	public void aMissingPackageIsNotInstalledAndNotOpened() {
		ShadowActivity activity = launch(new Intent());
		assertFalse(AppLinker.isAppInstalled("com.missing.game"));
		assertFalse(AppLinker.tryOpenApp("com.missing.game", 3, 7));
		// A null result shows that nothing was started.
		assertNull(activity.getNextStartedActivity());
	}

	@Test
	public void portalArrivalIsReadFromOwnLaunchIntentAndCleared() {
		String self = RuntimeEnvironment.getApplication().getPackageName();
		// Only extras keyed by the app's own package name count as an arrival through a portal.
		launch(new Intent().putExtra(self + ".usedPortal", 4).putExtra(self + ".targetSceneID", 9));
		assertEquals(4, AppLinker.getSourceGameID());
		assertEquals(9, AppLinker.getTargetSceneID());
		AppLinker.resetOpennedFromPortal();
		assertEquals(-1, AppLinker.getSourceGameID());
		assertEquals(0, AppLinker.getTargetSceneID());
	}

	@Test
	public void notOpenedThroughAPortalReadsMinusOneAndZero() {
		// An extra keyed by another package is ignored, so the defaults -1 and 0 come back.
		launch(new Intent().putExtra(OTHER + ".usedPortal", 4));
		assertEquals(-1, AppLinker.getSourceGameID());
		assertEquals(0, AppLinker.getTargetSceneID());
	}

	@Test
	public void storePagesAreViewedInANewTask() {
		ShadowActivity activity = launch(new Intent());
		AppLinker.openGooglePlayStore(OTHER);
		assertViewedInNewTask(activity.getNextStartedActivity(), "market://details?id=" + OTHER);
		AppLinker.openAmazonStore(OTHER);
		assertViewedInNewTask(activity.getNextStartedActivity(), "http://www.amazon.com/gp/mas/dl/android?p=" + OTHER);
		// From here on, startActivity throws when no activity resolves the intent, so the last
		// call runs with no store able to handle it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppLinker.openGooglePlayStore(OTHER); // no store on the device: nothing thrown
	}

	private static void assertViewedInNewTask(Intent started, String address) {
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(address), started.getData());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
