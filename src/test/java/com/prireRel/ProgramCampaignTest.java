package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.database.BDDManager;

import communication.CommunicationServiceHandler;
import communication.MultiCmdMethodTask;
import communication.ReceivedCommands;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/**
 * J22 (programmed campaign status per device), J23 (program a new campaign) and clearing a
 * programmed campaign, through the real screens and the stand-in CA1510s; then the date strings
 * and date checks these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramCampaignTest {

	private static final String LAB = "00:1A:7D:15:10:01", OFFICE = "00:1A:7D:15:10:02";
	private static final String START_BEFORE_NOW = "La date de d\u00e9but de la session est inf\u00e9rieure \u00e0 la date actuelle";
	private static final String STOP_NOT_AFTER_START = "La date de fin est inf\u00e9rieure \u00e0 la date d\u00e9but";
	private AppDriver app;

	@After
	public void closeDatabase() {
		BDDManager.BDDManager_Destroy();
		MultiCmdMethodTask.Task_Stop();
	}

	@Test
	public void listShowsEachDeviceRefreshPollsAgainARecordingRowIsDisabledAndALostDeviceIsSkipped() throws Exception {
		openList(2, "CA1510_LAB", "CA1510_OFFICE");
		assertTrue(app.shows(app.app.getString(R.string.new_campaign)));
		Ca1510Devices.get(OFFICE).setManualRecording(true);
		int labPolls = statusReads(LAB), officePolls = statusReads(OFFICE);

		app.click(R.id.btn_Bfirst);
		waitPassDone();
		assertTrue(statusReads(LAB) > labPolls && statusReads(OFFICE) > officePolls);
		assertTrue(app.shows(app.app.getString(R.string.m_rec)));

		app.clickText(app.app.getString(R.string.m_rec));
		waitPassDone();
		assertTrue(app.top() instanceof ProgrammedCampaignsListActivity);

		// the OFFICE goes out of range: the next pass skips it and ends
		GeneralActivity list = (GeneralActivity) app.top();
		list.remoteICommunicationService.stopBTConnectionOfDevice(OFFICE);
		assertTrue(app.waitFor(() -> connected(list) == 1, 10000));
		int polls = statusReads(LAB);
		app.click(R.id.btn_Bfirst);
		waitPassDone();
		assertTrue(statusReads(LAB) > polls);
	}

	@Test
	public void newCampaignIsProgrammedOnTheDeviceAndListedWithItsDates() {
		openList(2, "CA1510_LAB", "CA1510_OFFICE");
		Ca1510Device lab = Ca1510Devices.get(LAB);
		tapRowUnder("CA1510_LAB");
		openProgramScreen(null);
		assertTrue(lab.received().stream().anyMatch(f -> f.startsWith("013")) && lab.received().contains("014"));

		((EditText) app.view(R.id.editCampaignName)).setText("Kitchen");
		app.click(R.id.layoutStart);
		pickDate(1);
		app.click(R.id.btn_apply);
		app.click(R.id.layoutStop);
		pickDate(365);
		app.click(R.id.btn_apply);
		app.click(R.id.layoutStep);
		app.clickText("1 min");
		String stopShown = text(R.id.textViewStop);

		app.click(R.id.btn_BFifth);
		ProgramCampaignActivity screen = (ProgramCampaignActivity) app.top();
		// the device's success answer has reached the screen, so back leaves without asking
		assertTrue(app.waitFor(() -> lab.eeprom(2, 0, 1).matches("[23]") && screen.campaignSaved, 10000));
		assertEquals("Kitchen", lab.text(1, 16, 16));
		assertEquals("006", lab.eeprom(2, 6, 3));

		app.waitFor(() -> app.visibleDialogRoot() == null, 10000);
		app.back();
		assertTrue(app.waitFor(() -> app.top() instanceof ProgrammedCampaignsListActivity && app.shows("Kitchen"), 15000));
		assertTrue(app.shows(stopShown));
		assertTrue(app.shows(app.app.getString(R.string.p_rec)));

		// Each refresh pass reads the programmed campaign's details and ends; then the row opens
		// in update mode, and its delete icon clears the campaign.
		for (int i = 0; i < 5; i++) {
			app.click(R.id.btn_Bfirst);
			waitPassDone();
		}
		openProgramScreen("Kitchen");
		assertEquals("Kitchen", text(R.id.editCampaignName));
		assertFalse(app.view(R.id.editCampaignName).isEnabled());
		app.click(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_yes));
		assertTrue(app.waitFor(() -> lab.eeprom(2, 0, 1).equals("0") && text(R.id.editCampaignName).isEmpty(), 10000));

		app.waitFor(() -> app.visibleDialogRoot() == null, 10000);
		app.back();
		assertTrue(app.waitFor(() -> app.top() instanceof ProgrammedCampaignsListActivity
				&& app.shows(app.app.getString(R.string.new_campaign)) && !app.shows("Kitchen"), 15000));
	}

	/** The last reply to a details request ends that request before the screen is called back, so the screen's next request is taken. */
	@Test
	public void aRequestMadeFromTheDetailsCallbackIsTaken() throws Exception {
		app = new AppDriver();
		Ca1510Device lab = Ca1510Devices.install(app.app, 1).get(0);
		Date start = new Date(System.currentTimeMillis() + 86400000L), stop = new Date(start.getTime() + 86400000L);
		for (String frame : new String[] { "050", "051" + CommunicationServiceHandler.generateCreationStringFromDate(start),
				"051" + CommunicationServiceHandler.generateCreationStringFromDate(stop), "052" })
			lab.handle(frame);
		launchAndOpenList("CA1510_LAB");
		GeneralActivity list = (GeneralActivity) app.top();
		byte[] commandInCallback = { -1 };
		list.remoteICommunicationService.registerCallBack(new communication.InstanceCommunicationCallBack(list, true) {
			@Override
			public void PREC_Seq_Received(android.bluetooth.BluetoothDevice device, String startDate, String endDate) {
				commandInCallback[0] = MultiCmdMethodTask.getCurrent_cmd();
			}
		});

		app.click(R.id.btn_Bfirst);
		waitPassDone();
		assertEquals(MultiCmdMethodTask.CMD_NONE, commandInCallback[0]);
	}

	/** S18: a refresh after a device connected since polls the listed devices instead of throwing. */
	@Test
	public void refreshAfterAnotherDeviceConnectedPollsTheListedDevice() throws Exception {
		openList(2, "CA1510_LAB");
		GeneralActivity list = (GeneralActivity) app.top();
		list.remoteICommunicationService.prepareConnection(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OFFICE));
		assertTrue(app.waitFor(() -> connected(list) == 2, 10000));
		int polls = statusReads(LAB);

		app.click(R.id.btn_Bfirst);
		waitPassDone();
		assertTrue(statusReads(LAB) > polls);
	}

	/** The 14-digit strings sent to the device (051, 013) and the replies it sends back (053, 012) give the same moment. */
	@Test
	public void dateStringsToAndFromTheDeviceKeepTheDay() {
		Date newYearsEve = new GregorianCalendar(2026, Calendar.DECEMBER, 31, 23, 59, 58).getTime();
		Date leapDay = new GregorianCalendar(2028, Calendar.FEBRUARY, 29, 0, 0, 1).getTime();
		assertEquals("26123104235958", CommunicationServiceHandler.generateCreationStringFromDate(newYearsEve));
		assertEquals("28022902000001", CommunicationServiceHandler.generateCreationStringFromDate(leapDay));
		assertEquals("58592304311226", CommunicationServiceHandler.generateStringFromDate(newYearsEve));

		assertEquals(newYearsEve.getTime() / 1000, ReceivedCommands.getRTC_PrecDateTime("26123104235958").getTimeInMillis() / 1000);
		assertEquals(leapDay.getTime() / 1000, ReceivedCommands.getRTC_PrecDateTime("28022902000001").getTimeInMillis() / 1000);
		assertEquals(leapDay.getTime() / 1000,
				ReceivedCommands.getRTC_DateTime("000001000000002029002028").getTimeInMillis() / 1000);
	}

	/** A past stop date is refused; save refuses an empty name, a start before now and a stop not after the start. */
	@Test
	public void dateChecksRefuseWhatTheScreensSayTheyRefuse() {
		openList(1, "CA1510_LAB");
		Ca1510Device lab = Ca1510Devices.get(LAB);
		openProgramScreen(app.app.getString(R.string.new_campaign));

		app.click(R.id.layoutStop);
		pickDate(-1);
		app.click(R.id.btn_apply);
		assertTrue(app.top() instanceof DateTimeSettingsActivity && app.shows(app.app.getString(R.string.warning_error_time)));
		app.clickText(app.app.getString(R.string.btn_ok));
		app.back();
		assertTrue(app.top() instanceof ProgramCampaignActivity);

		app.click(R.id.btn_BFifth);
		assertEquals(app.app.getString(R.string.warning_campaign_name), ((EditText) app.view(R.id.editCampaignName)).getError().toString());

		((EditText) app.view(R.id.editCampaignName)).setText("Kitchen");
		app.waitMs(1100);
		app.click(R.id.btn_BFifth);
		assertEquals(START_BEFORE_NOW, text(R.id.textViewStart));
		assertEquals(STOP_NOT_AFTER_START, text(R.id.textViewStop));

		app.click(R.id.layoutStart);
		app.click(R.id.toggleStart);
		app.click(R.id.btn_apply);
		app.click(R.id.btn_BFifth);
		assertEquals("----", text(R.id.textViewStart));
		assertEquals(STOP_NOT_AFTER_START, text(R.id.textViewStop));
		assertFalse(lab.received().stream().anyMatch(f -> f.matches("05[0-3].*")));
	}

	// ---- helpers ----

	private void openList(int devices, String... names) {
		app = new AppDriver();
		Ca1510Devices.install(app.app, devices);
		launchAndOpenList(names);
	}

	private void launchAndOpenList(String... names) {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect(names);
		app.click(R.id.btn_program_campaign);
		assertTrue(app.top() instanceof ProgrammedCampaignsListActivity);
		waitPassDone();
	}

	/** Taps the row showing this text, if any; the program screen opens after a pass and reads the device. */
	private void openProgramScreen(String row) {
		if (row != null)
			app.clickText(row);
		assertTrue(app.waitFor(() -> app.top() instanceof ProgramCampaignActivity
				&& text(R.id.textViewMemoryUsedDone).matches("\\d+ %") && app.visibleDialogRoot() == null, 15000));
	}

	/** Taps the row under the header of this device. */
	private void tapRowUnder(String device) {
		ListView list = (ListView) app.view(R.id.dataList);
		for (int i = 0; i < list.getCount() - 1; i++)
			if (list.getItemAtPosition(i) instanceof communication.Device && device.equals(((communication.Device) list.getItemAtPosition(i)).getName()))
				list.performItemClick(list.getChildAt(i + 1 - list.getFirstVisiblePosition()), i + 1, i + 1);
		app.idle();
	}

	/** Waits for the end of a status pass: the rows are clickable again and none is waiting. */
	private void waitPassDone() {
		assertTrue(app.waitFor(() -> ((ListView) app.view(R.id.dataList)).getOnItemClickListener() != null
				&& !app.shows(app.app.getString(R.string.label_waiting)), 15000));
	}

	/** In the date screen: opens the date dialog, picks today plus days and applies it. */
	private void pickDate(int days) {
		app.click(R.id.layoutDate);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		android.widget.DatePicker picker = find(app.visibleDialogRoot(), android.widget.DatePicker.class);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		app.clickText(app.app.getString(R.string.btn_apply));
	}

	private String text(int id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	private static int statusReads(String address) {
		return (int) Ca1510Devices.get(address).received().stream().filter(f -> f.startsWith("059002000")).count();
	}

	private static int connected(GeneralActivity a) {
		try {
			return a.remoteICommunicationService.getServiceNumberDeviceConnected();
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
