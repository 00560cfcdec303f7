package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.ListView;

import communication.CurrentStatus;
import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists connected devices for configuration. Tapping an idle connected row opens SettingsActivity.
 * After the service connects, recording status is fetched one device at a time.
 */
public class SelectSensorForConfigActivity extends GeneralActivity {
    // References to UI-elements associated with this class
    private ListView sensorslist;

    // References to related adapter tied to the launch
    private SelectConfigSensorListAdapter adapter;

    // Contain real-time data of all exported sensors
    private List<Device> connectedDevices = new ArrayList<Device>();

    private int SensorsNumber;
    private int CurrentSensorIndex;

    InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, true) {// true because we want notifications

        @Override
        public void realTimeMeasurementReceived(BluetoothDevice device, final CurrentStatus currentStatus) throws RemoteException {
            // A real-time measurement only redraws the rows, and does so on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void notificationConnectionLost(final Device device) {
            // When the last device is lost the user is sent home. Otherwise the screen stays open.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    // if there are other the current connected device
                    if (Gen_NumberOfConnectedDevice() > 0) {
                        generic_connectionLostStayHere(device);
                    }
                    // else we have no devio connected, let go home
                    else {
                        showPopupNoDeviceConnected_GoHome();
                    }
                }
            });
        }

        @Override
        public void RecordingStatusReceived(final BluetoothDevice device, final RecordingStatus recStatus) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The row is redrawn with the new recording state. Then the next device is
                    // asked, so each reply moves the chain one step.
                    for (int i = 0; i < connectedDevices.size(); i++) {
                        if (connectedDevices.get(i).getAddress().equals(device.getAddress())) {
                            connectedDevices.get(i).setRecording(recStatus.isM_REC() || recStatus.isP_REC());
                            adapter.notifyDataSetChanged();
                            getRecordingStatusOfCurrentDevice();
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
        Gen_SetMainLayout(R.layout.activity_select_sensor_for_config);
        // Set the title, icon and help for actionbar
        Gen_SetActionbarFirstIcon();//back arrow in actionbar
        Gen_SetActionbarTitle(getString(R.string.select_config_sensors), null);
        // Set the bottombar, left and right side
        Gen_SetBottombar(BOTTOMBAR_NORMAL);


        // Instantiate adapter object.
        adapter = new SelectConfigSensorListAdapter(getLayoutInflater(), mContext);

        // Instantiate ListView object.
        sensorslist = (ListView) findViewById(R.id.sensorslist);


    }

    // ***************************************************************
    // Override
    // ***************************************************************

	@Override
	public void onCommunicationServiceConnected() {
		super.onCommunicationServiceConnected();

		// With no connected device the adapter is never attached and the list stays empty.
		if (Gen_NumberOfConnectedDevice() > 0) {
			try {
				connectedDevices = remoteICommunicationService.getAllConnectedDevices();
                SensorsNumber=connectedDevices.size();
                // Starts the chain at the first device. The call below asks about index 0 and
                // moves the index to 1.
                CurrentSensorIndex=0;
				adapter.setSensorList(connectedDevices);
				sensorslist.setAdapter(adapter);
				getRecordingStatusOfCurrentDevice();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }


    //----------------------------------------------------------------------------------------------------
    // Method : getRecordingStatusOfCurrentDevice
    // Objective :Get recording status of all connected devices one by one
    //
    //----------------------------------------------------------------------------------------------------
    private void getRecordingStatusOfCurrentDevice() {
        // The bound is SensorsNumber, the count taken when the list was fetched. With two devices,
        // indexes 0 and 1 are asked, and after the second reply the index is 2 and the chain
        // stops.
        if (SensorsNumber == 0 || CurrentSensorIndex >= SensorsNumber)
            return;
        getRecordingStatusOfDevice(connectedDevices.get(CurrentSensorIndex));
        CurrentSensorIndex++;
    }

    //----------------------------------------------------------------------------------------------------
    // Method : getRecordingStatusOfDevice
    // Objective :Get recording status of a given device
    //
    //----------------------------------------------------------------------------------------------------
    private void getRecordingStatusOfDevice(Device device) {
        // The active set holds only this device when the status request is sent.
        List<Device> devices = new ArrayList<Device>();
        devices.add(device);
        try {
            remoteICommunicationService.SetActiveDevices(devices);
            remoteICommunicationService.getRecordingStatus();
        } catch (RemoteException e) {
            Log.e(TAG, "getProgrammedCampaignOfCurrentDevice error in index " + CurrentSensorIndex);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Gen_OnCreate();
        // setting contentView to the activity main layout
        Gen_SetMainLayout(R.layout.activity_select_sensor_for_config);
        // Set the title, icon and help for actionbar
        Gen_SetActionbarFirstIcon();//back arrow in actionbar
        Gen_SetActionbarTitle(getString(R.string.select_config_sensors), null);

        // Set the bottombar, left and right side
        Gen_SetBottombar(BOTTOMBAR_NORMAL);

        // Instantiate ListView object.
        sensorslist = (ListView) findViewById(R.id.sensorslist);
        sensorslist.setAdapter(adapter);
    }

}
