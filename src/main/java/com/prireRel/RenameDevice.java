package com.prireRel;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

/**
 * Screen for a connected device, reached by tapping its row in SelectDeviceActivity; the extra
 * "device" is its address. It shows the device's Bluetooth name.
 */
public class RenameDevice extends GeneralActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gen_SetActionbarFirstIcon();
		String address = getIntent().getStringExtra("device");
		String name = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName();
		// The name is null while Bluetooth has not read it yet.
		Gen_SetActionbarTitle(name != null ? name : address, null);
	}
}
