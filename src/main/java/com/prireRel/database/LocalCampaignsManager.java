/*
 * Keeps campaigns listed by each device in a static map keyed by device address plus campaign
 * name, where an entry holds a header and, once loaded, a campaign file. When four files are
 * already held in memory, the next load writes every held file into the database campaign table
 * under the same key and detaches it from memory. Lookups check the database first and then the
 * map. LocalManager_Init must run first, because most methods dereference the map without a null
 * check. BDDManager_Init calls it after opening the database.
 */
package com.prireRel.database;

import android.util.Log;

import communication.CampaignFile;
import communication.CampaignHeader;
import communication.CampaignsList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
* Keeps device campaigns in memory and moves loaded campaign files to the BDD when too many are loaded.
*/
public class LocalCampaignsManager
{
	protected static String TAG;
	protected static boolean DEBUG;
	/**
	 * Null before Init and after Destroy; an entry whose campaign file is null has only its listed
	 * header.
	 */
	private static HashMap<String, TempCampaign> TempCampaignsFile; //hashmap of campaigns (could be saved to local bdd)
	
	/**
	 * When this many entries hold a file, the next LocalManager_LoadCampaign moves all of them to
	 * the database.
	 */
	private static final int MAX_CAMPAIGNS_NUMBER = 4;
	
	static
	{
		TAG = "LocalCampaignsManager";
		DEBUG = false;
	}
	
	/**
	 * Replaces the map, dropping every entry, and empties the database campaign table so that
	 * database-first lookups start from nothing.
	 */
	public static void LocalManager_Init()
	{
		TempCampaignsFile = new HashMap<String, TempCampaign>();
		BDDManager.BDDManager_RemoveAllCamapaigns();
	}
	
	/**
	 * When called from BDDManager_Destroy the database is already null, so the removal returns -1
	 * and leaves the table; the next Init clears it instead.
	 */
	public static void LocalManager_Destroy()
	{
		if(TempCampaignsFile != null)
		{
			TempCampaignsFile.clear();
		}
		
		TempCampaignsFile = null;
		
		BDDManager.BDDManager_RemoveAllCamapaigns();			 
	}
	
	/**
	 * A campaign counts as loaded if it was moved to the database or its map entry has a file; a
	 * header-only entry does not count.
	 */
	public static boolean LocalManager_CampaignIsLoaded(String deviceAddress, String campaignName)
	{
		if(BDDManager.BDDManager_CampaignExists(LocalCampaignsManager.LocalManager_GenerateKey(campaignName, deviceAddress)))
			return true;
		else if((TempCampaignsFile != null) && TempCampaignsFile.containsKey(LocalCampaignsManager.LocalManager_GenerateKey(campaignName, deviceAddress)) 
				&& (TempCampaignsFile.get(LocalCampaignsManager.LocalManager_GenerateKey(campaignName, deviceAddress)).getmCampaignFile() != null))
			return true;
		else
			return false;
	}
	
	public static CampaignFile LocalManager_GetCampaignFile(String deviceAddress, String campaignName)
	{
		return LocalManager_GetCampaignFile(LocalCampaignsManager.LocalManager_GenerateKey(campaignName, deviceAddress));
	}
	
	/**
	 * A database row wins over the map; returns null if neither has the key or the entry holds no
	 * file.
	 */
	public static CampaignFile LocalManager_GetCampaignFile(String key)
	{
		CampaignFile campaignFile = null;
		
		if(BDDManager.BDDManager_CampaignExists(key))
		{
			campaignFile = BDDManager.BDDManager_GetCampaignWithID(key);
		}
		else if((TempCampaignsFile != null) && TempCampaignsFile.containsKey(key))
		{
			campaignFile = (TempCampaignsFile.get(key)).getmCampaignFile();
		}
		
        return campaignFile;
	}
	
