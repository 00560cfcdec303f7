/*
 * Builds an Excel workbook file with the jxl library, either from one measurement campaign or from
 * every screenshot record in the database. Each constructor stores its arguments and writes the
 * file at once. The four-argument constructor always writes the screenshot list. The five-argument
 * one picks the simple or confinement-index campaign report from reportType, and any other value
 * writes nothing. Each write method creates a one-sheet workbook, fills it through a matching
 * createLabel method, then writes and closes it. Every fill method sets the shared `times` format
 * before adding cells, because addLabel and the text fallback of addNumber both use it.
 */
package com.prireRel;

import android.content.Context;
import android.content.SharedPreferences;

import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;
import com.prireRel.database.TempCampaign;

import communication.Measure;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class WriteExcel {
    // unit des mesures
    public static final int Unit_Index = 1;
    public static final int Measure_Index = 0;
    public static final String CampFromDevice = "Campagne issue de mesures faites à partir d'un terminal Android";
    public static final String Measure_Unit_Separator = " ";// espace
    /**
     * Written as the text of cell A1 in both campaign reports, with the device name beside it in
     * B1.
     */
    public static final String DEVICE_PREFIX = "CA1510";
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public ArrayList<String> info = new ArrayList<String>();
    /**
     * Cell format used for every text cell. It is rebuilt at the start of each fill method, before
     * any addLabel call, so it never holds over between workbooks.
     */
    private WritableCellFormat times;
    private WritableCellFormat timesBoldUnderline;
    public Context context;
    /**
     * Set only by the five-argument constructor. Both campaign fill methods dereference it, so the
     * screenshot path leaves it null and must not reach them.
     */
    private TempCampaign mCampaign;
    private String inputFile;
    /**
     * Compared against the CampaignsDetailsActivity constants in the five-argument constructor. It
     * stays -1 only if a caller passes -1.
     */
    private int reportType = -1;
    /**
     * Written as text into row 9 of the confinement-index report. No other method reads it.
     */
    private int confIndex = 0;

    /**
     * Writes the screenshot report while the object is being built, so jxl and file errors surface
     * from `new`. The reportType and confIndex stored here play no part in that path.
     */
    public WriteExcel(String inputFile, int reportType, Context context, int confIndex) throws WriteException, IOException {
        this.inputFile = inputFile;
        this.context = context;
        this.reportType = reportType;
        this.confIndex = confIndex;

        writeReportForScreenshots();
    }

    /**
     * The switch has no default branch. A reportType matching neither constant creates no workbook
     * and leaves no file at inputFile.
     */
    public WriteExcel(final String inputFile, final int reportType, Context context, final TempCampaign mCampaign, int confIndex) throws WriteException, IOException {
        this.inputFile = inputFile;
        this.context = context;
        this.mCampaign = mCampaign;
        this.reportType = reportType;
        this.confIndex = confIndex;

        // The choice of layout is made once, here. The campaign must already hold its measures,
        // because the fill methods read them straight away.
        switch (this.reportType) {
            case CampaignsDetailsActivity.CONF_INDEX_REPORT:
                writeReportWithConfIndex();
                break;
            case CampaignsDetailsActivity.SIMPLE_REPORT_TYPE:
                writeReport();
                break;
        }

    }

    /**
     * Single-sheet campaign report. The sheet comes from createLabelReport, so the campaign's
     * measure list must not be empty.
     */
    public void writeReport() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        // The same locale settings are used by all three write methods, which keeps their output
        // consistent.
        wbSettings.setLocale(new Locale("en", "EN"));

        // The target file is bound to the workbook here, before any cell is filled. Nothing is
        // written to disk until workbook.write() runs.
        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        // Index 0 is the sheet created on the line above, so this fetches that same "Report"
        // sheet.
        WritableSheet excelSheet = workbook.getSheet(0);
        try {
            createLabelReport(excelSheet);
            // The sheet reaches the file only on write(), and close() then releases the file. Both
            // must run in this order for the file to be complete; close() also runs on a failure.
            workbook.write();
        } finally {
            workbook.close();
        }
    }

    /**
     * Same workbook set-up as writeReport, but the sheet gets the layout with confinement index
     * and periods.
     */
    public void writeReportWithConfIndex() throws IOException, WriteException {
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        try {
            createLabelReportWithConfIndex(excelSheet);
            // write() must come before close() in the finally block, as in writeReport; otherwise
            // the file ends up without the sheet contents.
            workbook.write();
        } finally {
            workbook.close();
        }
    }

    // création du fichier excel avec les informations de tous les screenshots
    public void writeReportForScreenshots() throws IOException, WriteException {
        // Screenshot report. It reads the database and never touches mCampaign.
        File file = new File(inputFile);
        WorkbookSettings wbSettings = new WorkbookSettings();

        wbSettings.setLocale(new Locale("en", "EN"));

        WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
        workbook.createSheet("Report", 0);
        WritableSheet excelSheet = workbook.getSheet(0);
        try {
            createLabelReportForScreenshots(excelSheet);
            workbook.write();
        } finally {
            workbook.close();
        }
    }

    /**
     * Fixed layout: row 0 is the device, rows 3-6 the campaign details, row 9 the statistics
     * header, rows 10-12 Max/Moyenne/Min, rows 15-16 the column headers, and one row per measure
     * from row 17. An empty measure list throws at get(0) below, before the statistics are
     * written.
     */
    private void createLabelReport(WritableSheet sheet) throws WriteException {
        // Lets create a times font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // Define the cell format
        times = new WritableCellFormat(times10pt);
        // No automatic wrapping of the cells
        times.setWrap(false);
        // Left alignment applies to every text cell written through addLabel, including numbers
        // that fell back to text.
        times.setAlignment(Alignment.LEFT);

        // create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false, UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // No automatic wrapping of the cells
        timesBoldUnderline.setWrap(false);

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);

        // Row and column indexes passed to addLabel are zero-based, so (0, 0) is cell A1.
        addLabel(sheet, 0, 0, DEVICE_PREFIX);
        addLabel(sheet, 1, 0, mCampaign.getmDeviceName());

        addLabel(sheet, 0, 3, "Nom de la campagne");
        addLabel(sheet, 1, 3, mCampaign.getmCampaignHeader().getCampaignName(context));

        addLabel(sheet, 0, 4, "Date de début");
        addLabel(sheet, 1, 4, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getStartDate()));

        addLabel(sheet, 0, 5, "Date de fin");
        addLabel(sheet, 1, 5, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getEndDate()));

        addLabel(sheet, 0, 6, "Période d'enregistrement");
        // Concatenating "" turns the duration into text, so it is written as a text cell rather
        // than a number.
        addLabel(sheet, 1, 6, mCampaign.getDurationOfCampaign() + "");


        // A stored unit of 0, or no stored value, means Celsius, and any other value means
        // Fahrenheit. The same int is passed to convertTemprerature, so the numbers agree with the
        // unit shown in the headers.
        SharedPreferences mSharedPreference = context.getApplicationContext().getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE);
        int temperatureUnit = mSharedPreference.getInt(GeneralActivity.TEMPRERATURE_UNIT, 0);
        String degreFCUnit = "°C";
        if (temperatureUnit != 0) {
            degreFCUnit = "°F";
        }

        addLabel(sheet, 0, 9, "Statistiques");

        addLabel(sheet, 1, 9, "CO2 (ppm)");
        addLabel(sheet, 2, 9, "Temperature (" + degreFCUnit + ")");
        addLabel(sheet, 3, 9, "Humidité (%)");

        // Min and max start from the first measure. This needs at least one measure, or get(0)
        // throws IndexOutOfBoundsException.
        int co2Min = mCampaign.getmCampaignFile().getMeasureList().get(0).getCO2_value();
        int co2Max = mCampaign.getmCampaignFile().getMeasureList().get(0).getCO2_value();

        float tempMin = mCampaign.getmCampaignFile().getMeasureList().get(0).convertTemprerature(temperatureUnit);
        float tempMax = mCampaign.getmCampaignFile().getMeasureList().get(0).convertTemprerature(temperatureUnit);

        float humidityMin = mCampaign.getmCampaignFile().getMeasureList().get(0).getRH_value();
        float humidityMax = mCampaign.getmCampaignFile().getMeasureList().get(0).getRH_value();

        // Starts at 1 because measure 0 already seeded the extremes. For CO2 readings 450, 800,
        // 620 the loop ends with min 450 and max 800.
        for (int i = 1; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {
            int co2 = mCampaign.getmCampaignFile().getMeasureList().get(i).getCO2_value();
            float temp = mCampaign.getmCampaignFile().getMeasureList().get(i).convertTemprerature(temperatureUnit);
            float humi = mCampaign.getmCampaignFile().getMeasureList().get(i).getRH_value();
            co2Min = Math.min(co2Min, co2);
            tempMin = Math.min(tempMin, temp);
            humidityMin = Math.min(humidityMin, humi);

            co2Max = Math.max(co2Max, co2);
            tempMax = Math.max(tempMax, temp);
            humidityMax = Math.max(humidityMax, humi);
        }

        // These formatted strings are parsed back into numbers by addNumber, so the formatting
        // decides whether the cell ends up numeric or text.
        String minCO2 = DataFormatting.getCO2_ValueFormatted(co2Min);
        String maxCO2 = DataFormatting.getCO2_ValueFormatted(co2Max);
        String minTemp = DataFormatting.getT_ValueFormatted(tempMin, degreFCUnit);
        String maxTemp = DataFormatting.getT_ValueFormatted(tempMax, degreFCUnit);
        String minHumidity = DataFormatting.getRH_ValueFormatted(humidityMin);
        String maxHumidity = DataFormatting.getRH_ValueFormatted(humidityMax);

        // moy
        // co2
        ArrayList<Integer> co2Aver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {
            int co2 = mCampaign.getmCampaignFile().getMeasureList().get(i).getCO2_value();
            co2Aver.add(co2);
        }
//       somme des co2
        float somCO2 = 0;
        for (int i = 0; i < co2Aver.size(); i++) {
            somCO2 += co2Aver.get(i);
        }
        // temperatures
        ArrayList<Float> tempAver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {

            float temper = mCampaign.getmCampaignFile().getMeasureList().get(i).convertTemprerature(temperatureUnit);
            tempAver.add(temper);
        }
        // somme des temperature
        float somTemp = 0;
        for (int i = 0; i < tempAver.size(); i++) {
            somTemp += tempAver.get(i);
        }
//        humidité
        ArrayList<Float> humiAver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {

            float humidit = mCampaign.getmCampaignFile().getMeasureList().get(i).getRH_value();
            humiAver.add(humidit);
        }
        // somme d'humidité
        float somHumi = 0;
        for (int i = 0; i < humiAver.size(); i++) {
            somHumi += humiAver.get(i);
        }

        // moyenne du co2
        String averCo2 = DataFormatting.getCO2_FloatValueFormatted(somCO2 / co2Aver.size());
//        aver temp
        String averTemp = DataFormatting.getT_ValueFormatted(somTemp / tempAver.size(), degreFCUnit);
//        aver humi
        String averHumi = DataFormatting.getRH_ValueFormatted(somHumi / humiAver.size());


        // The statistics rows run Max, Moyenne, Min from top to bottom, under the column headers
        // of row 9.
        addLabel(sheet, 0, 10, "Max");
        addNumber(sheet, 1, 10, maxCO2);
        addNumber(sheet, 2, 10, maxTemp);
        addNumber(sheet, 3, 10, maxHumidity);

        addLabel(sheet, 0, 11, "Moyenne");
        addNumber(sheet, 1, 11, averCo2);
        addNumber(sheet, 2, 11, averTemp);
        addNumber(sheet, 3, 11, averHumi);

        addLabel(sheet, 0, 12, "Min");
        addNumber(sheet, 1, 12, minCO2);
        addNumber(sheet, 2, 12, minTemp);
        addNumber(sheet, 3, 12, minHumidity);


        addLabel(sheet, 0, 15, "Mesures");
        addLabel(sheet, 1, 15, "CO2");
        addLabel(sheet, 2, 15, "Temperature");
        addLabel(sheet, 3, 15, "Humidite");

        // Second header row with the units. The temperature unit follows the same preference value
        // used to convert the readings.
        addLabel(sheet, 0, 16, "Date/Heure");
        addLabel(sheet, 1, 16, "(ppm)");
        addLabel(sheet, 2, 16, "(" + degreFCUnit + ")");
        addLabel(sheet, 3, 16, "(%)");

        ArrayList<Measure> measures = mCampaign.getmCampaignFile().getMeasureList();


        // Measures are written in list order, with no sorting. Measure i goes to row i + 17, so
        // the first is at row 17 and the tenth at row 26.
        for (int i = 0; i < measures.size(); i++) {

            // Date and time go in as text, while the three readings go through addNumber so they
            // can become numeric cells.
            addLabel(sheet, 0, i + 17, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, measures.get(i).getmDate()));
            addNumber(sheet, 1, i + 17, DataFormatting.getCO2_ValueFormatted(measures.get(i).getCO2_value()));
            addNumber(sheet, 2, i + 17, DataFormatting.getT_ValueFormatted(measures.get(i).convertTemprerature(temperatureUnit), degreFCUnit));
            addNumber(sheet, 3, i + 17, DataFormatting.getRH_ValueFormatted(measures.get(i).getRH_value()));

        }
    }

    // création du fichier excel avec les informations de tous les screenshots
    private void createLabelReportForScreenshots(WritableSheet sheet) throws WriteException {
        // Lets create a times font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // Define the cell format
        times = new WritableCellFormat(times10pt);
        // No automatic wrapping of the cells
        times.setWrap(false);
        // Same formats as the campaign reports, so addLabel has `times` set before the first
        // header cell.
        times.setAlignment(Alignment.LEFT);

        // create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false, UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // No automatic wrapping of the cells
        timesBoldUnderline.setWrap(false);

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);

        // Row 0 holds seven column titles. Each screenshot then fills the same seven columns in
        // this order.
        addLabel(sheet, 0, 0, "Path+ Filename");
        addLabel(sheet, 1, 0, "Device");
        addLabel(sheet, 2, 0, "Date");
        addLabel(sheet, 3, 0, "Type");
        addLabel(sheet, 4, 0, "Comment");
        addLabel(sheet, 5, 0, "PREC_Name");
        addLabel(sheet, 6, 0, "Serial Number");

        // Every screenshot in the database is listed, not only those of one campaign. An empty
        // result leaves just the header row.
        java.util.List<TableScreenshot> screenshots = BDDManager.BDDManager_GetAllScreenshots();

        // Row counter starting below the header row and increasing by one per screenshot.
        int i = 1;
        for (TableScreenshot tableScreenshot : screenshots) {
            addLabel(sheet, 0, i, tableScreenshot.getImagepath());
            addLabel(sheet, 1, i, tableScreenshot.getBluetoothName());
            addLabel(sheet, 2, i, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, tableScreenshot.getDate()));
            addLabel(sheet, 3, i, tableScreenshot.getType());
            addLabel(sheet, 4, i, tableScreenshot.getComment());
            addLabel(sheet, 5, i, tableScreenshot.getPrecName());
            addLabel(sheet, 6, i, tableScreenshot.getSerialNumber());
            i++;
        }
    }

    /**
     * Same header rows 0-6 as createLabelReport, except the name comes from getmCampaignName. Row
     * 9 holds the confinement index, then two rows per period, then the statistics and measures,
     * placed below the last period.
     */
    private void createLabelReportWithConfIndex(WritableSheet sheet) throws WriteException {
        // Lets create a times font
        WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
        // Define the cell format
        times = new WritableCellFormat(times10pt);
        // No automatic wrapping of the cells
        times.setWrap(false);
        times.setAlignment(Alignment.LEFT);

        // create a bold font with underlines
        WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false, UnderlineStyle.SINGLE);
        timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
        // No automatic wrapping of the cells
        timesBoldUnderline.setWrap(false);

        CellView cv = new CellView();
        cv.setFormat(times);
        cv.setFormat(timesBoldUnderline);

        addLabel(sheet, 0, 0, DEVICE_PREFIX);
        addLabel(sheet, 1, 0, mCampaign.getmDeviceName());

        addLabel(sheet, 0, 3, "Nom de la campagne");
        addLabel(sheet, 1, 3, mCampaign.getmCampaignName());

        addLabel(sheet, 0, 4, "Date de début");
        addLabel(sheet, 1, 4, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getStartDate()));

        addLabel(sheet, 0, 5, "Date de fin");
        addLabel(sheet, 1, 5, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getEndDate()));

        addLabel(sheet, 0, 6, "Période d'enregistrement");
        addLabel(sheet, 1, 6, mCampaign.getDurationOfCampaign() + "");

        addLabel(sheet, 0, 9, "Indice de confinement");
        addLabel(sheet, 1, 9, confIndex + "");

        // each period takes two consecutive rows (start, end)
        int rowOffset = 10;
        // `index` and `rowOffset` both grow by one per period. Period v starts at row 10 + 2v and
        // ends at row 11 + 2v: for two periods, that gives rows 10/11 and 12/13. After the loop,
        // `index` equals the number of periods.
        int index = 0;
        for (int v = 0; v < mCampaign.getmPeriodsList().size(); v++) {
            addLabel(sheet, 0, index + rowOffset, "Date de debut de la periode " + (v + 1));
            addLabel(sheet, 1, index + rowOffset, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getmPeriodsList().get(v).getmStartDate()));
            index++;
            addLabel(sheet, 0, index + rowOffset, "Date de fin de la periode " + (v + 1));
            addLabel(sheet, 1, index + rowOffset, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, mCampaign.getmPeriodsList().get(v).getmEndDate()));
            rowOffset++;
        }

