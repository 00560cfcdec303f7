/*
 * Drives the real home, settings and information screens under Robolectric through AppDriver,
 * which launches the app, clicks views and waits for the screen on top. Every test starts from
 * home(), which returns the CA1510Activity that the later checks query. storeLanguage writes the
 * language preference before home() runs, so the start-up path reads it. The database manager is
 * torn down after each test.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.prireRel.database.BDDManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28 (language), J29 (info screen) and the stored language applied at start. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	final AppDriver app = new AppDriver();

	@After
	public void closeDatabase() {
		BDDManager.BDDManager_Destroy();
	}

	/**
	 * Waits up to ten seconds for the home screen to be on top, then returns it so tests can reach
	 * its fragments and views.
	 */
	private CA1510Activity home() {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		return (CA1510Activity) app.top();
	}

	/**
	 * Uses commit rather than apply, so the value is written before the app is launched and reads
	 * it.
	 */
	private void storeLanguage(String code) {
		app.app.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE).edit()
				.putString(GeneralActivity.PREFERENCES_LOCATION_KEY, code).commit();
	}

	@Test
	public void settings_choosingFrenchStoresItAndTheHomeScreenSpeaksFrench() {
		home();
		assertTrue(app.shows("Live measurements"));
		app.click(R.id.btn_BFifth);
		assertTrue(app.top() instanceof AppSettingsActivity);
		app.clickText("Français");
		// The stored code is read back through the app's own static preferences object, not a
		// fresh lookup.
		assertEquals("fr", GeneralActivity.mPrefs_CA_1510.getString(GeneralActivity.PREFERENCES_LOCATION_KEY, ""));
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity && app.shows("Mesures en direct"), 5000));
		assertTrue(app.shows("Captures d'écran"));

		app.click(R.id.btn_BFifth);
		// Reopening the settings must show the stored choice checked; French is at position 1 of
		// the language list.
		assertEquals(1, ((ListView) app.view(R.id.listLanguages)).getCheckedItemPosition());
	}

	@Test
	public void start_appliesTheStoredLanguage() {
		storeLanguage("fr");
		home();
		assertTrue(app.shows("Sélection des capteurs"));
		assertFalse(app.shows("Select sensors"));
	}

	@Test
	public void start_ignoresAStoredLanguageThatIsNotOffered() {
		// "de" is stored but is not one of the offered languages, so the home screen must keep
		// English.
		storeLanguage("de");
		home();
		assertTrue(app.shows("Select sensors"));
	}

	@Test
	public void info_showsNameAndVersionOverTheHomeScreenAndBackCloses() {
		CA1510Activity home = home();
		app.click(R.id.btn_Bfirst);
		// The information screen shows the app title followed by the version, expected here as "
		// 1.0".
		assertTrue(app.shows(home.getString(R.string.title) + " 1.0"));
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.main) instanceof InformationFragment);
		assertEquals(View.GONE, home.findViewById(R.id.layoutTopBarMain).getVisibility());

		// Back must pop the information fragment and leave the home activity on top, not close it.
		app.back();
		assertTrue(app.top() == home);
		assertNull(home.getSupportFragmentManager().findFragmentById(R.id.main));
		assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTopBarMain).getVisibility());
		assertNotNull(home.findViewById(R.id.btn_display_snapshots));
	}
}
