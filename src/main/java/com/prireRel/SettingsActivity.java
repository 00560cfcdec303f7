/*
 * Shows and edits the configuration of one connected clamp, chosen by the "deviceAddress" intent
 * extra, by exchanging commands with a remote communication service. Requests go out through
 * remoteICommunicationService, and answers come back through the mCallback methods, which update
 * fields and views on the UI thread. A counter (nbr_cmd) tracks how many answers are still
 * pending; when it reaches zero, CommandExecuted hides the waiting dialog. The static modified
 * flag controls whether the save icon is shown. It also decides whether leaving the screen first
 * asks to write the eco mode and temperature unit switches back to the device.
 */
package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableTextView;

import communication.CommunicationServiceHandler;
import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.Measure;
import communication.ReceivedCommands;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends GeneralActivity implements OnClickListener {

	// Management
	Context mContext = this;
	/**
	 * Count of answers still awaited for the current request batch; CommandExecuted decrements it
	 * and acts only when it lands exactly on zero.
	 */
	int nbr_cmd = 0;
	private Device selDevice;
	/**
	 * Static, so one value is shared by every instance of this activity; onCreate and
	 * onConfigurationChanged read it to decide whether the save icon is shown, and onDestroy
	 * resets it.
	 */
	static boolean modified;
	private byte waiting_status = WAITING_NONE;
	List<String> waitingList = new ArrayList<String>();
	// Data
	private FontableTextView device, mmr_mngmnt, date_time, Firmeware, Serial;
	private String mDeviceName;
	private Switch eco_mode, temp_unit;
	/**
	 * Last eco mode (1 on, 0 off) and temperature unit, either received from the device or set by
	 * the switches; kept so onConfigurationChanged can restore the switches.
	 */
	private int meco_mode, mNormalUnit;
	/**
	 * Cached display strings restored into the rebuilt views by onConfigurationChanged.
	 */
	private String mserialNumber, mFirmwareReleaseNumber, mTime;
	private String mmry;
	String mDeviceAddress = "";

	private static final byte WAITING_NONE = 0;
	private static final byte WAITING_STOP = 1;
	private static final byte WAITING_BACK = 2;

	public static final int REQUEST_MANAGE_MEMORY = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionLostDisplayed = false;
		mDeviceAddress = this.getIntent().getStringExtra("deviceAddress");
		mDeviceName = this.getIntent().getStringExtra("deviceName");
		// The refresh icon asks the device again for its full configuration.
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getClampConfiguration();
			}
		});
		initLayouts(mDeviceName);
		if (modified) {
			findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
			Gen_SetBottombarFifthIcon(R.drawable.save_blanc, this.mApplyConfigListener);
		} else {
			findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
		}
	}

	private void initLayouts(String deviceName) {
		Gen_SetMainLayout(R.layout.settings);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.clamp_configuration), null);

		device = (FontableTextView) findViewById(R.id.device);
		eco_mode = (Switch) findViewById(R.id.ecomode);
		temp_unit = (Switch) findViewById(R.id.tempunit);
		// Listeners are attached before any device values arrive, so each later programmatic
		// setChecked also marks the screen modified until setModified(false) runs.
		setCheckChangeListener();

		mmr_mngmnt = (FontableTextView) findViewById(R.id.mmrmngmnt);
		date_time = (FontableTextView) findViewById(R.id.datetime);

		Firmeware = (FontableTextView) findViewById(R.id.text_Firmware);
		Serial = (FontableTextView) findViewById(R.id.text_Serial);

		findViewById(R.id.layoutDateTime).setOnClickListener(this);
		findViewById(R.id.layoutMmrymanagmnt).setOnClickListener(this);
		device.setText(deviceName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDateTime:
			mDialogFragment = Gen_ShowMessageDialog(R.string.synchronize_datetime_title, R.string.synchronize_datetime_msg, R.drawable.info_blanc, true);
			mDialogFragment.setButtonYes(getString(R.string.btn_ok),  new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The current phone time is written to the device clock and then read back, so
					// RTC_calendarReceived refreshes date_time with the value the device actually
					// holds.
					Date now = new Date();
					try {
						Gen_ShowWaiting(R.string.waiting_msg, -1, 5000);
						remoteICommunicationService.setRTCDate(CommunicationServiceHandler
								.generateStringFromDate(now));
						remoteICommunicationService.getRTCDate();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mDialogFragment.dismiss();
				}
			});
			mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),  new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialogFragment.dismiss();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.layoutMmrymanagmnt:
			try {
				// Memory management opens only after the recording status comes back through
				// RecordingStatusReceived.
				Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
				remoteICommunicationService.getRecordingStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

	private void setCheckChangeListener() {
		eco_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Any switch change, whether from the user or from setChecked, shows the save
				// icon.
				meco_mode = b ? 1 : 0;
				setModified(true);
			}
		});
		temp_unit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				mNormalUnit = b ? Measure.TEMPRERATURE_FAHRENHEIT : Measure.TEMPRERATURE_CELSIUS;
				setModified(true);
			}
		});
	}

	@Override
	public void onCommunicationServiceConnected() {
		// With no connected device, this step is skipped and only the base class handler runs.
		if (Gen_NumberOfConnectedDevice() >= 1) {
			try {
				listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
				// The device matching this screen's address becomes the single active device, so
				// later service commands and answers concern it.
				selDevice = getDeviceWithAddress(mDeviceAddress);
				List<Device> activeDevices = new ArrayList<Device>();
				activeDevices.add(selDevice);
				remoteICommunicationService.SetActiveDevices(activeDevices);
				// The configuration is fetched automatically only on the first connection; after
				// that, the refresh icon is used.
				if (Gen_IsFirstTime()) {
					getClampConfiguration();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onCommunicationServiceConnected();
	}

	private void GoToMemoryManagementActivity(RecordingStatus recStatus) {
		Gen_HideWaiting();
		if (recStatus.isRecording()) {
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, R.string.warning_rec, R.drawable.warning_blanc, true);
			if (mDialogFragment == null) return;
			this.mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogFragment.dismiss();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		} else {
			Intent intent = new Intent(mContext, MemoryManagementActivity.class);
			intent.putExtra("deviceAddress", mDeviceAddress);
			this.startActivityForResult(intent, REQUEST_MANAGE_MEMORY);
		}
	}

	/**
	 * Each answer that touches views or fields is posted to the UI thread, because these callbacks
	 * are not guaranteed to run there.
	 */
	InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, true) {
		@Override
		public void notificationConnectionLost(Device device) {
			ConnectionLostDisplayed = true;
			generic_connectionLost_GoHomeIfNotActiveConnected(device);
		}

		@Override
		public void serialNumberReceived(BluetoothDevice device, final String serial)
				throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mserialNumber = serial;
					Serial.setText(serial);
					CommandExecuted();
				}
			});
		}

		@Override
		public void RecordingStatusReceived(final BluetoothDevice device, final RecordingStatus recStatus) throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Recording status answers from other connected devices are ignored.
					if (mDeviceAddress.equals(device.getAddress())){
						GoToMemoryManagementActivity(recStatus);
					}
				}
			});
		}

		@Override
		public void FirmwareReleaseNumber_Received(BluetoothDevice device, final String firmware) throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mFirmwareReleaseNumber = firmware;
					Firmeware.setText(firmware);
					CommandExecuted();
			}
			});
		}

		@Override
		public void RTC_calendarReceived(BluetoothDevice device,
				final String cal_receiving) throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Calendar cal = ReceivedCommands.getRTC_DateTime(cal_receiving);
					mTime = Gen_GetDateTimeFormatFromDate(mContext, cal.getTime());
					date_time.setText(mTime);
					CommandExecuted();
				}
			});
		}

		@Override
		public void DiskSpaceInfoReceived(BluetoothDevice device,
				final int totalSpace, final int freeSpace) throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Percentage of memory in use, rounded up: total 1000, free 245 gives 75.5,
					// shown as "76 % " plus the full label. With totalSpace 0 and freeSpace 0, the
					// float division yields NaN and the int cast gives 0.
					float used = (totalSpace - freeSpace) * 100.0F / totalSpace;
					mmry = ((int) Math.ceil(used)) + " % " + getString(R.string.label_full);
					mmr_mngmnt.setText(mmry);
					CommandExecuted();
				}
			});
		}

		@Override
		public void ECO_Mode_Received(BluetoothDevice device, final int mode)
				throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// setChecked triggers the eco listener, which sets modified, so
					// setModified(false) afterwards marks the value as coming from the device
					// rather than from the user.
					meco_mode = mode;
					eco_mode.setChecked(mode == 1);
					setCheckChangeListener();
					setModified(false);
					CommandExecuted();
				}
			});
		}

		@Override
		public void NormalUnit_Received(BluetoothDevice device, final int unit)	throws RemoteException {
			SettingsActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNormalUnit = unit;
					// Fahrenheit maps to the checked state; any other unit value leaves the switch
					// unchecked.
					temp_unit.setChecked(unit == Measure.TEMPRERATURE_FAHRENHEIT);
					setCheckChangeListener();
					setModified(false);
					CommandExecuted();
				}
			});
		}

		@Override
		public void EEPROM_WRITE_DATA_Clbk(BluetoothDevice device, final int error)
				throws RemoteException {
			// Handles write acknowledgements and uses the service's last sent command to tell
			// which write is being answered.
			if(device!=null){
				// only handle answers from the device shown on this screen
				if (!device.getAddress().equals(mDeviceAddress)) return;
				String lastCommand = "";
				try {
					// If this call fails, lastCommand stays empty and neither code matches, so the
					// answer is dropped.
					lastCommand = remoteICommunicationService.getServiceLastCmdSent();
				} catch (RemoteException e1) {}
				// A successful answer to the first code chains the unit write, so the two settings
				// are written one after the other. A failure hides the waiting dialog and shows a
				// short error popup.
				if (lastCommand.equals("002009")) {
					if( error != 0) {
						runOnUiThread(new Runnable() {
							@Override
			                public void run() {
								Gen_HideWaiting();
								showPopupWindow(getString(R.string.Error_config),SHORT_DELAY);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// The switch state at the moment the acknowledgement arrives
									// is sent: "1" when checked (Fahrenheit), "0" otherwise.
									remoteICommunicationService.setNormalUnit(temp_unit.isChecked() ? "1" : "0");
									Gen_HideWaiting();
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						});
		            }
					}
				// For the second code, only failures are reported; a success needs no further step
				// here.
				if (lastCommand.equals("002029")) {
					if( error != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Gen_HideWaiting();
								showPopupWindow(getString(R.string.Error_config),SHORT_DELAY);
							}
						});
					}
				}
			}
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	OnClickListener mApplyConfigListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tapping the icon does nothing unless there are pending changes.
			if (SettingsActivity.modified) {
				mDialogFragment = Gen_ShowMessageDialog(R.string.save_new_config_title, R.string.save_new_config_msg, R.drawable.info_blanc, true);
				mDialogFragment.setButtonYes(getString(R.string.btn_ok), new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogFragment.dismiss();
						Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
						// Only the eco mode write is sent here; the unit write follows from
						// EEPROM_WRITE_DATA_Clbk once the device acknowledges it.
						nbr_cmd = 1;
						setModified(false);
						try {
							remoteICommunicationService.setEcoMode(eco_mode.isChecked() ? "1" : "0");
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
				mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialogFragment.dismiss();
					}
				});
				mDialogFragment.show(getSupportFragmentManager(), TAG);
			}
		}
	};

	/**
	 * Keeps the save icon's visibility in step with the flag and rebinds its listener whenever it
	 * is shown.
	 */
	private void setModified(boolean m) {
		modified = m;
		if (modified) {
			findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
			Gen_SetBottombarFifthIcon(R.drawable.save_blanc, this.mApplyConfigListener);
		} else {
			findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
		}
	}

	private void getClampConfiguration() {
		try {
			Gen_ShowWaiting(R.string.waiting_msg, R.string.waiting_config_title, 1000);
			// number of configuration answers expected before hiding the waiting dialog
			nbr_cmd = 6;
			remoteICommunicationService.getAllConfig();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the last pending answer arrives, listeners are reattached and the modified flag is
	 * cleared, so values just loaded from the device are not treated as user edits.
	 */
	public void CommandExecuted() {
		nbr_cmd--;
		if(nbr_cmd==0){
			Gen_HideWaiting();
			setCheckChangeListener();
			setModified(false);

		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent readKey) {
		int keyCode = readKey.getKeyCode();
		switch (readKey.getAction()) {
			case KeyEvent.ACTION_DOWN:
				switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// With no unsaved changes, or after a lost connection, the back key
						// behaves normally; otherwise a confirmation dialog takes over and the key
						// is consumed.
						if (CreateConfirmationDialog() == null)
							return super.dispatchKeyEvent(readKey);
							this.mDialogFragment.setButtonCancel(getString(R.string.btn_no),new OnClickListener() {
								@Override
								public void onClick(View v) {
									// "No" discards the edits, clearing the flag so the dialog
									// does not appear again, and then leaves.
									setModified(false);
									waiting_status = WAITING_NONE;
									mDialogFragment.dismiss();
									SettingsActivity.this.onBackPressed();
									finish();
								}
							});
							this.mDialogFragment.setButtonYes(getString(R.string.btn_yes),	new OnClickListener() {
								@Override
								public void onClick(View v) {
								// "Yes" sends both settings before leaving; the activity finishes
								// without waiting for the device's answers.
								waiting_status = WAITING_BACK;
								mDialogFragment.dismiss();
								saveAllConfig();
								SettingsActivity.this.onBackPressed();
								finish();
								}
							});
							this.mDialogFragment.show(getSupportFragmentManager(), TAG);
							return true;
				}
			default:
				return super.dispatchKeyEvent(readKey);
		}
	}

	@Override
	protected void onDestroy() {
		setModified(false);
		super.onDestroy();
	}

	@Override
	public void Gen_GoHome() {
		// Same confirmation as the back key, except that leaving returns to CA1510Activity with
		// CLEAR_TOP, which removes the activities stacked above it.
		if (CreateConfirmationDialog() != null) {
			this.mDialogFragment.setButtonCancel(getString(R.string.btn_no),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							setModified(false);
							waiting_status = WAITING_NONE;
							mDialogFragment.dismiss();
							Intent intent = new Intent(mContext,CA1510Activity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
			this.mDialogFragment.setButtonYes(getString(R.string.btn_yes),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							waiting_status = WAITING_STOP;
							mDialogFragment.dismiss();
							saveAllConfig();
							Intent intent = new Intent(mContext,CA1510Activity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});
			this.mDialogFragment.show(getSupportFragmentManager(), TAG);
			return;
		}

		super.Gen_GoHome();
	}

	/**
	 * Returns null when no confirmation is needed; otherwise the dialog has already been created
	 * and stored in mDialogFragment, but not yet shown.
	 */
	private CustomDialogFragment CreateConfirmationDialog() {
		if (ConnectionLostDisplayed)
			return null;
		mDialogFragment = null;
		if (modified)
			mDialogFragment = Gen_ShowMessageDialog(R.string.confirmation_config_title, R.string.confirmation_config_msg,R.drawable.info_blanc, true);
		return mDialogFragment;
	}

	private void saveAllConfig() {
		// Unlike the save icon, this sends both writes at once instead of chaining the unit write
		// on the acknowledgement.
		Gen_ShowWaiting(R.string.waiting_msg, -1, 20000);
		nbr_cmd = 1;
		try {
			remoteICommunicationService.setEcoMode(eco_mode.isChecked() ? "1" : "0");
			remoteICommunicationService.setNormalUnit(temp_unit.isChecked() ? "1" : "0");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left-pads with '0' to eight characters: "1234" becomes "00001234". Strings of eight
	 * characters or more are returned unchanged.
	 */
	private String getSerialString(String serial) {
		final char[] ser = new char[8];
		if (serial.length() >= ser.length)
			return serial;
		for (int i = 0; i < ser.length; i++)
			ser[i] = '0';
		serial.getChars(0, serial.length(), ser, ser.length - serial.length());
		return String.valueOf(ser);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// memory_used defaults to 0 when the extra is absent; a negative value leaves the current
		// memory text unchanged.
		if (requestCode == this.REQUEST_MANAGE_MEMORY && resultCode == RESULT_OK) {
			int memory_used = data.getIntExtra("memory_used", 0);
			if (memory_used >= 0)
				mmr_mngmnt.setText( memory_used + " % " + getString(R.string.label_full));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt from scratch, so every view reference, listener and bottom bar
		// icon must be set up again before the cached values are put back.
		Gen_OnCreate();
		mDeviceAddress = this.getIntent().getStringExtra("deviceAddress");
		initLayouts(mDeviceName);
		Gen_SetBottombarFirstIcon(R.drawable.refresh_blanc,new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getClampConfiguration();
			}
		});
		if (modified) {
			findViewById(R.id.btn_BFifth).setVisibility(View.VISIBLE);
			Gen_SetBottombarFifthIcon(R.drawable.save_blanc, this.mApplyConfigListener);
		} else {
			findViewById(R.id.btn_BFifth).setVisibility(View.INVISIBLE);
		}
		// setChecked fires the check listeners, which mark the screen modified: the flag is restored.
		boolean wasModified = modified;
		eco_mode.setChecked(meco_mode == 1);
		temp_unit.setChecked(mNormalUnit == Measure.TEMPRERATURE_FAHRENHEIT);
		setModified(wasModified);
		mmr_mngmnt.setText(mmry);
		date_time.setText(mTime);
		Firmeware.setText(mFirmwareReleaseNumber);
		Serial.setText(mserialNumber);
	}

}