//        Statistiques
        SharedPreferences mSharedPreference = context.getApplicationContext().getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE);
        int temperatureUnit = mSharedPreference.getInt(GeneralActivity.TEMPRERATURE_UNIT, 0);
        String degreFCUnit = "°C";
        if (temperatureUnit != 0) {
            degreFCUnit = "°F";
        }
        // With n periods this is 2n + 11, which leaves one blank row after the last period end at
        // 2n + 9. For n = 2 the statistics header lands on row 15. For n = 0 it lands on row 11,
        // with row 10 blank.
        int rownum = index + 10 + mCampaign.getmPeriodsList().size() + 1;
        addLabel(sheet, 0, rownum, "Statistiques");

        addLabel(sheet, 1, rownum, "CO2 (ppm)");
        addLabel(sheet, 2, rownum, "Temperature (" + degreFCUnit + ")");
        addLabel(sheet, 3, rownum, "Humidité (%)");

        // Same seeding as in createLabelReport, so an empty measure list throws here as well.
        int co2Min = mCampaign.getmCampaignFile().getMeasureList().get(0).getCO2_value();
        int co2Max = mCampaign.getmCampaignFile().getMeasureList().get(0).getCO2_value();

        float tempMin = mCampaign.getmCampaignFile().getMeasureList().get(0).convertTemprerature(temperatureUnit);
        float tempMax = mCampaign.getmCampaignFile().getMeasureList().get(0).convertTemprerature(temperatureUnit);

        float humidityMin = mCampaign.getmCampaignFile().getMeasureList().get(0).getRH_value();
        float humidityMax = mCampaign.getmCampaignFile().getMeasureList().get(0).getRH_value();

        for (int i = 1; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {
            int co2 = mCampaign.getmCampaignFile().getMeasureList().get(i).getCO2_value();
            float temp = mCampaign.getmCampaignFile().getMeasureList().get(i).convertTemprerature(temperatureUnit);
            float humi = mCampaign.getmCampaignFile().getMeasureList().get(i).getRH_value();
            co2Min = Math.min(co2Min, co2);
            tempMin = Math.min(tempMin, temp);
            humidityMin = Math.min(humidityMin, humi);

            co2Max = Math.max(co2Max, co2);
            tempMax = Math.max(tempMax, temp);
            humidityMax = Math.max(humidityMax, humi);
        }

        String minCO2 = DataFormatting.getCO2_ValueFormatted(co2Min);
        String maxCO2 = DataFormatting.getCO2_ValueFormatted(co2Max);
        String minTemp = DataFormatting.getT_ValueFormatted(tempMin, degreFCUnit);
        String maxTemp = DataFormatting.getT_ValueFormatted(tempMax, degreFCUnit);
        String minHumidity = DataFormatting.getRH_ValueFormatted(humidityMin);
        String maxHumidity = DataFormatting.getRH_ValueFormatted(humidityMax);

        // moy
        // co2
        ArrayList<Integer> co2Aver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {
            int co2 = mCampaign.getmCampaignFile().getMeasureList().get(i).getCO2_value();
            co2Aver.add(co2);
        }
//       somme des co2
        float somCO2 = 0;
        for (int i = 0; i < co2Aver.size(); i++) {
            somCO2 += co2Aver.get(i);
        }
        // temperatures
        ArrayList<Float> tempAver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {

            float temper = mCampaign.getmCampaignFile().getMeasureList().get(i).convertTemprerature(temperatureUnit);
            tempAver.add(temper);
        }
        // somme des temperature
        float somTemp = 0;
        for (int i = 0; i < tempAver.size(); i++) {
            somTemp += tempAver.get(i);
        }
//        humidité
        ArrayList<Float> humiAver = new ArrayList<>();
        for (int i = 0; i < mCampaign.getmCampaignFile().getMeasureList().size(); i++) {

            float humidit = mCampaign.getmCampaignFile().getMeasureList().get(i).getRH_value();
            humiAver.add(humidit);
        }
        // somme d'humidité
        float somHumi = 0;
        for (int i = 0; i < humiAver.size(); i++) {
            somHumi += humiAver.get(i);
        }

        // moyenne du co2
        String averCo2 = DataFormatting.getCO2_FloatValueFormatted(somCO2 / co2Aver.size());
//        aver temp
        String averTemp = DataFormatting.getT_ValueFormatted(somTemp / tempAver.size(), degreFCUnit);
//        aver humi
        String averHumi = DataFormatting.getRH_ValueFormatted(somHumi / humiAver.size());


        // The three statistics rows follow the header directly: for n = 2 they are rows 16, 17 and
        // 18.
        addLabel(sheet, 0, rownum + 1, "Max");
        addNumber(sheet, 1, rownum + 1, maxCO2);
        addNumber(sheet, 2, rownum + 1, maxTemp);
        addNumber(sheet, 3, rownum + 1, maxHumidity);

        addLabel(sheet, 0, rownum + 2, "Moyenne");
        addNumber(sheet, 1, rownum + 2, averCo2);
        addNumber(sheet, 2, rownum + 2, averTemp);
        addNumber(sheet, 3, rownum + 2, averHumi);

        addLabel(sheet, 0, rownum + 3, "Min");
        addNumber(sheet, 1, rownum + 3, minCO2);
        addNumber(sheet, 2, rownum + 3, minTemp);
        addNumber(sheet, 3, rownum + 3, minHumidity);


        // Leaves rownum + 4 and rownum + 5 blank, matching the gap in the simple report. For n = 2
        // the headers are on rows 21 and 22.
        addLabel(sheet, 0, rownum + 6, "Mesures");
        addLabel(sheet, 1, rownum + 6, "CO2");
        addLabel(sheet, 2, rownum + 6, "Temperature");
        addLabel(sheet, 3, rownum + 6, "Humidite");

        addLabel(sheet, 0, rownum + 7, "Date/Heure");
        addLabel(sheet, 1, rownum + 7, "(ppm)");
        addLabel(sheet, 2, rownum + 7, "(" + degreFCUnit + ")");
        addLabel(sheet, 3, rownum + 7, "(%)");

        ArrayList<Measure> measures = mCampaign.getmCampaignFile().getMeasureList();


        for (int i = 0; i < measures.size(); i++) {

            // The first measure sits at rownum + 8, which is row 23 for two periods. Each later
            // measure is one row further down.
            addLabel(sheet, 0, rownum + 8 + i, GeneralActivity.Gen_GetDateTimeFormatFromDate(context, measures.get(i).getmDate()));
            addNumber(sheet, 1, i + rownum + 8, DataFormatting.getCO2_ValueFormatted(measures.get(i).getCO2_value()));
            addNumber(sheet, 2, i + rownum + 8, DataFormatting.getT_ValueFormatted(measures.get(i).convertTemprerature(temperatureUnit), degreFCUnit));
            addNumber(sheet, 3, i + rownum + 8, DataFormatting.getRH_ValueFormatted(measures.get(i).getRH_value()));

        }
    }

    /**
     * Writes s as a text cell at (column, row) with the shared `times` format. It is also the
     * fallback path of addNumber.
     */
    private void addLabel(WritableSheet sheet, int column, int row, String s) throws WriteException, RowsExceededException {

        Label label;
        label = new Label(column, row, s, times);
        sheet.addCell(label);


    }

    /**
     * Turns a formatted reading into a numeric cell when it parses, and writes it as text
     * otherwise. s must not be null, because replace runs outside the try.
     */
    private void addNumber(WritableSheet sheet, int column, int row, String s)
            throws WriteException, RowsExceededException {
        // Decimal commas become dots, so a reading formatted as "21,5" parses as 21.5.
        s = s.replace(",", ".");
        jxl.write.Number number;
        try {
            // ajout d'un nombre
            Double d = new BigDecimal(s).doubleValue();
            number = new jxl.write.Number(column, row, d);
            sheet.addCell(number);

        } catch (NumberFormatException e) {
            // ajout d'une chaine de caractere uniquement
            addLabel(sheet, column, row, s);
        }

    }


    /**
     * Returns exactly two strings, date then time. The date comes from timestamp_date and the time
     * of day from timestamp, shifted by seconde_Add seconds, both in the default time zone. Each
     * missing part becomes "----". A zero or negative value counts as missing, but a negative
     * value always falls to the last branch.
     */
    public ArrayList<String> getTimeFormatFromDate(long timestamp, long timestamp_date, int seconde_Add) {


        Calendar time_calendar = Calendar.getInstance();
        Calendar date_calendar = Calendar.getInstance();
        ArrayList<String> string_Array = new ArrayList<String>();
        if (timestamp_date > 0 && timestamp > 0) {
            Calendar date_time_calendar = Calendar.getInstance();

            time_calendar.setTimeInMillis(timestamp);
            date_calendar.setTimeInMillis(timestamp_date);

            // Takes only year, month and day from one timestamp and only hour, minute and second
            // from the other, so their other fields do not leak into the result.
            date_time_calendar.set(date_calendar.get(Calendar.YEAR), date_calendar.get(Calendar.MONTH),
                    date_calendar.get(Calendar.DAY_OF_MONTH), time_calendar.get(Calendar.HOUR_OF_DAY),
                    time_calendar.get(Calendar.MINUTE), time_calendar.get(Calendar.SECOND));
            // Calendar.add carries overflow into the date: 23:59:50 plus 15 seconds gives 0:0:5 on
            // the following day.
            date_time_calendar.add(Calendar.SECOND, seconde_Add);
            // MONTH is zero-based, hence the + 1. No field is zero-padded, so 09:05:07 prints as
            // 9:5:7.
            string_Array.add("" + date_time_calendar.get(Calendar.DAY_OF_MONTH) + "/"
                    + (date_time_calendar.get(Calendar.MONTH) + 1) + "/" + date_time_calendar.get(Calendar.YEAR)); // date
            string_Array.add("" + date_time_calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + date_time_calendar.get(Calendar.MINUTE) + ":" + date_time_calendar.get(Calendar.SECOND)); // time
        } else if (timestamp_date > 0 && timestamp == 0) {

            // Date-only branch. seconde_Add is ignored here, since there is no time to shift.
            date_calendar.setTimeInMillis(timestamp_date);
            string_Array.add(date_calendar.get(Calendar.DAY_OF_MONTH) + "/" + (date_calendar.get(Calendar.MONTH) + 1)
                    + "/" + date_calendar.get(Calendar.YEAR)); // date
            string_Array.add("----"); // time
        } else if (timestamp_date == 0 && timestamp > 0) {

            // Time-only branch. The shift is applied in milliseconds, and the long multiplier
            // keeps a large second count from overflowing int. For example, 3600 adds exactly one
            // hour.
            time_calendar.setTimeInMillis(timestamp + seconde_Add * 1000L);
            string_Array.add("----"); // date
            string_Array.add(time_calendar.get(Calendar.HOUR_OF_DAY) + ":"
                    + time_calendar.get(Calendar.MINUTE) + ":"
                    + time_calendar.get(Calendar.SECOND)); // time
        } else {
            // Reached when both timestamps are zero, or when either one is negative without the
            // other matching an earlier branch.
            string_Array.add("----"); // date
            string_Array.add("----"); // time
        }

        return string_Array;
    }

}
