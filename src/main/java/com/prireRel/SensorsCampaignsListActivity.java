/*
 * Shows the campaigns stored on every connected sensor, so the user can pick some and open them in
 * CampaignsDetailsActivity. When the communication service connects, the activity queries the
 * devices one at a time. Each received or not-received callback adds that device's entry to the
 * adapter, then calls getCampaignListOfCurrentDevice to query the next device. SensorsNumber and
 * CurrentSensorIndex hold the progress of this sweep. The bottom-bar loading indicator and the
 * details button both follow that progress.
 */
package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.widgets.CampaignsAdapter;
import com.prireRel.widgets.SelectionChangeListener;

import communication.CampaignsList;
import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

public class SensorsCampaignsListActivity extends GeneralActivity implements SelectionChangeListener{

	
	 
	//constants for embedded intents
    public final static String EXTRA_LIST_CAMPAIGNS = "campaigns_selected";    
    public static final byte MAX_CAMPAIGNS_NUMBER = 4;
    public static final int REQUEST_CODE_DETAILS = 0;
    /**
     * Static, so any class can read it; the scroll listener sets it to the index of the first
     * visible row.
     */
    public static int lastPosition;

	private CampaignsAdapter adapter;
	private ListView list;
	Context mContext = this;

	/**
	 * Set when the device list is fetched. With 3 devices, the sweep is finished once
	 * CurrentSensorIndex reaches 3.
	 */
	private int SensorsNumber = 0;
	private int CurrentSensorIndex = 0;
	
	
	
	
	/**
	 * showHideLoading attaches this listener only after loading is hidden; an empty selection
	 * shows a warning instead of opening details.
	 */
	private OnClickListener mDetailsListener = new OnClickListener() {				
		@Override
		public void onClick(View v) {
			if (adapter.mSelectionList.isEmpty()) {
				showNoCampaignsSelectedDialog();
			} else {
				GoToDetailsScreen();
			}
		}
	};

	
	
	
	

	
	
	
	
