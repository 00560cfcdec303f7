package com.prireRel.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.prireRel.SDCardManager;

import communication.CampaignFile;
import communication.Measure;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BDDStructure {

    /**
     * TAG use for debugging
     */
    private static final String TAG = "BDDStructure";
    private static final boolean DEBUG = false;


    /**
     * Database columns of table campaign file
     */
    private static final String COL_CAMPAIGN_FILE_NAME = "file_name";
    private static final String COL_FILE_LENGTH = "FileLength";
    private static final String COL_SAMPLING_PERIOD = "SamplingPeriod";
    private static final String COL_STOP_TIME = "StopTime";
    private static final String COL_DEGREE_F_UNIT = "Degree_F_Unit";
    private static final String COL_MODAL_NUM = "ModalNumber";
    /**
     * These indexes follow the column order of CREATE_TABLE_CAMPAIGN_FILE, since reads use a null
     * projection. Adding or moving a column in the create query needs the same change here.
     */
    private static final int NUM_COL_CAMPAIGN_FILE_NAME = 0;
    private static final int NUM_COL_FILE_LENGTH = 1;
    private static final int NUM_COL_SAMPLING_PERIOD = 2;
    private static final int NUM_COL_STOP_TIME = 3;
    private static final int NUM_COL_DEGREE_F_UNIT = 4;

    /**
     * Database columns of table measure
     */
    private static final String COL_MEASURE_ID = "ID";
    private static final String COL_MEASURE_DATE = "COL_Date";
    private static final String COL_CO2_value = "COL_CO2_value";
    private static final String COL_Temprerature_value = "COL_Temprerature_value";
    private static final String COL_RH_value = "COL_RH_value";
    private static final String COL_CO2_HOLD_value = "COL_CO2_HOLD_value";
    private static final String COL_CO2_MAX_value = "COL_CO2_MAX_value";
    private static final String COL_CO2_MIN_value = "COL_CO2_MIN_value";
    private static final String COL_Temprerature_HOLD_value = "COL_Temprerature_HOLD_value";
    private static final String COL_Temprerature_MAX_value = "COL_Temprerature_MAX_value";
    private static final String COL_Temprerature_MIN_value = "COL_Temprerature_MIN_value";
    private static final String COL_RH_HOLD_value = "COL_RH_HOLD_value";
    private static final String COL_RH_MAX_value = "COL_RH_MAX_value";
    private static final String COL_RH_MIN_value = "COL_RH_MIN_value";
    private static final String COL_REF_CAMPAIGN = "RefCampaign";
    /**
     * These indexes follow the column order of CREATE_TABLE_MEASURE, not the order of the names
     * above. For example, the date is column 13 because it is created after the thirteen value
     * columns.
     */
    private static final int NUM_COL_MEASURE_ID = 0;
    private static final int NUM_COL_CO2_value = 1;
    private static final int NUM_COL_Temprerature_value = 2;
    private static final int NUM_COL_RH_value = 3;
    private static final int NUM_COL_CO2_HOLD_value = 4;
    private static final int NUM_COL_CO2_MAX_value = 5;
    private static final int NUM_COL_CO2_MIN_value = 6;
    private static final int NUM_COL_Temprerature_HOLD_value = 7;
    private static final int NUM_COL_Temprerature_MAX_value = 8;
    private static final int NUM_COL_Temprerature_MIN_value = 9;
    private static final int NUM_COL_RH_HOLD_value = 10;
    private static final int NUM_COL_RH_MAX_value = 11;
    private static final int NUM_COL_RH_MIN_value = 12;
    private static final int NUM_COL_MEASURE_DATE = 13;
    private static final int NUM_COL_REF_CAMPAIGN = 14;


    /**
     * Database columns of table screenshot
     */
    private static final String COL_DESCRIPTION_S = "comment";
    private static final String COL_CREATIONDATE_S = "CreationDate";
    private static final String COL_IMAGEPATH_S = "path";
    private static final String COL_SCREENSHOT_TYPE = "Type";
    private static final String COL_BLUETOOTH = "BluetoothName";
    private static final String COL_SCREENSHOT_SERIAL = "Serial";
    private static final String COL_PRECNAME = "PRECName";
    /**
     * These indexes follow the column order of CREATE_TABLE_SCREENSHOT: path 0, BluetoothName 1,
     * CreationDate 2, Type 3, comment 4, PRECName 5, Serial 6.
     */
    private static final int NUM_COL_DESCRIPTION_S = 4;
    private static final int NUM_COL_CREATIONDATE_S = 2;
    private static final int NUM_COL_IMAGEPATH_S = 0;
    private static final int NUM_COL_SCREENSHOT_TYPE = 3;
    private static final int NUM_COL_BLUETOOTHNAME = 1;
    private static final int NUM_COL_SCREENSHOT_SERIAL = 6;
    private static final int NUM_COL_PRECNAME = 5;

    /**
     * Database columns of table clamp
     */
    private static final String COL_SERIAL_BCD = "SerialBCD";
    private static final String COL_PLD = "PLD";
    private static final String COL_PCD = "PCD";
    private static final String COL_FIRMWARE_VERSION = "FirwareVersion";
    private static final String COL_INT_FIRMWARE_VERSION = "IntFirwareVersion";
    private static final String COL_MAC_ADDRESS = "Address";
    /**
     * Same string as COL_BLUETOOTH. Clamp inserts use COL_BLUETOOTH, while screenshot inserts and
     * BDD_UpdateClampBluetoothName use this one, so the two must stay equal.
     */
    private static final String COL_BLUETOOTHNAME = "BluetoothName";
    /**
     * These indexes follow the column order of CREATE_TABLE_CLAMP. Index 0 is the Serial primary
     * key and index 4 is ModalNumber.
     */
    private static final int NUM_COL_SERIAL_NUM = 0;
    private static final int NUM_COL_SERIAL_BCD = 1;
    private static final int NUM_COL_PLD = 2;
    private static final int NUM_COL_PCD = 3;
    private static final int NUM_COL_MODAL_NUM = 4;
    private static final int NUM_COL_BLUETOOTH = 5;
    private static final int NUM_COL_FIRMWARE_VERSION = 6;
    private static final int NUM_COL_INT_FIRMWARE_VERSION = 7;
    private static final int NUM_COL_MAC_ADDRESS = 8;
    /**
     * Same column name as COL_SERIAL_NUM and COL_SCREENSHOT_SERIAL. Queries mix these constants
     * across tables and rely on all three being "Serial".
     */
    private static final String COL_SERIAL_NUMBER = "Serial";

    /**
     * Database columns of table clamp screenshot
     */
    private static final String COL_SERIAL_NUM = "Serial";
    private static final String COL_SCREENSHOT_PATH = "Screenshot";
    private static final int NUM_COL_SERIAL_SCREENSHOT_PATH = 1;

    /**
     * Name of table measure in the database
     */
    public static final String TABLE_MEASURE = "table_measure";
    /**
     * Name of table campaign file in the database
     */
    public static final String TABLE_CAMPAIGN_FILE = "table_campaign_file";
    /**
     * Name of table screenshot in the database
     */
    public static final String TABLE_SCREENSHOT = "table_screenshot";
    /**
     * Name of table clamp in the database
     */
    public static final String TABLE_CLAMP = "table_clamp";
    /**
     * Name of table clamp screenshot in the database
     */
    public static final String TABLE_CLAMPSCREENSHOT = "table_clampscreenshot";

    /**
     * create table query for table measure
     */
    public final static String CREATE_TABLE_MEASURE = "CREATE TABLE " + TABLE_MEASURE + " ("
            + COL_MEASURE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COL_CO2_value + " INTEGER, "
            + COL_Temprerature_value + " REAL, "
            + COL_RH_value + " REAL, "
            + COL_CO2_HOLD_value + " INTEGER, "
            + COL_CO2_MAX_value + " INTEGER, "
            + COL_CO2_MIN_value + " INTEGER, "
            + COL_Temprerature_HOLD_value + " REAL, "
            + COL_Temprerature_MAX_value + " REAL, "
            + COL_Temprerature_MIN_value + " REAL, "
            + COL_RH_HOLD_value + " REAL, "
            + COL_RH_MAX_value + " REAL, "
            + COL_RH_MIN_value + " REAL, "
            + COL_MEASURE_DATE + " INTEGER, "
            + COL_REF_CAMPAIGN + " TEXT, "
            + "FOREIGN KEY (" + COL_REF_CAMPAIGN + ") REFERENCES " + TABLE_CAMPAIGN_FILE + " (" + COL_CAMPAIGN_FILE_NAME + ") ON DELETE CASCADE "
            + ");";
    /**
     * create table query for table campaign file
     */
    public final static String CREATE_TABLE_CAMPAIGN_FILE = "CREATE TABLE " + TABLE_CAMPAIGN_FILE + " ("
            + COL_CAMPAIGN_FILE_NAME + " TEXT PRIMARY KEY NOT NULL,"
            + COL_FILE_LENGTH + " INTEGER, "
            + COL_SAMPLING_PERIOD + " INTEGER, "
            + COL_STOP_TIME + " INTEGER, "
            + COL_DEGREE_F_UNIT + " INTEGER);";
    /**
     * create table query for table screenshot
     */
    public final static String CREATE_TABLE_SCREENSHOT = "CREATE TABLE " + TABLE_SCREENSHOT + " ("
            + COL_IMAGEPATH_S + " TEXT PRIMARY KEY, "
            + COL_BLUETOOTHNAME + " TEXT, "
            + COL_CREATIONDATE_S + " TEXT NOT NULL, "
            + COL_SCREENSHOT_TYPE + " INTEGER, "
            + COL_DESCRIPTION_S + " TEXT, "
            + COL_PRECNAME + " TEXT, "
            + COL_SCREENSHOT_SERIAL + " TEXT);";

    /**
     * create table query for table clamp
     */
    public final static String CREATE_TABLE_CLAMP = "CREATE TABLE " + TABLE_CLAMP + " ("
            + COL_SERIAL_NUMBER + " TEXT PRIMARY KEY NOT NULL, "
            + COL_SERIAL_BCD + " TEXT, "
            + COL_PLD + " TEXT, "
            + COL_PCD + " TEXT, "
            + COL_MODAL_NUM + " TEXT, "
            + COL_BLUETOOTH + " TEXT, "
            + COL_FIRMWARE_VERSION + " TEXT, "
            + COL_INT_FIRMWARE_VERSION + " INTEGER, "
            + COL_MAC_ADDRESS + " TEXT);";

    /**
     * create table query for table clamp_screenshot
     */
    public final static String CREATE_TABLE_CLAMPSREENSHOT = "CREATE TABLE " + TABLE_CLAMPSCREENSHOT + " ("
            + COL_SERIAL_NUM + " TEXT NOT NULL, "
            + COL_SCREENSHOT_PATH + " TEXT NOT NULL, "
            + "PRIMARY KEY (" + COL_SERIAL_NUM + ", " + COL_SCREENSHOT_PATH + "));";

    /**
     * SQL commands to get all clamps, screenshots and clamp screenshots
     */
    public static final String SELECT_ALL_CLAMPS = "SELECT  * FROM " + TABLE_CLAMP;
    public static final String SELECT_ALL_SCREENSHOTS = "SELECT  * FROM " + TABLE_SCREENSHOT;
    public static final String SELECT_ALL_CLAMPSSCREENSHOTS = "SELECT  * FROM " + TABLE_CLAMPSCREENSHOT;

    /**
     * SQL command to reset the id sequence of table measure to the highest remaining id
     */
    public static final String UPDATE_MEASURES_ID_AFTER_DELETE = "UPDATE sqlite_sequence SET seq = (SELECT MAX(+" + COL_MEASURE_ID + ") FROM "+TABLE_MEASURE+") WHERE name = '"+TABLE_MEASURE+"'";


    Context context;
    private SQLiteDatabase bdd;
    private BaseSQLiteManager maBaseSQLite;

    /**
     * Opening is deferred to BDD_Open; the constructor only prepares the helper.
     */
    public BDDStructure(Context context) {
        // Créer une instance de la classe BaseSQLiteManager
        maBaseSQLite = new BaseSQLiteManager(context, BaseSQLiteManager.NOM_BDD, null, BaseSQLiteManager.VERSION_BDD);
        this.context = context;
    }

    public void BDD_Open() {
        //ouvrir la base en ecriture
        bdd = maBaseSQLite.getWritableDatabase();
        File databasefile = context.getDatabasePath(BaseSQLiteManager.NOM_BDD);

        // Size of the database file in bytes; File.length gives 0 when the file is absent.
        long databaseSize = databasefile.length();
        Log.e(TAG, "database size = " + databaseSize);

    }

    public void BDD_Close() {
        //close database
        bdd.close();
    }

    public SQLiteDatabase BDD_GetBDD() {
        // The same handle this class queries through; null until BDD_Open.
        return bdd;
    }


    /**
     * @param campaignFile a object that represent a line in the bdd table
     * @return id of the inserted line
     * @brief insert a line in the bdd table
     */
    protected long BDD_InsertCampaignFile(CampaignFile campaignFile) {
        ContentValues val = new ContentValues();
        val.put(COL_CAMPAIGN_FILE_NAME, campaignFile.getID());
        val.put(COL_FILE_LENGTH, campaignFile.getFileLength());
        val.put(COL_SAMPLING_PERIOD, campaignFile.getSamplingPeriod());
        val.put(COL_STOP_TIME, campaignFile.getStopTime());
        val.put(COL_DEGREE_F_UNIT, campaignFile.isDegree_F_Unit() ? 1 : 0);
        // replace keys on file_name, so storing a campaign name that already exists overwrites
        // that row instead of failing. The call returns the row id, or -1 on error.
        long campaignID = bdd.replace(TABLE_CAMPAIGN_FILE, null, val);
        // Each measure becomes a new row with a fresh autoincrement ID under this campaign name.
        for (Measure m : campaignFile.getMeasureList()) {
            BDD_InsertMeasure(campaignFile.getID(), m);
        }
        return campaignID;
    }

    /**
     * @param campaignID campaign that measure refer to
     * @param measure    a object that represent a line in the bdd table
     * @return id of the inserted line
     * @brief insert a line in the bdd table
     */
    protected long BDD_InsertMeasure(String campaignID, Measure measure) {
        ContentValues val = new ContentValues();
        val.put(COL_REF_CAMPAIGN, campaignID);
        // Dates are kept as epoch milliseconds and read back with new Date(long) in
        // BDD_ParseMeasure. A null date throws here.
        val.put(COL_MEASURE_DATE, measure.getmDate().getTime());
        val.put(COL_CO2_value, measure.getCO2_value());
        val.put(COL_CO2_HOLD_value, measure.getCO2_HOLD_value());
        val.put(COL_CO2_MAX_value, measure.getCO2_MAX_value());
        val.put(COL_CO2_MIN_value, measure.getCO2_MIN_value());
        val.put(COL_Temprerature_value, measure.getTemprerature_value());
        val.put(COL_Temprerature_HOLD_value, measure.getTemprerature_HOLD_value());
        val.put(COL_Temprerature_MAX_value, measure.getTemprerature_MAX_value());
        val.put(COL_Temprerature_MIN_value, measure.getTemprerature_MIN_value());
        val.put(COL_RH_value, measure.getRH_value());
        val.put(COL_RH_HOLD_value, measure.getRH_HOLD_value());
        val.put(COL_RH_MAX_value, measure.getRH_MAX_value());
        val.put(COL_RH_MIN_value, measure.getRH_MIN_value());
        return bdd.insert(TABLE_MEASURE, null, val);

    }

    /**
     * @param screenshot a object that represent a line in the bdd table
     * @return id of the inserted line
     * @brief insert a line in the bdd table
     */
    protected long BDD_InsertScreenshot(TableScreenshot screenshot) {
        ContentValues val = new ContentValues();
        Calendar cal = Calendar.getInstance();
        val.put(COL_DESCRIPTION_S, screenshot.getComment());
        val.put(COL_IMAGEPATH_S, screenshot.getImagepath());
        val.put(COL_SCREENSHOT_TYPE, screenshot.getIntType());
        val.put(COL_SCREENSHOT_SERIAL, screenshot.getSerialNumber());
        val.put(COL_BLUETOOTHNAME, screenshot.getBluetoothName());
        // Stored as epoch milliseconds. The TEXT affinity of CreationDate turns it into a 13-digit
        // string, which BDD_ParseScreenshot parses back with Long.parseLong.
        val.put(COL_CREATIONDATE_S, cal.getTime().getTime());
        val.put(COL_PRECNAME, screenshot.getPrecName());
        // path is the primary key and insert() does not replace, so a second screenshot with the
        // same path is rejected and -1 is returned.
        return bdd.insert(TABLE_SCREENSHOT, null, val);
    }

    /**
     * @param clampscreenshot a object that represent a line in the bdd table
     * @return id of the inserted line
     * @brief insert a line in the bdd table
     */
    protected long BDD_InsertClampScreenshot(TableClampScreenshot clampscreenshot) {
        ContentValues val = new ContentValues();
        val.put(COL_SERIAL_NUM, clampscreenshot.getSerialDecimal());
        val.put(COL_SCREENSHOT_PATH, clampscreenshot.getImagepath());
        return bdd.insert(TABLE_CLAMPSCREENSHOT, null, val);
    }

    /**
     * @param clamp a object that represent a line in the bdd table
     * @return id of the inserted line
     * @brief insert a line in the bdd table
     */
    protected long BDD_InsertClamp(TableClamp clamp) {
        ContentValues val = new ContentValues();
        val.put(COL_MODAL_NUM, clamp.getModalNumber());
        val.put(COL_BLUETOOTH, clamp.getBluetoothNam());
        val.put(COL_SERIAL_NUM, clamp.getSerialDecimal());
        val.put(COL_SERIAL_BCD, clamp.getSerialBCD());
        val.put(COL_PLD, clamp.getPLD());
        val.put(COL_PCD, clamp.getPCD());
        val.put(COL_FIRMWARE_VERSION, clamp.getFirwareVersion());
        val.put(COL_INT_FIRMWARE_VERSION, clamp.getIntFirwareVersion());
        val.put(COL_MAC_ADDRESS, clamp.getAdress());
        // Serial is the primary key. Inserting a clamp whose serial already exists returns -1 and
        // leaves the stored row unchanged.
        return bdd.insert(TABLE_CLAMP, null, val);
    }


    ////////////////////////////////////////////// PARSE FUNCTIONS //////////////////////////////////////////////


    /**
     * @param c cursor
     * @return CampaignFile obtained parsing the cursor's data
     * @brief Parse the cursor's data to obtain the CampaignFile found in the cursor
     */
    protected CampaignFile BDD_ParseCampaign(Cursor c) {
        CampaignFile Campaign = new CampaignFile();
        Campaign.setID(c.getString(NUM_COL_CAMPAIGN_FILE_NAME));
        Campaign.setSamplingPeriod(c.getInt(NUM_COL_SAMPLING_PERIOD));
        Campaign.setDegree_F_Unit(c.getInt(NUM_COL_DEGREE_F_UNIT));
        Campaign.setFileLength(c.getLong(NUM_COL_FILE_LENGTH));
        Campaign.setStopTime(c.getLong(NUM_COL_STOP_TIME));
        // Only the current row is read here; the measures come from a separate query on
        // RefCampaign.
        ArrayList<Measure> measureList = BDD_GetMeasureOfCampaign(Campaign.getID());
        Campaign.setMeasureList(measureList);
        return Campaign;
    }

    /**
     * @param c cursor
     * @return Measure obtained parsing the cursor's data
     * @brief Parse the cursor's data to obtain the Measure found in the cursor
     */
    protected Measure BDD_ParseMeasure(Cursor c) {
        Measure Measure = new Measure();
        // Columns are read by position, so the cursor must hold every column of table_measure in
        // table order, as a null projection does.
        Measure.setID(c.getInt(NUM_COL_MEASURE_ID));
        Measure.setCO2_value(c.getInt(NUM_COL_CO2_value));
        Measure.setCO2_HOLD_value(c.getInt(NUM_COL_CO2_HOLD_value));
        Measure.setCO2_MAX_value(c.getInt(NUM_COL_CO2_MAX_value));
        Measure.setCO2_MIN_value(c.getInt(NUM_COL_CO2_MIN_value));
        // Temperature and RH are REAL columns, read back here as float.
        Measure.setTemprerature_value(c.getFloat(NUM_COL_Temprerature_value));
        Measure.setTemprerature_HOLD_value(c.getFloat(NUM_COL_Temprerature_HOLD_value));
        Measure.setTemprerature_MAX_value(c.getFloat(NUM_COL_Temprerature_MAX_value));
        Measure.setTemprerature_MIN_value(c.getFloat(NUM_COL_Temprerature_MIN_value));
        Measure.setRH_value(c.getFloat(NUM_COL_RH_value));
        Measure.setRH_HOLD_value(c.getFloat(NUM_COL_RH_HOLD_value));
        Measure.setRH_MAX_value(c.getFloat(NUM_COL_RH_MAX_value));
        Measure.setRH_MIN_value(c.getFloat(NUM_COL_RH_MIN_value));
        Measure.setmDate(new Date(c.getLong(NUM_COL_MEASURE_DATE)));
        Measure.setCampaignRef(c.getString(NUM_COL_REF_CAMPAIGN));
        return Measure;
    }

    /**
     * @param c cursor
     * @return TableScreenshot obtained parsing the cursor's data
     * @brief Parse the cursor's data to obtain the TableScreenshot found in the cursor
     */
    protected TableScreenshot BDD_ParseScreenshot(Cursor c) {
        TableScreenshot Screenshot = new TableScreenshot();
        Screenshot.setComment(c.getString(NUM_COL_DESCRIPTION_S));
        Screenshot.setImagepath(c.getString(NUM_COL_IMAGEPATH_S));
        Screenshot.setSerialNumber(c.getString(NUM_COL_SCREENSHOT_SERIAL));
        Screenshot.setBluetoothName(c.getString(NUM_COL_BLUETOOTHNAME));
        Screenshot.setType(c.getInt(NUM_COL_SCREENSHOT_TYPE));
        // Read as text because the TEXT column holds the milliseconds as a string.
        String sTime = c.getString(NUM_COL_CREATIONDATE_S);
        Date time = null;
        try {
            long longTime = Long.parseLong(sTime);
            time = new Date(longTime);
        } catch (Exception e) {
            // creation date not stored as milliseconds: left unset
        }

        Screenshot.setDate(time);
        Screenshot.setPrecName(c.getString(NUM_COL_PRECNAME));

        return Screenshot;
    }

    /**
     * @param c cursor
     * @return TableClamp obtained parsing the cursor's data
     * @brief Parse the cursor's data to obtain the TableClamp found in the cursor
     */
    protected TableClamp BDD_ParseClamp(Cursor c) {
        TableClamp clamp = new TableClamp();
        clamp.setModalNumber(c.getString(NUM_COL_MODAL_NUM));
        clamp.setBluetoothNam(c.getString(NUM_COL_BLUETOOTH));
        clamp.setSerialDecimal(c.getString(NUM_COL_SERIAL_NUM));
        clamp.setSerialBCD(c.getString(NUM_COL_SERIAL_BCD));
        clamp.setPLD(c.getString(NUM_COL_PLD));
        clamp.setPCD(c.getString(NUM_COL_PCD));
        clamp.setFirwareVersion(c.getString(NUM_COL_FIRMWARE_VERSION));
        clamp.setIntFirwareVersion(c.getInt(NUM_COL_INT_FIRMWARE_VERSION));
        clamp.setAdress(c.getString(NUM_COL_MAC_ADDRESS));

        return clamp;
    }

    /**
     * @param c cursor
     * @return TableClampScreenshot obtained parsing the cursor's data
     * @brief Parse the cursor's data to obtain the TableClampScreenshot found in the cursor
     */
    protected TableClampScreenshot BDD_ParseClampScreenshot(Cursor c) {
        TableClampScreenshot link = new TableClampScreenshot();
        link.setSerialDecimal(c.getString(NUM_COL_SERIAL_NUM));
        link.setImagepath(c.getString(NUM_COL_SERIAL_SCREENSHOT_PATH));
        return link;
    }


    ////////////////////////////////////////////// GET FUNCTIONS //////////////////////////////////////////////


    /**
     * @param fileName name of file to get
     * @return CampaignFile obtained parsing the campaign's data
     * @brief Connect to the internal database and get informations about the campaign of name passed as argument
     */
    protected CampaignFile BDD_GetCampaignWithID(String fileName) {
        Cursor c = bdd.query(TABLE_CAMPAIGN_FILE, null, COL_CAMPAIGN_FILE_NAME + " = ?", new String[]{String.valueOf(fileName)}, null, null, null);
        // Returns null when no campaign has this name.
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            CampaignFile campaign = BDD_ParseCampaign(c);
            campaign.setMeasureList(BDD_GetMeasureOfCampaign(fileName));
            c.close();
            return campaign;
        }
        return null;
    }

    /**
     * @param screenshotID path of screenshot to get
     * @return TableScreenshot obtained parsing the Screenshot's data
     * @brief Connect to the internal database and get informations about the Screenshot of path passed as argument
     */
    protected TableScreenshot BDD_GetScreenshotWithID(String screenshotID) {

        // A lookup can delete: when the image file is gone, the row is removed before returning
        // null. Callers cannot tell a missing row from a missing file.
        if (!SDCardManager.fileExists(screenshotID)) {
            BDD_RemoveScreenshotWithID(screenshotID);
            return null;
        }


        Cursor c = bdd.query(TABLE_SCREENSHOT, null, COL_IMAGEPATH_S + " = ?", new String[]{String.valueOf(screenshotID)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TableScreenshot Screenshot = BDD_ParseScreenshot(c);
            c.close();
            return Screenshot;
        }
        return null;
    }

    /**
     * @param clampID Serial number of the clamp to get
     * @return TableClamp obtained parsing the clamp's data
     * @brief Connect to the internal database and get informations about the clamp of serial number passed as argument
     */
    protected TableClamp BDD_GetClampWithID(String clampID) {
        Cursor c = bdd.query(TABLE_CLAMP, null, COL_SERIAL_NUM + " = ?", new String[]{String.valueOf(clampID)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TableClamp clamp = BDD_ParseClamp(c);
            c.close();
            return clamp;
        }
        return null;
    }

    /**
     * @param clampID        Serial number of the clamp to get
     * @param screenshotPath path of the screenshot accosiated to the clamp to get
     * @return TableClampScreenshot obtained parsing the clamp screenshot's data
     * @brief Connect to the internal database and get informations about the existance of link about the clamp of name passed as argument
     */
    protected TableClampScreenshot BDD_GetClampScreenshotWithID(String clampID, String screenshotPath) {
        // Both serial and path must match. If no row has that pair, the method returns null.
        Cursor c = bdd.query(TABLE_CLAMPSCREENSHOT, null, COL_SERIAL_NUM + " = ? AND " + COL_SCREENSHOT_PATH + " = ?", new String[]{String.valueOf(clampID), String.valueOf(screenshotPath)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            TableClampScreenshot clampscreen = BDD_ParseClampScreenshot(c);
            c.close();
            return clampscreen;
        }
        return null;
    }

    /**
     * @return List<TableScreenshot> obtained parsing screenshots's data
     * @brief Connect to the internal database and get informations about all screenshots
     */
    protected List<TableScreenshot> BDD_GetAllScreenshots() {

        List<TableScreenshot> ScreenshotList = new ArrayList<TableScreenshot>();
        // Newest first, with the same text ordering of CreationDate as in BDD_GetScreenshots.
        Cursor c = bdd.query(TABLE_SCREENSHOT, null, null, null, null, null, COL_CREATIONDATE_S + " DESC", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                TableScreenshot CleanScreenshot = BDD_ParseScreenshot(c);
                // Rows whose image file is missing are deleted during the scan, so the list can
                // hold fewer entries than BDD_GetScreenshotsCount reported beforehand.
                if (SDCardManager.fileExists(CleanScreenshot.getImagepath())) // if we found a screenshot on device memory
                {
                    ScreenshotList.add(CleanScreenshot);
                } else {
                    BDD_RemoveScreenshotWithID(CleanScreenshot.getImagepath());
                }
            }
            while (c.moveToNext());
            c.close();
        }
        return ScreenshotList;
    }

    /**
     * @return List<TableClamp> obtained parsing clamp's data
     * @brief Connect to the internal database and get informations about all clamps
     */
    protected List<TableClamp> BDD_GetAllClamps() {
        List<TableClamp> clampList = new ArrayList<TableClamp>();
        Cursor c = bdd.rawQuery(SELECT_ALL_CLAMPS, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                clampList.add(BDD_ParseClamp(c));
            }
            while (c.moveToNext());
            c.close();
        }
        return clampList;
    }

    /**
     * @return List<TableClampScreenshot> obtained parsing the clamp screenshots's data
     * @brief Connect to the internal database and get informations about all links between clamps and screenshots
     */
    protected List<TableClampScreenshot> BDD_GetAllClampScreenshots() {
        List<TableClampScreenshot> clampScreenshotList = new ArrayList<TableClampScreenshot>();
        Cursor c = bdd.rawQuery(SELECT_ALL_CLAMPSSCREENSHOTS, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                clampScreenshotList.add(BDD_ParseClampScreenshot(c));
            }
            while (c.moveToNext());
            c.close();
        }
        return clampScreenshotList;
    }

    /**
     * @return List<TableScreenshot> obtained parsing the screenshots's data
     * @brief Connect to the internal database and get informations about 100 screenshots starting form the position index
     */
    protected List<TableScreenshot> BDD_GetScreenshots(int positionIndex) {

        List<TableScreenshot> ScreenshotList = new ArrayList<TableScreenshot>();
        // CreationDate is declared TEXT, so the milliseconds stored by BDD_InsertScreenshot are
        // kept and sorted as text. That matches numeric order while every value has the same digit
        // count, 13 for current millisecond times.
        Cursor c = bdd.query(TABLE_SCREENSHOT, null, null, null, null, null, COL_CREATIONDATE_S + " DESC", null);
        if (c != null && c.getCount() > 0) {
            try
            {
                // The cursor starts before the first row and move() is relative, so positionIndex
                // n lands on row n - 1 of the newest-first order. An index of 0, or one past the
                // end, leaves no current row, so parsing throws and the catch returns an empty
                // list.
                c.move(positionIndex);
                int cpt = 0;
                do {

                    TableScreenshot screenshot = BDD_ParseScreenshot(c);

                    if (SDCardManager.fileExists(screenshot.getImagepath())) // if we found a screenshot on device memory
                    {
                        ScreenshotList.add(screenshot);
                    } else {
                        BDD_RemoveScreenshotWithID(screenshot.getImagepath());
                    }

                    // At most 100 rows are examined per call, including rows dropped for a missing
                    // file. If 100 rows are scanned and 3 files are missing, 97 entries are
                    // returned even when more rows follow.
                    cpt++;
                } while (c.moveToNext() && cpt < BDDManager.PAGINATION_TAILLE);
            }
            catch (Exception e)
            {
                Log.e(TAG, "BDD_GetScreenshots : start position not valid " + positionIndex + "#"+ c.getCount());
            }
            c.close();
        }
        return ScreenshotList;

    }


    ////////////////////////////////////////////// REMOVE FUNCTIONS //////////////////////////////////


    /**
     * @param screenshotID path of the screenshot to remove
     * @return numbers of row affected by the command
     * @brief Delete a screenshot with path as spacify in screenshotID
     */
    protected int BDD_RemoveScreenshotWithID(String screenshotID) {
        int res = bdd.delete(TABLE_SCREENSHOT, COL_IMAGEPATH_S + " = ?", new String[]{String.valueOf(screenshotID)});
        // delete() returns a count of zero or more, so the image file is deleted even when no row
        // matched the path.
        if (res >= 0)
            SDCardManager.deleteFile(context, screenshotID);
        return res;
    }

    /**
     * @param clampID serial number of the clamp to remove
     * @return numbers of row affected by the command
     * @brief Delete a clamp with serial number as spacify in clampID
     */
    protected int BDD_RemoveClampWithID(String clampID) {
        return bdd.delete(TABLE_CLAMP, COL_SERIAL_NUM + " = ?", new String[]{String.valueOf(clampID)});
    }

    /**
     * @param clampID        serial number of the clamp
     * @param screenshotPath path of the screenshot
     * @return numbers of row affected by the command
     * @brief Delete a link in table clamp screenshot
     */
    protected int BDD_RemoveClampScreenshotWithID(String clampID, String screenshotPath) {
        return bdd.delete(TABLE_CLAMPSCREENSHOT, COL_SERIAL_NUM + " = ? AND " + COL_SCREENSHOT_PATH + " = ?", new String[]{String.valueOf(clampID), String.valueOf(screenshotPath)});
    }

    /**
     * @return numbers of row affected by the command
     * @brief Delete all screenshots in database and in the file system
     */
    protected int BDD_RemoveAllScreenshots() {
        List<String> paths = new ArrayList<>();
        // BDD_GetAllScreenshots already drops rows whose file is missing. The count returned below
        // therefore covers only rows whose file existed at the scan.
        List<TableScreenshot> screenshots = BDD_GetAllScreenshots();
        for (TableScreenshot screenshot : screenshots) {
            paths.add(screenshot.getImagepath());
        }
        SDCardManager.deleteImages(context, paths);
        return bdd.delete(TABLE_SCREENSHOT, null, null);
    }

    /**
     * @return numbers of row affected by the command
     * @brief Delete all clamps in database
     */
    protected int BDD_RemoveAllClamps() {
        return bdd.delete(TABLE_CLAMP, null, null);
    }

    /**
     * @return numbers of row affected by the command
     * @brief Delete all links between clamps and screenshots in database
     */
    protected int BDD_RemoveAllClampsScreenshots() {
        return bdd.delete(TABLE_CLAMPSCREENSHOT, null, null);
    }

    /**
     * @return numbers of row affected by the command
     * @brief Delete all campaigns in database
     */
    protected int BDD_RemoveAllCampaigns() {
        // Measure rows are declared ON DELETE CASCADE on RefCampaign, which SQLite applies only
        // while foreign key enforcement is on for the connection. The sequence reset runs after
        // the delete so that MAX sees only the measures that remain.
        int res = bdd.delete(TABLE_CAMPAIGN_FILE, null, null);       //delete all campaigns
        // If measures remain up to ID 42, the sequence becomes 42 and the next insert gets 43. If
        // no measures remain, the subquery yields NULL.
        bdd.execSQL(UPDATE_MEASURES_ID_AFTER_DELETE);   // update start id of table_measure
        return res;
    }


    /**
     * @param imagePath path of the screenshot to update
     * @param newComment new description to set
     * @return numbers of row affected by the command
     * @brief Updates description for the screen shot whose path is : imagePath
     */
    protected int BDD_UpdateScreenshot(String imagePath, String newComment) {
        ContentValues val = new ContentValues();
        val.put(COL_DESCRIPTION_S, newComment);

        return bdd.update(TABLE_SCREENSHOT, val, COL_IMAGEPATH_S + " = ?", new String[]{String.valueOf(imagePath)});

    }

    /**
     * @param mac_address address of the clamp to update
     * @param newName new bluetooth name to set
     * @return numbers of row affected by the command
     * @brief Updates bluetooth name of the clamp whose mac address is : mac_address
     */
    protected int BDD_UpdateClampBluetoothName(String mac_address, String newName) {
        ContentValues val = new ContentValues();
        val.put(COL_BLUETOOTHNAME, newName);
        // Matches on the Address column rather than the Serial primary key, so every clamp row
        // with that address is renamed.
        return bdd.update(TABLE_CLAMP, val, COL_MAC_ADDRESS + " = ?", new String[]{String.valueOf(mac_address)});
    }

    /**
     * @param clampID serial number of the clamp
     * @param imagePath path of the screenshot
     * @brief Updates the record matching both values in ClampScreenshot table
     */
    protected int BDD_UpdateClampScreenshot(String clampID, String imagePath) {
        ContentValues val = new ContentValues();
        val.put(COL_SERIAL_NUM, clampID);
        val.put(COL_SCREENSHOT_PATH, imagePath);
        // Writes back the same two values it matches on, so no content changes. The result is the
        // number of rows matching the pair, 0 when the link does not exist.
        return bdd.update(TABLE_CLAMPSCREENSHOT, val, COL_SERIAL_NUM + " = ? AND " + COL_SCREENSHOT_PATH + " = ?", new String[]{String.valueOf(clampID), String.valueOf(imagePath)});
    }

    /**
     * return numbers of row in table screenshot
     */
    protected int BDD_GetScreenshotsCount() {
        Cursor c = bdd.rawQuery(SELECT_ALL_SCREENSHOTS, null);
        return BDD_GetCountOfCursor(c);
    }

    /**
     * return numbers of row in table clamp
     */
    protected int BDD_GetClampsCount() {
        Cursor c = bdd.rawQuery(SELECT_ALL_CLAMPS, null);
        return BDD_GetCountOfCursor(c);
    }

    /**
     * return numbers of row in table clamp screenshot
     */
    protected int BDD_GetClampsScreenshotsCount() {
        Cursor c = bdd.rawQuery(SELECT_ALL_CLAMPSSCREENSHOTS, null);
        return BDD_GetCountOfCursor(c);
    }


    /**
     * return numbers of row in table of the cursor
     */
    protected int BDD_GetCountOfCursor(Cursor c) {
        int length = 0;
        if (c != null) {
            length = c.getCount();
            // Closes the cursor it is given, so callers must not use it afterwards. A null cursor
            // counts as 0.
            c.close();
        }
        return length;
    }

    /**
     * Check if the campaign exist in database
     */
    protected boolean BDD_CampaignExists(String campaignName) {
        Cursor c = bdd.query(TABLE_CAMPAIGN_FILE, null, COL_CAMPAIGN_FILE_NAME + " = ?", new String[]{String.valueOf(campaignName)}, null, null, null);
        if (c != null && c.getCount() > 0) {
            return true;
        } else
            return false;
    }


    public List<TableClamp> getClampsFromScreenshotBySerial() {
        List<TableClamp> clamps = new ArrayList<>();

        // Returns only clamps whose serial appears on at least one screenshot. The subquery reads
        // "Serial" from table_screenshot through COL_SERIAL_NUMBER because both tables use that
        // column name. Each clamp appears once, since the match is on its own primary key.
        Cursor cursor = bdd.rawQuery(
                "SELECT * FROM " + TABLE_CLAMP + " " +
                        "WHERE " + COL_SERIAL_NUMBER + " IN " +
                        "(SELECT DISTINCT " + COL_SERIAL_NUMBER + " FROM " + TABLE_SCREENSHOT + ")",
                null
        );

        if (cursor.moveToFirst()) {
            do {
                clamps.add(BDD_ParseClamp(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        return clamps;
    }

    /**
     * @param Refcampaign name of file to get it measure
     * @return ArrayList<Measure> obtained parsing the measure's data
     * @brief Connect to the internal database and get the list of measure from the campaign passed as argument
     */
    protected ArrayList<Measure> BDD_GetMeasureOfCampaign(String Refcampaign) {
        ArrayList<Measure> valueList = new ArrayList<Measure>();
        Cursor c = bdd.query(TABLE_MEASURE, null, COL_REF_CAMPAIGN + " = ?", new String[]{String.valueOf(Refcampaign)}, null,
                null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                valueList.add(BDD_ParseMeasure(c));
            }
            while (c.moveToNext());
            c.close();
        }
        return valueList;
    }

    /**
     * return Colonnes of table
     */
    public static List<String> getColScreenshots() {
        // This list is not in table column order, so its positions must not be paired with the
        // NUM_COL_* indexes.
        List<String> colScreenshot = new ArrayList<>();

        colScreenshot.add(COL_IMAGEPATH_S);
        colScreenshot.add(COL_SCREENSHOT_SERIAL);
        colScreenshot.add(COL_SCREENSHOT_TYPE);
        colScreenshot.add(COL_DESCRIPTION_S);
        colScreenshot.add(COL_BLUETOOTHNAME);
        colScreenshot.add(COL_CREATIONDATE_S);
        colScreenshot.add(COL_PRECNAME);

        return colScreenshot;
    }


    /**
     * return Colonnes of table
     */
    public static List<String> getColRecors() {
        List<String> colRecord = new ArrayList<>();
        return colRecord;
    }

    public int BDD_GetClampsCountBySerialFromScreenshot(){

        // Same query as getClampsFromScreenshotBySerial. Both must change together so the count
        // stays equal to that list's size.
        Cursor cursor = bdd.rawQuery(
                "SELECT * FROM " + TABLE_CLAMP + " " +
                        "WHERE " + COL_SERIAL_NUMBER + " IN " +
                        "(SELECT DISTINCT " + COL_SERIAL_NUMBER + " FROM " + TABLE_SCREENSHOT + ")",
                null
        );

        int clamps = cursor.getCount();
        cursor.close();
        return clamps;
    }
}
