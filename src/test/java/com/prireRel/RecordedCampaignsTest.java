/*
 * Drives the app's real screens under Robolectric against the two CA1510 devices installed for
 * each test, and checks what the screens show against the data the LAB device holds. setUp
 * installs the devices, reports mounted external storage with free space and empties
 * FileProvider's root cache. tearDown destroys the database and resets the report statics. Most
 * tests walk home → campaign list (openList) → details (openDetails) → periods or report
 * (openReport), and recompute expected values from office() records, as officeIndex does for the
 * confinement index. Device state (manual recording, fed frames, a dropped link) is changed before
 * the step that reads it, so the order of calls inside a test matters.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TempCampaign;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/**
 * J15-J21 and J24: the campaigns recorded on a stand-in CA1510, from the home screen through the
 * real screens: list, details, information, unit, graphs, analysis periods and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordedCampaignsTest {

	/**
	 * Address of the first installed device; the second one's address is written out in
	 * tickBothOffices.
	 */
	private static final String LAB = "00:1A:7D:15:10:01";
	private AppDriver app;
	/**
	 * Set in setUp; tests read its files and frames and switch its recording state.
	 */
	private Ca1510Device lab;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Two devices are always installed, even when a test connects only CA1510_LAB.
		Ca1510Devices.install(app.app, 2);
		lab = Ca1510Devices.get(LAB);
		// The report screen checks storage state and free space before writing; 50000 free and
		// available blocks leave enough room, and
		// anInvalidAddressAndTheStorageChecksShowTheirMessages lowers them to 1000 to get the
		// no-space popup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// FileProvider keeps the roots it read (the external storage folder of an earlier test)
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// sCache is a private static map, so it is opened by reflection and read with get(null);
		// after clearing it, FileProvider reads this test's storage root again.
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void tearDown() {
		BDDManager.BDDManager_Destroy();
		ReportsActivity.file = "XLS"; // the chosen file type is kept in statics
		// Reset together so a test that picked TXT does not carry it into the next;
		// xlsReportsOfBothCampaignsAreMailed relies on the XLS default.
		ReportsActivity.selectedItem = 0;
	}

	private String s(int id) {
		return app.app.getString(id);
	}

	/**
	 * Connects only the LAB, then waits for its two campaigns, which later steps tick by their
	 * text.
	 */
	private void openList() {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB");
		app.click(R.id.btn_display_clamp_measurements);
		assertTrue(app.top() instanceof SensorsCampaignsListActivity);
		assertTrue(app.waitFor(() -> app.shows("Office") && app.shows("Manual recording"), 10000));
	}

	/** Lists, ticks the Office and the manual campaigns and opens their details, both downloaded. */
	private CampaignsDetailsActivity openDetails() {
		openList();
		app.clickText("Office");
		app.clickText("Manual recording");
		app.click(R.id.btn_BFifth);
		CampaignsDetailsActivity details = (CampaignsDetailsActivity) app.top();
		// Each ticked campaign is downloaded into its own tab; both tabs having a file means both
		// downloads ended.
		assertTrue(app.waitFor(() -> ((com.prireRel.widgets.CampaignsDetailsTab) details.layouts.get(1)).getmCampaignFile() != null
				&& ((com.prireRel.widgets.CampaignsDetailsTab) details.layouts.get(0)).getmCampaignFile() != null, 15000));
		// Not asserted: waits up to 3 s for a leftover dialog to close and goes on either way.
		app.waitFor(() -> app.visibleDialogRoot() == null, 3000);
		return details;
	}

	private Ca1510Device.Campaign office() {
		// First file whose name contains "Office"; an AssertionError makes a missing file fail the
		// test rather than return null.
		for (String name : lab.files().keySet()) if (name.contains("Office")) return lab.files().get(name);
		throw new AssertionError("no Office file");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheDeviceCampaignsAndAsksForASelection() {
		openList();
		assertTrue(app.shows("CA1510_LAB"));
		// Nothing is ticked, so the fifth button must show the no-selection error instead of
		// opening details.
		app.click(R.id.btn_BFifth);
		assertTrue(app.shows(s(R.string.error_no_campaigns_selected)));
		app.clickText(s(R.string.btn_ok));
		assertTrue(app.top() instanceof SensorsCampaignsListActivity);
	}

	@Test
	public void aRecordingDeviceShowsItsPopupAndAnEmptyList() {
		// Set before launch, so the list read finds the device recording: popup, a header marked
		// as recording, and no campaign rows.
		lab.setManualRecording(true);
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB");
		app.click(R.id.btn_display_clamp_measurements);
		assertTrue(app.waitFor(() -> app.shows(app.app.getString(R.string.sensor_rec, "CA1510_LAB")), 10000));
		app.clickText(s(R.string.btn_ok));
		assertTrue(app.shows("CA1510_LAB (" + s(R.string.sensor_recording) + ")"));
		assertFalse(app.shows("Office"));
	}

	@Test
	public void detailsShowEveryMeasureOfEachCampaignWithMinAndMax() {
		CampaignsDetailsActivity details = openDetails();
		assertTrue(app.shows("Office\nCA1510_LAB"));
		assertTrue(app.shows("Manual recording\nCA1510_LAB"));
		Ca1510Device.Campaign office = office();
		View tab = details.layouts.get(0);
		// One table row per record the device holds for that campaign.
		assertEquals(office.records.size(), ((ListView) tab.findViewById(R.id.MeasurementList)).getAdapter().getCount());
		// Example: records with CO2 800, 1200 and 600 give min 600 and max 1200, shown as "600"
		// and "1200".
		int min = Integer.MAX_VALUE, max = 0;
		for (int[] r : office.records) {
			min = Math.min(min, r[0]);
			max = Math.max(max, r[0]);
		}
		assertEquals(String.valueOf(min), text(tab, R.id.min_value_co2));
		assertEquals(String.valueOf(max), text(tab, R.id.max_value_co2));
		// The manual campaign always holds 90 records on the device.
		assertEquals(90, ((ListView) details.layouts.get(1).findViewById(R.id.MeasurementList)).getAdapter().getCount());
	}

	@Test
	public void aCampaignTheDeviceRefusesIsDroppedWithItsPopupAndTheNextOneLoads() {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB", "CA1510_OFFICE");
		app.click(R.id.btn_display_clamp_measurements);
		tickBothOffices();
		// Recording starts after ticking but before opening the details, so the LAB refuses its
		// download only at that point.
		lab.setManualRecording(true);
		app.click(R.id.btn_BFifth);
		CampaignsDetailsActivity details = (CampaignsDetailsActivity) app.top();
		assertTrue(app.waitFor(() -> app.shows(app.app.getString(R.string.sensor_rec, "CA1510_LAB")), 10000));
		// The refused campaign's tab is dropped, leaving the OFFICE's as the only tab.
		assertTrue(app.waitFor(() -> details.layouts.size() == 1
				&& ((com.prireRel.widgets.CampaignsDetailsTab) details.layouts.get(0)).getmCampaignFile() != null, 10000));
		assertEquals("Office\nCA1510_OFFICE", details.titles.get(0));
		app.clickText(s(R.string.btn_ok));
		// The not-connected popup belongs to the case where no campaign loads at all
		// (theOnlyCampaignRefusedLeadsHome); here the details screen stays.
		assertFalse(app.shows(s(R.string.msg_popop_device_not_connected)));
		assertTrue(app.top() == details);
	}

	/** In the list of both sensors' campaigns, ticks the LAB's Office campaign first, then the OFFICE's. */
	private void tickBothOffices() {
		ListView list = app.view(R.id.dataList);
		// With both devices connected the list holds 6 rows once read.
		assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 6, 10000));
		// The outer loop by address fixes the tick order, LAB first, which sets the tab order.
		for (String address : new String[] { LAB, "00:1A:7D:15:10:02" }) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object row = list.getAdapter().getItem(i);
				if (row instanceof TempCampaign && ((TempCampaign) row).getmDeviceAdress().equals(address)
						&& ((TempCampaign) row).getmCampaignName().contains("Office")) {
					// getView builds a row view for that item, and clicking its checkbox ticks it
					// even if the row is not on screen.
					list.getAdapter().getView(i, null, list).findViewById(R.id.checkDelete).performClick();
				}
			}
		}
	}

	/** Ends the LAB's link, as when it goes out of range, and waits until the service knows it. */
	private void dropLab() throws Exception {
		GeneralActivity screen = (GeneralActivity) app.top();
		screen.remoteICommunicationService.stopBTConnectionOfDevice(LAB);
		// The wait lambda cannot throw the checked RemoteException, so it is rethrown unchecked.
		assertTrue(app.waitFor(() -> {
			try {
				return screen.remoteICommunicationService.getServiceNumberDeviceConnected() == 1;
			} catch (android.os.RemoteException e) {
				throw new IllegalStateException(e);
			}
		}, 10000));
	}

	@Test
	public void aSensorLostOnTheHomeScreenIsSkippedAndTheOthersCampaignsAreListed() throws Exception {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB", "CA1510_OFFICE");
		// The link is dropped before opening the list, so the list read must skip the LAB and
		// still show the OFFICE's campaigns.
		dropLab();
		app.click(R.id.btn_display_clamp_measurements);
		assertTrue(app.waitFor(() -> app.shows("CA1510_OFFICE") && app.shows("Manual recording"), 10000));
	}

	/** The sensor of the first ticked campaign is lost: the next campaign still loads, and the empty tab's index screen opens and turns. */
	@Test
	public void aCampaignWhoseSensorIsLostIsSkippedAndTheNextOneLoads() throws Exception {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		app.connect("CA1510_LAB", "CA1510_OFFICE");
		app.click(R.id.btn_display_clamp_measurements);
		tickBothOffices();
		// Dropped after ticking, so the LAB's campaign comes first but cannot download.
		dropLab();
		app.click(R.id.btn_BFifth);
		CampaignsDetailsActivity details = (CampaignsDetailsActivity) app.top();
		// Index 1 is the OFFICE's tab, loaded after the LAB's failed one.
		assertTrue(app.waitFor(() -> ((com.prireRel.widgets.CampaignsDetailsTab) details.layouts.get(1)).getmCampaignFile() != null, 10000));
		app.click(R.id.btn_BIndex); // on the LAB's tab, which has no data
		CampaignPeriodsList periods = (CampaignPeriodsList) app.top();
		// A configuration change on the periods screen of the data-less tab must leave that screen
		// on top.
		periods.onConfigurationChanged(new android.content.res.Configuration(periods.getResources().getConfiguration()));
		app.idle();
		assertTrue(app.top() == periods);
	}

	/** The only ticked campaign is refused: its popup, then the one that leads home. */
	@Test
	public void theOnlyCampaignRefusedLeadsHome() {
		openList();
		app.clickText("Office");
		// The only ticked campaign is refused, so after its popup the app returns to the home
		// screen.
		lab.setManualRecording(true);
		app.click(R.id.btn_BFifth);
		assertTrue(app.waitFor(() -> app.shows(s(R.string.msg_popop_device_not_connected)), 10000));
		app.clickText(s(R.string.btn_ok));
		assertTrue(app.top() instanceof CA1510Activity);
	}

	@Test
	public void informationShowsStartEndAndDuration() {
		openDetails();
		// Office runs 8:00 to 15:50, so its duration is 7 h 50 min, shown as "07:50:00".
		assertDurationShownInBothScreens("07:50:00", () -> {
			assertEquals("8:00:00 AM", text(app.top().getWindow().getDecorView(), R.id.textViewTime));
			assertEquals("3:50:00 PM", text(app.top().getWindow().getDecorView(), R.id.textViewEndTime));
		});
		// After the helper returns, the campaigns' information screen is on top and also shows the
		// manual campaign's values.
		assertTrue(app.shows("01:29:00"));
		assertTrue(app.shows("10:59:00 AM"));
	}

	@Test
	public void aCampaignOfMoreThanADayShowsItsWholeDuration() {
		// 26 hours programmed on the LAB, over by now, one record every 10 minutes
		java.time.LocalDateTime stop = lab.clock().withNano(0).minusHours(1);
		// The frames are fed to the device in this order, with the start and stop creation strings
		// 26 hours apart.
		for (String frame : new String[] { "058001016016Week^", "050", "051" + creation(stop.minusHours(26)), "051" + creation(stop), "052" })
			lab.handle(frame);
		openList();
		app.clickText("Week");
		app.click(R.id.btn_BFifth);
		CampaignsDetailsActivity details = (CampaignsDetailsActivity) app.top();
		assertTrue(app.waitFor(() -> ((com.prireRel.widgets.CampaignsDetailsTab) details.layouts.get(0)).getmCampaignFile() != null, 15000));
		// Hours past a day are shown whole, 26:00:00, not wrapped to 02:00:00.
		assertDurationShownInBothScreens("26:00:00", () -> {});
	}

	/** From the details: the duration in the information screen, then in the campaigns' information screen. */
	private void assertDurationShownInBothScreens(String duration, Runnable moreChecks) {
		// The second button opens the information screen; moreChecks runs while it is on top, then
		// back, fourth and first buttons reach the campaigns' information screen.
		app.click(R.id.btn_Bsecond);
		assertTrue(app.top() instanceof RecordedMesureSettings);
		assertEquals(duration, text(app.top().getWindow().getDecorView(), R.id.textViewDuration));
		moreChecks.run();
		app.back();
		app.click(R.id.btn_Bfourth);
		app.click(R.id.btn_Bfirst);
		assertTrue(app.top() instanceof CampaignsInfoActivity);
		assertTrue(app.shows(duration));
	}

	private static String creation(java.time.LocalDateTime t) {
		// Goes through the system default zone, so the string holds the same wall-clock time as
		// the LocalDateTime.
		return communication.CommunicationServiceHandler.generateCreationStringFromDate(
				java.util.Date.from(t.atZone(java.time.ZoneId.systemDefault()).toInstant()));
	}

	@Test
	public void theUnitSwitchesToFahrenheitInTablesAndIsStored() {
		CampaignsDetailsActivity details = openDetails();
		// Read in Celsius before the switch, to compare after it.
		float minC = Float.parseFloat(text(details.layouts.get(0), R.id.min_value_temp));
		app.click(R.id.btn_Bfirst);
		assertTrue(app.top() instanceof CampaignsSettingsActivity);
		app.click(R.id.toggleUnit);
		app.click(R.id.btn_apply);
		app.clickText(s(R.string.btn_yes));
		assertTrue(app.waitFor(() -> app.top() == details, 5000));
		assertEquals(1, app.app.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE)
				.getInt(GeneralActivity.TEMPRERATURE_UNIT, 0));
		// F = C × 9/5 + 32, e.g. 20.5 °C gives 68.9 °F; the 0.11 delta allows for the rounding of
		// the shown values.
		assertEquals(minC * 9 / 5 + 32, Float.parseFloat(text(details.layouts.get(0), R.id.min_value_temp)), 0.11);
	}

	@Test
	public void graphsPlotTheCampaignsAndGoBackToTheTable() {
		CampaignsDetailsActivity details = openDetails();
		app.click(R.id.btn_Bfourth);
		assertTrue(app.top() instanceof GraphActivityDownloadMeasures);
		assertTrue(app.shows("CA1510_LAB - PREC"));
		assertTrue(app.shows("CA1510_LAB - MREC"));
		MultitouchPlot plot = app.view(R.id.mySimpleXYPlot);
		// Waits for two series with the first non-empty, as points are added after the screen
		// opens.
		assertTrue(app.waitFor(() -> plot.getSeriesSet().size() == 2 && plot.getSeriesSet().iterator().next().size() > 0, 10000));
		int points = 0;
		for (Object series : plot.getSeriesSet()) points += ((com.androidplot.xy.XYSeries) series).size();
		// Every record of both campaigns is plotted: Office's count plus the manual campaign's 90.
		assertEquals(office().records.size() + 90, points);
		// the camera icon takes a snapshot
		app.app.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE).edit()
				.putBoolean(GeneralActivity.SCREENSHOT_REMINDER_KEY, false).commit();
		// The reminder preference is set false just before, then exactly one stored screenshot is
		// expected.
		app.click(R.id.btn_fourth);
		assertTrue(app.waitFor(() -> BDDManager.BDDManager_GetScreenshotsCount() == 1, 10000));
		app.click(R.id.btn_Bfourth);
		assertTrue(app.waitFor(() -> app.top() == details, 5000));
	}

	@Test
	public void aGraphOverAMonthEndMarksTheNewDayAndKeepsItsCampaignMarkersAndAMonthLongOneShowsDates() {
		Calendar start = Calendar.getInstance();
		start.set(Calendar.MILLISECOND, 0);
		start.set(2026, Calendar.JANUARY, 31, 22, 0, 0);
		// Span 4 × 3600 = 14400 s from 22:00 on 31 January; midnight falls 2 h in, at x = 7200.
		GraphLayoutDownloadMeasures night = new GraphLayoutDownloadMeasures(app.app, "CO2", 4 * 3600, 1, Arrays.asList(Color.BLUE), start.getTime());
		MultitouchPlot plot = night.findViewById(R.id.mySimpleXYPlot);
		assertEquals(Arrays.asList(7200), plot.storedPositionMarkers); // 1 February, 0:00
		// A 4-hour span labels its start with the time only.
		assertEquals(GeneralActivity.Gen_GetTimeFormatFromDate(app.app, start.getTime()), plot.normalFormat.format(0));
		plot.addCampaignMarker(3600, "Office", Color.BLUE);
		night.refreshMeasures();
		// After refreshMeasures the campaign marker at 3600 is kept next to the day marker, in
		// ascending order.
		assertEquals(Arrays.asList(3600, 7200), plot.storedPositionMarkers);

		start.set(2026, Calendar.JANUARY, 5, 10, 0, 0);
		GraphLayoutDownloadMeasures month = new GraphLayoutDownloadMeasures(app.app, "CO2", 31 * 86400, 1, Arrays.asList(Color.BLUE), start.getTime());
		MultitouchPlot monthPlot = month.findViewById(R.id.mySimpleXYPlot);
		// A 31-day span labels its start with date and time.
		assertEquals(GeneralActivity.Gen_GetDateTimeFromDate(app.app, start.getTime()), monthPlot.normalFormat.format(0));
	}

	/** The confinement index of the Office records first to last, as the formula gives it. */
	private int officeIndex(int first, int last) {
		// Counts the records first..last inclusive: f1 those from 1000 to 1700, f2 those above
		// 1700.
		float total = 0, f1 = 0, f2 = 0;
		for (int[] r : office().records.subList(first, last + 1)) {
			total++;
			if (r[0] > 1700) f2++;
			else if (r[0] >= 1000) f1++;
		}
		// Index = round(2.5 / log10 2 × log10(1 + f1/n + 3·f2/n)). Example: 10 records, 5 in f1
		// and 5 in f2: log10(3)/log10(2) = 1.585, × 2.5 = 3.96, rounds to 4; all below 1000 gives
		// 0, all above 1700 gives 5.
		return (int) Math.round(2.5 / Math.log10(2) * Math.log10(1 + f1 / total + 3 * f2 / total));
	}

	/** Every period's measures count; once the whole-campaign period is deleted, the high part's index remains. */
	@Test
	public void aPeriodOverTheHighCo2PartGetsItsOwnIndexInTheReportAndAnOutOfRangeTimeIsRefused() throws Exception {
		openDetails();
		app.click(R.id.btn_BIndex);
		CampaignPeriodsList periods = (CampaignPeriodsList) app.top();
		int whole = officeIndex(0, office().records.size() - 1);
		assertTrue(app.shows(s(R.string.label_confinement_index) + " : " + whole));
		assertTrue(app.shows("Period 1"));
		app.clickText(s(R.string.label_new_period));
		assertTrue(app.top() instanceof RecordedMesureSettings);
		// 7:00 is before the campaign start (8:00): refused
		app.click(R.id.layoutStartTime);
		// 7:00 is before the campaign's 8:00 start, so the picker shows the not-allowed label and
		// apply keeps 8:00.
		setPickerTime(7, 0);
		assertTrue(app.shows(s(R.string.label_not_allowed)));
		app.clickText(s(R.string.btn_apply));
		assertEquals("8:00:00 AM", text(app.top().getWindow().getDecorView(), R.id.textViewTime));
		// 10:00 to 12:00, the records 12 to 24 (one every 10 minutes from 8:00), while the room is occupied
		app.click(R.id.layoutStartTime);
		// 10:00 is 120 min after 8:00 → record 12; 12:00 is 240 min → record 24, both included.
		setPickerTime(10, 0);
		app.clickText(s(R.string.btn_apply));
		app.click(R.id.layoutEndTime);
		setPickerTime(12, 0);
		app.clickText(s(R.string.btn_apply));
		app.click(R.id.btn_apply);
		assertTrue(app.waitFor(() -> app.top() == periods, 5000));
		assertTrue(app.shows("Period 2"));
		assertTrue(app.shows("10:00:00 AM"));
		assertTrue(app.shows("12:00:00 PM"));
		// Period 1 still covers the whole campaign
		assertTrue(app.shows(s(R.string.label_confinement_index) + " : " + whole));
		int high = officeIndex(12, 24);
		// The chosen part has more records above 1000, so its index must exceed the whole
		// campaign's.
		assertTrue(high > whole);
		deleteFirstPeriod();
		assertFalse(app.shows("Period 1"));
		// With period 1 gone, the index shown is period 2's.
		assertTrue(app.shows(s(R.string.label_confinement_index) + " : " + high));
		// the type-8 report carries that index
		app.click(R.id.btn_BFifth);
		// The storage permission is only asked when not yet granted.
		if (shadowOf(app.top()).getLastRequestedPermission() != null) app.answerPermissions(true);
		((TextView) app.view(R.id.emailFormat)).setText("lab@example.com");
		Uri xls = send().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		File f = new File(Environment.getExternalStorageDirectory(), "CA1510/" + xls.getLastPathSegment());
		// jxl's getCell takes column then row: column 1, row 9 of the first sheet holds the index.
		assertEquals(String.valueOf(high), jxl.Workbook.getWorkbook(f).getSheet(0).getCell(1, 9).getContents());
	}

	/** Selects the first period in delete mode and confirms its deletion. */
	private void deleteFirstPeriod() {
		// The third button enters delete mode; its first use shows a reminder that OK dismisses.
		app.click(R.id.btn_Bthird);
		app.clickText(s(R.string.btn_ok)); // the first-click reminder
		ListView list = app.view(R.id.dataList);
		// Ticks row 0 through a freshly built row view, then deletes and confirms.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkDelete).performClick();
		app.click(R.id.btnDelete);
		app.clickText(s(R.string.btn_yes));
	}

	private void setPickerTime(int hour, int minute) {
		View root = app.visibleDialogRoot();
		// The picker lives in the dialog opened by the preceding click.
		android.widget.TimePicker picker = find(root, android.widget.TimePicker.class);
		picker.setHour(hour);
		picker.setMinute(minute);
		// Lets the picker's listeners run, which show the not-allowed label for a time outside the
		// campaign.
		app.idle();
	}

	/**
	 * Depth-first search that returns the first match in pre-order, or null when the tree holds
	 * none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) return cls.cast(v);
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T found = find(g.getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void periodsAreDeletedBySelectionOrAllAndANewOneTakesTheFreedName() {
		openDetails();
		app.click(R.id.btn_BIndex);
		CampaignPeriodsList periods = (CampaignPeriodsList) app.top();
		// The campaign object held by LocalCampaignsManager under the key in the intent's
		// "periods" extra; adding to its list puts a second period in place without going through
		// the screens.
		TempCampaign campaign = com.prireRel.database.LocalCampaignsManager.LocalManager_GetCampaign(
				periods.getIntent().getStringExtra("periods"));
		com.prireRel.database.TablePeriod second = new com.prireRel.database.TablePeriod();
		second.setmName("2");
		second.setmStartDate(campaign.getStartDate());
		second.setmEndDate(campaign.getEndDate());
		campaign.getmPeriodsList().add(second);
		deleteFirstPeriod();
		assertEquals(1, campaign.getmPeriodsList().size());
		assertEquals("2", campaign.getmPeriodsList().get(0).getmName());
		// a new period takes the freed name 1, not the 2 still in use
		app.clickText(s(R.string.label_new_period));
		app.click(R.id.btn_apply);
		assertTrue(app.waitFor(() -> app.top() == periods && app.shows("Period 1"), 5000));
		// A long click on the delete button deletes every period after the reminder and a
		// confirmation.
		app.longClick(R.id.btn_Bthird);
		app.clickText(s(R.string.btn_ok)); // the reminder again
		app.clickText(s(R.string.btn_yes));
		assertTrue(campaign.getmPeriodsList().isEmpty());
	}

	/** Clicks send and returns the mail intent handed to the chooser, read before the driver consumes it. */
	private Intent send() {
		app.view(R.id.btn_fourth).performClick();
		// Report building may take time, so the main looper is run every 20 ms for up to 60 s.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app.app).getNextStartedActivity();
			if (next != null) {
				// The first activity started must be the chooser; the mail intent is the one it
				// wraps.
				assertEquals(Intent.ACTION_CHOOSER, next.getAction());
				return next.getParcelableExtra(Intent.EXTRA_INTENT);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no mail intent");
	}

	private ReportsActivity openReport() {
		openDetails();
		app.click(R.id.btn_BFifth);
		ReportsActivity report = (ReportsActivity) app.top();
		// The permission request is answered only when the screen made one.
		if (shadowOf(report).getLastRequestedPermission() != null) app.answerPermissions(true);
		((TextView) app.view(R.id.emailFormat)).setText("lab@example.com");
		return report;
	}

	@Test
	public void xlsReportsOfBothCampaignsAreMailed() throws Exception {
		openReport();
		Intent mail = send();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(Arrays.asList("lab@example.com"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		// The address is kept under "emailAddress" for the next report.
		assertEquals("lab@example.com", app.app.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE)
				.getString("emailAddress", ""));
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// One attachment per downloaded campaign.
		assertEquals(2, uris.size());
		for (Uri uri : uris) {
			assertEquals("com.prireRel.provider", uri.getAuthority());
			assertTrue(uri.getPath().endsWith(".xls"));
			// Files are written to the CA1510 folder of external storage, which the URI's last
			// segment names.
			File f = new File(Environment.getExternalStorageDirectory(), "CA1510/" + uri.getLastPathSegment());
			assertTrue(f.length() > 0);
		}
	}

	@Test
	public void txtReportsAttachOnlyTheTxtFilesThatExistAndLeaveThemClosed() throws Exception {
		openReport();
		app.click(R.id.generatedfiletype);
		// Picks the TXT type from the file type choice.
		app.clickText("TXT");
		Intent mail = send();
		ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		List<String> names = new ArrayList<>();
		for (Uri uri : uris) {
			names.add(uri.getLastPathSegment());
			assertTrue(new File(Environment.getExternalStorageDirectory(), "CA1510/" + uri.getLastPathSegment()).exists());
		}
		assertEquals(2, names.size());
		for (String name : names) assertTrue(name, name.endsWith(".txt"));
		// and closed: no file handle of the app still points at them
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(names.contains(new File(fd.getCanonicalPath()).getName()));
	}

	@Test
	public void anInvalidAddressAndTheStorageChecksShowTheirMessages() {
		ReportsActivity report = openReport();
		TextView mail = app.view(R.id.emailFormat);
		mail.setText("not-an-address");
		// Called directly to run the address check and set the field error.
		report.Is_Valid_Email((android.widget.EditText) mail);
		assertEquals(s(R.string.txt_email_not_valid), String.valueOf(mail.getError()));
		mail.setText("lab@example.com");

		// 1000 free and available blocks are too few, so sending shows the no-space popup.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
		app.click(R.id.btn_fourth);
		assertEquals(s(R.string.noSpaceAvailable), text(report.popUp.getContentView(), R.id.txtPopup));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.click(R.id.btn_fourth);
		assertEquals(s(R.string.sdcard_not_mounted), text(report.popUp.getContentView(), R.id.txtPopup));
		// Neither refused send created the CA1510 folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CA1510").exists());
	}
}
