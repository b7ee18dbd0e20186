/*
 * Stand-in for Vitamio, a native player that no registry serves: playback hands on to Android's
 * own VideoView, so there are no native libraries to check.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity context) {
		return true;
	}
}
