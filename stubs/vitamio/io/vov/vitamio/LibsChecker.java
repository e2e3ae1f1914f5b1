// Stand-in for Vitamio's LibsChecker: this stand-in has no native libraries to unpack.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
