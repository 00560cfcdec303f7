package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import com.prireRel.database.BDDManager;

import communication.MultiCmdMethodTask;
import communication.ReceivedCommands;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/** J25-J27: a connected stand-in CA1510 configured from the home screen through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigurationTest {

	private static final String LAB = "00:1A:7D:15:10:01";
	private AppDriver app;
	private Ca1510Device dev;

	@After
	public void closeDatabase() {
		BDDManager.BDDManager_Destroy();
	}

	/** Home → Sensor configuration → the LAB row, once SettingsActivity shows the device's serial. */
	private SettingsActivity openSettings() {
		if (app == null) install();
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB");
		app.click(R.id.btn_clamp_configuration);
		assertTrue(app.top() instanceof SelectSensorForConfigActivity);
		assertTrue(app.waitFor(() -> app.shows("CA1510_LAB") && dev.received().contains("059002000001")
				&& MultiCmdMethodTask.getCurrent_cmd() == MultiCmdMethodTask.CMD_NONE, 10000)); // the row's recording state is in
		app.clickText("CA1510_LAB");
		assertTrue(app.top() instanceof SettingsActivity);
		// the clock is the last of the six answers
		assertTrue(app.waitFor(() -> app.shows(dev.text(0, 0, 6)) && !text(R.id.datetime).isEmpty(), 10000));
		return (SettingsActivity) app.top();
	}

	private void install() {
		app = new AppDriver();
		Ca1510Devices.install(app.app, 1);
		dev = Ca1510Devices.get(LAB);
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private int count(String frame) {
		// Counts exact matches only, so a frame carrying another value is not counted.
		int n = 0;
		for (String f : dev.received()) if (f.equals(frame)) n++;
		return n;
	}

	private String popupText(GeneralActivity a) {
		// Gives "" when no popup has been shown yet, so waitFor conditions can compare it with an
		// expected text without a null check.
		return a.popUp == null ? "" : ((TextView) a.popUp.getContentView().findViewById(R.id.txtPopup)).getText().toString();
	}

	@Test
	public void ecoModeAndUnitAreSavedOnTheDeviceReadBackAndTheLiveValuesComeInFahrenheit() {
		SettingsActivity settings = openSettings();
		assertEquals(dev.text(0, 20, 4), text(R.id.text_Firmware));
		assertEquals("1 % " + settings.getString(R.string.label_full), text(R.id.mmrmngmnt));
		assertFalse(((Switch) app.view(R.id.ecomode)).isChecked());
		// The save button stays hidden until a setting is edited.
		assertEquals(View.INVISIBLE, app.view(R.id.btn_BFifth).getVisibility());

		app.click(R.id.ecomode);
		app.click(R.id.tempunit);
		app.click(R.id.btn_BFifth);
		app.clickText(settings.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> dev.eeprom(2, 9, 1).equals("1") && dev.eeprom(2, 29, 1).equals("1"), 10000));

		// Unit reads already received are counted first, so the wait below is met only by the read
		// that btn_Bfirst triggers.
		int reads = count("059002029001");
		assertTrue(app.waitFor(() -> app.visibleDialogRoot() == null, 5000)); // the waiting spinner's timer
		app.click(R.id.btn_Bfirst);
		assertTrue(app.waitFor(() -> count("059002029001") > reads, 10000));
		// Gives the read-back answers time to reach the switches.
		app.waitMs(300);
		assertTrue(((Switch) app.view(R.id.ecomode)).isChecked());
		assertTrue(((Switch) app.view(R.id.tempunit)).isChecked());
		// Values read back from the device do not count as an edit, so save stays hidden.
		assertEquals(View.INVISIBLE, app.view(R.id.btn_BFifth).getVisibility());

		// nothing unsaved: home at once, then the live values of the device
		assertTrue(app.waitFor(() -> app.visibleDialogRoot() == null, 5000));
		app.click(R.id.btn_first);
		assertTrue(app.top() instanceof CA1510Activity);
		app.click(R.id.btn_start_live_measurements);
		assertTrue(app.top() instanceof ValueActivity);
		// Waits for both the °F unit and a first temperature value.
		assertTrue(app.waitFor(() -> text(R.id.tempUnit).equals("\u00B0F") && !text(R.id.minVal).isEmpty(), 10000));
		// Strips the unit and anything else that is not a digit or a point before parsing.
		float fahrenheit = Float.parseFloat(text(R.id.minVal).replaceAll("[^0-9.]", ""));
		assertTrue(text(R.id.minVal), fahrenheit > 66 && fahrenheit < 75); // the stand-in's air: 20-23 °C
	}

	@Test
	public void turningThePhoneKeepsTheDevicesSettingsWithoutAnEdit() {
		install();
		dev.handle("0580020090011^"); // eco mode on, set on the device itself
		SettingsActivity settings = openSettings();
		assertTrue(((Switch) app.view(R.id.ecomode)).isChecked());
		// A rotation is simulated by handing the activity a copy of its current configuration.
		settings.onConfigurationChanged(new android.content.res.Configuration(settings.getResources().getConfiguration()));
		app.idle();
		assertTrue(((Switch) app.view(R.id.ecomode)).isChecked());
		// The switch keeps its state and save stays hidden, so the rotation was not taken as an
		// edit.
		assertEquals(View.INVISIBLE, app.view(R.id.btn_BFifth).getVisibility());
	}

	@Test
	public void leavingWithAnUnsavedUnitAsksAndSavesIt() {
		SettingsActivity settings = openSettings();
		app.click(R.id.tempunit);
		// Leaving with an edit pending asks whether to save it.
		app.click(R.id.btn_first);
		assertTrue(app.shows(settings.getString(R.string.confirmation_config_msg)));
		app.clickText(settings.getString(R.string.btn_yes));
		assertTrue(app.waitFor(() -> dev.eeprom(2, 29, 1).equals("1"), 10000));
		// Only the edited unit is written; eco mode stays 0.
		assertEquals("0", dev.eeprom(2, 9, 1));
		assertTrue(app.top() instanceof CA1510Activity);
	}

	@Test
	public void theClockRowSetsTheDeviceClockToThePhonesTimeAndShowsIt() {
		install();
		dev.advanceClock(Duration.ofDays(-400));
		SettingsActivity settings = openSettings();
		String old = text(R.id.datetime);
		// The date text shows the two-digit year between "/" and ",".
		assertTrue(old, old.contains("/" + (LocalDateTime.now().minusDays(400).getYear() % 100) + ","));

		app.click(R.id.layoutDateTime);
		app.clickText(settings.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> Math.abs(Duration.between(dev.clock(), LocalDateTime.now()).getSeconds()) < 3, 10000));
		assertTrue(app.waitFor(() -> text(R.id.datetime).contains("/" + (LocalDateTime.now().getYear() % 100) + ","), 10000));
	}

	@Test
	public void selectedCampaignsAreDeletedOnTheDeviceAndTheNewDiskUseGoesBack() {
		SettingsActivity settings = openSettings();
		// Memory use is shown as a percentage followed by the localized "full" label.
		String full = " % " + settings.getString(R.string.label_full);
		app.click(R.id.layoutMmrymanagmnt);
		assertTrue(app.waitFor(() -> app.top() instanceof MemoryManagementActivity, 10000));
		assertTrue(app.waitFor(() -> app.shows("Office") && app.shows("1" + full), 10000));

		app.click(R.id.btnSelectAll);
		app.click(R.id.btnDelete);
		app.clickText(settings.getString(R.string.btn_yes));
		assertTrue(app.waitFor(() -> dev.files().isEmpty() && app.shows("0" + full), 10000));
		assertFalse(app.shows("Office"));

		assertTrue(app.waitFor(() -> app.visibleDialogRoot() == null, 5000)); // the waiting spinner's timer
		app.back();
		assertTrue(app.top() instanceof SettingsActivity);
		// Back on the settings screen, the new usage is shown as well.
		assertEquals("0" + full, text(R.id.mmrmngmnt));
	}

	@Test
	public void theMemoryScreenTurnsBeforeTheServiceHasConnected() {
		install();
		// Built with create() only, so the activity is not started and its service is not bound
		// when the configuration change arrives.
		MemoryManagementActivity memory = org.robolectric.Robolectric.buildActivity(MemoryManagementActivity.class,
				new android.content.Intent(app.app, MemoryManagementActivity.class).putExtra("deviceAddress", LAB)).create().get();
		memory.onConfigurationChanged(new android.content.res.Configuration(memory.getResources().getConfiguration()));
		assertFalse(memory.isFinishing());
	}

	@Test
	public void memoryIsRefusedWhileTheDeviceRecords() {
		SettingsActivity settings = openSettings();
		// Recording starts only after the settings screen has opened, so the refusal happens at
		// the memory click.
		dev.setManualRecording(true);
		app.click(R.id.layoutMmrymanagmnt);
		assertTrue(app.waitFor(() -> app.shows(settings.getString(R.string.warning_rec)), 10000));
		assertTrue(app.top() instanceof SettingsActivity);
	}

	@Test
	public void aDeleteTheDeviceRefusesIsReported() {
		SettingsActivity settings = openSettings();
		app.click(R.id.layoutMmrymanagmnt);
		assertTrue(app.waitFor(() -> app.top() instanceof MemoryManagementActivity, 10000));
		MemoryManagementActivity memory = (MemoryManagementActivity) app.top();
		assertTrue(app.waitFor(() -> app.shows("Office"), 10000));
		String office = null;
		for (String name : dev.files().keySet()) if (name.contains("_Office")) office = name;
		dev.handle("064" + office); // gone from the card behind the app's back

		// Walks up from the "Office" text until it reaches the row that holds the delete checkbox.
		View row = AppDriver.findText(memory.getWindow().getDecorView(), "Office");
		while (row.findViewById(R.id.checkDelete) == null) row = (View) row.getParent();
		((CheckBox) row.findViewById(R.id.checkDelete)).setChecked(true);
		app.click(R.id.btnDelete);
		app.clickText(settings.getString(R.string.btn_yes));
		String expected = settings.getString(R.string.remove_campaign_fail, office);
		assertTrue(app.waitFor(() -> popupText(memory).equals(expected), 10000));
		assertEquals(1, dev.files().size());
	}

	@Test
	public void diskSpaceIsDecodedFromTheDevicesAnswer() {
		SettingsActivity settings = openSettings();
		String full = " % " + settings.getString(R.string.label_full);
		// The Bluetooth device for LAB, under which the service reports the answers parsed below.
		android.bluetooth.BluetoothDevice bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LAB);
		// free 1234 of 7580 KiB
		ReceivedCommands.parse("06502000012347580", bt);
		// 7580 − 1234 = 6346 KiB are in use, about 83.7 % of the disk, which is shown as 84.
		assertEquals("84" + full, text(R.id.mmrmngmnt));
		// a free space of 8154 or more counts as an empty disk
		ReceivedCommands.parse("06502000081549000", bt);
		assertEquals("0" + full, text(R.id.mmrmngmnt));
	}

	@Test
	public void theUnitIsWrittenOnlyOnceTheEcoModeWriteIsAcknowledged() throws Exception {
		SettingsActivity settings = openSettings();
		app.click(R.id.tempunit);
		app.click(R.id.btn_BFifth);
		app.clickText(settings.getString(R.string.btn_ok));
		// Waits until the unit write has been received exactly once.
		assertTrue(app.waitFor(() -> count("058002029001" + "1^") == 1, 10000));
		List<String> frames = dev.received();
		assertTrue(frames.indexOf("058002009001" + "0^") < frames.indexOf("058002029001" + "1^"));
		// The service records the last command it sent, which here is the unit's.
		assertEquals("002029", settings.remoteICommunicationService.getServiceLastCmdSent());

		// a refused write of the last command sent is reported
		ReceivedCommands.parse("065058001", BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LAB));
		assertTrue(app.waitFor(() -> popupText(settings).equals(settings.getString(R.string.Error_config)), 5000));
		// Half a second passes with no further unit write: the refused write is reported but not
		// sent again.
		app.waitMs(500);
		assertEquals(1, count("058002029001" + "1^"));
	}
}
