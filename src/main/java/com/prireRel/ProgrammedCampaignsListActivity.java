package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.prireRel.widgets.CampaignsAdapter;

import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.ReceivedCommands;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * This class used to show the campaigns for each connected device <br>
 * And allow user to program a new campaign for connected device <br>
 * 
 */
public class ProgrammedCampaignsListActivity extends GeneralActivity {

	// IO fields
	// ---------
	Context										mContext						= this;
	private int									SensorsNumber					= 0;
	private int									CurrentSensorIndex				= 0;
	private static final byte					WAITING_NONE					= 0;
	private static final byte					WAITING_PROGRAM					= 1;
	private byte								waiting_status					= WAITING_NONE;
	private int									waiting_position				= 0;
	private int									nbrCmd							= 0;
	private HashMap<Device, Object>				mData							= new HashMap<Device, Object>();

	// ---------------------------------------------------------------------------------------------------
	// Process Function
	// -------------------------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.prireRel.GeneralActivity#onCreate(android.os.Bundle) This function used to initialize the main
	 * layout how it will be shown for the user also it can initialize the activity fields
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Gen_SetMainLayout(R.layout.layout_data_list);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.campaigns_list_title), null);
		Gen_SetBottombar((byte) 1);
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, mRefreshListener);

		adapter = new CampaignsAdapter(mContext, null);
		setListView(R.id.dataList, adapter);
	}

	@Override
	protected void onDestroy()
	{
		adapter.clearContent();
		super.onDestroy();
	}

	private void refreshList()
	{

		try {
			remoteICommunicationService.clearConnectedList();
			SensorsNumber = listActiveDevice.size();
			// Resetting the index makes the pass restart from the first device.
			CurrentSensorIndex = 0;
			getRecordingStatusOfCurrentDevice();
		} catch (RemoteException e) {

			e.printStackTrace();
		}

	}

	/**
	 * The adapter lists each device followed by its status row. The status is read at the clicked
	 * position and the device at the row above, so position 0 is never acted on.
	 */
	private void goToProgramActivity() {

		if(waiting_position > 0){
			Intent intent;
			// Programming opens only while neither M_REC nor P_REC_Event is set. "update" carries
			// whether a programmed recording already exists.
			if(!((RecordingStatus)adapter.getItem(waiting_position)).isM_REC() && !((RecordingStatus)adapter.getItem(waiting_position)).isP_REC_Event()){
				intent = new Intent(mContext, ProgramCampaignActivity.class);
				intent.putExtra("deviceAddress", ((Device)adapter.getItem(waiting_position-1)).getAddress());
				intent.putExtra("campaignDetails", ((RecordingStatus)adapter.getItem(waiting_position)).getmCampaignDetails());
				intent.putExtra("update", ((RecordingStatus)adapter.getItem(waiting_position)).isP_REC());
				// Cleared before the launch so that later passes, such as the one after a
				// successful result, do not open the screen again.
				waiting_position = -1;
				startActivityForResult(intent, 0);
				
			}
			
		}
	}

	/**
	 * This function used to get the device from list opened devices<br>
	 * this function is only used to return the device has the same address with from received from communication
	 * object
	 * 
	 * @param keySet
	 * @param address
	 * 
	 * @return device
	 */
	private Device getDeviceFromList(Set<Device> keySet, String address)
	{
		// Matches by address and returns null when no device in mData has it.
		for (Device device : mData.keySet())
			if (device.getAddress().equals(address))
				return device;
		return null;
	}

	@Override
	public InstanceCommunicationCallBack getmCallback()
	{
		return mCallback;
	}

	public InstanceCommunicationCallBack	mCallback						= new InstanceCommunicationCallBack(this, true) {

																				@Override
																				public void PREC_Seq_Received(final BluetoothDevice device, String startDate, String endDate) throws RemoteException
																				{
																					/**
																					 * this method is used to handle the process status of the selected connected device
																					 * 
																					 */
																					final Device l_device = getDeviceFromList(mData.keySet(), device.getAddress());
																					((RecordingStatus) mData.get(l_device)).getmCampaignDetails().setmStartDate(ReceivedCommands.getRTC_PrecDateTime(startDate).getTime());
																					((RecordingStatus) mData.get(l_device)).getmCampaignDetails().setmEndDate(ReceivedCommands.getRTC_PrecDateTime(endDate).getTime());

																					// The fields above are set on the callback's thread.
																					// Adapter updates and the next request are posted to
																					// the UI thread.
																					ProgrammedCampaignsListActivity.this.runOnUiThread(new Runnable() {
																						public void run()
																						{
																							if (!isOtherCommands())
																							{																								
																								((RecordingStatus) mData.get(l_device)).setWaiting(false);
																								adapter.notifyDataSetChanged();
																								getRecordingStatusOfCurrentDevice();
																							}
																						}
																					});

																				}

																				@Override
																				public void campaignNameReceived(final BluetoothDevice device, final String campName) throws RemoteException
																				{
																					/**
																					 * this method is used to handle the process status of the selected connected device
																					 * 
																					 */
																					final Device l_device = getDeviceFromList(mData.keySet(), device.getAddress());
																					((RecordingStatus) mData.get(l_device)).getmCampaignDetails().setmName(campName);

																					ProgrammedCampaignsListActivity.this.runOnUiThread(new Runnable() {

																						public void run()
																						{
																							if (!isOtherCommands())																				
																							{
																								((RecordingStatus) mData.get(l_device)).setWaiting(false);
																								adapter.notifyDataSetChanged();
																								getRecordingStatusOfCurrentDevice();
																							}
																						}
																					});

																				}

																				@Override
																				public void RecordingStatusReceived(final BluetoothDevice device, RecordingStatus status) throws RemoteException
																				{
																					/**
																					 * this method is used to get the process status of an active connected device
																					 */
																					final Device l_device = getDeviceFromList(mData.keySet(), device.getAddress());
																					((RecordingStatus) mData.get(l_device)).setP_REC_State(status.getP_REC_State());
																					((RecordingStatus) mData.get(l_device)).setM_REC_State(status.getM_REC_State());

																					ProgrammedCampaignsListActivity.this.runOnUiThread(new Runnable() {
																						public void run()
																						{
																							// With a programmed recording, its details are
																							// fetched before the pass moves on. Otherwise the
																							// device is finished now.
																							if (((RecordingStatus) mData.get(l_device)).isP_REC())
																							{
																								getRecordingDetailsOfCurrentDevice();
																							}
																							else
																							{
																								((RecordingStatus) mData.get(l_device)).setWaiting(false);
																								adapter.notifyDataSetChanged();

																								getRecordingStatusOfCurrentDevice();
																							}
																						}
																					});

																				}

																				@Override
																				public void notificationConnectionLost(final Device device) {

																					ProgrammedCampaignsListActivity.this.runOnUiThread(new Runnable() {
																						public void run()
																						{
																							generic_connectionLostStayHere(device);
																							// A lost connection may come with no device, and
																							// then only the generic handling runs.
																							if (device != null)
																								removedCampaignOfDevice(device);
																						}
																					});
																				}
																			};

	// ---------------------------------------------------------------------------------------------------
	// Listeners
	// -------------------------------------------------------------------------------------------------
	AdapterView.OnItemClickListener			itemClickListener				= new AdapterView.OnItemClickListener() {

																				@Override
																				public void onItemClick(AdapterView<?> p, View v, int position, long id)
																				{
																					// Show Waiting anim

																					waiting_status = WAITING_PROGRAM;
																					waiting_position = position;	
																					refreshList();
																						

																				}
																			};

	View.OnClickListener					mRefreshListener				= new View.OnClickListener() {
																				public void onClick(View v)
																				{
																					refreshList();
																				}
																			};

	@Override
	public void onCommunicationServiceConnected()
	{

		// On the first connection, every device gets an empty status and a pass starts. If the
		// list is already filled, only devices that dropped out meanwhile are removed.
		if (Gen_NumberOfConnectedDevice() > 0){
			if (adapter.isEmpty()){
				try {
					listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
				} catch (RemoteException e) {

					e.printStackTrace();
				}
				SensorsNumber = listActiveDevice.size();
				CurrentSensorIndex = 0;
				for (Device device : listActiveDevice)

					mData.put(device, new RecordingStatus());
				adapter.setData(mData);
				getRecordingStatusOfCurrentDevice();
			}
			else {
				for (Device device : listActiveDevice) {
					if (!device.isConnected()){
						removedCampaignOfDevice(device);
					}
				}

			}
		}
		super.onCommunicationServiceConnected();
	}

	/**
	 * This function used to remove the logged out device
	 * 
	 * @param disconnected_device
	 */
	private void removedCampaignOfDevice(final Device disconnected_device)
	{
		adapter.disconnectDevice(disconnected_device);
		// When the last device is removed, the user is sent home.
		if (Gen_NumberOfConnectedDevice() == 0)
			showPopupNoDeviceConnected_GoHome();

	}

	/**
	 * This function used to get the recording status for the current device
	 */
	private void getRecordingStatusOfCurrentDevice()
	{
		if(SensorsNumber == 0){
			return;
		}
		else if (CurrentSensorIndex >= SensorsNumber)
		{
			// A row click only records the position and starts a pass. The program screen opens
			// here, once every device's status has been refreshed.
			if(waiting_status == WAITING_PROGRAM){
				waiting_status = WAITING_NONE;
				goToProgramActivity();
			}
			showHideLoading(false);
			return;
		}
		else if(CurrentSensorIndex == 0)
			showHideLoading(true);

		// The index moves forward before the request is sent, so it always points at the next
		// device to poll, not at the one whose reply is pending, and a disconnected device that
		// is skipped at once leads to the next one.
		getRecordingStatusOfDevice(listActiveDevice.get(CurrentSensorIndex++));
	}

	private void getRecordingStatusOfDevice(Device device)
	{
		// SetActiveDevices narrows the service to this one device, so getRecordingStatus answers
		// for it alone. A disconnected device is skipped at once by going on to the next index.
		if (device.isConnected()){
			List<Device> activeDevices = new ArrayList<Device>();
			activeDevices.add(device);
			try {
				remoteICommunicationService.SetActiveDevices(activeDevices);
				remoteICommunicationService.getRecordingStatus();
			} catch (RemoteException e) {

				Log.e(TAG, "getProgrammedCampaignOfCurrentDevice error in index " + CurrentSensorIndex);
				nbrCmd = 0;
			}
		}
		else getRecordingStatusOfCurrentDevice();
	}



	/**
	 * This function used to get the programmed campaign for the selected device and show the details of the campaign
	 * at the needed details
	 */
	private void getRecordingDetailsOfCurrentDevice()
	{
		try {
			// The details request is answered twice, by PREC_Seq_Received and by
			// campaignNameReceived. Each reply calls isOtherCommands, which lowers this count, so
			// only the second reply marks the device done and moves the pass on.
			nbrCmd = 2;
			remoteICommunicationService.getRecordingDetails();
		} catch (RemoteException e) {

			Log.e(TAG, "getRecordingDetailsOfCurrentDevice error in index " + CurrentSensorIndex);
			nbrCmd = 0;

		}
	}

	/**
	 * This function used to check if there any remaining commands see the number of sent once
	 * 
	 * @return boolean
	 */
	private boolean isOtherCommands()
	{
		// The count is lowered before the test. Starting from 2, the first reply leaves 1 and
		// returns true, and the second leaves 0 and returns false.
		nbrCmd--;
		return (nbrCmd > 0) ? true : false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Gen_OnCreate();

		Gen_SetMainLayout(R.layout.layout_data_list);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.campaigns_list_title), null);
		Gen_SetBottombar((byte) 1);
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, mRefreshListener);

		// The index is below the total only while a pass is running, so the loading state is
		// restored from it after the layout is rebuilt.
		if(CurrentSensorIndex >= SensorsNumber)
			showHideLoading(false);
		else
			showHideLoading(true);
		
		setListView(R.id.dataList, adapter);
	}
	
	/**
	 * This function show the loading symbol on the bottom bar and disable clicking on the list
	 * @param show
	 */
	private void showHideLoading(boolean show){
		if(show){
			Gen_ShowBottombarWaiting();
			// Clicks are off while a pass runs, so a click cannot start a second pass over the
			// shared index and counters.
			list.setOnItemClickListener(null);	
		}else{
			Gen_HideBottombarWaiting();
			list.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// campaign programming request
			case 0:
				// Request code 0 is the programming screen. After a successful result, every
				// device is polled again so the list shows the new campaign.
				if (resultCode == RESULT_OK)
				{
					SensorsNumber = listActiveDevice.size();
					CurrentSensorIndex = 0;
					getRecordingStatusOfCurrentDevice();
				}
		}
	}

}
