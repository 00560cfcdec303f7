/*
 * Shows live readings from one or several Bluetooth sensors, one ValuesLayout per sensor inside a
 * scroll view. onCreate reads the intent extras to pick multi-sensor or single-sensor mode and
 * builds the layouts. mCallback receives statuses and temperature units, caches them per device in
 * parallel lists, and posts view updates through runOnUiThread. onCommunicationServiceConnected
 * activates the chosen devices and starts sampling unless paused. onConfigurationChanged rebuilds
 * the screen and replays the cached values into the new layouts.
 */
package com.prireRel;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.prireRel.database.TableScreenshot;
import com.prireRel.widgets.FontableTextView;

import communication.CommunicationInterface;
import communication.CurrentStatus;
import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.Measure;

import java.util.ArrayList;
import java.util.List;

public class ValueActivity extends GeneralActivity
{

	/**
	 * Kept so the anonymous listener and callback classes, and the layouts built here, can reach
	 * the activity as a Context.
	 */
	Context mContext = this;

	private Bundle bundle;
	// --------- LAYOUTS
	private ValuesLayout values;
	/**
	 * Shared by every ValuesLayout built in Gen_InitLayoutsForMeasures, and recreated together
	 * with them on a configuration change.
	 */
	private DataFormatting measureFormating;
	/**
	 * Last status received from any device; onConfigurationChanged replays it into the new
	 * single-sensor layout.
	 */
	private CurrentStatus mStatus;
	/**
	 * Index i holds the layout for selectedDevices index i, because both are built in the same
	 * order.
	 */
	private ArrayList<ValuesLayout> listValues;
	private LinearLayout valuelayout;
	private ScrollView scroll;
	private Device selectedDevice;
	private ArrayList<Device> selectedDevices = new ArrayList<Device>();

	private ArrayList<BluetoothDevice> mlistDev;
	private ArrayList<CurrentStatus> mlistStatus;
	/**
	 * mlistDevices and mlistTemp are parallel, as mlistDev and mlistStatus are: index k holds the
	 * last temperature unit of device k. They are filled by NormalUnit_Received in its own arrival
	 * order, so k need not equal the index in mlistDev.
	 */
	private ArrayList<BluetoothDevice> mlistDevices;
	private ArrayList<Integer> mlistTemp;

	/**
	 * Extra key under which the graph listener passes the sensor list to
	 * GraphActivityLiveMeasures.
	 */
	public static String ACTIVATED_SENSORS = "activsensors";


	// flag to ensure that we only prompt for storage permissions once.
	private volatile boolean hasPromptedForPermissions = false;

