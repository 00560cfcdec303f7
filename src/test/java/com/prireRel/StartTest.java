/*
 * Checks under Robolectric that the package's launch intent names SplashScreen, that launching
 * reaches CA1510Activity within 10 s, bound to its service, and that the six home buttons show
 * their labels in the same order as the two arrays.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts from its launcher activity and reaches the home screen, bound to its service. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashLeadsToHomeWithItsSixButtonsAndTheServiceBound() {
		AppDriver app = new AppDriver();
		assertEquals(SplashScreen.class.getName(), app.app.getPackageManager()
				.getLaunchIntentForPackage(app.app.getPackageName()).getComponent().getClassName());
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		CA1510Activity home = (CA1510Activity) app.top();
		// isBound is read through a GeneralActivity cast, and exactly one connection must be
		// counted, so a second connection made at start-up would fail the test.
		assertTrue(app.waitFor(() -> ((GeneralActivity) home).isBound && home.nbrCnx == 1, 5000));

		int[] ids = { R.id.btn_select_device, R.id.btn_start_live_measurements, R.id.btn_display_clamp_measurements,
				R.id.btn_program_campaign, R.id.btn_display_snapshots, R.id.btn_clamp_configuration };
		int[] labels = { R.string.btn_select_device, R.string.btn_start_live_measurements,
				R.string.btn_display_clamp_measurements, R.string.btn_program_campaign,
				R.string.btn_display_snapshots, R.string.btn_clamp_configuration };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(home.getString(labels[i]), ((TextView) home.findViewById(ids[i])).getText().toString());
		}
	}
}
