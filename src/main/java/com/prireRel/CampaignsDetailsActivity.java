package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CampaignsDetailsTab;
import com.prireRel.widgets.CustomPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import communication.CampaignFile;
import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tab per selected campaign and fills each tab with its campaign file, read from the
 * local cache or downloaded from its device one campaign at a time. Tab i, titles[i], layouts[i]
 * and mCampaigns[i] always describe the same campaign.
 */
public class CampaignsDetailsActivity extends GeneralActivity {
	/* Constants used for extras */
	public static final String EXTRA_CAMPAIGN_KEY 		= "periods";
	
	/* Constants */
	public final static byte REQUEST_CODE_GRAPH = 2;
	public final static byte REQUEST_CODE_INFO = 1;
	public final static byte REQUEST_CODE_SETTINGS = 3;
	public static final String CAMPAIGNS_REPORT_TYPE = "CampaignsReportType";
	public final static int SIMPLE_REPORT_TYPE = 9;
	public static final int REQUEST_PERIODS_LIST = 0;
	public static final int CONF_INDEX_REPORT = 8;
	public static final String CAMPAIGNS_REPORT = "CampaignsReport";
	Context mContext = this;
	CustomPagerAdapter pagerAdapter;
	private List<TempCampaign> mCampaigns = new ArrayList<TempCampaign>();
	List<LinearLayout> layouts = new ArrayList<LinearLayout>();
	List<String> titles = new ArrayList<String>();
	/**
	 * Starts at -1 so that the first loadSelectedCampaigns call moves it to 0, the first campaign.
	 */
	private int mCurrentIndex = -1;
	
