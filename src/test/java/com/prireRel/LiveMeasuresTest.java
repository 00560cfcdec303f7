package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import communication.CurrentStatus;
import communication.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/**
 * J5-J10: live values, sensor choice, live graph, graph window, snapshot and its comment, through
 * the real screens and the CA1510 stand-in; then the decoding, unit and limit rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMeasuresTest {

	private static final String LAB = "00:1A:7D:15:10:01";
	private AppDriver app;

	@Before
	public void setUp() {
		GeneralActivity.isPaused = false; // static: the live screens share it, and it outlives a test
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		GeneralActivity.isPaused = false;
		BDDManager.BDDManager_Destroy();
	}

	/** From the launcher to the home screen with n stand-ins in range, connected to the named ones. */
	private void home(int n, String... names) {
		Ca1510Devices.install(app.app, n);
		app.launch();
		// Waits for isBound as well as the home screen, so connecting does not start before the
		// service is bound.
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity && ((GeneralActivity) app.top()).isBound, 10000));
		if (names.length > 0) app.connect(names);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		// Reads from the window of the top activity, so it follows whichever screen is in front.
		return text(app.top().getWindow().getDecorView(), id);
	}

	private int frames(Ca1510Device d, String code) {
		int n = 0;
		// Counts by prefix, so every frame of one command is counted whatever follows its code.
		for (String f : d.received()) if (f.startsWith(code)) n++;
		return n;
	}

	private static boolean isNumber(String s) {
		// Accepts an optional minus sign and decimals, such as "-3", "696" or "25.3"; an empty
		// text or one carrying a unit fails.
		return s.matches("-?\\d+(\\.\\d+)?");
	}

	/** A phone's SD card, mounted with room; the DCIM path is the app's static, so it follows this test's card. */
	private void mountCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 500 free blocks out of 1000; the 5 blocks used later give 20 KB free, so this gives
		// about 2 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
		// Set after the storage state, so the path comes from this test's card.
		SDCardManager.DIR_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	private void openLiveValues() {
		app.click(R.id.btn_start_live_measurements);
		assertTrue(app.top() instanceof ValueActivity);
		// A number in numValues means the first status answer has arrived.
		assertTrue(app.waitFor(() -> isNumber(text(R.id.numValues)), 8000));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void j5_liveValuesComeFromTheDeviceAndPauseStopsThem() {
		home(1);
		app.click(R.id.btn_start_live_measurements);
		// With no device connected, the live button shows only the not-connected popup, which back
		// then closes.
		assertTrue(app.shows(app.app.getString(R.string.msg_popop_device_not_connected)));
		app.back();

		app.connect("CA1510_LAB");
		openLiveValues();
		Ca1510Device lab = Ca1510Devices.get(LAB);
		assertEquals("CA1510_LAB", text(R.id.devicename));
		int co2 = Integer.parseInt(text(R.id.numValues));
		assertTrue(co2 > 250 && co2 < 1250);
		float t = Float.parseFloat(text(R.id.minVal)), rh = Float.parseFloat(text(R.id.maxVal));
		assertTrue(t >= 20 && t <= 23);
		assertEquals("\u00B0C", text(R.id.tempUnit));
		assertTrue(rh >= 39 && rh <= 51);
		assertEquals(View.VISIBLE, app.top().findViewById(R.id.smiley).getVisibility());

		// the device's air moves on a quarter of an hour: the screen follows
		String before = text(R.id.numValues);
		lab.advanceClock(java.time.Duration.ofMinutes(15));
		assertTrue(app.waitFor(() -> !text(R.id.numValues).equals(before), 5000));

		app.click(R.id.btn_BFifth);
		assertTrue(GeneralActivity.isPaused);
		app.clickText(app.app.getString(R.string.btn_ok));
		// The wait lets a request already under way finish before counting, so any frame counted
		// later must have started after the pause.
		app.waitMs(1200);
		int paused = frames(lab, "070");
		app.waitMs(1500);
		// No new 070 frame arrives during 1.5 s of pause.
		assertEquals(paused, frames(lab, "070"));

		app.click(R.id.btn_BFifth);
		assertFalse(GeneralActivity.isPaused);
		// More than one new frame is needed, so a single late answer cannot pass for polling that
		// has restarted.
		assertTrue(app.waitFor(() -> frames(lab, "070") > paused + 1, 5000));
	}

	@Test
	public void j6_chooseSensorsAmongTwoDevicesAndSeeOnlyThoseLive() {
		home(2, "CA1510_LAB", "CA1510_OFFICE");
		Ca1510Devices.get("00:1A:7D:15:10:02").setManualRecording(true);
		app.click(R.id.btn_start_live_measurements);
		assertTrue(app.top() instanceof SelectSensorActivity);
		ListView list = (ListView) app.top().findViewById(R.id.sensorslist);
		// Waits until both rows are listed and OFFICE's recording state has arrived.
		assertTrue(app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& ((Device) list.getAdapter().getItem(1)).isRecording(), 8000));
		View office = AppDriver.findText(list, "CA1510_OFFICE");
		assertEquals(View.VISIBLE, ((View) office.getParent()).findViewById(R.id.isrecording).getVisibility());

		// Confirming with no sensor ticked shows txt_activated_sensor instead of the live screen,
		// and back closes it.
		app.click(R.id.btn_BFifth);
		assertTrue(app.shows(app.app.getString(R.string.txt_activated_sensor)));
		app.back();

		app.clickText("CA1510_OFFICE");
		app.click(R.id.btn_BFifth);
		assertTrue(app.top() instanceof ValueActivity);
		assertTrue(app.waitFor(() -> isNumber(text(R.id.numValues)), 8000));
		assertEquals("CA1510_OFFICE", text(R.id.devicename));
		// Only one device-name view is on screen, so only the chosen sensor is shown.
		assertEquals(1, count(app.top().getWindow().getDecorView(), R.id.devicename));

		// the values screen gives way to the graph; back from it is the sensor choice, both links still open
		app.click(R.id.btn_Bfirst);
		assertTrue(app.top() instanceof GraphActivityLiveMeasures);
		app.back();
		assertTrue(app.top() instanceof SelectSensorActivity);
		ListView again = (ListView) app.top().findViewById(R.id.sensorslist);
		assertTrue(app.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2, 8000));
		// No dialog is left open on the sensor choice.
		assertNull(app.visibleDialogRoot());
		assertEquals(2, ((GeneralActivity) app.top()).Gen_NumberOfConnectedDevice());
	}

	@Test
	public void j5_turningThePhoneBeforeTheFirstAnswerThenShowsTheValues() {
		home(1, "CA1510_LAB");
		synchronized (Ca1510Devices.get(LAB)) { // the logger is slow to answer: the phone turns first
			app.click(R.id.btn_start_live_measurements);
			ValueActivity live = (ValueActivity) app.top();
			live.onConfigurationChanged(new Configuration(live.getResources().getConfiguration()));
		}
		// A number and the °C unit must both be shown after the turn.
		assertTrue(app.waitFor(() -> isNumber(text(R.id.numValues)) && text(R.id.tempUnit).equals("\u00B0C"), 8000));
	}

	@Test
	public void j6_turningThePhoneWhilePausedKeepsEachSensorsLastValuesAndUnit() {
		home(2, "CA1510_LAB", "CA1510_OFFICE");
		Ca1510Devices.get("00:1A:7D:15:10:02").handle("0580020290011^"); // the office logger in degF
		app.click(R.id.btn_start_live_measurements);
		ListView list = (ListView) app.top().findViewById(R.id.sensorslist);
		assertTrue(app.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 8000));
		// Ticks both sensors before confirming.
		app.clickText("CA1510_LAB");
		app.clickText("CA1510_OFFICE");
		app.click(R.id.btn_BFifth);
		ValueActivity live = (ValueActivity) app.top();
		View screen = live.getWindow().getDecorView();
		assertTrue(app.waitFor(() -> shown(screen).contains("\u00B0C") && shown(screen).contains("\u00B0F"), 8000));
		// the lab's air moves: readings that differ from its first ones
		List<String> before = shown(screen);
		Ca1510Devices.get(LAB).advanceClock(java.time.Duration.ofMinutes(15));
		assertTrue(app.waitFor(() -> !shown(screen).equals(before), 5000));

		app.click(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_ok));
		// Waits out any answer already in flight, so the reading taken next is the paused state.
		app.waitMs(1000);
		List<String> paused = shown(screen);
		// The rotation comes while the screen is paused.
		live.onConfigurationChanged(new Configuration(live.getResources().getConfiguration()));
		app.idle();
		// The same names, values, temperatures and units come back in the same order.
		assertEquals(paused, shown(screen));
	}

	/** Each sensor's name, value, temperature and unit as the live screen shows them. */
	private static List<String> shown(View v) {
		// Collects depth-first, each view before its children, so the list follows the view tree
		// and two readings of one screen compare element by element.
		List<String> out = new ArrayList<>();
		if (v.getId() == R.id.devicename || v.getId() == R.id.numValues || v.getId() == R.id.minVal || v.getId() == R.id.tempUnit)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static int count(View v, int id) {
		// Counts the view itself and each of its descendants whose id matches.
		int n = v.getId() == id ? 1 : 0;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				n += count(((android.view.ViewGroup) v).getChildAt(i), id);
		return n;
	}

	@Test
	public void j7_liveGraphPlotsSamplesClearsPausesZoomsAndGoesBackToValues() {
		home(1, "CA1510_LAB");
		openLiveValues();
		app.click(R.id.btn_Bfirst);
		assertTrue(app.top() instanceof GraphActivityLiveMeasures);
		GraphActivityLiveMeasures graph = (GraphActivityLiveMeasures) app.top();
		// Waits for three humidity samples before reading samples 1 and 2 of the curves.
		assertTrue(app.waitFor(() -> graph.graph_HR != null && graph.graph_HR.listCurve.get(0).size() >= 3, 8000));
		float co2 = graph.graph_CO2.listCurve.get(0).getY(1).floatValue();
		float t = graph.graph_T.listCurve.get(0).getY(2).floatValue();
		float rh = graph.graph_HR.listCurve.get(0).getY(1).floatValue();
		assertTrue(co2 > 250 && co2 < 1250);
		assertTrue(t >= 20 && t <= 23);
		assertTrue(rh >= 39 && rh <= 51);

		// btn_Bsecond empties the curve at once, and it fills again from the next answers.
		app.click(R.id.btn_Bsecond);
		assertEquals(0, graph.graph_CO2.listCurve.get(0).size());
		assertTrue(app.waitFor(() -> graph.graph_CO2.listCurve.get(0).size() >= 1, 5000));

		app.click(R.id.btn_BFifth);
		assertTrue(GeneralActivity.isPaused);
		// Lets a sample already under way land, then the size must hold for 1.5 s.
		app.waitMs(800);
		int paused = graph.graph_CO2.listCurve.get(0).size();
		app.waitMs(1500);
		assertEquals(paused, graph.graph_CO2.listCurve.get(0).size());
		app.back(); // the reminder
		app.click(R.id.btn_BFifth);
		assertTrue(app.waitFor(() -> graph.graph_CO2.listCurve.get(0).size() > paused, 5000));
		app.back(); // the reminder

		// Clicking a graph moves it into zoomLayout; back then moves it back into graphlayout and
		// leaves zoom mode instead of closing the screen.
		graph.graph_T.performClick();
		assertTrue(graph.isZoomLayout);
		assertTrue(graph.graph_T.getParent() == graph.zoomLayout);
		app.back();
		assertFalse(graph.isZoomLayout);
		assertTrue(graph.graph_T.getParent() == graph.graphlayout);

		// btn_Bfirst goes back to the values screen for the same sensor.
		app.click(R.id.btn_Bfirst);
		assertTrue(app.top() instanceof ValueActivity);
		assertTrue(app.waitFor(() -> isNumber(text(R.id.numValues)), 8000));
		assertEquals("CA1510_LAB", text(R.id.devicename));
	}

	@Test
	public void j8_graphWindowIsPickedStoredAndTakenByTheGraph() {
		home(1, "CA1510_LAB");
		openLiveValues();
		app.click(R.id.btn_Bfirst);
		GraphActivityLiveMeasures graph = (GraphActivityLiveMeasures) app.top();
		assertTrue(app.waitFor(() -> graph.graph_CO2 != null, 8000));
		// The graph starts with a one-minute window.
		assertEquals(1, graph.time_Window);

		app.click(R.id.btn_Bfourth);
		assertTrue(app.top() instanceof PlotSettings);
		assertEquals("1 min", text(R.id.txt_time_mode));
		app.click(R.id.linearTimeWindow);
		View dialog = app.visibleDialogRoot();
		// The number picker's own text field is set directly, and OK then commits it.
		EditText input = dialog.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
		input.setText("20");
		app.clickText(app.app.getString(R.string.btn_ok));
		assertEquals("20 min", text(R.id.txt_time_mode));
		// Applying closes the plot settings and returns to the same graph instance.
		app.click(R.id.btn_apply_changes);

		assertTrue(app.top() == graph);
		// The window is stored as the string "20" under the "time" key.
		assertEquals("20", app.app.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE).getString("time", null));
		assertEquals(20, graph.time_Window);
		assertEquals(GraphActivityLiveMeasures.SAMPLING_PERIOD_SECONDE_RANGE, graph.samplingPeriod);
		// A 20-minute window at the range sampling period holds 600 points.
		assertEquals(600, graph.graph_CO2.sizeTimeWindow);
	}

	@Test
	public void j9_j10_snapshotOfTheLiveValuesIsSavedWithItsCommentInTheDatabase() {
		mountCard();
		home(1, "CA1510_LAB");
		openLiveValues();

		// The snapshot button shows a reminder first; the snapshot is saved after OK.
		app.click(R.id.btn_fourth);
		app.clickText(app.app.getString(R.string.btn_ok)); // the reminder
		assertTrue(app.waitFor(() -> BDDManager.BDDManager_GetAllScreenshots().size() == 1, 8000));
		TableScreenshot shot = BDDManager.BDDManager_GetAllScreenshots().get(0);
		assertEquals("CA1510_LAB", shot.getBluetoothName());
		assertEquals("151001", shot.getSerialNumber());
		assertEquals(TableScreenshot.VALUES_LIVE, shot.getIntType());
		// The image file is not empty and lies under DIR_PATH, named after the Bluetooth name.
		assertTrue(new File(shot.getImagepath()).length() > 0);
		assertTrue(shot.getImagepath().startsWith(SDCardManager.DIR_PATH + "/CA1510_LAB-"));

		app.waitMs(1100); // the file name is stamped to the second
		// a press held on the camera: no snapshot without comment as it is released
		View camera = app.view(R.id.btn_fourth);
		// A long press is simulated by ACTION_DOWN, then running the main looper 200 ms past the
		// long-press timeout, then ACTION_UP at the same point.
		long down = SystemClock.uptimeMillis();
		camera.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		camera.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(app.waitFor(() -> BDDManager.BDDManager_GetAllScreenshots().size() > 1, 2000));
		// OK on the reminder opens the comment screen instead of saving at once.
		app.clickText(app.app.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> app.top() instanceof SnapshotCommentActivity, 8000));
		// The path extra is the ID the screenshot is stored under in the database.
		String path = app.top().getIntent().getStringExtra("path");
		((EditText) app.view(R.id.editTextDialogUserInput)).setText("Window open");
		// Saving the comment returns to the values screen.
		app.click(R.id.btn_BFifth);
		assertTrue(app.top() instanceof ValueActivity);
		assertEquals(2, BDDManager.BDDManager_GetAllScreenshots().size());
		assertEquals("Window open", BDDManager.BDDManager_GetScreenshotWithID(path).getComment());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void j7_eachGraphIsItsHeightInDpTallAlsoBackFromZoom() {
		home(1, "CA1510_LAB");
		openLiveValues();
		app.click(R.id.btn_Bfirst);
		GraphActivityLiveMeasures graph = (GraphActivityLiveMeasures) app.top();
		assertTrue(app.waitFor(() -> graph.graph_CO2 != null, 8000));
		assertEquals(500, graph.graph_CO2.getLayoutParams().height); // 250dp at density 2
		graph.graph_T.performClick();
		app.back();
		// Back from zoom, the graph's height is set again to 500 px.
		assertEquals(500, graph.graph_T.getLayoutParams().height);
	}

	@Test
	public void j10_aPopupOpenOnTheCommentScreenIsStillThereAfterARotation() {
		// Opened directly with a made-up path and no device connected.
		Intent open = new Intent(app.app, SnapshotCommentActivity.class).putExtra(SnapshotCommentActivity.SNAPSHOT_PATH, "/shot.png");
		ActivityController<SnapshotCommentActivity> comment = Robolectric.buildActivity(SnapshotCommentActivity.class, open).setup();
		// With no device connected, the screen shows its popup as a fragment.
		assertTrue(app.waitFor(() -> !comment.get().getSupportFragmentManager().getFragments().isEmpty(), 5000)); // no device connected
		Object popup = comment.get().getSupportFragmentManager().getFragments().get(0);
		comment.recreate();
		// The very same fragment object is in the recreated activity's manager, so the popup
		// outlives recreation instead of being rebuilt.
		assertTrue(comment.get().getSupportFragmentManager().getFragments().contains(popup));
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	@Test
	public void snapshotWithoutCardOrRoomShowsItsErrorAndSavesNothing() {
		home(1, "CA1510_LAB");
		openLiveValues();
		// The card is removed only after the values are showing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app.click(R.id.btn_fourth);
		// Back dismisses the snapshot reminder, after which the card check shows its error.
		app.back();
		GeneralActivity live = (GeneralActivity) app.top();
		assertTrue(app.waitFor(() -> live.popUp != null && live.popUp.isShowing(), 5000));
		assertEquals(app.app.getString(R.string.error_sdcard_mounted), text(live.popUp.getContentView(), R.id.txtPopup));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 5, 5); // 20 KB free
		// The first popup is dismissed, so isShowing below can only mean the new one.
		live.popUp.dismiss();
		app.click(R.id.btn_fourth);
		app.back();
		assertTrue(app.waitFor(() -> live.popUp.isShowing(), 5000));
		assertEquals(app.app.getString(R.string.error_sdcard_space), text(live.popUp.getContentView(), R.id.txtPopup));
		// Neither failure saved a screenshot.
		assertEquals(0, BDDManager.BDDManager_GetAllScreenshots().size());
	}

	/** A 070 answer: CO2 696 ppm, 25.32 degC, 45.00 %RH; hold/max/min 700/900/500 ppm, 25/30/20 degC, 45/60/30 %. */
	private static String answer(int small, int big, int trends, int co2Icons) {
		// The four arguments fill the four three-digit fields after the first three values, so
		// each call chooses which icons are lit while the measures stay the same.
		return "184002" + "228009" + "148017" + String.format("%03d%03d%03d%03d", small, big, trends, co2Icons) + "000000"
				+ "188002" + "132003" + "244001" + "196009" + "184011" + "208007" + "148017" + "112023" + "184011";
	}

	@Test
	public void statusAnswerIsDecodedIntoTheValuesIconsAndUnitShown() {
		// ValuesLayout is used on its own, outside any activity, with a Device built in place.
		ValuesLayout values = new ValuesLayout(app.app, new DataFormatting());
		Device lab = new Device("CA1510_LAB", LAB, true);

		// overview: eco + PPM + RH1 lit, smiley OK, bluetooth; RH up and T down; CO2 with its up arrow
		values.setTempUnit(lab, 0);
		values.setMesure(lab, CurrentStatus.parseCurrentStatus(answer(128 | 2 | 1, 16 | 2, 128 | 4, 128 | 64)));
		assertEquals("696", text(values, R.id.numValues));
		// 25.32 is shown with one decimal.
		assertEquals("25.3", text(values, R.id.minVal));
		assertEquals("45.0", text(values, R.id.maxVal));
		assertEquals("\u00B0C", text(values, R.id.tempUnit));
		assertEquals(View.VISIBLE, values.findViewById(R.id.btn_eco).getVisibility());
		assertEquals(View.VISIBLE, values.findViewById(R.id.up_rh).getVisibility());
		assertEquals(View.VISIBLE, values.findViewById(R.id.down).getVisibility());
		// The temperature trend is down, so its up arrow stays hidden.
		assertEquals(View.INVISIBLE, values.findViewById(R.id.up).getVisibility());
		assertEquals(View.VISIBLE, values.findViewById(R.id.co2_up).getVisibility());
		assertEquals(View.INVISIBLE, values.findViewById(R.id.buzzer).getVisibility());
		assertEquals(View.INVISIBLE, values.findViewById(R.id.btn_m_rec).getVisibility());

		// the device in degF: 25.32 degC is shown as 77.6 degF
		values.setTempUnit(lab, 1);
		values.setMesure(lab, CurrentStatus.parseCurrentStatus(answer(2 | 1, 16 | 2, 0, 128)));
		// 25.32 × 1.8 + 32 = 77.576, which is shown as 77.6.
		assertEquals("77.6", text(values, R.id.minVal));
		assertEquals("\u00B0F", text(values, R.id.tempUnit));

		// max/min mode on temperature (MAX2 lit, neither PPM nor RH1): max, current and min in degF
		values.setMesure(lab, CurrentStatus.parseCurrentStatus(answer(16 | 4, 64 | 16, 16, 128)));
		// In this mode the current temperature moves to numValues, and the max of 30 °C and min of
		// 20 °C become 86.0 and 68.0.
		assertEquals("86.0", text(values, R.id.maxVal));
		assertEquals("77.6", text(values, R.id.numValues));
		assertEquals("68.0", text(values, R.id.minVal));
		assertEquals("\u00B0F", text(values, R.id.tUnit));
		assertEquals(View.VISIBLE, values.findViewById(R.id.btn_minmax).getVisibility());
		assertEquals(View.VISIBLE, values.findViewById(R.id.btn_m_rec).getVisibility());

		// max/min mode on CO2 (PPM lit)
		values.setMesure(lab, CurrentStatus.parseCurrentStatus(answer(2, 16, 16, 128)));
		// The CO2 max of 900 ppm and min of 500 ppm are shown.
		assertEquals("900", text(values, R.id.maxVal));
		assertEquals("500", text(values, R.id.minVal));

		// the unit set through the BluetoothDevice overload converts as well: back to degC
		values.setTempUnit(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LAB), 0);
		values.setMesure(lab, CurrentStatus.parseCurrentStatus(answer(2 | 1, 16 | 2, 0, 128)));
		assertEquals("25.3", text(values, R.id.minVal));
		assertEquals("\u00B0C", text(values, R.id.tempUnit));
	}

	@Test
	public void theDevicesFahrenheitUnitReachesTheLiveValues() {
		home(1, "CA1510_LAB");
		Ca1510Devices.get(LAB).handle("0580020290011^"); // the unit chosen on the device: degF
		openLiveValues();
		// The unit must reach the screen before the value is checked.
		assertTrue(app.waitFor(() -> text(R.id.tempUnit).equals("\u00B0F"), 5000));
		assertTrue(app.waitFor(() -> {
			float t = Float.parseFloat(text(R.id.minVal));
			// 20-23 °C is 68-73.4 °F; the bound of 74 leaves room for the one-decimal text.
			return t >= 68 && t <= 74; // 20-23 degC
		}, 5000));
	}

	@Test
	public void aFifthSensorIsRefusedAndNotChosen() {
		// The PlotSettings activity only supplies a context for the adapter.
		Context ctx = org.robolectric.Robolectric.buildActivity(PlotSettings.class).setup().get();
		SelectSensorListAdapter adapter = new SelectSensorListAdapter(android.view.LayoutInflater.from(ctx), ctx);
		List<Device> devices = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			Device d = new Device("CA1510_" + i, "00:1A:7D:15:10:0" + i, true);
			d.setConnected(true);
			devices.add(d);
		}
		adapter.setSensorList(devices);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < 5; i++) rows.add(adapter.getView(i, null, null));
		// Clicks the five rows in turn.
		for (View row : rows) row.performClick();

		// The first four are ticked; the fifth is refused, its box stays unticked and customDialog
		// is shown.
		assertEquals(List.of(true, true, true, true, false), adapter.getmChecked());
		assertFalse(((android.widget.CheckBox) rows.get(4).findViewById(R.id.checksensor)).isChecked());
		assertTrue(adapter.customDialog.isShowing());
		// untick one, and the fifth may be chosen
		rows.get(0).performClick();
		rows.get(4).performClick();
		// With one box unticked, the fifth takes its place, so at most four sensors are chosen at
		// once.
		assertEquals(List.of(false, true, true, true, true), adapter.getmChecked());
	}

	@Test
	public void aRecycledRowOfADisconnectedSensorShowsItsBoxAgainForAConnectedOne() {
		Context ctx = org.robolectric.Robolectric.buildActivity(PlotSettings.class).setup().get();
		SelectSensorListAdapter adapter = new SelectSensorListAdapter(android.view.LayoutInflater.from(ctx), ctx);
		Device connected = new Device("CA1510_2", "00:1A:7D:15:10:02", true);
		connected.setConnected(true);
		adapter.setSensorList(new ArrayList<>(List.of(new Device("CA1510_1", LAB, true), connected)));
		// Row 0 belongs to a disconnected sensor; passing it as convertView for row 1 reuses it
		// for a connected one.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.checksensor).getVisibility());
		// The reused row's background is reset to transparent.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());
	}

	@Test
	public void hideWaitingClosesTheDialogThatShowWaitingOpened() {
		GeneralActivity screen = org.robolectric.Robolectric.buildActivity(PlotSettings.class).setup().get();
		screen.Gen_ShowWaiting(R.string.waiting_msg, -1, 20000);
		// Taken right after Gen_ShowWaiting as the latest dialog, so it is the one that call
		// opened.
		android.app.Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		screen.Gen_HideWaiting();
		// Idling runs anything the hide posted to the main looper before the dialog is checked.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(waiting.isShowing());
	}
}