	// Code used in requesting runtime permissions.
	private static final int REQUEST_RUNTIME_PERMISSIONS_STORAGE = 64;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Gen_SetActionbarTitle(getString(R.string.btn_start_live_measurements).toUpperCase(), null);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetActionbarFirstIcon();
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);
		// Button B1 is the graph
		Gen_SetBottombarFirstIcon(R.drawable.graph_blanc, mgraph_listener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc, mPlayPauseClickListener);

		measureFormating = new DataFormatting();
		listValues = new ArrayList<ValuesLayout>();

		// The button shows play while paused and pause while running, following the isPaused state
		// of the base class.
		if (isPaused)
			((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);
		else
			((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);

		bundle = getIntent().getExtras();

		// Emptied before refilling, so it holds only the devices chosen for this screen.
		if (!listActiveDevices.isEmpty())
			listActiveDevices.clear();

		try
		{
			// A missing caller falls through to the single sensor case below
			if ((CA1510Activity.SensorsNumber >= 1)
					&& ((bundle.getString(SelectSensorActivity.CALLER).equals(SelectSensorActivity.TAG)) || (((bundle.getString(SelectSensorActivity.CALLER).equals(GraphActivityLiveMeasures.TAG))))))
			{
				// listActiveDevices takes every selected device before the filter below, so
				// devices that are not connected stay in it.
				selectedDevices = bundle.getParcelableArrayList(SelectSensorActivity.SELECTED_SENSORS);
				listActiveDevices.addAll(selectedDevices);
				// After remove(i) the next element moves into slot i, so i is stepped back to
				// check it. Example: [A off, B on] removes A, i becomes -1, then i = 0 checks B,
				// leaving [B].
				for (int i = 0; i < selectedDevices.size(); i++)
				{
					if (!selectedDevices.get(i).isConnected())
					{
						selectedDevices.remove(i);
						i--;
					}
				}

				// Built after the filter, so there is one layout for each connected device, in
				// list order.
				Gen_InitLayoutsForMeasures(false);
			}
		}
		catch (Exception e)
		{
			// Reached when the extras or the caller are missing, since equals on a null string
			// throws. A layout is built only when exactly one sensor is counted.
			if (CA1510Activity.SensorsNumber == 1)
			{
				selectedDevice = bundle.getParcelable(CA1510Activity.ACTIVATED_SENSOR);
				listActiveDevices.add(selectedDevice);
				Gen_InitLayoutsForMeasures(true);
			}
		}

		// Created after the layouts; only the callbacks fill them later.
		mlistDev = new ArrayList<BluetoothDevice>();
		mlistDevices = new ArrayList<BluetoothDevice>();
		mlistStatus = new ArrayList<CurrentStatus>();
		mlistTemp = new ArrayList<Integer>();


		// Ensure that we have the permission to write to external storage
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{
			// onResume asks again at most once, guarded by hasPromptedForPermissions.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_RUNTIME_PERMISSIONS_STORAGE);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				&& !hasPromptedForPermissions)
		{
			hasPromptedForPermissions = true;
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_RUNTIME_PERMISSIONS_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
		case REQUEST_RUNTIME_PERMISSIONS_STORAGE:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// permissions and grantResults are parallel arrays, so one index walks both.
				int currentIndex = 0;
				while (currentIndex < permissions.length)
				{
					if (permissions[currentIndex].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
							&& grantResults[currentIndex] != PackageManager.PERMISSION_GRANTED)
					{
						// Android returns true here after a plain denial but false once the user
						// chose not to be asked again, so the warning shows only in the first
						// case.
						if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							Log.d("Live Measurements", "Permission denied for storage");
							// Warn the user about the missing storage permission, after a short delay
							final Handler handler = new Handler();
							// The warning dialog is shown 200 ms later through a Handler instead
							// of directly from this callback.
							handler.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									new StorageWarning().show(getSupportFragmentManager(), "STORAGE_WARNING");
								}
							}, 200);
						}
					}
					currentIndex++;
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public InstanceCommunicationCallBack getmCallback()
	{
		return mCallback;
	}

	/**
	 * Each handler updates the caches directly and makes its view changes through runOnUiThread.
	 */
	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(ValueActivity.this, false)
	{
		@Override
		public void realTimeMeasurementReceived(final BluetoothDevice device,final CurrentStatus status) throws RemoteException
		{
			mStatus = status;
			// Devices are kept once per address, and mlistStatus is parallel to mlistDev: index k
			// holds the last status of device k, so repeated measurements do not grow these lists.
			if(mlistDev.isEmpty())
				mlistDev.add(device);
			else
			{
				if (!isDeviceExist(device, mlistDev))
					mlistDev.add(device);
			}

			// The status list is shorter only right after a new device was appended, so the status
			// goes at the end and matches that index. Otherwise it replaces the device's slot.
			// Example: with A and B known, a status from B calls set(1, status).
			if(mlistStatus.size() < mlistDev.size())
				mlistStatus.add(status);
			else
				mlistStatus.set(mlistDev.indexOf(device), status);

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Single mode writes to the one layout in values. Multi mode finds the device
					// by address in selectedDevices and updates listValues at the same index.
					if ((CA1510Activity.SensorsNumber == 1) && (selectedDevice != null))
					{
						values.setMesure(selectedDevice, status);
						((FontableTextView) findViewById(R.id.devicename)).setText(selectedDevice.getName());
					}
					else
					{
						for (int i = 0; i < selectedDevices.size(); i++)
						{
							if (device.getAddress().equals(selectedDevices.get(i).getAddress()))
								listValues.get(i).setMesure(selectedDevices.get(i), status);
						}
					}
				}
			});
		}

		@Override
		public void notificationConnectionLost(Device device)
		{
			// The base handling runs first. The lost device is then marked not connected, matched
			// by address in multi mode or by equals in single mode.
			generic_connectionLostStayHere(device);
			if (device != null)
			{
				if (!selectedDevices.isEmpty())
				{
					for (Device dev : selectedDevices)
					{
						if (dev.getAddress().equals(device.getAddress()))
						{
							dev.setConnected(false);
							break;
						}
					}
				}
				else if (device.equals(selectedDevice))
					selectedDevice.setConnected(false);
			}
		}

		@Override
		public void NormalUnit_Received(final BluetoothDevice device, final int NormalUnit)
		{
			// A new device is appended with its unit. The check below then holds for new and known
			// devices alike, so the slot always ends up with the latest unit.
			if (mlistDevices.isEmpty())
			{
				mlistDevices.add(device);
				mlistTemp.add(NormalUnit);
			}
			else
			{
				if (!isDeviceExist(device, mlistDevices))
				{
					mlistDevices.add(device);
					mlistTemp.add(NormalUnit);
				}
			}

			if (isDeviceExist(device, mlistDevices))
			{
				int ind = mlistDevices.indexOf(device);
				mlistTemp.set(ind, NormalUnit);
			}

			runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (CA1510Activity.SensorsNumber == 1)
					{
						values.setTempUnit(selectedDevice, NormalUnit);
					}
					else
					{
						for (int i = 0; i < selectedDevices.size(); i++)
						{
							if (device.getAddress().equals(selectedDevices.get(i).getAddress()))
								listValues.get(i).setTempUnit(selectedDevices.get(i), NormalUnit);
						}
					}
				}
			});
		}
	};

	public View.OnClickListener mgraph_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A single sensor is wrapped in a one-element list, so the graph screen always gets a
			// list under ACTIVATED_SENSORS. finish() closes this screen, so it is not left on the
			// back stack.
			Intent intent = new Intent(mContext, GraphActivityLiveMeasures.class);
			if (!selectedDevices.isEmpty())
				intent.putParcelableArrayListExtra(ACTIVATED_SENSORS, selectedDevices);
			else
			{
				ArrayList<Device> list = new ArrayList<Device>();
				list.add(selectedDevice);
				intent.putParcelableArrayListExtra(ACTIVATED_SENSORS, list);
			}
			startActivity(intent);
			finish();
		}
	};

	// We set the Activity main layout
	public void setValuesLayout(int valuesLayout)
	{
		// Replaces the main layout with layout_values, then adds the inflated view with width 0
		// and weight 1 so it takes the free horizontal space.
		Gen_SetMainLayout(R.layout.layout_values);
		LayoutInflater inflaterValue = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflaterValue.inflate(valuesLayout, null);
		((LinearLayout) findViewById(R.id.layoutValues)).addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	@Override
	public void onCommunicationServiceConnected()
	{
		// On a later service connection nothing is restarted. Only devices that
		// Gen_VerifyIfDevicesConnected returns are marked not connected, matched through
		// Device.equals.
		if (!Gen_IsFirstTime())
		{
			List<Device> listMatching = Gen_VerifyIfDevicesConnected();
			if (!selectedDevices.isEmpty())
			{
				for (Device device : listMatching)
				{
					if (selectedDevices.contains(device))
					{
						int index = selectedDevices.indexOf(device);
						selectedDevices.get(index).setConnected(false);
					}
				}
			}
			else
			{
				if (listMatching.contains(selectedDevice))
				{
					for (Device device : listMatching)
					{
						if (selectedDevice.equals(device))
						{
							selectedDevice.setConnected(false);
							break;
						}
					}
				}
			}
		}
		else
		{
			// On the first connection the chosen devices are made active (all connected ones when
			// no list was chosen) and the current status is requested. Sampling is started only
			// when not paused. The two try blocks are separate, so a RemoteException in the first
			// does not stop sampling from starting.
			super.onCommunicationServiceConnected();
			try
			{
				if (!selectedDevices.isEmpty())
					remoteICommunicationService.SetActiveDevices(selectedDevices);
				else
					remoteICommunicationService.setAllConnectedDevicesActive();
				remoteICommunicationService.getCurrentStatus();
			}
			catch (RemoteException e1)
			{
				e1.printStackTrace();
			}

			if (!isPaused)
			{
				try
				{
					remoteICommunicationService.startRealTimeMeasurement(CommunicationInterface.DEFAULT_SAMPLING_PERIOD);
				}
				catch (RemoteException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Matches by address, not by object identity. An empty list gives false.
	 */
	private boolean isDeviceExist(BluetoothDevice device, ArrayList<BluetoothDevice> mlistDevice)
	{
		for (int i = 0; i < mlistDevice.size(); i++)
		{
			if (mlistDevice.get(i).getAddress().equals(device.getAddress()))
				return true;
		}
		return false;
	}

	/**
	 * Linear search using CurrentStatus.equals.
	 */
	private boolean isStatusExist(CurrentStatus status, ArrayList<CurrentStatus> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).equals(status))
				return true;
		}
		return false;
	}

	public void Gen_InitLayoutsForMeasures(boolean single)
	{
		if (!single)
		{
			// values is reassigned on each pass, so after the loop it refers to the last layout.
			for (int i = 0; i < selectedDevices.size(); i++)
			{
				values = new ValuesLayout(mContext, measureFormating);
				listValues.add(values);
			}
			// A ScrollView takes only one direct child, so the layouts are stacked in one vertical
			// LinearLayout first.
			valuelayout = new LinearLayout(mContext);
			valuelayout.setOrientation(LinearLayout.VERTICAL);
			valuelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			for (int i = 0; i < listValues.size(); i++)
				valuelayout.addView(listValues.get(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			scroll = new ScrollView(mContext);
			scroll.setVisibility(ScrollView.VISIBLE);
			scroll.addView(valuelayout, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			((LinearLayout) findViewById(R.id.layoutMain)).addView(scroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		else
		{
			values = new ValuesLayout(mContext, measureFormating);
			scroll = new ScrollView(mContext);
			scroll.setVisibility(ScrollView.VISIBLE);
			scroll.addView(values, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			((LinearLayout) findViewById(R.id.layoutMain)).addView(scroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	@Override
	public int getTYPE_SCREENSHOT()
	{
		// Type under which snapshots from this screen are stored.
		return TableScreenshot.VALUES_LIVE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "Enter onConfigurationChanged");

		// Gen_OnCreate rebuilds the base views, so each step of onCreate that touches views is
		// repeated. listValues is recreated so that only the new layouts are indexed.
		Gen_OnCreate();

		Gen_SetActionbarTitle(getString(R.string.btn_start_live_measurements).toUpperCase(), null);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetActionbarFirstIcon();
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);
		// Button B1 is the graph
		Gen_SetBottombarFirstIcon(R.drawable.graph_blanc, mgraph_listener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc, mPlayPauseClickListener);

		measureFormating = new DataFormatting();
		listValues = new ArrayList<ValuesLayout>();

		if (isPaused)
			((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);
		else
			((ImageView) findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);

		bundle = getIntent().getExtras();

		//initializing what's needed
		try
		{
			// A missing caller falls through to the single sensor case below
			if ((CA1510Activity.SensorsNumber >= 1)
					&& ((bundle.getString(SelectSensorActivity.CALLER).equals(SelectSensorActivity.TAG)) || (((bundle.getString(SelectSensorActivity.CALLER).equals(GraphActivityLiveMeasures.TAG))))))
			{
				// Here the list is taken as stored in the extras, with no connected filter and no
				// change to listActiveDevices.
				selectedDevices = bundle.getParcelableArrayList(SelectSensorActivity.SELECTED_SENSORS);
				Gen_InitLayoutsForMeasures(false);
			}
		}
		catch (Exception e)
		{
			if (CA1510Activity.SensorsNumber == 1)
			{
				selectedDevice = bundle.getParcelable(CA1510Activity.ACTIVATED_SENSOR);
				Gen_InitLayoutsForMeasures(true);
			}
		}

		// Replays cached data, because the rebuilt layouts start empty.
		if ((CA1510Activity.SensorsNumber == 1) && (selectedDevice != null))
		{
			// The unit goes first, as the new layout converts with it. Before the first unit and
			// the first status (none may have arrived yet) the layout keeps its defaults.
			if (!mlistTemp.isEmpty())
				values.setTempUnit(selectedDevice, mlistTemp.get(0));
			if (mStatus != null)
				values.setMesure(selectedDevice, mStatus);
			((FontableTextView) findViewById(R.id.devicename)).setText(selectedDevice.getName());
			if (isPaused)
			{
				// A stored unit of 0, or none yet, is shown as Celsius, any other value as
				// Fahrenheit. Index 0 holds the unit of the first device that reported one.
				if (mlistTemp.isEmpty() || mlistTemp.get(0) == Measure.TEMPRERATURE_CELSIUS)
					((FontableTextView) findViewById(R.id.tempUnit)).setText("\u00B0C");
				else
					((FontableTextView) findViewById(R.id.tempUnit)).setText("\u00B0F");
			}
		}
		else
		{
			// For each selected device, the cached status is found by address in mlistDev. Its
			// index j also indexes mlistStatus.
			for (int i = 0; i < selectedDevices.size(); i++)
			{
				for (int j = 0; j < mlistDev.size(); j++)
				{
					if (mlistDev.get(j).getAddress().equals(selectedDevices.get(i).getAddress()))
					{
						// Units arrive in their own order, so the unit is found by device too (-1:
						// none yet). It goes first, as the new layout converts with it.
						int k = mlistDevices.indexOf(mlistDev.get(j));
						if (k != -1)
							listValues.get(i).setTempUnit(selectedDevices.get(i), mlistTemp.get(k));
						// While paused, the unit symbol is passed explicitly together with the
						// cached status.
						if (isPaused)
						{
							if (k == -1 || mlistTemp.get(k) == Measure.TEMPRERATURE_CELSIUS)
								listValues.get(i).setMesure(selectedDevices.get(i), mlistStatus.get(j), "\u00B0C");
							else
								listValues.get(i).setMesure(selectedDevices.get(i), mlistStatus.get(j), "\u00B0F");
						}
						else
						{
							listValues.get(i).setMesure(selectedDevices.get(i), mlistStatus.get(j));
						}
					}
				}
			}
		}
	}
}
