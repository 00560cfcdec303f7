package com.prireRel.database;

import android.content.Context;

import communication.CampaignFile;

import java.util.List;

/**
 * Static front for the one shared BDDStructure. Every method checks for a closed database first
 * and returns a fallback (-1, null, false or 0) instead of throwing, so callers must test for
 * these values.
 */
public class BDDManager
{
	//cursor pagintaion size
	public static final int PAGINATION_TAILLE = 100;

	//bdd instance
	public static BDDStructure myDatabase;
	/**
	 * Placeholder text shown when a stored value is missing; TableClampScreenshot.getImagepath
	 * returns it for a null path.
	 */
	public static String emptyField = "---";

	//---------------- database manager functions ----------------//

	/**
	 * Initializes Database Manger.
	 * Needs to be called in order to use <code>BDDManager</code> methods.
	 * @param context
	 */
	public static void BDDManager_Init(Context context)
	{
		// A second call keeps the open instance. LocalManager_Init still runs every time, which
		// resets the in-memory campaign map and removes all campaign rows.
		if(myDatabase == null)
		{
			myDatabase = new BDDStructure(context);
			// The database must be open before LocalManager_Init, because that call removes all
			// campaign rows through BDDManager, and that removal does nothing while myDatabase is
			// null.
			myDatabase.BDD_Open();
		}

		//init local database
		LocalCampaignsManager.LocalManager_Init();
	}

	/**
	 * Closes myDatabase and free it's instance.
	 */
	public static void BDDManager_Destroy()
	{
		if(myDatabase != null)
			myDatabase.BDD_Close();
		
		// myDatabase is cleared before LocalManager_Destroy, so the campaign removal inside it
		// returns -1 here. Campaign rows are removed at the next BDDManager_Init instead.
		myDatabase = null;
		LocalCampaignsManager.LocalManager_Destroy();
	}

	//---------------- campaigns BDD functions ----------------//

	/**
	 * Save new <code>CampaignFile</code>.
	 * @param campaignFile : campaign file infos.
	 * @return The row id of the sequence row or -1 if the database is not open.
	 */
	public static long BDDManager_InsertCampaignFile (CampaignFile campaignFile)
	{
		if(myDatabase == null)
			return -1;

		return myDatabase.BDD_InsertCampaignFile(campaignFile);
	}

	/**
	 * Get campaign file informations.
	 * @param id : compaign file name.
	 * @return the sequence informations.
	 */
	public static CampaignFile BDDManager_GetCampaignWithID (String id)
	{
		if(myDatabase == null)
			return null;

		return myDatabase.BDD_GetCampaignWithID(id);
	}

	/**
	 * Check if the desired campaign exists.
	 * @param campaignName : campaign name.
	 * @return <code>True</code> if the campaign is saved or <code>False</code> otherwise.
	 */
	public static boolean BDDManager_CampaignExists (String campaignName)
	{
		if(myDatabase == null)
			return false;

		return myDatabase.BDD_CampaignExists(campaignName);
	}

	/**
	 * Remove all campaigns from BDD.
	 * @return The number of all campaigns that were removed.
	 */
	public static int BDDManager_RemoveAllCamapaigns ()
	{
		// -1 means the database is not open, which is distinct from 0 campaigns removed.
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveAllCampaigns();
	}

	//---------------- Saved Screenshot comments BDD functions ----------------//

	/**
	 * Save new <code>TableScreenshot</code>.
	 * @param newScreen : saved image informations.
	 * @return The row id of the saved sequence or -1 if it didn't succeed.
	 */
	public static long BDDManager_InsertScreenshot (TableScreenshot newScreen)
	{
		if(myDatabase == null)
			return -1;

		return myDatabase.BDD_InsertScreenshot(newScreen);
	}

	/**
	 * Get image informations.
	 * @param pathFile : image path.
	 * @return all saved information about the screenshot.
	 */
	public static TableScreenshot BDDManager_GetScreenshotWithID (String pathFile)
	{
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetScreenshotWithID(pathFile);
	}

	/**
	 * Get all saved images informations.
	 * @return all saved screens informations.
	 */
	public static List<TableScreenshot> BDDManager_GetAllScreenshots()
	{
		// Null means the database is closed, so callers must check for null before iterating.
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetAllScreenshots();
	}

	/**
	 * Get desired number of screens informations.
	 * @param offset : number of screens to skip. (points to the next screens to return)
	 * @return all saved screens informations.
	 */
	public static List<TableScreenshot> BDDManager_GetScreenshots (int offset)
	{
		// offset counts rows to skip, not pages.
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetScreenshots(offset);
	}