	/**
	 * Reads the map only, so after a move to the database the returned entry has a null file.
	 */
	public static TempCampaign LocalManager_GetCampaign(String key)
	{
		TempCampaign campaign = null;
		
		if((TempCampaignsFile != null) && TempCampaignsFile.containsKey(key))
		{
			campaign = TempCampaignsFile.get(key);
		}
		
        return campaign;
	}
	
	/**
	 * The two lists are paired by index; if the header list is shorter, get throws, that index is
	 * logged and skipped, and the loop goes on. Keys already in the map are left as they are, so
	 * relisting keeps any attached file.
	 */
	public static void LocalManager_LoadCampaignsList(String deviceAdress, String deviceName, CampaignsList list)
	{
		for(int i=0; i<list.getCampaignsList().size(); i++)
		{
			try
			{
				String campaignName = list.getCampaignsList().get(i);
				CampaignHeader campaignHeader = list.getCampaignsNamesList().get(i);
				
				if(!TempCampaignsFile.containsKey(LocalManager_GenerateKey(campaignName, deviceAdress)))
				{
					TempCampaign newCampaign = new TempCampaign(deviceAdress, deviceName, campaignName, campaignHeader, null);

					TempCampaignsFile.put(LocalManager_GenerateKey(campaignName, deviceAdress), newCampaign);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "LocalManager_LoadCampaignsList error invalid index " + i, e);
			}
		}
	}
	
	/**
	 * Example: with four files held, loading a fifth inserts the four into the database, detaches
	 * them, then attaches the new file, leaving one held. If the key was never listed, the file is
	 * not stored.
	 */
	public static void LocalManager_LoadCampaign(String deviceAdress, String campaignName, CampaignFile campaignFile) 
	{
		//check number of loaded campaigns	- move to db when max number is reached
		if(TempCampaignsFile != null)
		{
			if(LocalManager_GetLoadedCampaignsNumber() >= MAX_CAMPAIGNS_NUMBER)
			{
				for(TempCampaign campaign : TempCampaignsFile.values())
				{
					if(campaign.getmCampaignFile() != null)
					{
						// The ID is set to the lookup key so that BDDManager_CampaignExists(key)
						// finds the row afterwards.
						campaign.getmCampaignFile().setID(LocalManager_GenerateKey(campaign.getmCampaignName(), campaign.getmDeviceAdress()));
						BDDManager.BDDManager_InsertCampaignFile(campaign.getmCampaignFile());
					}
				}
				// Detaching drops the loaded count back to zero; later reads of these campaigns
				// are answered by the database.
				removeLoadedCampaigns();
			}
			
			if(TempCampaignsFile.containsKey(LocalManager_GenerateKey(campaignName, deviceAdress)))
			{
				
				TempCampaignsFile.get(LocalManager_GenerateKey(campaignName, deviceAdress)).setmCampaignFile(campaignFile);
				
				try
				{
					TempCampaignsFile.get(LocalManager_GenerateKey(campaignName, deviceAdress)).setMeasuresDate();
				}
				catch(Exception e)
				{
					Log.e(TAG, "LocalManager_LoadCampaign (setMeasuresDate) : Exception", e);
				}
			}
		}
	}

	/**
	 * Entries and headers stay; only the attached files are cleared.
	 */
	private static void removeLoadedCampaigns() 
	{
		for(TempCampaign campaign : TempCampaignsFile.values())
		{
			campaign.setmCampaignFile(null);
		}
	}
	
	/**
	 * Empties the map only; rows already moved to the database stay.
	 */
	public static void LocalManager_ClearAllCamapigns()
	{
		if(TempCampaignsFile == null)
			return;
		
		TempCampaignsFile.clear();
	}
	
	/**
	 * Counts entries that have a file attached; throws if called before Init.
	 */
	public static synchronized int LocalManager_GetLoadedCampaignsNumber()
	{
		int loadedCampaigns = 0;
		
		for(String key : TempCampaignsFile.keySet())
		{
			if(TempCampaignsFile.get(key).getmCampaignFile() != null)
			{
				loadedCampaigns ++;
			}
		}
		
		return loadedCampaigns;
	}
	