	/* Listener for the report button */
	private OnClickListener mReportListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ReportsActivity.class);
			intent.putParcelableArrayListExtra(CAMPAIGNS_REPORT, (ArrayList<? extends Parcelable>) mCampaigns);
			intent.putExtra(CAMPAIGNS_REPORT_TYPE, SIMPLE_REPORT_TYPE);
			startActivity(intent);
		}
	};
	
	/* Listener for the settings button */
	private OnClickListener mSettingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, CampaignsSettingsActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SETTINGS);
		}
	};
	
	/* Listener for the graph button */
	private OnClickListener mGraphListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GraphActivityDownloadMeasures.class);
			intent.putParcelableArrayListExtra("campaigns_selected", (ArrayList<? extends Parcelable>) mCampaigns);
			startActivityForResult(intent, REQUEST_CODE_GRAPH);
		}
	};
	
	/* Listener for the info button */
	private OnClickListener mInfoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, RecordedMesureSettings.class);
			// currentTab is used as an index into mCampaigns, which works because tabs and
			// campaigns keep the same order.
			intent.putExtra("title", mCampaigns.get(currentTab).getmCampaignHeader().getCampaignName(mContext));
			intent.putExtra("startDate", mCampaigns.get(currentTab).getStartDate());
			intent.putExtra("startTime", mCampaigns.get(currentTab).getStartDate());
			intent.putExtra("period", mCampaigns.get(currentTab).getDurationOfCampaign());
			intent.putExtra("setDateAndTime", false);
			startActivityForResult(intent, REQUEST_CODE_INFO);
		}
	};
	
	/* Listener for the confinement index button */
	private OnClickListener mConfIndexListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(mContext, CampaignPeriodsList.class);
			// The tab view holds the key of its campaign, and this key is passed to the periods
			// list.
			intent.putExtra(EXTRA_CAMPAIGN_KEY, ((CampaignsDetailsTab)layouts.get(currentTab)).getCampaignID());
			startActivityForResult(intent, REQUEST_PERIODS_LIST);
		}
	};

	//______________________________________________________________________________________
    // GENERAL MANAGEMENTS
	//______________________________________________________________________________________
    
	/**
	 * Called when the communication service is connected.
	 * Check if we are connected to some sensors.
	 */
	@Override
	public void onCommunicationServiceConnected() {
		// On later reconnections, this only drops or marks the tabs of devices that are no longer
		// connected. On the first connection, it reads the connected devices and starts the
		// sequential download.
		if (!Gen_IsFirstTime()){
			Gen_VerifyIfDevicesConnected();
			for (Device device : listActiveDevice){
				if (!device.isConnected()){
					updateTabsOfDevice(device);
				}
			}
		}else {
			try {
				listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
			loadSelectedCampaigns();
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Get intent */
        mCampaigns = getIntent().getParcelableArrayListExtra("campaigns_selected");
        setActionBottomBar();
        SetTabsLayout(0);
    }
    
    /**
     * Called when the orientation of the screen changes.
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// On rotation, layouts is not empty, so SetTabsLayout reuses the existing tab views
		// instead of building new ones.
		Gen_OnCreate();
		/* Build the action bar and bottom bar. */
		setActionBottomBar();
		/* Set the tabs layout. */
		SetTabsLayout(currentTab);
	}
	
	/**
	 * Called when an intent comes back.
	 * Update the tabs.
	 */
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
		// resultCode is not checked. Settings can affect every tab, while the periods list only
		// changes the current one.
		switch (requestCode) {
		case REQUEST_CODE_SETTINGS :
			for(LinearLayout layout : layouts){
				((CampaignsDetailsTab)layout).updateAdapter();
			}
			break;
		case REQUEST_PERIODS_LIST :
			((CampaignsDetailsTab)layouts.get(currentTab)).updateAdapter();
			break;
		}
	}
	
	//______________________________________________________________________________________
    // CREATION METHODS
	//______________________________________________________________________________________
    
    /**
     * Set the action bar and bottom bar for this activity.
     */
    private void setActionBottomBar(){
		/* Set action bar. */
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.campaigns_details_title), null);
		
    	/* Set the bottom bar. */
        Gen_SetBottombar((byte) 1);
        Gen_SetBottombarFirstIcon(R.drawable.settings_blanc, mSettingsListener);
        Gen_SetBottombarSecondIcon(R.drawable.info_blanc, mInfoListener);
    	Gen_SetBottombarFourthIcon(R.drawable.graph_blanc, mGraphListener);
    	Gen_SetBottombarFifthIcon(R.drawable.report_blanc, mReportListener);
    	Gen_SetBottombarIndexButton(mConfIndexListener);
    	
    }

	/**
	 * Set the tab layout with pages for each campaign.
	 * 
	 * @param indexToSet the tab to select
	 */
	private void SetTabsLayout(int indexToSet) {
		/* Change page layout if no layouts yet */
		if (layouts.isEmpty()){
			// Appends to titles and layouts in campaign order, keeping the three lists
			// index-aligned.
			for (TempCampaign campaign : mCampaigns){
		    	String title = campaign.getmCampaignHeader().getCampaignName(mContext);
		    	title += "\n" + campaign.getmDeviceName();
				titles.add(title);
		    	String key = LocalCampaignsManager.LocalManager_GenerateKey(campaign.getmCampaignName(), campaign.getmDeviceAdress());
				// The campaign file can still be null here; updateDataOfCampaign sets it once the
				// campaign is loaded.
				layouts.add(new CampaignsDetailsTab(mContext, key, LocalCampaignsManager.LocalManager_GetCampaignFile(campaign.getmDeviceAdress(), campaign.getmCampaignName())));
			}
		}
    	/* Set the tabs layout. */
    	pagerAdapter = new CustomPagerAdapter(titles, layouts);
    	// A new adapter is built on each call so it wraps the current titles and layouts.
    	Gen_SetTabsLayout(pagerAdapter, indexToSet);
	}
	
	/**
	 * Remove the tabs of the device that have no campaign file and mark the others as disconnected.
	 */
	private synchronized void updateTabsOfDevice(Device device){
		// Removes the entry from all three lists at index i so they stay aligned, and moves
		// mCurrentIndex back with them. The i-- makes the loop check the entry that shifted into slot i.
		for (int i = 0; i < mCampaigns.size(); i++){
			if (mCampaigns.get(i).getmDeviceAdress().equals(device.getAddress())){
				if (((CampaignsDetailsTab)(layouts.get(i))).getmCampaignFile() == null){
					titles.remove(i);
					layouts.remove(i);
					mCampaigns.remove(i);
					if (i <= mCurrentIndex) mCurrentIndex--;
					i--;
				}else {
					// Tabs that already have data stay visible and get a disconnected suffix.
					titles.set(i, titles.get(i) + 
							" (" + getString(R.string.sensor_disconnected) +
							") ");
				}
			}
		}
	    ((TabPageIndicator) findViewById(R.id.indicator)).notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		// Once loading is over, if the removals left no campaign with data, the user is sent back home.
		if (mCurrentIndex >= mCampaigns.size()) verifyLoadedCampaigns();
	}

	/**
	 * Counts the campaigns that hold a file. An empty list also counts as zero and shows the
	 * no-device popup.
	 */
	private void verifyLoadedCampaigns() {
		int count = 0;
		for (TempCampaign campaign : mCampaigns){
			if (campaign.getmCampaignFile() != null){
				count++;
			}
		}
		if (count == 0){
			showPopupNoDeviceConnected_GoHome();
		}
	}
	
	//______________________________________________________________________________________
    // REFRESH INTERFACE METHODS
	//______________________________________________________________________________________
	
	/**
	 * Request campaigns sequentially from each device.
	 */
	private void loadSelectedCampaigns(){
		// Each call handles exactly one campaign. Index 0 opens the waiting dialog, and going past
		// the end closes it and checks the result.
		mCurrentIndex++;
		if (mCurrentIndex == 0){
			Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
		}
		if (mCurrentIndex >= mCampaigns.size()){
			Gen_HideWaiting();
			verifyLoadedCampaigns();
			return;
		}
		/* Load data from memory is it is already done. */
		String key = LocalCampaignsManager.LocalManager_GenerateKey(mCampaigns.get(mCurrentIndex).getmCampaignName(), mCampaigns.get(mCurrentIndex).getmDeviceAdress());
		// A cached campaign is applied at once and the next one follows through a direct recursive
		// call.
		if (LocalCampaignsManager.LocalManager_CampaignIsLoaded(mCampaigns.get(mCurrentIndex).getmDeviceAdress(), mCampaigns.get(mCurrentIndex).getmCampaignName())){
			updateDataOfCampaign(key, LocalCampaignsManager.LocalManager_GetCampaignFile(mCampaigns.get(mCurrentIndex).getmDeviceAdress(), mCampaigns.get(mCurrentIndex).getmCampaignName()));
			loadSelectedCampaigns();
		} 
		/* Else download it. */
		else {
	    	// The next campaign is requested from CampaignReceived or CampaignNotReceived, or here at
	    	// once when the device is not connected or not listed.
	    	try {
	    		List<Device> activeDevices = new ArrayList<Device>();
	    		for (Device device : listActiveDevice){
	    			if (device.getAddress().equals(mCampaigns.get(mCurrentIndex).getmDeviceAdress())){
	    				if (device.isConnected()){
			    			activeDevices.add(device);
				    		// Only the campaign's own device is made active before the request.
				    		remoteICommunicationService.SetActiveDevices(activeDevices);
				    		remoteICommunicationService.getCampaign(mCampaigns.get(mCurrentIndex).getmCampaignName());
				    		return;
	    				} else {
	    					break;
	    				}
	    			}
	    		}
	    		loadSelectedCampaigns();
	    	} catch (RemoteException e) {
	        	e.printStackTrace();
			}
		}
	}
    
    //______________________________________________________________________________________
    // LISTENING METHODS
	//______________________________________________________________________________________
    
    private void updateDataOfCampaign(String key, final CampaignFile l_file){
		// Relies on mCurrentIndex still pointing at the campaign this file belongs to.
		mCampaigns.get(mCurrentIndex).setmCampaignFile(l_file);
		try {
			mCampaigns.get(mCurrentIndex).setMeasuresDate();
		} catch (Exception e) {
			Log.e(TAG, "updateDataOfCampaign (setMeasuresDate) : Exception", e);
		}
		for(final LinearLayout tab : layouts){
			if (((CampaignsDetailsTab)tab).getCampaignID().equals(key)){
				// Can be called from the communication callback thread, so the view is only
				// changed on the UI thread.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						((CampaignsDetailsTab)tab).setmCampaignFile(l_file);
					}
				});
				break;
			}
		}
	}
	
	//______________________________________________________________________________________
    // CALLBACK
	//______________________________________________________________________________________
	
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {
		
		@Override
		public void CampaignReceived(BluetoothDevice device, CampaignFile file)
				throws RemoteException {
			super.CampaignReceived(device, file);
			// Caches the file under the current campaign's name, so later loads take the cached
			// path.
			LocalCampaignsManager.LocalManager_LoadCampaign(device.getAddress(), mCampaigns.get(mCurrentIndex).getmCampaignName(), file);
			String key = LocalCampaignsManager.LocalManager_GenerateKey(mCampaigns.get(mCurrentIndex).getmCampaignName(), device.getAddress());
			updateDataOfCampaign(key, file);
			loadSelectedCampaigns();
		};
		
		@Override
		public void CampaignNotReceived(BluetoothDevice device) throws RemoteException {
			super.CampaignNotReceived(device);
			final Device l_device = getDeviceWithAddress(device.getAddress());
			final String name = CommunicationService.getBluetoothNameOfLocalDevice(device.getAddress());
			// The dialog and the tab changes touch views, so they run on the UI thread. The
			// download chain continues right away.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showRecordingSensorDialog(name);
					updateTabsOfDevice(l_device);
				}
			});
			loadSelectedCampaigns();
		};
		
		/**
		 * Handles the lost connection, stays here and updates the tabs of the device.
		 */
		@Override
		public void notificationConnectionLost(final Device device) {
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					generic_connectionLostStayHere(device);
					// The device can be null, so tabs are only updated when it is known.
					if (device != null)
						updateTabsOfDevice(device);
				}
			});
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}
}
