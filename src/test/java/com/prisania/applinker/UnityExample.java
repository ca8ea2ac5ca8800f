/*
 * Plays the Unity game's side from the command line and prints each AppLinker result. It installs
 * the listed packages, launches a plain activity and tries to open the target with the given
 * portal and scene. If that fails, it opens a store page instead and prints the intent that was
 * started. When the target is the app's own package, it replays that intent to show the arrival
 * values before and after the reset.
 */
package com.prisania.applinker;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// Does the Unity game's part under Robolectric: mvn -q test -Dtest=UnityExample -Dtarget=PACKAGE
// -Dportal=N -Dscene=N [-Dinstalled=PACKAGE,...] [-Dstore=amazon]
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		String target = System.getProperty("target");
		// With no installed list, the empty default splits into one empty entry, which the next
		// line skips.
		for (String game : System.getProperty("installed", "").split(",")) {
			if (!game.isEmpty()) AppLinkerTest.install(game);
		}
		ShadowActivity game = AppLinkerTest.launch(new Intent());
		printArrival();
		System.out.println("isAppInstalled(" + target + "): " + AppLinker.isAppInstalled(target));

		// -Dportal and -Dscene must be given as integers, because Integer.getInteger returns null
		// for a missing property.
		boolean opened = AppLinker.tryOpenApp(target, Integer.getInteger("portal"), Integer.getInteger("scene"));
		System.out.println("tryOpenApp: " + opened);
		if (!opened && "amazon".equals(System.getProperty("store"))) AppLinker.openAmazonStore(target);
		else if (!opened) AppLinker.openGooglePlayStore(target);

		Intent started = game.getNextStartedActivity();
		// An opened game is identified by its component, and a store fallback by the address in
		// its data.
		System.out.println("started: " + (opened ? started.getComponent() : started.getData())
				+ " flags 0x" + Integer.toHexString(started.getFlags()) + " extras " + started.getExtras());

		// Only an intent aimed at this app's own package can be relaunched here as its arrival.
		if (target.equals(UnityPlayer.currentActivity.getPackageName())) {
			AppLinkerTest.launch(started);
			printArrival();
			AppLinker.resetOpennedFromPortal();
			System.out.println("after resetOpennedFromPortal:");
			printArrival();
		}
	}

	private static void printArrival() {
		System.out.println("getSourceGameID: " + AppLinker.getSourceGameID() + ", getTargetSceneID: " + AppLinker.getTargetSceneID());
	}
}
