/*
 * Supplies the ErrorActivity message: the about text filled with the app name and the installed
 * version name, which stays empty if the package lookup fails.
 */
package com.ixtedex.madero;

import android.content.pm.PackageManager;

public class AcercaDeActivity extends ErrorActivity {

	@Override
	protected String mensaje() {
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return getString(R.string._acercade_texto, getString(R.string.app_name), version);
	}
}
