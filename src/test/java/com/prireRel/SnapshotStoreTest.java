/*
 * Checks the screenshot store beneath the snapshot features: paging of the screenshot table
 * through BDDManager, the list screen's loading of its next page, and the report WriteExcel
 * builds. Each test marks external storage mounted and initialises the database first, then
 * destroys it afterwards. Rows come from SnapshotsTest.snapshot, which returns the stored image
 * path; the tests then use that path to look rows up.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What the snapshot jobs rest on: the screenshot table's queries and paging, and the rows of the snapshot report. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotStoreTest {

	@Before
	public void openDatabase() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BDDManager.BDDManager_Init(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeDatabase() {
		BDDManager.BDDManager_Destroy();
	}

	/**
	 * Maps rows to their image paths so pages compare as ordered string lists.
	 */
	private static List<String> paths(List<TableScreenshot> shots) {
		List<String> p = new ArrayList<>();
		for (TableScreenshot s : shots) p.add(s.getImagepath());
		return p;
	}

	@Test
	public void pagesHold100RowsNewestFirstAndRowsWithoutTheirFileAreDropped() throws Exception {
		List<String> stored = new ArrayList<>();
		for (int i = 0; i < 150; i++) {
			stored.add(SnapshotsTest.snapshot("CA1510_" + i, ""));
			// Distinct creation times make the newest-first order fixed.
			Thread.sleep(2); // distinct creation times
		}
		assertEquals(150, BDDManager.BDDManager_GetScreenshotsCount());
		// The arguments 1 and 101 start each page: 150 rows give 100 then 50, with snapshot 149
		// first on page one and snapshot 0 last on page two.
		List<String> first = paths(BDDManager.BDDManager_GetScreenshots(1));
		List<String> second = paths(BDDManager.BDDManager_GetScreenshots(101));
		assertEquals(100, first.size());
		assertEquals(50, second.size());
		assertEquals(stored.get(149), first.get(0));
		assertEquals(stored.get(0), second.get(49));
		// 150 distinct paths across both pages shows the pages do not overlap.
		Set<String> all = new HashSet<>(first);
		all.addAll(second);
		assertEquals(150, all.size());
		assertEquals(first, paths(BDDManager.BDDManager_GetAllScreenshots()).subList(0, 100));

		// Deleting a row's file makes it vanish: its lookup gives null, and after two deletes both
		// the full list and the count drop to 148.
		assertTrue(new File(stored.get(149)).delete());
		assertNull(BDDManager.BDDManager_GetScreenshotWithID(stored.get(149)));
		assertTrue(new File(stored.get(148)).delete());
		assertEquals(148, BDDManager.BDDManager_GetAllScreenshots().size());
		assertEquals(148, BDDManager.BDDManager_GetScreenshotsCount());
	}

	@Test
	public void theListShowsOnePageAndAPullFromTheEndLoadsTheNext() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		assertTrue(app.waitFor(() -> app.top() instanceof CA1510Activity, 10000));
		// 130 rows give one page of 100 and a second of 30.
		for (int i = 0; i < 130; i++) SnapshotsTest.snapshot("CA1510_" + i, "");
		app.click(R.id.btn_display_snapshots);
		DatabaseListActivity list = (DatabaseListActivity) app.top();
		assertTrue(app.waitFor(() -> ((TextView) list.findViewById(R.id.txtBottomTitle)).getText().toString().endsWith(" 130"), 10000));
		assertEquals(100, SnapshotsTest.listed(list).size());
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutPullToRefresh).getVisibility());
		assertTrue(app.waitFor(() -> app.visibleDialogRoot() == null, 5000));

		// the user scrolls to the end and pulls up
		list.list.setSelection(list.gAdapter.getCount());
		app.waitMs(300);
		View ptr = list.findViewById(R.id.RecordList);
		long t = SystemClock.uptimeMillis();
		// The gesture starts 50 px above the bottom and moves up 40 px per step over 20 steps, 800
		// px in all.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 50;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++)
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 800, 0));
		// lastIndex 101 marks the second page, which holds the remaining 30 rows.
		assertTrue(app.waitFor(() -> list.lastIndex == 101 && SnapshotsTest.listed(list).size() == 30, 10000));
	}

	@Test
	public void theSnapshotReportHasATitleRowThenOneRowPerStoredSnapshot() throws Exception {
		String lab = SnapshotsTest.snapshot("CA1510_LAB", "Window side");
		Thread.sleep(2);
		String office = SnapshotsTest.snapshot("CA1510_OFFICE", "Door");
		File xls = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.xls");
		new WriteExcel(xls.getPath(), DatabaseListActivity.SCREENSHOT_REPORT, RuntimeEnvironment.getApplication(), 0);

		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		// One title row plus one row per stored snapshot.
		assertEquals(3, sheet.getRows());
		String[] titles = { "Path+ Filename", "Device", "Date", "Type", "Comment", "PREC_Name", "Serial Number" };
		for (int c = 0; c < titles.length; c++) assertEquals(titles[c], sheet.getCell(c, 0).getContents());
		TableScreenshot newest = BDDManager.BDDManager_GetScreenshotWithID(office);
		// The newest snapshot fills row 1; its last two cells hold values the snapshot call did
		// not pass in.
		String[] row = { office, "CA1510_OFFICE", GeneralActivity.Gen_GetDateTimeFormatFromDate(RuntimeEnvironment.getApplication(), newest.getDate()),
				TableScreenshot.VALUES_LIVE_V, "Door", "Office", "151001" };
		for (int c = 0; c < row.length; c++) assertEquals(row[c], sheet.getCell(c, 1).getContents());
		// The older snapshot fills row 2; only its date cell is checked for being non-empty.
		assertEquals(lab, sheet.getCell(0, 2).getContents());
		assertEquals("Window side", sheet.getCell(4, 2).getContents());
		assertFalse(sheet.getCell(2, 2).getContents().isEmpty());
	}
}
