/*
 * Exercises the snapshot screens under Robolectric, driving the app through an AppDriver as a user
 * would. snapshot writes a real PNG into SDCardManager.DIR_PATH and inserts a matching
 * TableScreenshot row through BDDManager. openList launches the app, waits for CA1510Activity,
 * seeds rows, opens DatabaseListActivity and returns once the total line matches the seeded count
 * and the wait dialog is gone. Each test then checks the UI, the database rows and the image files
 * together.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J11-J14 and J30: the snapshots stored on the phone, from the home screen through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotsTest {

	final AppDriver app = new AppDriver();

	@After
	public void closeDatabase() {
		// Runs after every test, passed or failed, so the database the launched app opened is
		// released before the next test launches again.
		BDDManager.BDDManager_Destroy();
	}

	/** A real PNG in the snapshot folder, stored through the app's own database code. */
	static String snapshot(String device, String comment) throws Exception {
		File dir = new File(SDCardManager.DIR_PATH);
		dir.mkdirs();
		// The nanoTime suffix keeps two snapshots of the same device apart; this path is also what
		// the tests later pass to BDDManager_GetScreenshotWithID to find the row.
		File png = new File(dir, device + "-" + System.nanoTime() + ".png");
		ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		TableScreenshot s = new TableScreenshot();
		s.setImagepath(png.getPath());
		s.setBluetoothName(device);
		s.setSerialNumber("151001");
		s.setComment(comment);
		s.setType(TableScreenshot.VALUES_LIVE);
		s.setPrecName("Office");
		assertTrue(BDDManager.BDDManager_InsertScreenshot(s) >= 0);
		return png.getPath();
	}

	/** Launches the app with the database open and these snapshots stored, and opens the list. */
	private DatabaseListActivity openList(String... devices) throws Exception {
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		// Rows are inserted only after the home screen is up, so they go into the database the
		// running app has open.
		for (String d : devices) snapshot(d, "about " + d);
		app.click(R.id.btn_display_snapshots);
		assertTrue(app.top() instanceof DatabaseListActivity);
		DatabaseListActivity list = (DatabaseListActivity) app.top();
		// For two devices the expected text is the Snapshots_Total_Number string, a space and 2;
		// waiting for it means the list has loaded every seeded row.
		String total = app.app.getString(R.string.Snapshots_Total_Number) + " " + devices.length;
		assertTrue(app.waitFor(() -> total.equals(((TextView) list.findViewById(R.id.txtBottomTitle)).getText().toString()), 5000));
		assertTrue(app.waitFor(() -> app.visibleDialogRoot() == null, 5000)); // "Please wait" closes
		return list;
	}

	/** Ticks the box of the row that shows this device, in selection mode. */
	private void tick(DatabaseListActivity list, String device) {
		// findText gives the view showing the device name; the loop climbs its parents until one
		// holds a checkDelete box, which is that row.
		android.view.View row = AppDriver.findText(list.findViewById(R.id.RecordList), device);
		while (row.findViewById(R.id.checkDelete) == null) row = (android.view.View) row.getParent();
		row.findViewById(R.id.checkDelete).performClick();
		app.idle();
	}

	static List<String> listed(DatabaseListActivity list) {
		// Adapter items that are not TableScreenshot are skipped, so the size counts snapshots
		// only and not other entries of the list.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.gAdapter.getCount(); i++)
			if (list.gAdapter.getItem(i) instanceof TableScreenshot)
				names.add(((TableScreenshot) list.gAdapter.getItem(i)).getBluetoothName());
		return names;
	}

	@Test
	public void browse_listsTheStoredSnapshotsUnderTheirDayOrWarnsWithoutCard() throws Exception {
		DatabaseListActivity list = openList("CA1510_LAB", "CA1510_OFFICE");
		assertEquals(2, listed(list).size());
		assertTrue(app.shows("CA1510_LAB"));
		assertTrue(app.shows("CA1510_OFFICE"));
		assertTrue(app.shows(GeneralActivity.Gen_GetDateFormatFromDate(list, new java.util.Date())));

		app.back();
		// With external storage reported unmounted, the same button leaves the user on the home
		// screen with the card_sd_unmounted message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.click(R.id.btn_display_snapshots);
		assertTrue(app.top() instanceof CA1510Activity);
		assertTrue(app.shows(app.app.getString(R.string.card_sd_unmounted)));
	}

	@Test
	public void oneSnapshot_showsItsImageSavesItsCommentGoesFullScreenAndDeletes() throws Exception {
		openList("CA1510_LAB", "CA1510_OFFICE");
		// Which snapshot comes first is left to BDDManager's order, so the test reads the path and
		// name from it instead of fixing a device.
		String path = BDDManager.BDDManager_GetAllScreenshots().get(0).getImagepath();
		String device = BDDManager.BDDManager_GetAllScreenshots().get(0).getBluetoothName();
		app.clickText(device);
		assertTrue(app.top() instanceof SnapshotDetailsActivity);
		EditText comment = app.view(R.id.editDescription);
		assertEquals("about " + device, comment.getText().toString());
		// Only the text changes here, with no save step, yet the row already holds the new comment
		// on the next line.
		comment.setText("Window side");
		assertEquals("Window side", BDDManager.BDDManager_GetScreenshotWithID(path).getComment());

		// The image gets its click listener only after loading, so clicking earlier would do
		// nothing; the full-screen view has no description field.
		assertTrue(app.waitFor(() -> app.view(R.id.ImgPhoto).hasOnClickListeners(), 5000));
		app.click(R.id.ImgPhoto);
		assertNull(app.view(R.id.editDescription));
		app.back();
		assertTrue(app.top() instanceof SnapshotDetailsActivity);
		assertEquals("Window side", ((EditText) app.view(R.id.editDescription)).getText().toString());

		// btn_BFifth on the detail screen deletes after the yes answer, removing both file and row
		// and returning to a list of one.
		app.click(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_yes));
		assertTrue(app.waitFor(() -> app.top() instanceof DatabaseListActivity, 5000));
		assertFalse(new File(path).exists());
		assertNull(BDDManager.BDDManager_GetScreenshotWithID(path));
		assertEquals(1, listed((DatabaseListActivity) app.top()).size());
		assertFalse(listed((DatabaseListActivity) app.top()).contains(device));
		assertTrue(app.shows(app.app.getString(R.string.Snapshots_Total_Number) + " 1"));
	}

	@Test
	public void delete_selectionModeDeletesTheSelectedAndLongPressDeletesAll() throws Exception {
		DatabaseListActivity list = openList("CA1510_LAB", "CA1510_OFFICE", "CA1510_HALL");
		List<TableScreenshot> stored = BDDManager.BDDManager_GetAllScreenshots();

		app.click(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_ok)); // the first-time info
		assertTrue(list.findViewById(R.id.layoutFooter).isShown());
		app.click(R.id.btnCancel);
		assertFalse(list.findViewById(R.id.layoutFooter).isShown());
		// The info shows again on this second press because the reminder is still ticked; OK then
		// reopens selection mode, which Cancel had just closed.
		app.click(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_ok));
		tick(list, stored.get(0).getBluetoothName());
		app.click(R.id.btnDelete);
		app.clickText(app.app.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> listed(list).size() == 2, 5000));
		assertFalse(new File(stored.get(0).getImagepath()).exists());
		assertEquals(2, BDDManager.BDDManager_GetScreenshotsCount());

		// A long press deletes every snapshot after its own confirmation message, leaving the list
		// and the table empty and the remaining two images gone.
		app.longClick(R.id.btn_BFifth);
		app.clickText(app.app.getString(R.string.btn_ok)); // the first-time info
		assertTrue(app.shows(app.app.getString(R.string.delete_all_screenshots_msg)));
		app.clickText(app.app.getString(R.string.btn_ok));
		assertTrue(app.waitFor(() -> listed(list).isEmpty(), 5000));
		assertEquals(0, BDDManager.BDDManager_GetScreenshotsCount());
		assertFalse(new File(stored.get(1).getImagepath()).exists());
		assertFalse(new File(stored.get(2).getImagepath()).exists());
	}

	@Test
	public void export_mailsTheListOfSnapshotsAndFlagsAnInvalidAddress() throws Exception {
		openList("CA1510_LAB");
		// btn_fourth on the list opens ReportsActivity after an info dialog; on that screen the
		// same id sends the report.
		app.click(R.id.btn_fourth);
		app.clickText(app.app.getString(R.string.btn_ok)); // the report info
		assertTrue(app.top() instanceof ReportsActivity);
		app.answerPermissions(true);

		EditText mail = app.view(R.id.emailFormat);
		mail.setText("lab@example");
		// Validation runs on focus loss, so the listener is called directly with hasFocus false.
		mail.getOnFocusChangeListener().onFocusChange(mail, false);
		assertEquals(app.app.getString(R.string.txt_email_not_valid), mail.getError());

		mail.setText("lab@example.com");
		app.external.clear();
		app.click(R.id.btn_fourth);
		assertTrue(app.waitFor(() -> !app.external.isEmpty(), 10000));
		// The outgoing intent carries the real send intent in EXTRA_INTENT, as a chooser does; it
		// must be a multiple send to the typed address with one .xls attachment behind a readable
		// content URI.
		Intent send = app.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("lab@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, files.size());
		assertEquals("content", files.get(0).getScheme());
		assertTrue(files.get(0).getPath().endsWith(".xls"));
		assertNotNull(app.app.getContentResolver().openInputStream(files.get(0)));
		assertEquals("lab@example.com", GeneralActivity.mPrefs_CA_1510.getString(GeneralActivity.KEY_MAIL_ADRESS, ""));
	}

	@Test
	public void reminder_unticked_isStoredFalseAndTheInfoNoLongerShows() throws Exception {
		DatabaseListActivity list = openList("CA1510_LAB");
		app.click(R.id.btn_BFifth);
		CheckBox again = app.view(R.id.reminder);
		assertTrue(again.isShown());
		// Clicking the show_again label unticks the box and stores false at once, before OK is
		// pressed.
		app.clickText(app.app.getString(R.string.show_again));
		assertFalse(GeneralActivity.mPrefs_CA_1510.getBoolean(GeneralActivity.DELETE_REMINDER_KEY, true));
		app.clickText(app.app.getString(R.string.btn_ok));
		app.click(R.id.btnCancel);

		// With the reminder off, the press opens selection mode directly with no dialog.
		app.click(R.id.btn_BFifth);
		assertNull(app.visibleDialogRoot());
		assertTrue(list.findViewById(R.id.layoutFooter).isShown());
	}
}