	/**
	 * Keeps entries whose address equals the argument exactly and sorts them by
	 * TempCampaign.compareTo; the list is new but its elements are the map's own objects.
	 */
	public static List<TempCampaign> LocalManager_GetTempCampaignsOfDevice(String deviceAdress) 
	{
		List<TempCampaign> deviceCampaigns = new ArrayList<TempCampaign>();

		for(TempCampaign campaign : TempCampaignsFile.values())
		{
			if(campaign.getmDeviceAdress().equals(deviceAdress))
			{
				deviceCampaigns.add(campaign);
			}
		}

		//Sort List using TempCampaign's natural order
		Collections.sort(deviceCampaigns,new Comparator<TempCampaign>()
				{
			public int compare(TempCampaign lhs, TempCampaign rhs)
			{
				return lhs.compareTo(rhs);
			}
				});

		return deviceCampaigns;
	}
	
	/**
	 * Example: address "A1" and name "log" give "A1_log"; database IDs and map keys share this
	 * format.
	 */
	public static String LocalManager_GenerateKey(String simpleName, String deviceAdress)
	{
		return deviceAdress + "_" + simpleName;
	}
	
	//fills the map with fake campaigns for testing
	public static void LocalManager_GenerateFakeCampaigns(String deviceAdress)
	{
		// One header object is changed between the three puts; only its simple name differs for
		// each entry. Puts replace any entries with the same keys.
		CampaignHeader headerCampaign;
		
		headerCampaign = new CampaignHeader();
		headerCampaign.setYear(2013);
		headerCampaign.setMonth(11);
		headerCampaign.setWeekly_day(5);
		headerCampaign.setHour(14);
		headerCampaign.setMinutes(0);
		headerCampaign.setSeconds(0);

		headerCampaign.setSimpleName("campaign 1");
		TempCampaignsFile.put((LocalManager_GenerateKey("campaign 1", deviceAdress)), new TempCampaign(deviceAdress, "Room 26", "campaign 1", headerCampaign, null));

		headerCampaign.setSimpleName("campaign 2");
		TempCampaignsFile.put((LocalManager_GenerateKey("campaign 2", deviceAdress)), new TempCampaign(deviceAdress, "Room 26", "campaign 2", headerCampaign, null));

		headerCampaign.setSimpleName("campaign 3");
		TempCampaignsFile.put((LocalManager_GenerateKey("campaign 3", deviceAdress)), new TempCampaign(deviceAdress, "Room 26", "campaign 3", headerCampaign, null));
		
	}

	/**
	 * Returns the live map, not a copy, so caller changes alter shared state; null before Init.
	 */
	public static HashMap<String, TempCampaign> LocalManager_GetTempCampaignsFile() 
	{
		return TempCampaignsFile;
	}

	/**
	 * Builds header-only entries like LocalManager_LoadCampaignsList, with the same skip on a bad
	 * index, but leaves the map untouched.
	 */
	public static List<TempCampaign> LocalManager_GenerateCampaignsList(String deviceAdress, String deviceName, CampaignsList list) 
	{
		List<TempCampaign> listOfCampaigns = new ArrayList<TempCampaign>();
		
		for(int i=0; i<list.getCampaignsList().size(); i++) 
		{
			try
			{
				String campaignName = list.getCampaignsList().get(i);
				CampaignHeader campaignHeader = list.getCampaignsNamesList().get(i);

				listOfCampaigns.add(new TempCampaign(deviceAdress, deviceName, campaignName, campaignHeader, null));
			}
			catch(Exception e)
			{
				Log.e(TAG, "LocalManager_GenerateCampaignsList error invalid index " + i, e);
			}
		}
		
		return listOfCampaigns;
	}
}
