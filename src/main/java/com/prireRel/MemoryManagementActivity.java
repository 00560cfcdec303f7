/*
 * Lists the campaigns stored on one connected device's disk, lets the user delete the selected
 * ones, and shows how full that disk is. When the communication service connects, the device from
 * the "deviceAddress" extra becomes the only active device, and its campaign list and disk space
 * are requested. Replies arrive through mCallback, which moves view work onto the UI thread with
 * runOnUiThread. A delete first asks for the recording status, then removes selected campaigns one
 * reply at a time until none are left. Leaving returns the used-memory percentage as a result
 * extra.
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
import android.widget.TextView;

import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.GroupedAdapter;

import communication.CampaignsList;
import communication.CommunicationService;
import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.List;

public class MemoryManagementActivity extends CustomListActivity
{
	/**
	 * Result extra key; its value comes from getMemoryUsed and is -1 when no disk size has been
	 * received.
	 */
	public final static String EXTRA_MEMORY_USED = "memory_used";
	String sDeviceAddress;
	Device mCurrentDevice;
	Context mContext = this;
	/**
	 * Filled by DiskSpaceInfoReceived; both stay 0 until the first report, which getMemoryUsed
	 * treats as unknown.
	 */
	int mDiskSize, mDiskFreeSpace;
	/**
	 * Campaign whose delete request is pending; its reply removes it from the adapter and names it
	 * in the failure popup.
	 */
	TempCampaign lastRemovedCampaign = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Gen_SetMainLayout(R.layout.layout_data_list);
		try
		{
			// getStringExtra gives null when the extra is absent, so sDeviceAddress can be null
			// here.
			sDeviceAddress = getIntent().getStringExtra("deviceAddress");
		}
		catch (Exception ex)
		{
		}

		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.memory_management_title), null);
		Gen_SetBottombar((byte) 2);
		setFooterView(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goBack(RESULT_OK);
			}
		});

		gAdapter = new GroupedAdapter(mContext, (byte) 5, (byte) 1, this);
		setListView(R.id.dataList, gAdapter);
	}

	@Override
	public void onBackPressed()
	{
		goBack(RESULT_OK);
	}

	/**
	 * The footer button and the back key both finish through here, so the caller gets the
	 * memory-used percentage on either path.
	 */
	private void goBack(int resultCode)
	{
		Intent data = new Intent();
		data.putExtra(EXTRA_MEMORY_USED, getMemoryUsed());
		setResult(resultCode, data);
		finish();
	}

	/**
	 * Used share of the disk, rounded up and capped at 100; the zero check returns -1 before any
	 * division by zero. Example: size 1000 and free 333 give 66.7, which rounds up to 67.
	 */
	private int getMemoryUsed()
	{
		Log.e(TAG, "getMemoryUsed mDiskSize : " + mDiskSize);
		Log.e(TAG, "getMemoryUsed mDiskFreeSpace : " + mDiskFreeSpace);

		if (mDiskSize == 0)
			return -1;

		int m = (int) Math.ceil((mDiskSize - mDiskFreeSpace) * 100.0F / mDiskSize);
		m = m > 100 ? 100 : m;
		return m;
	}

	private void setMemoryUsed()
	{
		int memoryUsed = getMemoryUsed();
		// An unknown value (-1) is shown as 0 %.
		Gen_SetBottombarTitle((memoryUsed == -1 ? 0 : memoryUsed) + " % " + getString(R.string.label_full));
	}

	@Override
	public void maxSelection()
	{
	}

	@Override
	void showDeleteDialog(boolean fromSwipe)
	{
		customDialog = new CustomDialogClass(mContext);
		customDialog.setTitle(R.string.delete_title);
		customDialog.setMessage(getString(R.string.delete_campaigns_msg));
		customDialog.setCancelable(true);
		customDialog.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customDialog.dismiss();
			}
		});
		customDialog.setButtonYes(getString(R.string.btn_yes), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteData(fromSwipe);
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

	/**
	 * Nothing is deleted here: the waiting indicator goes up and only the recording status is
	 * requested. Deletion continues in RecordingStatusReceived, and the indicator stays up until
	 * that chain ends or a remote call fails.
	 */
	@Override
	void deleteData(boolean fromWhichStatus)
	{
		Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
		try
		{
			remoteICommunicationService.getRecordingStatus();
		}
		catch (RemoteException e)
		{
			Gen_HideWaiting();
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one campaign per call, always the head of the selection list;
	 * FileRemovedFromSSDResponse drops that head and calls back here, which walks the whole
	 * selection. Once it is empty, the indicator is hidden and disk space is requested again so
	 * the bottom bar reflects the freed space.
	 */
	private void deleteCurrentCampaign()
	{
		if (gAdapter.mSelectionList.isEmpty())
		{
			Gen_HideWaiting();
			if (gAdapter.isEmpty())
				changeStatus((byte) 2);
			try
			{
				remoteICommunicationService.getDiskFreeTotalSpace();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			lastRemovedCampaign = ((TempCampaign) gAdapter.mSelectionList.get(0));
			try
			{
				remoteICommunicationService.deleteCampaign(lastRemovedCampaign.getmCampaignName());
			}
			catch (RemoteException e)
			{
				Gen_HideWaiting();
				e.printStackTrace();
			}

		}
	}

	/**
	 * Each handler that touches views or the adapter posts that work with runOnUiThread.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(MemoryManagementActivity.this, true)
	{
		public void CampaignsListReceived(BluetoothDevice device, final CampaignsList campaignsList) throws RemoteException
		{
			final String name = CommunicationService.getBluetoothNameOfLocalDevice(device.getAddress());
			final Device l_device = getDeviceWithAddress(device.getAddress());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					l_device.setRecording(false);
					// The received campaigns replace the whole list content before the footer is
					// shown.
					gAdapter.setContent(LocalCampaignsManager.LocalManager_GenerateCampaignsList(device.getAddress(), name, campaignsList));
					DisplayFooterView(true);
				};
			});
		}

		public void CampaignsListNotReceived(BluetoothDevice device) throws RemoteException
		{
			super.CampaignsListNotReceived(device);
			final Device l_device = getDeviceWithAddress(device.getAddress());
			final String name = CommunicationService.getBluetoothNameOfLocalDevice(device.getAddress());
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					showRecordingSensorDialog(name);
					l_device.setRecording(true);
					// With no list received, the device is marked as recording and the list is
					// emptied.
					gAdapter.setContent(new ArrayList<>());
				};
			});
		}

		public void DiskSpaceInfoReceived(BluetoothDevice device, int totalSpace, int freeSpace) throws RemoteException
		{
			// Written on the callback's thread and then read by setMemoryUsed on the UI thread.
			mDiskSize = totalSpace;
			mDiskFreeSpace = freeSpace;
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setMemoryUsed();
				}
			});
		}

		public void FileRemovedFromSSDResponse(BluetoothDevice device, final int returncode) throws RemoteException
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// The head of the selection is the campaign just sent for deletion, so it must
					// go before deleteCurrentCampaign picks the next. The row is removed even when
					// returncode is 1; the popup only reports the failure.
					gAdapter.mSelectionList.remove(0);
					gAdapter.removeItem(lastRemovedCampaign);
					if (returncode == 1)
					{
						String msg = getString(R.string.remove_campaign_fail, lastRemovedCampaign.getmCampaignName());
						showPopupWindow(msg, 2000);
					}
					deleteCurrentCampaign();
				}
			});
		}

		public void RecordingStatusReceived(BluetoothDevice device, final RecordingStatus recStatus) throws RemoteException
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					proceedRemoveSelectedCampaigns(recStatus);
				}
			});
		}

		public void notificationConnectionLost(final Device device)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					generic_connectionLost_GoHomeIfNotActiveConnected(device);
				};
			});
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback()
	{
		return mCallback;
	}

	/**
	 * While the device records, a warning is shown and the chain stops with the selection kept.
	 * Otherwise deletion of the first selected campaign starts. A null dialog means nothing is
	 * shown.
	 */
	private void proceedRemoveSelectedCampaigns(RecordingStatus recStatus)
	{
		if (recStatus.isRecording())
		{
			Gen_HideWaiting();
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, R.string.warning_rec, R.drawable.warning_blanc, true);
			if (mDialogFragment == null)
				return;

			mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialogFragment.dismiss();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		}
		else
			deleteCurrentCampaign();
	}

	@Override
	public void onCommunicationServiceConnected()
	{
		// With no connected device, no requests are sent, but super still runs.
		if (Gen_NumberOfConnectedDevice() >= 1)
		{
			try
			{
				listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
				mCurrentDevice = getDeviceWithAddress(sDeviceAddress);
				findViewById(R.id.layoutTitleBar).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtTitleBar)).setText(mCurrentDevice.getName());

				List<Device> activeDevices = new ArrayList<Device>();
				activeDevices.add(mCurrentDevice);
				// Only the current device is passed to SetActiveDevices before the list and disk
				// space requests that follow.
				remoteICommunicationService.SetActiveDevices(activeDevices);

				remoteICommunicationService.getCampaignsList();
				remoteICommunicationService.getDiskFreeTotalSpace();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		super.onCommunicationServiceConnected();
	}

	@Override
	void showFirstClickDialog(boolean fromSwipe)
	{
	}

	/**
	 * The layout is rebuilt in place instead of restarting the activity. Title, footer, adapter,
	 * memory label, scroll position and select-all text are then restored from fields.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Gen_SetMainLayout(R.layout.layout_data_list);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.memory_management_title), null);

		// Before the service has connected there is no device yet; onCommunicationServiceConnected
		// sets the title then.
		if (mCurrentDevice != null)
		{
			findViewById(R.id.layoutTitleBar).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtTitleBar)).setText(mCurrentDevice.getName());
		}

		Gen_SetBottombar((byte) 2);
		setFooterView(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				goBack(RESULT_OK);
			}
		});

		setListView(R.id.dataList, gAdapter);

		setMemoryUsed();
		list.setSelection(lastPosition);
		DisplayFooterView(true);
		// The select-all button text follows whether every row is already selected.
		if (!gAdapter.isAllDataSelected())
			((TextView) findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
		else
			((TextView) findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
	}
}
