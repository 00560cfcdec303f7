/*
 * Builds campaign data the way the CA1510 sends it and checks each layer that reads it.
 * encodedFile packs numbers into three-digit decimal byte fields. CampaignsList turns a name list
 * into headers, and CampaignFile.parse decodes a file. TempCampaign dates the measures from the
 * header's start, and BDDManager stores a file and returns it. WriteExcel and ExtractExcelToCSV
 * produce the reports. campaign() reads the list, parses the file and calls setMeasuresDate in
 * that order, because dating needs both the header's start and the file's period. Tests that use
 * the database initialise it themselves, and every test destroys it afterwards.
 */
package com.prireRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.prireRel.database.BDDManager;
import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.database.TablePeriod;
import com.prireRel.database.TempCampaign;

import communication.CampaignFile;
import communication.CampaignHeader;
import communication.CampaignsList;
import communication.Measure;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the campaign jobs rest on: the campaign list and file the device sends, the measure dates
 * from start and period, the database copy of a file, the confinement index and the XLS and TXT
 * report contents.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignDataTest {

	/**
	 * The address and NAME together form the key that campaigns are stored and read back under.
	 */
	private static final String ADDRESS = "00:1A:7D:15:10:09";
	/**
	 * The timestamp in the name gives the 08:00 start on 2026-12-15, and "_Office" gives the
	 * campaign name the tests expect.
	 */
	private static final String NAME = "PREC 2026-12-15 08h00m00s_Office.TXT";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BDDManager.BDDManager_Destroy();
	}

	/**
	 * Writes the low byte of v as three decimal digits, so 600 gives "088" and 600 >> 8 gives
	 * "002"; values of more than one byte are written low byte first.
	 */
	private static String b(int v) {
		return String.format("%03d", v & 0xff);
	}

	/** A campaign file as the device sends it (061): length, two headers, the records {CO2, T/100, RH/100}, EOF. */
	private static String encodedFile(int period, long stop, int unit, int[][] records) {
		// The first header holds the period in two bytes and the stop time in four; a period of
		// 600 with stop 0 writes "088002" and then "000000000000".
		StringBuilder body = new StringBuilder("065062000" + b(period) + b(period >> 8)
				+ b((int) stop) + b((int) (stop >> 8)) + b((int) (stop >> 16)) + b((int) (stop >> 24)) + "000");
		// The second header carries only the unit byte, which
		// theCampaignFileGivesPeriodStopUnitAndEveryMeasure shows as °F when it is 1.
		body.append("065062000" + b(unit) + "000000000000000000");
		for (int[] r : records) {
			// Each record holds CO2, temperature and humidity in two bytes each; {1200, 2532,
			// 4550} becomes 176 004, 228 009, 198 017.
			body.append("065062000" + b(r[0]) + b(r[0] >> 8) + b(r[1]) + b(r[1] >> 8) + b(r[2]) + b(r[2] >> 8) + "000");
		}
		body.append("065063000EOF");
		// The body's length goes in front of it in two bytes, low byte first, after a three-digit
		// field and before six zero digits.
		return "000" + b(body.length()) + b(body.length() >> 8) + "000000" + body;
	}

	/**
	 * Reads NAME back through CampaignsList to get its header, then pairs it with the file parsed
	 * with stop time 0. setMeasuresDate then gives every measure its date before any test reads
	 * them.
	 */
	private TempCampaign campaign(int period, int unit, int[][] records) {
		CampaignsList list = CampaignsList.read(NAME + "065060");
		TempCampaign c = new TempCampaign(ADDRESS, "CA1510_TEST", NAME, list.getCampaignsNamesList().get(0),
				CampaignFile.parse(encodedFile(period, 0, unit, records)));
		c.setMeasuresDate();
		return c;
	}

	private static Date at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Clearing to the epoch first zeroes the milliseconds, which Calendar.set leaves alone;
		// Date equality compares down to the millisecond.
		c.setTimeInMillis(0);
		c.set(2026, Calendar.DECEMBER, 15, hour, minute, 0);
		return c.getTime();
	}

	@Test
	public void theCampaignListKeepsOnlyRecordingsWithTheirStartAndName() {
		// Three names are read: "LOG.TXT" is not a recording and is dropped, which leaves the MREC
		// and PREC entries in the order given.
		CampaignsList list = CampaignsList.read("MREC 2026-12-16 09h30m00s.TXT065060" + NAME + "065060LOG.TXT065060");
		assertEquals(2, list.getCampaignsList().size());
		assertEquals(NAME, list.getCampaignsList().get(1));
		assertEquals("Manual recording", list.getCampaignsNamesList().get(0).getCampaignName(ctx));
		assertEquals("Office", list.getCampaignsNamesList().get(1).getCampaignName(ctx));
		Calendar start = Calendar.getInstance();
		// The start date is taken from the timestamp in the file name, here 2026-12-16 09h30m00s.
		start.setTime(list.getCampaignsNamesList().get(0).generateStartDate());
		assertEquals(2026, start.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, start.get(Calendar.MONTH));
		assertEquals(16, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, start.get(Calendar.MINUTE));
	}

	@Test
	public void campaignHeadersSortLatestStartFirst() {
		List<CampaignHeader> names = CampaignsList.read(NAME + "065060MREC 2026-12-17 09h30m00s.TXT065060"
				+ "MREC 2026-12-16 09h30m00s.TXT065060").getCampaignsNamesList();
		// Sorting puts the latest start first: the 17th, then the 16th, then the Office campaign
		// from the 15th.
		Collections.sort(names);
		assertEquals(17, names.get(0).getDay());
		assertEquals(16, names.get(1).getDay());
		assertEquals("Office", names.get(2).getSimpleName());
	}

	@Test
	public void theCampaignFileGivesPeriodStopUnitAndEveryMeasure() {
		// A stop time of 0x01020304 gives each of its four bytes a different value, so their order
		// is checked as well.
		CampaignFile file = CampaignFile.parse(encodedFile(600, 0x01020304L, 1,
				new int[][] { { 1200, 2532, 4550 }, { 400, 1990, 3800 } }));
		assertEquals(600, file.getSamplingPeriod());
		assertEquals(0x01020304L, file.getStopTime());
		assertTrue(file.isDegree_F_Unit());
		List<Measure> m = file.getMeasureList();
		assertEquals(2, m.size());
		assertEquals(1200, m.get(0).getCO2_value());
		// 2532 hundredths reads as 25.32 and 4550 as 45.5.
		assertEquals(25.32f, m.get(0).getTemprerature_value(), 0.001f);
		assertEquals(45.5f, m.get(0).getRH_value(), 0.001f);
		assertEquals(400, m.get(1).getCO2_value());
		// Three digits are too short to hold a file, so parse gives null.
		assertNull(CampaignFile.parse("001"));
	}

	@Test
	public void measuresAreDatedFromTheStartEveryPeriodAndTheLastOneEndsTheCampaign() {
		// Three records 600 s apart from the 08:00 start in NAME are dated 08:00, 08:10 and 08:20.
		TempCampaign c = campaign(600, 0, new int[][] { { 500, 2000, 4000 }, { 510, 2000, 4000 }, { 520, 2000, 4000 } });
		List<Measure> m = c.getmCampaignFile().getMeasureList();
		assertEquals(at(8, 0), m.get(0).getmDate());
		assertEquals(at(8, 10), m.get(1).getmDate());
		assertEquals(at(8, 20), m.get(2).getmDate());
		// The duration runs from the first measure to the last, 2 × 600 = 1200 s, so the end date
		// is the last measure's date and not one period later.
		assertEquals(1200, c.getDurationOfCampaign());
		assertEquals(at(8, 20), c.getEndDate());
	}

	@Test
	public void aFileReadBackFromTheDatabaseKeepsItsPeriodUnitAndLength() {
		BDDManager.BDDManager_Init(ctx);
		CampaignFile file = campaign(600, 0, new int[][] { { 500, 2000, 4000 }, { 510, 2100, 4100 } }).getmCampaignFile();
		// The key built from name and address is the ID the file is stored under and read back
		// with.
		file.setID(LocalCampaignsManager.LocalManager_GenerateKey(NAME, ADDRESS));
		BDDManager.BDDManager_InsertCampaignFile(file);
		CampaignFile back = BDDManager.BDDManager_GetCampaignWithID(file.getID());
		assertEquals(600, back.getSamplingPeriod());
		assertFalse(back.isDegree_F_Unit());
		// The file length must come back unchanged along with the period, unit and measures.
		assertEquals(file.getFileLength(), back.getFileLength());
		assertEquals(2, back.getMeasureList().size());
		assertEquals(510, back.getMeasureList().get(1).getCO2_value());
	}

	@Test
	public void theConfinementIndexCountsCo2From1000To1700AndAbove1700() {
		// 4 at 1000 (f1 = 0.4), 3 at 1701 (f2 = 0.3), 3 at 999: 2.5/log10(2)*log10(2.3) = 3.0
		int[][] records = new int[10][];
		// Records 0-3 are set to 1000 ppm, records 4-6 to 1701 ppm and records 7-9 to 999 ppm.
		for (int i = 0; i < 10; i++) records[i] = new int[] { i < 4 ? 1000 : i < 7 ? 1701 : 999, 2000, 4000 };
		BDDManager.BDDManager_Init(ctx);
		// The campaign list is loaded for the address first, then the file under NAME, so the key
		// passed to the screen below finds both.
		LocalCampaignsManager.LocalManager_LoadCampaignsList(ADDRESS, "CA1510_TEST", CampaignsList.read(NAME + "065060"));
		LocalCampaignsManager.LocalManager_LoadCampaign(ADDRESS, NAME, campaign(600, 0, records).getmCampaignFile());
		AppDriver app = new AppDriver();
		// CampaignPeriodsList gets the campaign key in the "periods" extra and shows the index in
		// txtExtraList.
		app.start(new Intent(ctx, CampaignPeriodsList.class).putExtra("periods", LocalCampaignsManager.LocalManager_GenerateKey(NAME, ADDRESS)));
		assertEquals(ctx.getString(R.string.label_confinement_index) + " : 3",
				((TextView) app.view(R.id.txtExtraList)).getText().toString());
	}

	@Test
	public void theXlsReportHoldsTheStatisticsAndEveryMeasureInTheChosenUnit() throws Exception {
		// A stored temperature unit of 1 makes the report write temperatures in °F.
		ctx.getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE).edit()
				.putInt(GeneralActivity.TEMPRERATURE_UNIT, 1).commit();
		TempCampaign c = campaign(600, 0, new int[][] { { 500, 2000, 4000 }, { 900, 3000, 5000 } });
		File xls = new File(ctx.getCacheDir(), "r9.xls");
		// Report type 9 for campaign c; the last argument, which the type 8 test uses as the
		// confinement index, is 0 here.
		new WriteExcel(xls.getPath(), 9, ctx, c, 0);
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		// jxl addresses a cell by column and then row, both counted from 0.
		assertEquals("CA1510_TEST", sheet.getCell(1, 0).getContents());
		assertEquals("Office", sheet.getCell(1, 3).getContents());
		assertEquals("600", sheet.getCell(1, 6).getContents());
		assertEquals("(°F)", sheet.getCell(2, 16).getContents());
		assertEquals("900", sheet.getCell(1, 10).getContents()); // max CO2
		assertEquals("700", sheet.getCell(1, 11).getContents()); // mean
		assertEquals("500", sheet.getCell(1, 12).getContents()); // min
		// 2000 hundredths is 20 °C, which is 68 °F, and 3000 is 30 °C, which is 86 °F; humidity
		// 5000 stays 50 % whatever the unit.
		assertEquals(68.0, ((jxl.NumberCell) sheet.getCell(2, 17)).getValue(), 0.01);
		assertEquals(86.0, ((jxl.NumberCell) sheet.getCell(2, 18)).getValue(), 0.01);
		assertEquals(50.0, ((jxl.NumberCell) sheet.getCell(3, 18)).getValue(), 0.01);
		// The second measure's date, 08:10, is written in the app's own date-time format.
		assertEquals(GeneralActivity.Gen_GetDateTimeFormatFromDate(ctx, at(8, 10)), sheet.getCell(0, 18).getContents());
		// Rows 0-16 hold the header and statistics, and the two measures fill rows 17 and 18.
		assertEquals(19, sheet.getRows());
	}

	@Test
	public void theIndexReportListsIndexAndPeriodsAndItsTxtCopyHoldsTheSameRows() throws Exception {
		TempCampaign c = campaign(600, 0, new int[][] { { 500, 2000, 4000 }, { 900, 3000, 5000 } });
		// Two periods, named "1" and "2" and both running from 08:00 to 08:10, are added; each
		// period adds two rows to the report.
		for (int p = 0; p < 2; p++) {
			TablePeriod period = new TablePeriod();
			period.setmName(String.valueOf(p + 1));
			period.setmStartDate(at(8, 0));
			period.setmEndDate(at(8, 10));
			c.getmPeriodsList().add(period);
		}
		File xls = new File(ctx.getCacheDir(), "r8.xls");
		File txt = new File(ctx.getCacheDir(), "r8.txt");
		// Report type 8, given index 3, writes the index and period rows before the statistics.
		new WriteExcel(xls.getPath(), 8, ctx, c, 3);
		Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
		assertEquals("3", sheet.getCell(1, 9).getContents());
		assertEquals("Date de fin de la periode 2", sheet.getCell(0, 13).getContents());
		assertEquals("Statistiques", sheet.getCell(0, 15).getContents()); // 2n+11 with n = 2
		assertEquals("900", sheet.getCell(1, 16).getContents());
		assertEquals("500", sheet.getCell(1, 23).getContents()); // first measure at 2n+19

		// The constructor takes the two paths, and the static convertExcelToCsv then writes the
		// text copy, so the calls go in this order.
		new ExtractExcelToCSV(xls.getPath(), txt.getPath());
		ExtractExcelToCSV.convertExcelToCsv();
		String out = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8);
		assertTrue(out, out.contains("Date de debut;" + GeneralActivity.Gen_GetDateTimeFormatFromDate(ctx, at(8, 0)) + ";"));
		assertTrue(out, out.contains("Indice de confinement;3;"));
		// Cells are joined by ";" and numbers are written with one decimal: 900.0 ppm, 30.0 °C and
		// 50.0 %.
		assertTrue(out, out.contains(GeneralActivity.Gen_GetDateTimeFormatFromDate(ctx, at(8, 10)) + ";900.0;30.0;50.0;"));
		// The text copy may contain no "é" at all, which is why the labels checked above have no
		// accents.
		assertFalse(out, out.contains("é"));
	}
}