	   @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Gen_SetMainLayout(R.layout.layout_data_list);
			Gen_SetActionbarFirstIcon();
		    Gen_SetActionbarTitle(getString(R.string.campaigns_list_title), null);
		    Gen_SetBottombar((byte) 2);
			adapter = new CampaignsAdapter(mContext, this);
			setListView();
		}

		
		
		

		
		
		
		
		@Override
		protected void onDestroy() {
			adapter.clearContent();
			super.onDestroy();
		}
		
		
		
		
		
		
		//Will go the details activity
		 private void GoToDetailsScreen(){
			// Copies the selection into a new ArrayList, because putParcelableArrayListExtra needs
			// an ArrayList and the intent gets its own list instance.
			List selectedCampaigns = new ArrayList();
		    selectedCampaigns.addAll(adapter.mSelectionList);
			Intent intentToDetails = new Intent(this, CampaignsDetailsActivity.class);
			intentToDetails.putParcelableArrayListExtra(EXTRA_LIST_CAMPAIGNS, (ArrayList) selectedCampaigns);
			startActivityForResult(intentToDetails, REQUEST_CODE_DETAILS);
		}
		 
		 
		
		 
		 
		 @Override
		 public InstanceCommunicationCallBack getmCallback() {
				return mCallback;
			}
		 
		 
		 
		 
		 //REMOVE ALL THE UNLOADED CAMPAIGNS FOR ALL LOST CONNECTION DEVICES
		 private void removeUnloadedCampaignsOfDevice(){
			 // Walks every device in listActiveDevice, whether it is connected or not, and drops
			 // its campaigns from the adapter.
			 for(Device insDevice : listActiveDevice){					 
				 adapter.removeCampaignsOfDevice(insDevice);
			 }
		 }
		 
		 
		//REMOVE ALL THE UNLOADED CAMPAIGNS FOR THE SPECIFIED LOST CONNECTION DEVICE 
		 private void removeUnloadedCampaignsOfDevice(Device _device){
			 adapter.removeCampaignsOfDevice(_device);
		 }
		 
		 
		 
		 
		//######################################## COMMUNICATION CALLBACK #########################
		 public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this ,false) {   
			 	
			 
			 //NOTIFY THE UI TO SHOW THE RECORDING/LOADING INDICATOR FOR THIS SPECIFIED DEVICE
		 	 @Override
			 public void CampaignsListNotReceived(BluetoothDevice _dev) throws RemoteException {
		 		super.CampaignsListNotReceived(_dev);
		 		// The callback only gives the Bluetooth device, so the matching Device is looked
		 		// up by its address.
		 		final Device temp_dev = getDeviceWithAddress(_dev.getAddress());	
		 		final String name = CommunicationService.getBluetoothNameOfLocalDevice(_dev.getAddress());
		 		// The adapter and dialogs are touched inside runOnUiThread. Calling
		 		// getCampaignListOfCurrentDevice at the end keeps the sweep going even though this
		 		// device sent no list.
		 		runOnUiThread(new Runnable() {public void run() {	
		 			showRecordingSensorDialog(name);
		 			temp_dev.setRecording(true);
		 			// A recording device is added with an empty campaign list, so it still shows
		 			// up in the adapter.
		 			adapter.addData(temp_dev, new ArrayList<>());
		 			getCampaignListOfCurrentDevice();
				 }});		 		
			 }
		 	 
			 
			 
			 
			 //RECEIVED THE CAMPAIGNS LIST FROM THIS SPECIFIED DEVICE
			 @Override
			 public void CampaignsListReceived(final BluetoothDevice _dev,CampaignsList campaignList) throws RemoteException {
				 super.CampaignsListReceived(_dev, campaignList);	
				 String deviceName = CommunicationService.getBluetoothNameOfLocalDevice(_dev.getAddress());
				 //getting the device that its campaigns have been received
				 final Device temp_dev = getDeviceWithAddress(_dev.getAddress());
				 
				 // The received list is first stored by LocalCampaignsManager, then read back per
				 // address for the adapter.
				 LocalCampaignsManager.LocalManager_LoadCampaignsList(_dev.getAddress(),deviceName,campaignList);				 
				 
				 runOnUiThread(new Runnable() {public void run() {
					 temp_dev.setRecording(false);						 
					 adapter.addData(temp_dev, LocalCampaignsManager.LocalManager_GetTempCampaignsOfDevice(_dev.getAddress()));
					 getCampaignListOfCurrentDevice();
				 }});			
			 }
			 
			 
			 
			 
			 
			 //A CONNECTED DEVICE HAS LOST CONNECTION
			 @Override
			 public void notificationConnectionLost(final Device _device) {
				 generic_connectionLostStayHere(_device);
				 runOnUiThread(new Runnable() {public void run() {
					 // Only a non-null device can have its campaigns removed.
					 if (_device != null) removeUnloadedCampaignsOfDevice(_device);	
				 }});				 
			 }				 
			 
			 
			 
			 
			 
			//BLUETOOTH ADAPTER TURNED OFF 
			@Override
			public void notificationBluetoothTurnedOFF() throws RemoteException {
				super.notificationBluetoothTurnedOFF();
				removeUnloadedCampaignsOfDevice();
			}
	     };    
	    		 	    
	    
	    
	    
	    
	    
		@Override
		public void onCommunicationServiceConnected() {			
			// An empty adapter means this is the first connection: fetch the devices and start the
			// sweep at index 0. Otherwise the service reconnected: clear the selection and drop
			// the campaigns of devices that are no longer connected.
			if (adapter.isEmpty()) {
				try {listActiveDevice = remoteICommunicationService.getAllConnectedDevices();} 
				catch (RemoteException e) {e.printStackTrace();}
				SensorsNumber = listActiveDevice.size();
				CurrentSensorIndex = 0;
				getCampaignListOfCurrentDevice();
			}else{//connection has been lost and now it is connected again
				adapter.UnselectAll();
				for (Device insDevice : listActiveDevice){
					if (!insDevice.isConnected()) removeUnloadedCampaignsOfDevice(insDevice);					 
				}					
			}
			// The base class handler runs only on the first connection.
			if (Gen_IsFirstTime()) super.onCommunicationServiceConnected();			
		}
		
		
		
		
		
		
		//ASSEMBLE THE CAMPAIGNS LIST FROM THE DEVICES
		private void getCampaignListOfCurrentDevice(){
			// With no devices, the loading indicator is never shown and nothing is queried.
			if (SensorsNumber == 0) return;
			// Ends the sweep: hiding the loading indicator also enables the details button. Trace
			// with 2 devices: index 0 shows loading, queries device 0 and becomes 1. Its reply
			// queries device 1 and the index becomes 2. The next reply finds 2 >= 2 and lands
			// here.
			if (CurrentSensorIndex >= SensorsNumber) {
				showHideLoading(false);
				return;
			}
			if (CurrentSensorIndex == 0) showHideLoading(true); 
			// The index is advanced before the request is sent, so it always points at the next
			// device to query, also when a disconnected device is skipped at once.
			getCampaignListOfDevice(listActiveDevice.get(CurrentSensorIndex++));
		}
		
		
		
			
		//This will get the campaigns list for one sensor, if it is not connected, it will go for the next one
		private void getCampaignListOfDevice(Device _device) {			
			// Only this one device is set as active before getCampaignsList, so the reply belongs
			// to it. A disconnected device is skipped at once by moving straight on to the next
			// index.
			if (_device.isConnected()) {
				List<Device> l_deviceList = new ArrayList<Device>();
				l_deviceList.add(_device);
				try {
					remoteICommunicationService.SetActiveDevices(l_deviceList);
					remoteICommunicationService.getCampaignsList();					
				} catch (RemoteException e) {
					Log.e(TAG,"getCampaignListOfCurrentDevice error in index " + CurrentSensorIndex);	
				}
			}
			else getCampaignListOfCurrentDevice();
		}
		
		
		
		
		
		
		
		
		
		//############# SPECIFIC METHODS TO THIS ACTIVITY ###############
		
		@Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	        // Rebuilds the whole screen after a configuration change. The loading state is
	        // restored from the sweep progress, and the list is bound again to the same adapter.
	        Gen_OnCreate();
	        Gen_SetMainLayout(R.layout.layout_data_list);
			Gen_SetActionbarFirstIcon();
		    Gen_SetActionbarTitle(getString(R.string.campaigns_list_title), null);
		    Gen_SetBottombar((byte) 2);
			if (CurrentSensorIndex >= SensorsNumber) showHideLoading(false);			
			else showHideLoading(true);
			setListView();
	    }
		
		
		
		private void setListView() {
			list = (ListView) findViewById(R.id.dataList);
			// Scrolling cache is turned off for the list.
			list.setScrollingCacheEnabled(false);
			list.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				@Override
				public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Records the scroll position into the static lastPosition on every scroll
					// event.
					lastPosition = firstVisibleItem;
				}
			});
			// Registers the list for a context menu before the adapter is attached.
			registerForContextMenu(list);
			list.setAdapter(adapter);
		}
		
		
		
		
		@Override
		public void selectionChanged(byte _position) {
			//you can change the default actionbar option here according to the selection 
		}

		@Override
		public void maxSelection() {
			// Called through SelectionChangeListener to show the warning about too many selected
			// campaigns.
			showMaxCampaignsSelectedDialog();
		}			
		
		
		//No of selected campaigns exceeded the max.
		private void showMaxCampaignsSelectedDialog(){
			// The dialog is kept in mDialogFragment so that its OK button can dismiss it.
			mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning, getString(R.string.error_max_campaigns_selected), R.drawable.warning_blanc, true);
	        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {mDialogFragment.dismiss();}
	        });
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
		
		
		//No campaigns selected (to show details for)
		private void showNoCampaignsSelectedDialog(){
			mDialogFragment = Gen_ShowMessageDialog(R.string.title_warning, getString(R.string.error_no_campaigns_selected), R.drawable.warning_blanc, true);
	        mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {mDialogFragment.dismiss();}
	        });
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
		
		
		//Show or hide the bottom bar loading 
		private void showHideLoading(boolean _show){
			if (_show){
				Gen_ShowBottombarWaiting();
				// While loading, the details icon gets no listener; it gets mDetailsListener only
				// when loading is hidden, so details cannot be opened in the middle of a sweep.
				Gen_SetBottombarFifthIcon(R.drawable.details_blanc, null);
			}else {
				Gen_HideBottombarWaiting();
				Gen_SetBottombarFifthIcon(R.drawable.details_blanc, mDetailsListener);				
			}
		}

}
