/*
 * Screen where the user ticks connected devices and opens the value screen for them. When the
 * communication service connects, it stops real-time measurement and loads every connected device
 * into the checkbox adapter. It then asks for recording status one device at a time. Each request
 * makes a single device active, and each RecordingStatusReceived reply updates that device's flag
 * and sends the next request, so CurrentSensorIndex walks the list. A lost connection refreshes
 * the list, then either stays or goes home, depending on how many devices remain connected. Play
 * passes the ticked devices to ValueActivity, or shows a message when none is ticked.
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
import android.widget.ListView;

import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.List;

public class SelectSensorActivity extends GeneralActivity {
    // Log
	public static String TAG= "SelectSensorActivity";
	/**
	 * Intent extra keys; the receiving activity must read the same strings.
	 */
	public static String CALLER = "SelectSensorActivityCaller" ;
	public static String SELECTED_SENSORS = "selected sensors" ;

	
	// References to UI-elements associated with this class
	private	ListView sensorslist;
	
	// References to related adapter tied to the launch
	private	SelectSensorListAdapter adapter;
	
	// Contain real-time data of all exported sensors 
	private List<Device> connectedDevices=new ArrayList<Device>();

	// Contain sensor selected by user
	private ArrayList<Device> selectedDevices=new ArrayList<Device>();

	private Context mContext = this;
    private int SensorsNumber;
    private int CurrentSensorIndex;


	public InstanceCommunicationCallBack mCallback =  new InstanceCommunicationCallBack(this, true) {// true because we want notifications
		
		@Override
		public void notificationConnectionLost(final Device device)
		{
			// Every handler hands its work to runOnUiThread, so the adapter and views are only
			// touched on the main thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Refreshed first so the lost device's row redraws as disconnected before the
					// popup or navigation.
					adapter.notifyDataSetChanged();
					// if there are other the current connected device
					if (Gen_NumberOfConnectedDevice() > 0)
						generic_connectionLostStayHere(device);
						// else we have no devio connected, let go home
					else
						showPopupNoDeviceConnected_GoHome();
				}
			});
		}


        @Override
        public void RecordingStatusReceived(final BluetoothDevice device, final RecordingStatus recStatus) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < connectedDevices.size(); i++) {
                        // Matched by address because the reply carries a BluetoothDevice, not a
                        // Device. The device counts as recording if either M_REC or P_REC is set.
                        // Example with three devices: the connect step asks about index 0, and
                        // each reply asks about the next one. After index 2 the counter is 3, so
                        // the next reply stops the chain.
                        if (connectedDevices.get(i).getAddress().equals(device.getAddress())) {
                            connectedDevices.get(i).setRecording(recStatus.isM_REC() || recStatus.isP_REC());
                            getRecordingStatusOfCurrentDevice();
                            adapter.notifyDataSetChanged();

                        }
                    }
                }
            });
        }
	};


    /**
	 * Overridden method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setting contentView to the activity main layout
		Gen_SetMainLayout(R.layout.activity_select_sensor);
		// Set the title, icon and help for actionbar
		Gen_SetActionbarFirstIcon();//back arrow in actionbar
		Gen_SetActionbarTitle(getString(R.string.select_sensor),null);
		
		// Set the bottombar, left and right side
		Gen_SetBottombar(BOTTOMBAR_NORMAL);

		Gen_SetBottombarFifthIcon(R.drawable.play_blanc, mPlayClickListener);

		// Instantiate adapter object.
		adapter = new SelectSensorListAdapter(getLayoutInflater(), mContext);
		
		// Instantiate ListView object.
		sensorslist = (ListView) findViewById(R.id.sensorslist);
		
		if(selectedDevices.size()!=0){
			selectedDevices.clear();
		}
		}
	
	// ***************************************************************
	// Override
	// ***************************************************************
	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void onCommunicationServiceConnected() {
        super.onCommunicationServiceConnected();

        if( Gen_NumberOfConnectedDevice() > 0)
        {
            try {
                // Real-time streaming is stopped before the per-device status queries begin.
                remoteICommunicationService.stopRealTimeMeasurement();
                connectedDevices=remoteICommunicationService.getAllConnectedDevices();
                SensorsNumber=connectedDevices.size();
                // Reset so each service connection restarts the status sweep from the first
                // device.
                CurrentSensorIndex=0;
                // The adapter shares this same list, so setRecording in the callback changes what
                // the rows show.
                adapter.setSensorList(connectedDevices);
                sensorslist.setAdapter(adapter);
                getRecordingStatusOfCurrentDevice();
                adapter.notifyDataSetChanged();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    // Method : getRecordingStatusOfCurrentDevice
    // Objective :Get recording status of all connected devices one by one
    //
    //----------------------------------------------------------------------------------------------------

    private void getRecordingStatusOfCurrentDevice() {
        // Ends the sweep when there are no devices or every index has been asked. With three
        // devices, index 3 is past the last index, 2.
        if (connectedDevices.size() == 0 || CurrentSensorIndex > connectedDevices.size() - 1)
            return;
        getRecordingStatusOfDevice(connectedDevices.get(CurrentSensorIndex));
        // Advanced only after the request is sent, so the reply handler's call targets the next
        // device.
        CurrentSensorIndex++;
    }

    //----------------------------------------------------------------------------------------------------
    // Method : getRecordingStatusOfDevice
    // Objective :Get recording status of a given device
    //
    //----------------------------------------------------------------------------------------------------
    private void getRecordingStatusOfDevice(Device device) {
        List<Device> devices = new ArrayList<Device>();
        devices.add(device);
        try {
            // A one-element active list is set first, so the status request that follows is made
            // with only this device active.
            remoteICommunicationService.SetActiveDevices(devices);
            remoteICommunicationService.getRecordingStatus();
        } catch (RemoteException e) {
            // The logged index is the failing device's own, since the increment comes after this
            // method returns.
            Log.e(TAG, "getProgrammedCampaignOfCurrentDevice error in index " + CurrentSensorIndex);
        }
    }


    public View.OnClickListener mPlayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The selection is rebuilt on each press. Flag i in mChecked belongs to adapter row i.
			selectedDevices.clear();
			selectedDevices=new ArrayList<Device>();
			for (int i=0;i<adapter.getmChecked().size();i++){
				if(adapter.getmChecked().get(i))
				selectedDevices.add(adapter.getItem(i));
			}

			// Play goes on only if at least one box is ticked.
			boolean isSomeSelected=false;
			for (int i=0;i<adapter.getmChecked().size();i++){
				if(adapter.getmChecked().get(i)){
					isSomeSelected=true;
					break;
				}
			}
			
			if(isSomeSelected){
			Intent startValueActivity = new Intent(mContext,ValueActivity.class);
			// Device must be Parcelable to travel in this extra. CALLER carries this screen's TAG.
			startValueActivity.putParcelableArrayListExtra(SELECTED_SENSORS, selectedDevices);
			startValueActivity.putExtra(CALLER, TAG);
			startActivity(startValueActivity);
			}else{
				mDialogFragment = Gen_ShowMessageDialog(R.string.title_popup_bluetooth_disable, getString(R.string.txt_activated_sensor),
						R.drawable.info_blanc, true);
				// Gen_ShowMessageDialog can return null; the button and show call run only when a
				// dialog came back.
				if (mDialogFragment != null) {
					mDialogFragment.setButtonOk(getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mDialogFragment.dismiss();
								}
							});
					mDialogFragment.show(getSupportFragmentManager(), TAG);
				}
			}
		}
	};	

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback ;
	}

	@Override
	public void  onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		
		// This runs only when the activity handles the configuration change itself. The layout and
		// bars are rebuilt, and the existing adapter is attached again, so the device list and
		// tick flags carry over.
		Gen_OnCreate();
		// setting contentView to the activity main layout
		Gen_SetMainLayout(R.layout.activity_select_sensor);
		// Set the title, icon and help for actionbar
		Gen_SetActionbarFirstIcon();//back arrow in actionbar
		Gen_SetActionbarTitle(getString(R.string.select_sensor),null);
		
		// Set the bottombar, left and right side
		Gen_SetBottombar(BOTTOMBAR_NORMAL);

		Gen_SetBottombarFifthIcon(R.drawable.play_blanc, mPlayClickListener);

		// Instantiate ListView object.
		sensorslist = (ListView) findViewById(R.id.sensorslist);
		sensorslist.setAdapter(adapter);
	}
}
