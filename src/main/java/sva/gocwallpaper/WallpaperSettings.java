/*
 * Shows the preference screen built from the preferences XML resource, whose edits are stored in
 * the app's default shared preferences.
 */
package sva.gocwallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen that the wallpaper picker opens; the engine listens for the changes.
 */
public class WallpaperSettings extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
