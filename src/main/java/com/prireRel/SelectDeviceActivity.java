/*
 * Lets the user scan for nearby Bluetooth devices, list them, and connect, rename or disconnect
 * them through a remote communication service. Once the service is bound,
 * onCommunicationServiceConnected runs initJob, which fetches the shared device list from the
 * service, binds it to the ListView through DeviceAdapter and may start doDiscovery. doDiscovery
 * drops idle entries and starts a scan. mReceiver then adds each matching device to both the
 * per-scan list and the displayed list, and when the scan ends it prunes idle entries that were
 * not seen. Service callbacks arrive in mCallback, which refreshes the rows on the UI thread and
 * posts popup codes to mhandler, whose methods show one customDialog at a time, tracked by POPUP.
 */
package com.prireRel;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.prireRel.widgets.CustomDialogClass;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends GeneralActivity {
	/**
	 * TAG is the log tag. DEBUG gates every log call in this class and is false unless set
	 * elsewhere.
	 */
	public static String TAG = "SelectDeviceActivity";
	public static boolean DEBUG;

	/**
	 * Request code 64 lets onRequestPermissionsResult tell this screen's location request apart
	 * from others, which it passes to super.
	 */
	private final static int REQUEST_RUNTIME_PERMISSIONS = 64;
	/**
	 * Set before the first request. onResume runs again after the permission dialog closes, so
	 * this limits the prompt to once per activity instance.
	 */
	private volatile boolean hasPromptedForPermissions = false;

	ListView newDevicesListView;

	private DeviceAdapter mNewDevicesArrayAdapter;
	/**
	 * Devices found in the current scan only. It is null until the first doDiscovery, and
	 * mReceiver ignores broadcasts while it is null.
	 */
	protected List<Device> mNewArrayList = null;
	/**
	 * The same list object is fetched from, or handed to, the service in initJob and is shown by
	 * the adapter. Positions returned by getDeviceposition are used as indexes into it.
	 */
	protected static List<Device> mdevicesArrayList;

	/**
	 * Set true whenever this code cancels a scan, so the next ACTION_DISCOVERY_FINISHED skips
	 * pruning and resets the flag.
	 */
	public boolean isDiscoveryCanceled = false;

	/**
	 * Set just before a user-requested disconnect so that the connection-lost callback which
	 * follows shows no popup. connectionLost clears it on that first call.
	 */
	private static boolean DisconnectDeviceIsRequestedByUser = false;

	private BluetoothAdapter mBtAdapter;


	/**
	 * These codes serve both as Message.what for mhandler and as the value of POPUP, which records
	 * which dialog customDialog currently shows.
	 */
	static final int POPUP_NONE = 0;
	static final int POPUP_CONNECTION_FAILED = 1;
	static final int POPUP_CONNECTION_LOST = 2;
	static final int POPUP_BLUETOOTH_TURNED_OFF = 3;
	static final int POPUP_DISCONNECT_DEVICE = 4;
	static final int POPUP_FIRMWARE_NOT_COMPATIBLE = 5;
	static final int POPUP_CONNECTION_IMPOSSIBLE = 6;

	/**
	 * Code of the dialog last shown. Every popup method checks it so that a showing Bluetooth-off
	 * dialog is never replaced by another popup.
	 */
	int POPUP;


	/**
	 * Dialog shown after location permission is denied. Its only button dismisses it.
	 */
	public static class BluetoothWarning extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.title_error)
					.setMessage(R.string.location_permissions_denied)
					.setNeutralButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	/**
	 * Builds the layout, the bars and a refresh button that calls doDiscovery, registers mReceiver
	 * and shows the help popup. The list itself is not set up here; that waits for the service
	 * connection.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Gen_SetMainLayout(R.layout.mainselectdevice);

		Gen_SetActionbarFirstIcon();
		
		Gen_SetActionbarTitle(getString(R.string.select_sensors), null);

		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});
		mBtAdapter=BluetoothAdapter.getDefaultAdapter();

		POPUP=POPUP_NONE;

		// filter for bluetooth events
		IntentFilter filter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both actions, and onDestroy unregisters it with a
		// single call.
		this.registerReceiver(mReceiver, filter);
		filter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		showHelpPopup();
	}

	/**
	 * From Android Q on, fine location is requested. From M up to Q, coarse location is requested.
	 * Below M nothing is asked at runtime.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Runtime location permissions needed for bluetooth discovery:
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& !hasPromptedForPermissions) {
				hasPromptedForPermissions = true;
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_RUNTIME_PERMISSIONS);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED) {
				if (!hasPromptedForPermissions) {
					hasPromptedForPermissions = true;
					requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
							REQUEST_RUNTIME_PERMISSIONS);
				}
			}
		}
	}

	/**
	 * Only the result of request 64 is handled here. A denial shows BluetoothWarning after a 200
	 * ms delay.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode!=REQUEST_RUNTIME_PERMISSIONS){
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// An empty result, from an interrupted request, shows no warning.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			// If permissions are not enabled, popup warning message.
			Log.d("BT","Permissions denied for location");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
						BluetoothWarning frag = new BluetoothWarning();
						frag.show(getSupportFragmentManager(), "BT_WARN");
				}
			},200);

		}
	}

	/**
	 * Needs the bound service, so it is called from onCommunicationServiceConnected or from the
	 * Bluetooth-off dialog's OK button. If the service holds no list, a new empty one is created
	 * and handed back to it, so both share the same object.
	 */
	public void initJob()
	{
		try {
			mdevicesArrayList=remoteICommunicationService.getmdevicesArrayList();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(mdevicesArrayList==null){
			mdevicesArrayList = new ArrayList<Device>();
			try {
				remoteICommunicationService.setmdevicesArrayList(mdevicesArrayList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// The adapter wraps the same list object. Later removals from mdevicesArrayList, followed
		// by notifyDataSetChanged, therefore update the rows.
		mNewDevicesArrayAdapter = new DeviceAdapter(this,mdevicesArrayList,remoteICommunicationService);

		newDevicesListView = (ListView) findViewById(R.id.listView1);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		newDevicesListView.setOnItemLongClickListener(mDeviceLongClickListener);

		// A failed service call leaves -1, and -1 never satisfies the bond-state test below.
		int BondState=-1;
		try {
			BondState = remoteICommunicationService.getServiceBondState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		int ServiceState=-1;
		try {
			ServiceState = remoteICommunicationService.getServiceState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// A scan starts when nothing is bonding and the service is idle. Otherwise it starts only
		// when the list is empty. Example: bond state 0 and a connecting service with two listed
		// devices start no scan.
		if((BondState == 0) && (ServiceState==Device.STATE_IDLE))
		{
			doDiscovery();
		}
		else if (mdevicesArrayList.size()==0){
			doDiscovery();
		}
	}

	/**
	 * A running scan is cancelled and flagged, so its finishing broadcast does not prune the list
	 * against an incomplete scan.
	 */
	@Override
	protected void onStop() {
		if(mBtAdapter!=null) {
			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered after any running scan is cancelled. The flag is then reset
		// so that a later instance starts clean.
		super.onDestroy();

		// unregister broadcast listeners
		if(mBtAdapter!=null) {
			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}
		}
		this.unregisterReceiver(mReceiver);
		isDiscoveryCanceled = false;
	}

	/**
	 * Requires initJob to have run, because it edits mdevicesArrayList and notifies
	 * mNewDevicesArrayAdapter. If Bluetooth is off, it shows the Bluetooth-off dialog instead of
	 * scanning.
	 */
	private void doDiscovery() {
		if(DEBUG) Log.d(TAG, "doDiscovery()");

		if(!mBtAdapter.isEnabled()) {
			Show_BluetoothTurnedOFF();
			return;
		}

		// Remove all devices that are neither connected nor connecting from mdevicesArrayList
		for (int a=0;a<mdevicesArrayList.size()&& mdevicesArrayList.size()>0;){
			if((mdevicesArrayList.get(a).Status!=Device.STATE_CONNECTED)&&(mdevicesArrayList.get(a).Status!=Device.STATE_CONNECTING)){
				mdevicesArrayList.remove(a);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
			}
			else{
				a++;
			}
		}

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			// The flag keeps the cancelled scan's finished broadcast from pruning against the list
			// that is cleared next.
			isDiscoveryCanceled = true;
			mBtAdapter.cancelDiscovery();
		}

		// Clearing, or creating on the first scan, makes pruning compare only with this scan's
		// results. Becoming non-null also lets mReceiver start handling broadcasts.
		if(mNewArrayList!=null){
			mNewArrayList.clear();
		}
		else{
			mNewArrayList=new ArrayList<Device>();
		}
		// no dialog just a waiting image

		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();

		// mReceiver hides this indicator when discovery finishes.
		Gen_ShowBottombarWaiting();

	}

	/**
	 * Each callback refreshes the list through runOnUiThread. Every callback except the connected
	 * and cancel notices also posts a popup code to mhandler, which shows the dialog.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(
			this, false) {

		@Override
		public void notificationConnectionFailed(BluetoothDevice bluetoothDevice) throws RemoteException {
			if(DEBUG) Log.i(TAG, ">>> notificationConnectionFailed");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
			// The message object is a BluetoothDevice here, as it is for the impossible case.
			// handleMessage casts it according to the code.
			mhandler.sendMessage(Message.obtain(null, SelectDeviceActivity.POPUP_CONNECTION_FAILED, bluetoothDevice));
		}

		@Override
		public void notificationConnectionImpossible(BluetoothDevice bluetoothDevice) throws RemoteException {
			if(DEBUG) Log.i(TAG, ">>> notificationConnectionImpossible");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
			mhandler.sendMessage(Message.obtain(null, SelectDeviceActivity.POPUP_CONNECTION_IMPOSSIBLE, bluetoothDevice));
		}

		@Override
		public void notificationConnectionLost(Device device) {
			if(DEBUG) Log.i(TAG, ">>> notificationConnectionLost");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
			// Unlike the failed and impossible cases, this posts a Device, which handleMessage
			// turns back into a BluetoothDevice.
			mhandler.sendMessage(Message.obtain(null, SelectDeviceActivity.POPUP_CONNECTION_LOST, device));
		}

		@Override
		public void notificationDeviceConnected(final String address) {
			if(DEBUG) Log.i(TAG, ">>> notificationDeviceConnected");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void notifyCancelConnectionAttempt(String adr) {
			if(DEBUG) Log.i(TAG, ">>> notifyCancelConnectionAttempt");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void notificationBluetoothTurnedOFF() throws RemoteException {
			if(DEBUG) Log.i(TAG, ">>> notificationBluetoothTurnedOFF");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
			mhandler.sendMessage(Message.obtain(null, SelectDeviceActivity.POPUP_BLUETOOTH_TURNED_OFF));
		}

		@Override
		public void notifyClampFirmwareVersionNotcompatible(String adress) throws RemoteException {
			if(DEBUG) Log.i(TAG, ">>> notifyClampFirmwareVersionNotcompatible");
			runOnUiThread(new Runnable() {
				public void run() {
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			});
			// The object is the address string. handleMessage reads it with toString.
			mhandler.sendMessage(Message.obtain(null, POPUP_FIRMWARE_NOT_COMPATIBLE, adress));
		}
	};


	/**
	 * Dispatches each posted code to its popup method. Codes that are never posted, such as
	 * POPUP_NONE, fall to default and are ignored.
	 */
	Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case POPUP_CONNECTION_FAILED:
				if(DEBUG) Log.i(TAG, "POPUP_CONNECTION_FAILED");
				BluetoothDevice deviced = (BluetoothDevice)msg.obj;
				connectionFailed(deviced);
				break;
			case POPUP_CONNECTION_LOST:
				if(DEBUG) Log.i(TAG, "POPUP_CONNECTION_LOST");
				Device dev = (Device)msg.obj;
				connectionLost(dev.getmDevice());
				break;
			case POPUP_BLUETOOTH_TURNED_OFF:
				if(DEBUG) Log.i(TAG, "POPUP_BLUETOOTH_TURNED_OFF");
				Show_BluetoothTurnedOFF();
				break;
			case POPUP_FIRMWARE_NOT_COMPATIBLE:
				if(DEBUG) Log.i(TAG, "POPUP_FIRMWARE_NOT_COMPATIBLE");
				String adress=msg.obj.toString();
				Show_FirmwareNotCompatible(adress);
				break;
			case POPUP_CONNECTION_IMPOSSIBLE:
				if(DEBUG) Log.i(TAG, "POPUP_CONNECTION_IMPOSSIBLE");
				BluetoothDevice device = (BluetoothDevice) msg.obj;
				connectionImpossible(device);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The BroadcastReceiver that listens for discovered devices and
	 * hides the waiting indicator when discovery is finished
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Until this screen's first scan (doDiscovery) its lists and adapter may not exist, so
			// the broadcasts of another scan are ignored.
			if (mNewArrayList == null)
				return;

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if(DEBUG) Log.i(TAG, "*** ACTION_FOUND ***");

				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if(device!=null) {
					if (DEBUG) {
						Log.d(TAG, "---Device Found " + device.getName() + "---");
						Log.d(TAG, "---Device adresse  " + device.getAddress() + "---");
					}
					// Devices without a name are ignored, and so are devices whose name lacks the
					// prefix tested on the next line.
					if (device.getName() != null) {
							if (device.getName().contains("CA1510_"))
							{
								if(device.getName()!=null)
								{
									String dName;
									dName=(device.getName());

									Device dd;
									// Stays -1 if the service call fails, which counts as fewer
									// than five. Example: five connected devices build the Device
									// with false, and four build it with true.
									int numOfDeviceConnected=-1;
									try {
										numOfDeviceConnected = remoteICommunicationService.getServiceNumberDeviceConnected();
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									if (numOfDeviceConnected>=5){
										dd = new Device(dName, device.getAddress(), false);
									}
									else{
										dd = new Device(dName, device.getAddress(), true);
									}
									// Added to the scan list even when the device is already
									// displayed, so that removeUndiscoveredDeviceFromlist counts
									// it as found.
									mNewArrayList.add(dd);
									// isNewDeviceInList may drop a same-address entry that has a
									// different name and then return false, so the renamed device
									// is added again as a new row.
									if(!isNewDeviceInList(device)){
										mNewDevicesArrayAdapter.add(dd);
										mNewDevicesArrayAdapter.notifyDataSetChanged();
										newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
									}
								}
							}
					}
				}

				// When discovery is finished, hide the waiting indicator
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if(DEBUG) Log.i(TAG, "*** ACTION_DISCOVERY_FINISHED ***");
				// remove all undiscovered devices
				if(!isDiscoveryCanceled){
					removeUndiscoveredDeviceFromlist();
				}
				else {
					isDiscoveryCanceled = false;
				}
				// The indicator stays when another scan is already running. For example,
				// doDiscovery cancels a scan and starts a new one before the old scan's finished
				// broadcast arrives.
				if(mBtAdapter.isDiscovering()==false){
					Gen_HideBottombarWaiting();
				}


			}
		}
	};

	/**
	 * Cancels any scan, then acts on the tapped row's address. A connected device opens
	 * RenameDevice. An unconnected device starts a connection while the service is neither
	 * connecting nor bonding. Otherwise the tap cancels this device's pending attempt or asks the
	 * user to wait.
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Cancel discovery to save resources
			if(DEBUG) Log.i(TAG, "onItemClick: " + position);
			if(!mBtAdapter.isEnabled()) {
				Show_BluetoothTurnedOFF();
				return;
			}
			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}

			if(DEBUG) Log.i(TAG, "ItemClicked : Name :" + mdevicesArrayList.get(position).Name + " adresse :" +mdevicesArrayList.get(position).Address);


			Intent i;
			BluetoothDevice device = mBtAdapter.getRemoteDevice(mdevicesArrayList.get(position).Address);

			int ServiceState=-1;
			try {
				ServiceState = remoteICommunicationService.getServiceState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			int BondState=-1;
			try {
				BondState = remoteICommunicationService.getServiceBondState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Boolean isConnected=false;
			// If getServiceState fails, -1 differs from STATE_CONNECTING, so the outcome depends
			// on the bond state alone.
			if (ServiceState!=Device.STATE_CONNECTING && BondState==0){
				try {
					isConnected = remoteICommunicationService.isDeviceConnected(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(isConnected){
					Context context = SelectDeviceActivity.this;
					i = new Intent(context, RenameDevice.class);
					Device dev = new Device(device);
					dev.setConnected(true);
					// RenameDevice receives only the address, under the key "device".
					i.putExtra("device", dev.getAddress());
					startActivity(i);
				}
				else {
					// STATE_CONNECTING is set before prepareConnection so the row changes at once and a
					// rescan keeps this entry.
					mdevicesArrayList.get(position).setStatus(Device.STATE_CONNECTING);
					mNewDevicesArrayAdapter.notifyDataSetChanged();

					try {
						remoteICommunicationService.prepareConnection(device);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}

			else {
				Boolean isDeviceConnecting=false;
				try {
					isDeviceConnecting = remoteICommunicationService.isDeviceConnecting(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(isDeviceConnecting){
					// A nonzero bond state cancels the bond. Otherwise the service's connecting
					// thread is cancelled.
					if(BondState!=0){
						try {
							remoteICommunicationService.launchCancelBond(device);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					else{
						try {
							remoteICommunicationService.cancelConnectingThread(true);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				}
				else{
					String txt= getString(R.string.wait_current_connection);
					showPopupWindow(txt, SHORT_DELAY);
				}
			}
		}
	};

	/**
	 * Always returns true, which consumes the long press so the ordinary click handler does not
	 * also run.
	 */
	private AdapterView.OnItemLongClickListener mDeviceLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			if(DEBUG) Log.i(TAG, "onItemClick: " + position);

			if(!mBtAdapter.isEnabled()) {
				Show_BluetoothTurnedOFF();
				return true;
			}
			if (mBtAdapter.isDiscovering()) {
				isDiscoveryCanceled = true;
				mBtAdapter.cancelDiscovery();
			}

			if(DEBUG) Log.i(TAG, "ItemLongClicked : Name :" + mdevicesArrayList.get(position).Name + " adresse :" +mdevicesArrayList.get(position).Address);

			Boolean isConnected=false;
			BluetoothDevice device = mBtAdapter.getRemoteDevice(mdevicesArrayList.get(position).Address);
			int ServiceState=-1;
			try {
				ServiceState = remoteICommunicationService.getServiceState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Disconnect is offered only in STATE_CONNECTED and only for a device the service
			// reports as connected.
			if (ServiceState==Device.STATE_CONNECTED){
				try {
					isConnected = remoteICommunicationService.isDeviceConnected(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(isConnected){
					show_popup_disconnectDevice(device);
				}
			}
			return true;
		}
	};

	/**
	 * goes through the list of devices and removes the ones with unknown status
	 * that were not found during the last discovery.
	 */
	public void removeUndiscoveredDeviceFromlist(){
		// Nothing is dropped while mNewArrayList is null. After each removal, i is decremented so
		// that the entry shifted into slot i is not skipped.
		for(int i=0; i<mdevicesArrayList.size(); i++){
			String dAddress = mdevicesArrayList.get(i).Address;
			String dName = mdevicesArrayList.get(i).Name;

			if (mNewArrayList != null){
				int j;
				for (j=0; j<mNewArrayList.size(); j++){
					if(dAddress.equals(mNewArrayList.get(j).Address)
							&& dName.equals(mNewArrayList.get(j).Name)){
						break;
					}
				}
				// j reaching the size means no found device matched on both address and name. Only
				// entries with STATE_IDLE are dropped. Entries with any other status stay even when
				// not seen in this scan.
				if(j>=mNewArrayList.size() && mdevicesArrayList.get(i).Status==Device.STATE_IDLE){
					mdevicesArrayList.remove(i);
					i--;
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * goes through the list of devices and checks if the device is present.
	 * A listed device with the same address but another name is removed.
	 */
	public boolean isNewDeviceInList(BluetoothDevice de){
		// Returns at the first address match: true when the names match, false after removing the
		// entry when they differ. This method does not notify the adapter; the receiver does so
		// after adding.
		for(int i=0; i<mdevicesArrayList.size(); i++){
			if (mdevicesArrayList.get(i).Address.equals(de.getAddress() )) {
				if (mdevicesArrayList.get(i).Name.equals(de.getName() )) {
					// they have the same Name and Adress
					return true;
				}
				else{
					mdevicesArrayList.remove(i);
					return false;
				}
			}
		}
		return false;
	}

	public void show_popup_disconnectDevice(final BluetoothDevice device) {
		// The same guard opens every popup method: a showing Bluetooth-off dialog is kept, and any
		// other dialog is dismissed and replaced.
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_warning);
		String msg;
		// Falls back to the message without a name when the device, or its name, is null.
		if (device != null) {
			if (device.getName() != null) {
				msg = getString(R.string.msg_popup_disconnect_name, device.getName());
			}
			else{
				msg = getString(R.string.msg_popup_disconnect);
			}
		} else {
			msg = getString(R.string.msg_popup_disconnect);
		}
		customDialog.setMessage(msg);
		customDialog.setIcon(android.R.drawable.ic_dialog_info);
		customDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Set before stopping the connection so that the resulting connection-lost
					// callback is silenced.
					DisconnectDeviceIsRequestedByUser = true;
					remoteICommunicationService.stopBTConnectionOfDevice(device.getAddress());
					int DevicePosition=-1;
					try {
						DevicePosition = remoteICommunicationService.getDeviceposition(device.getAddress());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					// -1 means the service reports no position for this address, so nothing is
					// removed from the list.
					if(DevicePosition!=-1) {
						mdevicesArrayList.remove(DevicePosition);
						mNewDevicesArrayAdapter.notifyDataSetChanged();
					}
					remoteICommunicationService.disconnect(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				customDialog.dismiss();

				POPUP = POPUP_NONE;
			}
		});
		customDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});

		customDialog.show();
		POPUP = POPUP_DISCONNECT_DEVICE;
	}

	/**
	 * Offers a retry. Yes marks the row connecting and reconnects. No resets the row to idle and
	 * rescans.
	 */
	public void connectionFailed(final BluetoothDevice device){
		if(DEBUG) Log.i(TAG, "Enter connectionFailed");
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_popup_bluetooth_disable);
		String msg;
		String deviceName = device.getName();
		if (deviceName != null) {
			msg = getString(R.string.connection_failed_name, deviceName);
		}
		else{
			msg =  getString(R.string.connection_failed);
		}
		customDialog.setMessage(msg);
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					int DevicePosition=remoteICommunicationService.getDeviceposition(device.getAddress());
					// The retry marks the entry STATE_CONNECTING before asking the service to connect
					// again. -1: a scan has dropped the entry meanwhile.
					if(DevicePosition!=-1)
						mdevicesArrayList.get(DevicePosition).setStatus(Device.STATE_CONNECTING);
					mNewDevicesArrayAdapter.notifyDataSetChanged();

					remoteICommunicationService.prepareConnection(device);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				customDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});
		customDialog.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int DevicePosition=-1;
				try {
					DevicePosition = remoteICommunicationService.getDeviceposition(device.getAddress());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				// Declining resets the entry to STATE_IDLE and rescans, so the device disappears
				// unless it is found again.
				if(DevicePosition!=-1)
					mdevicesArrayList.get(DevicePosition).setStatus(Device.STATE_IDLE);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
				doDiscovery();
				customDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});

		customDialog.show();
		POPUP = POPUP_CONNECTION_FAILED;
	}

	/**
	 * Has only an OK button, which resets the row to idle and rescans, so the device stays only if
	 * it is found again.
	 */
	public void connectionImpossible(final BluetoothDevice device){
		if(DEBUG) Log.i(TAG, "Enter connectionImpossible");
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_popup_bluetooth_disable);
		String msg;
		String deviceName = device.getName();
		if (deviceName != null) {
			msg = getString(R.string.connection_impossible_name, deviceName);
		}
		else{
			msg =  getString(R.string.connection_impossible);
		}
		customDialog.setMessage(msg);
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int devicePosition=-1;
				try {
					devicePosition = remoteICommunicationService.getDeviceposition(device.getAddress());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(devicePosition!=-1)
					mdevicesArrayList.get(devicePosition).setStatus(Device.STATE_IDLE);
				mNewDevicesArrayAdapter.notifyDataSetChanged();
				doDiscovery();
				customDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});
		customDialog.show();
		POPUP = POPUP_CONNECTION_IMPOSSIBLE;
	}

	/**
	 * Skips the popup once after a user-requested disconnect. If Bluetooth is now off, it shows
	 * the Bluetooth-off message and code, so later popups keep it on screen.
	 */
	public void connectionLost(BluetoothDevice device)
	{
		if(DEBUG) Log.i(TAG, "Enter connectionLost");
		if(DisconnectDeviceIsRequestedByUser){
			DisconnectDeviceIsRequestedByUser=false;
			return;
		}
		final BluetoothDevice deviced=device;
		boolean isBluetoothOff=!mBtAdapter.isEnabled();
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			else if (POPUP==POPUP_CONNECTION_LOST && customDialog.isShowing() && !isBluetoothOff) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_popup_bluetooth_disable);
		String msg;
		if (isBluetoothOff){
			msg=getString(R.string.msg_bluetooth_turned_off);
			POPUP = POPUP_BLUETOOTH_TURNED_OFF;
		} else {
			String deviceName;

			deviceName = device.getName();
			if(deviceName==null){
				msg=getString(R.string.connection_lost);
			}
			else{
				msg=getString(R.string.connection_lost_name, deviceName);
			}
			POPUP = POPUP_CONNECTION_LOST;
		}
		customDialog.setMessage(msg);
		customDialog.setIcon(R.drawable.info_blanc);
		// Not cancelable, so only OK closes it, and OK runs the list cleanup.
		customDialog.setCancelable(false);


		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Gen_GoHome runs if Bluetooth is still off, but the entry removal below still
				// runs after it.
				if(!mBtAdapter.isEnabled()) {
					Gen_GoHome();
				}

				POPUP = POPUP_NONE;
				int DevicePosition=-1;
				try {
					DevicePosition = remoteICommunicationService.getDeviceposition(deviced.getAddress());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(DevicePosition!=-1) {
					mdevicesArrayList.remove(DevicePosition);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * While this dialog is showing, further calls return at once, so repeated Bluetooth-off
	 * notices stack no dialogs.
	 */
	public void Show_BluetoothTurnedOFF(){
		if(DEBUG) Log.i(TAG, "Enter Show_BluetoothTurnedOFF");
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_popup_bluetooth_disable);
		String msg=getString(R.string.msg_bluetooth_turned_off);
		customDialog.setMessage(msg);
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setCancelable(false);


		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!mBtAdapter.isEnabled()) {
					Gen_GoHome();
				}

				POPUP = POPUP_NONE;

				// With Bluetooth off when the service connected, initJob never ran: it sets up the
				// list first, then scans.
				if (mNewDevicesArrayAdapter == null)
					initJob();
				else
					doDiscovery();
				customDialog.dismiss();
			}
		});
		customDialog.show();
		POPUP = POPUP_BLUETOOTH_TURNED_OFF;

	}

	/**
	 * OK removes the device's row at the position the service reports for its address.
	 */
	public void Show_FirmwareNotCompatible(final String adresse){
		if(DEBUG) Log.i(TAG, "Enter Show_FirmwareNotCompatible");
		if(customDialog != null){
			if (POPUP==POPUP_BLUETOOTH_TURNED_OFF && customDialog.isShowing()) {
				return;
			}
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(this);

		customDialog.setTitle(R.string.title_error);


		String msg = getString(R.string.firmware_not_compatible);
		customDialog.setMessage(msg);
		customDialog.setIcon(android.R.drawable.ic_dialog_info);

		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int DevicePosition=-1;
				try {
					DevicePosition = remoteICommunicationService.getDeviceposition(adresse);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(DevicePosition!=-1) {
					mdevicesArrayList.remove(DevicePosition);
					mNewDevicesArrayAdapter.notifyDataSetChanged();
				}
				customDialog.dismiss();
				POPUP = POPUP_NONE;
			}
		});
		customDialog.show();
		POPUP = POPUP_FIRMWARE_NOT_COMPATIBLE;
	}

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }
	
	 
	/**
	 * Runs initJob only with Bluetooth on. Otherwise the Bluetooth-off dialog's OK button runs it
	 * later.
	 */
	@Override
    public void onCommunicationServiceConnected() {
		if(!mBtAdapter.isEnabled()) {
			Show_BluetoothTurnedOFF();
			return;
		}
		initJob();
	}
	
	/**
	 * Rebuilds the layout and bars, then reattaches the existing adapter and listeners to the new
	 * ListView. The waiting indicator is set to match whether a scan is running.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(DEBUG) Log.i(TAG, "Enter onConfigurationChanged");
		Gen_OnCreate();
		Gen_SetMainLayout(R.layout.mainselectdevice);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetActionbarFirstIcon();

		Gen_SetActionbarTitle(getString(R.string.select_sensors), null);
		
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
			}
		});

		newDevicesListView = (ListView) findViewById(R.id.listView1);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		newDevicesListView.setOnItemLongClickListener(mDeviceLongClickListener);
		
		if(mBtAdapter.isDiscovering()) {
			Gen_ShowBottombarWaiting();
		}
		else {
			Gen_HideBottombarWaiting();
		}
	}
	/**
	 * Shown when the stored preference under SELECT_DEVICE_REMINDER_KEY is true, which is the
	 * default. Unlike the other popups, it replaces customDialog without checking POPUP.
	 */
	public void showHelpPopup(){
		boolean SELECT_DEVICE_reminder=mPrefs_CA_1510.getBoolean(SELECT_DEVICE_REMINDER_KEY,true);
		if(SELECT_DEVICE_reminder){
			customDialog = new CustomDialogClass(mContext);
			customDialog.setMessage(getString(R.string.first_select_device_click));
			customDialog.setCancelable(true);
			customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
			customDialog.setIcon(R.drawable.info_blanc);

			customDialog.setReminder(SELECT_DEVICE_REMINDER_KEY);

			customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});

			customDialog.show();
		}
	}
}
