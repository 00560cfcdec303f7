package com.prireRel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.prireRel.widgets.FontableEditText;

import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for a connected device, reached by tapping its row in SelectDeviceActivity; the extra
 * "device" is its address. It shows the device's Bluetooth name and writes a new one to the
 * device, which reads it back.
 */
public class RenameDevice extends GeneralActivity {

	FontableEditText mBluetoothName;
	/** address of the device */
	String sDeviceAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetMainLayout(R.layout.layout_rename_device);
		Gen_SetActionbarFirstIcon();
		sDeviceAddress = getIntent().getStringExtra("device");
		mBluetoothName = (FontableEditText) findViewById(R.id.editBluetoothName);
		// The name read from the device; the one Bluetooth saw before it is read.
		String name = CommunicationService.getBluetoothNameOfLocalDevice(sDeviceAddress);
		if (name == null)
			name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(sDeviceAddress).getName();
		// The name is null while Bluetooth has not read it yet.
		showName(name != null ? name : sDeviceAddress);
		Gen_SetBottombarFifthIcon(R.drawable.save_blanc, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBluetoothName.getText().length() == 0) {
					mBluetoothName.setError(getString(R.string.warning_bluetooth_name));
					return;
				}
				// The scan (SelectDeviceActivity) lists only names containing "CA1510_".
				if (!mBluetoothName.getText().toString().contains("CA1510_")) {
					mBluetoothName.setError(getString(R.string.warning_bluetooth_name_prefix));
					return;
				}
				mBluetoothName.setError(null);
				try {
					remoteICommunicationService.setBluetoothName(mBluetoothName.getText().toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showName(String name) {
		Gen_SetActionbarTitle(name, null);
		mBluetoothName.setText(name);
	}

	/** Only this device is written to. */
	@Override
	public void onCommunicationServiceConnected() {
		if (Gen_NumberOfConnectedDevice() >= 1) {
			try {
				listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
				Device device = getDeviceWithAddress(sDeviceAddress);
				if (device != null) {
					List<Device> toSend = new ArrayList<Device>();
					toSend.add(device);
					remoteICommunicationService.SetActiveDevices(toSend);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onCommunicationServiceConnected();
	}

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, true) {

		/** The name read back after the write is the one the device now has. */
		@Override
		public void BleutoothNameReceived(BluetoothDevice device, final String name) throws RemoteException {
			if (!device.getAddress().equals(sDeviceAddress))
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showName(name);
					showPopupWindow(getString(R.string.bluetooth_name_saved, name), SHORT_DELAY);
				}
			});
		}

		@Override
		public void EEPROM_WRITE_DATA_Clbk(BluetoothDevice device, int state) throws RemoteException {
			if (state == 0)
				return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showPopupWindow(getString(R.string.bluetooth_name_failed), SHORT_DELAY);
				}
			});
		}

		@Override
		public void notificationConnectionLost(Device device) throws RemoteException {
			// Handles the connection loss only once per screen.
			if (ConnectionLostDisplayed)
				return;
			ConnectionLostDisplayed = true;
			Gen_connectionLost_GoHomeIfNotActiveConnected(device);
		}
	};
}