	/**
	 * Delete saved screenshot.
	 * @param itemID : screenshot id.
	 * @return The number of removed screenshots or -1 if it failed to remove.
	 */
	public static int BDDManager_RemoveScreenshotWithID (String itemID)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveScreenshotWithID(itemID);
	}

	/**
	 * Delete all saved screenshots.
	 * @return The number of removed Screenshots or -1 if it failed to remove.
	 */
	public static int BDDManager_RemoveAllScreenshots()
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveAllScreenshots();
	}

	public static int BDDManager_UpdateScreenshot(String imagePath,String newComment)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_UpdateScreenshot( imagePath, newComment);

	}

	/**
	 * Get screens informations count.
	 * @return The number of saved screens.
	 */
	public static int BDDManager_GetScreenshotsCount ()
	{
		// Returns 0 when closed, so a closed database looks the same as an empty table. The remove
		// methods return -1 in that case instead.
		if(myDatabase == null)
			return 0;
		else
			return myDatabase.BDD_GetScreenshotsCount();
	}

	//---------------- table clamp  functions ----------------//

	public static List<TableClamp> BDD_GetClampsFromScreenshotBySerial ()
	{
		if(myDatabase == null)
			return null;
		else
			return myDatabase.getClampsFromScreenshotBySerial();
	}

	/**
	 * Unlike the other count methods, this returns -1 rather than 0 when the database is closed.
	 */
	public static int BDD_GetClampsCountBySerialFromScreenshot ()
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_GetClampsCountBySerialFromScreenshot();
	}


	//---------------- Saved Clamp screenshots BDD functions ----------------//

	/**
	 * Save new <code>ClampScreenshot</code>.
	 * @param newClampScreen : 
	 * @return The row id of the saved sequence or -1 if it didn't succeed.
	 */
	public static long BDDManager_InsertClampScreenshot (TableClampScreenshot newClampScreen)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_InsertClampScreenshot(newClampScreen);
	}


	/**
	 * Get clamp image informations.
	 * @param pathFile : image path.
	 * @return all saved information about the image.
	 */
	public static TableClampScreenshot BDDManager_GetClampScreenshotWithID (String serialDecimal,String pathFile)
	{
		// A clamp screenshot is identified by both the clamp serial and the image path.
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetClampScreenshotWithID(serialDecimal,pathFile);
	}


	/**
	 * Update clamp screenshot.
	 * @param serialdecimal
	 * @param newPath
	 * @return The number of updated screenshots or -1 if it failed to update.
	 */
	public static int BDDManager_UpdateClampScreenshot(String serialdecimal,String newPath)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_UpdateClampScreenshot(serialdecimal, newPath);

	}

	/**
	 * Get all saved clamp images informations.
	 * @return all saved images informations.
	 */
	public static List<TableClampScreenshot> BDDManager_GetAllClampsScreenshots()
	{
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetAllClampScreenshots();
	}


	/**
	 * Both the serial and the item id are passed to pick a single clamp screenshot row.
	 */
	public static int BDDManager_RemoveClampScreenshotWithID(String serialDecimal,String itemID)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveClampScreenshotWithID(serialDecimal,itemID);
	}

	/**
	 * Delete all saved screenshots.
	 * @return The number of removed Screenshots or -1 if it failed to remove.
	 */
	public static int BDDManager_RemoveAllClampsScreenshots()
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveAllClampsScreenshots();
	}


	/**
	 * Get clamp screens informations count.
	 * @return The number of saved clamp screens.
	 */
	public static int BDDManager_GetClampsScreenshotsCount ()
	{
		if(myDatabase == null)
			return 0;
		else
			return myDatabase.BDD_GetClampsScreenshotsCount();
	}


	//---------------- table clamp  functions ----------------//

	/**
	 * Save new <code>TableClamp</code>.
	 * @param newClamp : saved clamp informations.
	 * @return The row id of the saved sequence or -1 if it didn't succeed.
	 */
	public static long BDDManager_InsertClamp(TableClamp newClamp)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_InsertClamp(newClamp);
	}

	public static TableClamp BDDManager_GetClampWithID (String serialDecimal)
	{
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetClampWithID(serialDecimal);
	}

	public static int BDDManager_UpdateClamp(String macAddress,String bluetoothName)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_UpdateClampBluetoothName(macAddress, bluetoothName);

	}

	/**
	 * Get all saved clamps informations.
	 * @return all saved clamp informations.
	 */
	public static List<TableClamp> BDDManager_GetAllClamps()
	{
		if(myDatabase == null)
			return null;
		else
			return myDatabase.BDD_GetAllClamps();
	}


	public static int BDDManager_RemoveClampWithID (String itemID)
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveClampWithID(itemID);
	}

	/**
	 * Delete all saved Clamps.
	 * @return The number of removed Clamps or -1 if it failed to remove.
	 */
	public static int BDDManager_RemoveAllClamps ()
	{
		if(myDatabase == null)
			return -1;
		else
			return myDatabase.BDD_RemoveAllClamps();
	}

	/**
	 * Get clams informations count.
	 * @return The number of saved clamps.
	 */
	public static int BDDManager_GetClampsCount ()
	{
		if(myDatabase == null)
			return 0;
		else
			return myDatabase.BDD_GetClampsCount();
	}


	/**
	 * Check if the desired clamp exists.
	 * @param serialDecimal : clamp serial.
	 * @return <code>True</code> if the clamp is saved or <code>False</code> otherwise.
	 */
	public static boolean BDDManager_ClampExists (String serialDecimal) 
	{
		// Existence is decided by a full row lookup on the given serial. A closed database reports
		// false.
		if(myDatabase == null)
			return false;
		else
			return(myDatabase.BDD_GetClampWithID(serialDecimal) != null);
	}
}
