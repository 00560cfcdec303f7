/*
 * Drives the app under Robolectric through device selection. It covers the permission, Bluetooth
 * and location prompts before the scan, then connecting, renaming and disconnecting a stub device,
 * and how the screen answers a failed link. Each test starts from an AppDriver and a stub device
 * installed in setUp. tearDown then closes the driver, stops the command task and destroys the
 * database through static calls. Helpers carry the shared steps: launch home and wait for it to
 * bind, dismiss the help dialog and wait for a scanned row, and find a list row by its text.
 * Connection and scan results are awaited by polling with app.waitFor rather than checked at once.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.database.BDDManager;

import communication.MultiCmdMethodTask;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/** J2-J4: select and connect, rename and disconnect a CA1510, from the home screen through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTest {

	/**
	 * Bluetooth address used in setUp to fetch the installed stub, whose received frames and
	 * stored name the tests read back.
	 */
	private static final String LAB = "00:1A:7D:15:10:01";
	private AppDriver app;
	private Ca1510Device device;

	@Before
	public void setUp() {
		app = new AppDriver();
		// Installs one stub; the failed-link test reinstalls with 2 and then 1 to make a second
		// device appear and then leave.
		Ca1510Devices.install(app.app, 1);
		device = Ca1510Devices.get(LAB);
	}

	@After
	public void tearDown() {
		app.close();
		// Both calls are static, so what they stop or clear is shared by every test run in the
		// same process.
		MultiCmdMethodTask.Task_Stop();
		BDDManager.BDDManager_Destroy();
	}

	@Test
	public void j2PermissionBluetoothAndLocationChecksThenTheScanConnectsAndHomeHasADevice() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth and both location providers start off, so the permission, Bluetooth and
		// location checks each show their prompt in turn.
		shadowOf(adapter).setEnabled(false);
		LocationManager location = app.app.getSystemService(LocationManager.class);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		CA1510Activity home = home();
		int[] buttons = { R.id.btn_start_live_measurements, R.id.btn_display_clamp_measurements,
				R.id.btn_program_campaign, R.id.btn_clamp_configuration };
		String noDevice = app.app.getString(R.string.msg_popop_device_not_connected);
		// With no device connected, a measurement button only shows the not-connected popup.
		app.click(R.id.btn_start_live_measurements);
		assertTrue(app.shows(noDevice));
		app.clickText(app.app.getString(R.string.btn_ok));

		// a denial: the Snackbar and its way to the app's settings
		app.click(R.id.btn_select_device);
		assertEquals(34, shadowOf(home).getLastRequestedPermission().requestCode);
		// Denying must show the explanation Snackbar, whose action opens the app's details
		// settings; that intent is read from app.external.
		app.answerPermissions(false);
		assertTrue(app.waitFor(() -> app.shows(app.app.getString(R.string.permission_denied_explanation)), 3000));
		home.findViewById(R.id.snackbar_action).performClick();
		app.idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastExternal().getAction());

		// allowed, then Bluetooth turned on and location turned on through their dialogs
		app.click(R.id.btn_select_device);
		app.answerPermissions(true);
		assertTrue(app.shows(app.app.getString(R.string.bluetooth_disable)));
		app.clickText(app.app.getString(R.string.btn_yes));
		Intent enable = lastExternal();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		// The shadow adapter is switched on before RESULT_OK is delivered, so the screen finds
		// Bluetooth really on when it checks again.
		shadowOf(adapter).setEnabled(true);
		shadowOf(home).receiveResult(enable, Activity.RESULT_OK, null);
		app.idle();
		assertTrue(app.shows(app.app.getString(R.string.gps_required)));
		app.clickText(app.app.getString(R.string.btn_ok));
		Intent locationSettings = lastExternal();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationSettings.getAction());
		// Only GPS is turned back on, and that alone lets the flow reach SelectDeviceActivity.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(home).receiveResult(locationSettings, Activity.RESULT_OK, null);
		app.idle();
		assertTrue(app.top() instanceof SelectDeviceActivity);

		closeHelpAndScan();
		// The row starts without the connected mark, so the later wait shows the tap made the
		// link.
		assertFalse(connectedMark(row("CA1510_LAB")));
		app.clickText("CA1510_LAB");
		assertTrue(app.waitFor(() -> connectedMark(row("CA1510_LAB")), 10000));

		app.back();
		// Home must be back on top and bound again before its buttons can see the connected
		// device.
		assertTrue(app.waitFor(() -> app.top() == home && ((GeneralActivity) home).isBound, 5000));
		// getNextStartedActivity takes one started intent per click, so each of the four buttons
		// must start its own activity instead of the popup.
		for (int id : buttons) {
			home.findViewById(id).performClick();
			assertFalse(app.shows(noDevice));
			assertNotNull(shadowOf(app.app).getNextStartedActivity());
		}
	}

	@Test
	public void aPopupOpenWhenTheProcessIsKilledIsDroppedWhenHomeIsRestored() {
		CA1510Activity home = home();
		app.click(R.id.btn_start_live_measurements);
		assertTrue(app.shows(app.app.getString(R.string.msg_popop_device_not_connected)));
		Bundle state = new Bundle();
		// Saving and rebuilding home with the popup open stands for a killed process; the rebuilt
		// screen must hold no fragments, so the popup is not recreated.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(home, state);
		ActivityController<CA1510Activity> restored = Robolectric.buildActivity(CA1510Activity.class, home.getIntent()).setup(state);
		app.idle();
		assertTrue(restored.get().getSupportFragmentManager().getFragments().isEmpty());
		// This controller was built outside the driver, so it is run down here by hand.
		restored.pause().stop().destroy();
	}

	@Test
	public void j3TappingTheConnectedRowRenamesTheDeviceAndRefusesAnEmptyOrUnscannableName() {
		home();
		// The device is linked before the screen opens, so its row is already connected and a tap
		// opens RenameDevice instead of connecting.
		app.connect("CA1510_LAB");
		app.click(R.id.btn_select_device);
		closeHelpAndScan();
		app.clickText("CA1510_LAB");
		assertTrue(app.top() instanceof RenameDevice);
		EditText name = app.view(R.id.editBluetoothName);
		assertEquals("CA1510_LAB", name.getText().toString());

		name.setText("");
		// An empty name is refused with the empty-name warning set on the field.
		app.click(R.id.btn_BFifth);
		assertEquals(app.app.getString(R.string.warning_bluetooth_name), String.valueOf(name.getError()));
		// a name the scan would never list again
		name.setText("Hall");
		app.click(R.id.btn_BFifth);
		assertEquals(app.app.getString(R.string.warning_bluetooth_name_prefix), String.valueOf(name.getError()));
		// After the wait, no frame starting with "058" reached the stub and its name is unchanged,
		// so both refused names sent nothing.
		app.waitMs(300);
		assertFalse(device.received().stream().anyMatch(f -> f.startsWith("058")));
		assertEquals("CA1510_LAB", device.bluetoothName());

		name.setText("CA1510_KITCHEN");
		app.click(R.id.btn_BFifth);
		TextView title = app.view(R.id.txtActionTitle);
		// The title changes only once the device has taken the new name.
		assertTrue(app.waitFor(() -> title.getText().toString().equals("CA1510_KITCHEN"), 5000));
		assertEquals("CA1510_KITCHEN", device.bluetoothName());
		assertNull(name.getError());

		app.back();
		assertTrue(app.top() instanceof SelectDeviceActivity);
		assertNotNull(row("CA1510_KITCHEN"));
		// A rescan lists the device under the new name, still connected, and the old name's row is
		// gone.
		app.click(R.id.btn_Bfirst);
		assertTrue(app.waitFor(() -> !BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000));
		assertTrue(connectedMark(row("CA1510_KITCHEN")));
		assertNull(row("CA1510_LAB"));
	}

	@Test
	public void j4LongPressAndConfirmClosesTheLinkWith056() throws Exception {
		home();
		app.connect("CA1510_LAB");
		app.click(R.id.btn_select_device);
		closeHelpAndScan();
		SelectDeviceActivity select = (SelectDeviceActivity) app.top();
		ListView list = app.view(R.id.listView1);
		View row = row("CA1510_LAB");
		int pos = list.getPositionForView(row);
		// The long-press listener is called directly with the row's position and id, as the
		// ListView would on a long press.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		app.idle();
		assertTrue(app.shows(app.app.getString(R.string.msg_popup_disconnect_name, "CA1510_LAB")));
		app.clickText(app.app.getString(R.string.btn_yes));

		// Confirming sends a "056" frame to the stub, after which the service reports zero
		// connected devices.
		assertTrue(app.waitFor(() -> !device.received().isEmpty() && device.received().contains("056"), 5000));
		assertTrue(app.waitFor(() -> {
			try {
				// The service call can throw RemoteException, which is rethrown unchecked to fit
				// the polling lambda.
				return select.remoteICommunicationService.getServiceNumberDeviceConnected() == 0;
			} catch (android.os.RemoteException e) {
				throw new IllegalStateException(e);
			}
		}, 5000));
		// The pause gives a late connection-lost popup time to show before checking that none
		// appears.
		app.waitMs(300);
		// no connection-lost popup for a disconnection the user asked for
		assertFalse(app.shows(app.app.getString(R.string.connection_lost_name, "CA1510_LAB")));
		// A rescan lists the device again, now without the connected mark.
		app.click(R.id.btn_Bfirst);
		assertTrue(app.waitFor(() -> row("CA1510_LAB") != null, 5000));
		assertFalse(connectedMark(row("CA1510_LAB")));
	}

	@Test
	public void j2AnswersToAFailedLinkKeepTheScreenWhenTheScanDroppedTheRow() throws Exception {
		// A second stub makes a second device show up in the scan.
		Ca1510Devices.install(app.app, 2);
		home();
		app.click(R.id.btn_select_device);
		app.answerPermissions(true);
		closeHelpAndScan();
		assertTrue(app.waitFor(() -> row("CA1510_OFFICE") != null, 5000));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		String failed = app.app.getString(R.string.connection_failed_name, "CA1510_OFFICE");

		// the office logger leaves; its row is tapped, then the refresh icon while it connects:
		// the link fails, and the scan drops the row
		Ca1510Devices.install(app.app, 1);
		ListView list = app.view(R.id.listView1);
		View office = row("CA1510_OFFICE");
		// The row tap starts a link, and the refresh tap starts a scan while that link is pending;
		// the stub is already gone, so the link fails and the scan drops the row.
		list.performItemClick(office, list.getPositionForView(office), list.getItemIdAtPosition(list.getPositionForView(office)));
		app.top().findViewById(R.id.btn_Bfirst).performClick();
		Thread.sleep(500);
		assertTrue(app.waitFor(() -> app.shows(failed) && row("CA1510_OFFICE") == null, 5000));
		// Yes retries the link, which fails again and brings the same popup back.
		app.clickText(app.app.getString(R.string.btn_yes));
		assertTrue(app.waitFor(() -> app.shows(failed), 5000));
		// No dismisses the popup; the screen stays open and its scan ends with the remaining
		// device listed.
		app.clickText(app.app.getString(R.string.btn_no));
		assertTrue(app.waitFor(() -> row("CA1510_LAB") != null && !adapter.isDiscovering(), 5000));
	}

	@Test
	public void j2BluetoothOffAsTheScreenOpensThenOnTheOkSetsUpTheListAndScans() {
		// The location permission is granted up front, so only the Bluetooth check prompts.
		shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(false);
		app.start(new Intent(app.app, SelectDeviceActivity.class));
		assertTrue(app.shows(app.app.getString(R.string.msg_bluetooth_turned_off)));
		shadowOf(adapter).setEnabled(true);
		// A discovery already running when OK is pressed must not stop the screen from filling its
		// list.
		adapter.startDiscovery(); // another app's scan
		app.idle();
		app.clickText(app.app.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> row("CA1510_LAB") != null, 5000));
	}

	@Test
	public void j2ALocationDeniedOnTheScreenIsAskedOnce() {
		Activity select = app.start(new Intent(app.app, SelectDeviceActivity.class));
		app.answerPermissions(false);
		assertTrue(app.waitFor(() -> app.shows(app.app.getString(R.string.location_permissions_denied)), 3000));
		// The request recorded after the denial; resuming must not ask again, so the last request
		// stays the same object.
		Object asked = shadowOf(select).getLastRequestedPermission();
		// the system's permission dialog paused the screen, and its end resumes it
		new Instrumentation().callActivityOnResume(select);
		assertSame(asked, shadowOf(select).getLastRequestedPermission());
	}

	/**
	 * Launches the app and waits up to 10 s for home to be on top and bound, then returns it.
	 */
	private CA1510Activity home() {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity && ((GeneralActivity) app.top()).isBound, 10000));
		return (CA1510Activity) app.top();
	}

	/** On the Select-sensors screen: closes the help and waits for the scan to end. */
	private void closeHelpAndScan() {
		// The help dialog appears when the screen opens; the "CA1510_" text matches any stub's
		// row, so the wait ends at the first device listed.
		assertTrue(app.waitFor(() -> app.visibleDialogRoot() != null, 3000));
		app.clickText(app.app.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> row("CA1510_") != null, 5000));
	}

	private Intent lastExternal() {
		// Fails the test when no external intent was captured.
		assertFalse(app.external.isEmpty());
		return app.external.get(app.external.size() - 1);
	}

	/** The row of the device list that shows this name, or null. */
	private View row(String name) {
		// Only the ListView's child views are searched, which are the rows currently laid out, so
		// a row scrolled out of view gives null.
		ListView list = app.top().findViewById(R.id.listView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppDriver.findText(list.getChildAt(i), name) != null) return list.getChildAt(i);
		}
		return null;
	}

	/** A connected row shows its rename button. */
	private static boolean connectedMark(View row) {
		// A null row counts as not connected.
		return row != null && row.findViewById(R.id.imageButton2).getVisibility() == View.VISIBLE;
	}
}
