/*
 * Creates and upgrades the SQLite schema for clamps, screenshots, campaign files and their
 * measures, and turns on foreign-key enforcement each time a connection is opened. Both a fresh
 * install and any version upgrade go through the same drop-then-create path, so an upgrade
 * rebuilds the tables empty instead of migrating rows.
 */
package com.prireRel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseSQLiteManager extends SQLiteOpenHelper
{
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing database, which here
	 * recreates every table and discards stored rows.
	 */
	public static final int VERSION_BDD = 7;
	public static final String NOM_BDD = "ca1510";

	public BaseSQLiteManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * SQLite leaves foreign keys off per connection, so this has to run on every open; without it
	 * the ON DELETE CASCADE from table_measure to table_campaign_file is not applied.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);

		//activer les foreign keys sur BDD
		db.execSQL("PRAGMA foreign_keys=ON");
	}

	/**
	 * On a fresh database the DROP statements do nothing; they matter when onUpgrade reuses this
	 * method.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		//supprimer l'ancien BDD
		db.execSQL("DROP TABLE IF EXISTS table_clamp");
		db.execSQL("DROP TABLE IF EXISTS table_screenshot");
		db.execSQL("DROP TABLE IF EXISTS table_campaign_file");
		db.execSQL("DROP TABLE IF EXISTS table_measure");

		//new BDD
		//clamps table
		db.execSQL("CREATE TABLE table_clamp (" +
				"Serial TEXT PRIMARY KEY NOT NULL, " +
				"SerialBCD TEXT, " +
				"PLD TEXT, " +
				"PCD TEXT, " +
				"ModalNumber TEXT, " +
				"BluetoothName TEXT, " +
				"FirwareVersion TEXT, " +
				"IntFirwareVersion INTEGER, " +
				"Address TEXT);");

		//screenshots table
		db.execSQL("CREATE TABLE table_screenshot (" +
				"path TEXT PRIMARY KEY, " +
				"BluetoothName TEXT, " +
				"CreationDate TEXT NOT NULL, " +
				"Type INTEGER, " +
				"comment TEXT, " +
				"PRECName TEXT, " +
				"Serial TEXT);");

		//measures table
		db.execSQL("CREATE TABLE table_measure (" +
				"ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"COL_CO2_value INTEGER, " +
				"COL_Temprerature_value REAL, " +
				"COL_RH_value REAL, " +
				"COL_CO2_HOLD_value INTEGER, " +
				"COL_CO2_MAX_value INTEGER, " +
				"COL_CO2_MIN_value INTEGER, " +
				"COL_Temprerature_HOLD_value REAL, " +
				"COL_Temprerature_MAX_value REAL, " +
				"COL_Temprerature_MIN_value REAL, " +
				"COL_RH_HOLD_value REAL, " +
				"COL_RH_MAX_value REAL, " +
				"COL_RH_MIN_value REAL, " +
				"COL_Date INTEGER, " +
				"RefCampaign TEXT, " +
				"FOREIGN KEY (RefCampaign) REFERENCES table_campaign_file (file_name) ON DELETE CASCADE );");

		//campaign files table
		db.execSQL("CREATE TABLE table_campaign_file (" +
				"file_name TEXT PRIMARY KEY NOT NULL," +
				"FileLength INTEGER, " +
				"SamplingPeriod INTEGER, " +
				"StopTime INTEGER, " +
				"Degree_F_Unit INTEGER);");
	}

	/**
	 * Any upgrade discards old data: the four tables are dropped and recreated empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
