/*
 * Edits a recording campaign (name, start, step, end) for one connected Bluetooth device, or shows
 * an already programmed one read-only with a delete action. onCreate reads the intent extras and
 * builds the layout. When the communication service connects, the device is chosen and, on first
 * use, its clock is set. The callbacks then run the chain clock set, clock read and config
 * request, and the disk-space callback finally refreshes the display. Edits from child screens and
 * the step dialog clear campaignSaved; saving validates and sends the campaign, and waiting_status
 * tells the create callbacks whether to leave afterwards.
 */
package com.prireRel;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableEditText;
import com.prireRel.widgets.FontableTextView;

import communication.CampaignDetails;
import communication.CommunicationServiceHandler;
import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.ReceivedCommands;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramCampaignActivity extends GeneralActivity implements OnClickListener {

	/**
	 * Editable for a new campaign; disabled in update mode by initLayouts.
	 */
	FontableEditText CampaignName;
	/**
	 * Read from the intent. It selects the read-only layout, keeps device time from overwriting
	 * the dates, and lets the device's acquisition period drive the step.
	 */
	boolean isUpdate;
	public static final String EXTRA_CAMPAIGN_DETAILS = "campaignDetails";
	public static final String EXTRA_UPDATE_CAMPAIGN = "update";
	InputMethodManager imm;
	/**
	 * The campaign shown and edited; clearPrecValues replaces it with a fresh empty one.
	 */
	CampaignDetails mCampaignsDetails;
	/**
	 * Set in onCommunicationServiceConnected; updateDisplayedValues reads its name, so that method
	 * needs it set first.
	 */
	Device mCurrentDevice;

	FontableTextView start;
	FontableTextView step;
	FontableTextView end;
	FontableTextView memoryUsed;
	FontableTextView memoryDone;

	/**
	 * Parallel to values: the label at index i stands for values[i], a step in seconds as parsed
	 * by the step dialog.
	 */
	String[] choiceList;
    String[] values;

	/**
	 * Zero until DiskSpaceInfoReceived stores the device's figures.
	 */
	int mDiskSize;
	int mDiskFreeSpace;
	/** address of current device */
	String sDeviceAddress;

	/**
	 * Request codes that onActivityResult uses to tell a start-date result from an end-date
	 * result.
	 */
	public static final int REQUEST_START_SETTINGS = 0;
	public static final int REQUEST_STOP_SETTINGS  = 1;
	/**
	 * Records which exit the user confirmed with "yes": WAITING_STOP from Gen_GoHome, WAITING_BACK
	 * from the back key. The create callbacks read it to finish leaving after the save answer.
	 */
	private byte waiting_status = WAITING_NONE;
	private static final byte WAITING_NONE = 0;
	private static final byte WAITING_STOP = 1;
	private static final byte WAITING_BACK = 2;

	/**
	 * Starts true; every edit sets it false. While false, back and home first ask whether to save.
	 */
	boolean campaignSaved = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Loaded before the step dialog or getcheckedPositionFromChoiceList can index them.
        choiceList=getResources().getStringArray(R.array.spinner_steps);
        values = getResources().getStringArray(R.array.steps_values);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each extra is read in its own try, so a failure on one still lets the others be read.
		try {
			sDeviceAddress = getIntent().getStringExtra("deviceAddress");
		} catch (Exception e) {
			//ignore
		}
		try {
			isUpdate = getIntent().getBooleanExtra(EXTRA_UPDATE_CAMPAIGN, false);
		} catch (Exception e) {
			//ignore
		}
		// The fallback empty campaign is used only when reading the extra throws.
		try {
			mCampaignsDetails = getIntent().getParcelableExtra(EXTRA_CAMPAIGN_DETAILS);
		} catch (Exception e) {
			mCampaignsDetails = new CampaignDetails();
			Log.e(TAG, "onCreate : the campaign not sent");
		}
		// Runs after the extras are read because the layout depends on isUpdate.
		initLayouts();
	}


	/**
	 * Copies the campaign and device into every view. It runs after service connection, disk info,
	 * date results, configuration changes and a clear, so it must leave the screen consistent from
	 * any of these.
	 */
	private void updateDisplayedValues() {
		((TextView)findViewById(R.id.txtTitleBar)).setText(mCurrentDevice.getName());

		CampaignName.setText(mCampaignsDetails.getmName());
		String startValue = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, mCampaignsDetails.getmStartDate());
		String endValue = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, mCampaignsDetails.getmEndDate());

		// An immediate start has no fixed date yet, so a placeholder is shown instead.
		if (mCampaignsDetails.isImmediat())
			start.setText("----");
		else
			start.setText(startValue);
		end.setText(endValue);
		
		 if (mCampaignsDetails.getmEndDate().before(mCampaignsDetails.getmStartDate())){
			 end.setTextColor(getResources().getColor(R.color.red));
			 
		}else{
			end.setTextColor(getResources().getColor(R.color.text));

		}
		 // Start returns to the normal color only once the dates are ordered, so a red start error
		 // from ApplyChanges stays until the end date is fixed.
		 if (isEndAfterStart()){
			 start.setTextColor(getResources().getColor(R.color.text));

		 }
		// updateStepLayout also writes the step back into the campaign.
		updateStepLayout(mCampaignsDetails.getmStep());
		setMemoryUsed();
		setMemoryUsedDone();
		
		//used to detect modification of campaignName
		CampaignName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!mCampaignsDetails.getmName().equals(CampaignName.getText().toString())) {
					campaignSaved = false;
					mCampaignsDetails.setmName(CampaignName.getText().toString());
				}
			}
		});
	}

	/**
	 * Projects disk use once this campaign is recorded: current use plus the campaign's
	 * updateUsedMemory. For size 1000, free 600 and campaign 300, (1000 - (600 - 300)) * 100 /
	 * 1000 gives 70 %. The value is capped at 100 and shown red at 100, which ApplyChanges reads
	 * to block saving.
	 */
	private void setMemoryUsedDone() {
		int value = 0;
		// Before disk info arrives the size is 0, so a placeholder avoids dividing by zero.
		if (mDiskSize == 0)
			memoryDone.setText("---- %");
		else{
			value = (int) Math.ceil((mDiskSize - (mDiskFreeSpace - mCampaignsDetails.updateUsedMemory())) * 100f / mDiskSize);
			if (value>100)
				value = 100;
			if (value == 100)
				memoryDone.setTextColor(getResources().getColor(R.color.red));
			else
				memoryDone.setTextColor(getResources().getColor(R.color.text));
			memoryDone.setText(value+" %");
		}
	}

	private void setMemoryUsed() {
		// Current use rounded up: size 1000, free 333 gives 66.7, shown as 67 %. With both fields
		// at 0, 0f/0 is NaN and the int cast turns it into 0.
		int value = (int) Math.ceil((mDiskSize - mDiskFreeSpace) * 100f / mDiskSize);
		if ( value > 100)
			value = 100;
		memoryUsed.setText(value+" %");
	}

	private void initLayouts(){
		Gen_SetBottombar((byte) 1);
		Gen_SetBottombarFirstIcon(R.drawable.info_blanc, mInfoListener);
		// The main layout must be set before the findViewById calls below.
		Gen_SetMainLayout(R.layout.layout_program_campaign);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.configuration), null);
		CampaignName = (FontableEditText) findViewById(R.id.editCampaignName);

		start = (FontableTextView) findViewById(R.id.textViewStart);
		end = (FontableTextView) findViewById(R.id.textViewStop);
		step = (FontableTextView) findViewById(R.id.textViewStep);
		memoryUsed = (FontableTextView) findViewById(R.id.textViewMemoryUsed);
		memoryDone = (FontableTextView) findViewById(R.id.textViewMemoryUsedDone);
		// A new campaign is editable: rows are clickable and a save icon is shown. In update mode
		// the fields are read-only and the delete icon clears the programmed campaign.
		if (!isUpdate) {
			findViewById(R.id.textCampaignNameRegular).setVisibility(View.GONE);
			findViewById(R.id.textStartRegular).setVisibility(View.GONE);
			findViewById(R.id.textStepRegular).setVisibility(View.GONE);
			findViewById(R.id.textStopRegular).setVisibility(View.GONE);

			findViewById(R.id.textCampaignName).setVisibility(View.VISIBLE);
			findViewById(R.id.textStart).setVisibility(View.VISIBLE);
			findViewById(R.id.textStep).setVisibility(View.VISIBLE);
			findViewById(R.id.textStop).setVisibility(View.VISIBLE);
			Gen_SetBottombarFifthIcon(R.drawable.save_blanc, mSaveListener);
			findViewById(R.id.layoutStart).setOnClickListener(this);
			findViewById(R.id.layoutStep).setOnClickListener(this);
			findViewById(R.id.layoutStop).setOnClickListener(this);
			handleClickOnLayout(findViewById(R.id.layoutCampaign), CampaignName);

			// Touching the scroll area pulls focus onto the scroll view, so the name field loses
			// focus and its focus listener hides the keyboard. Returning false lets the touch
			// still scroll.
			ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
			sv.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
			sv.setFocusable(true);
			sv.setFocusableInTouchMode(true);
			sv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.requestFocusFromTouch();
					return false;
				}
			});
		} else {
			CampaignName.setEnabled(false);
			Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, mDeleteListener);

			findViewById(R.id.textCampaignNameRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.textStartRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.textStepRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.textStopRegular).setVisibility(View.VISIBLE);

			findViewById(R.id.textCampaignName).setVisibility(View.GONE);
			findViewById(R.id.textStart).setVisibility(View.GONE);
			findViewById(R.id.textStep).setVisibility(View.GONE);
			findViewById(R.id.textStop).setVisibility(View.GONE);
		}
	}



	/**
	 * Tapping the row toggles focus on the field. The focus listener shows the keyboard and puts
	 * the cursor at the end on focus, and hides it and resets the cursor to the start on blur.
	 */
	public void handleClickOnLayout(View layout, final FontableEditText editText){
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editText.hasFocus())
					editText.clearFocus();
				else
					editText.requestFocus();
			}
		});
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					editText.setClickable(true);
					editText.setSelection(editText.length());
				}
				else{
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					editText.setSelection(0);
					editText.setClickable(false);
					editText.clearFocus();
				}	
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the date-time screen with the current start and immediate flag; the result comes
		// back in onActivityResult under REQUEST_START_SETTINGS.
		case R.id.layoutStart:
			Intent intent = new Intent(mContext, DateTimeSettingsActivity.class);
			intent.putExtra("startDate", true);
			intent.putExtra("deviceAddress", sDeviceAddress);
			intent.putExtra("date", mCampaignsDetails.getmStartDate());
			intent.putExtra("immediat",mCampaignsDetails.isImmediat());
			startActivityForResult(intent, REQUEST_START_SETTINGS);
			break;
		case R.id.layoutStep:
			customDialog = new CustomDialogClass(mContext);
			customDialog.setCancelable(true);
			customDialog.setTitle(R.string.select_step);
			// Preselects the current step by matching its text in values. Picking an entry parses
			// values[position] as seconds, updates the label and projected memory, and marks the
			// campaign unsaved.
			customDialog.setListView(
					choiceList, getcheckedPositionFromChoiceList(mCampaignsDetails.getmStep()+""), new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							int step = Integer.parseInt(values[position]);
							updateStepLayout(step);
							setMemoryUsedDone();
							campaignSaved = false;
							customDialog.dismiss();
						}
					});
			customDialog.setButtonOk(getString(R.string.btn_cancel), new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
			break;
		case R.id.layoutStop:
			// The end date is always requested with immediat false.
			intent = new Intent(mContext, DateTimeSettingsActivity.class);
			intent.putExtra("startDate", false);
			intent.putExtra("deviceAddress", sDeviceAddress);
			intent.putExtra("date", mCampaignsDetails.getmEndDate());
			intent.putExtra("immediat",false);
			startActivityForResult(intent, REQUEST_STOP_SETTINGS);
			break;


		default:
			break;
		}
	}

	/**
	 * Returns the index whose value string equals str, or 0 when none does, so an unknown step
	 * preselects the first entry. The loop bound uses choiceList, so both arrays must be the same
	 * length.
	 */
	public int getcheckedPositionFromChoiceList(String str){
		for (int i = 0; i < choiceList.length; i++) {
			if (values[i].equals(str))
				return i;
		}
		return 0 ;
	}

	OnClickListener mInfoListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			customDialog = new CustomDialogClass(mContext);
			customDialog.setCancelable(true);
			customDialog.setTitle(R.string.info_title);
			customDialog.setIcon(R.drawable.info_blanc);
			FontableTextView text = new FontableTextView(mContext);
			text.setGravity(Gravity.LEFT);
			text.setText(getString(R.string.info_program_campaign));
			customDialog.setView(text);
			customDialog.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialog.dismiss();
				}
			});
			customDialog.show();
		}
	};

	/**
	 * Saves with the same validation used by the confirm-on-exit paths; the boolean result is not
	 * used here.
	 */
	OnClickListener mSaveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ApplyChanges();
		}
	};

	OnClickListener mDeleteListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for confirmation first. "Yes" shows the waiting indicator and asks the service
			// to clear the programmed campaign; Clear_PREC_response reports the outcome. The
			// dialog is dismissed even if the remote call throws.
			mDialogFragment = Gen_ShowMessageDialog(R.string.clear_p_rec_title, R.string.clear_p_rec_msg, R.drawable.info_blanc, true);
			mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Gen_ShowWaiting(R.string.waiting_msg, -1, 1000 * 5);
						remoteICommunicationService.clearPRec();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					mDialogFragment.dismiss();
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
	};



	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	/**
	 * Receives the service's answers. View changes are posted with runOnUiThread, while fields
	 * such as the disk figures are set directly in the callback.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this,true) {	
		@Override
		public void CreateCampaignSuccess(BluetoothDevice device)throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Gen_HideWaiting();
				}
			});
			// Set before leaving, so the overridden Gen_GoHome and the back path do not raise the
			// unsaved-changes dialog again; RESULT_OK makes the list poll the devices again.
			campaignSaved = true;
			setResult(RESULT_OK);
			if (waiting_status == WAITING_STOP)
				Gen_GoHome();
			else if (waiting_status == WAITING_BACK)
				onBackPressed();
		}

		@Override
		public void CreateCampaignFail(BluetoothDevice device)throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Gen_HideWaiting();
					String text = getString(R.string.create_prec_Fail);
					showPopupWindow(text, 2000);
				}
			});
			campaignSaved = true;
			if (waiting_status == WAITING_STOP)
				finish();
			else if (waiting_status == WAITING_BACK)
				onBackPressed();
		}

		@Override
		public void Clear_PREC_response(BluetoothDevice device, final int returncode) throws RemoteException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Gen_HideWaiting();
					String text = getString(R.string.clear_prec_Fail);
					if (returncode == 0)
						clearPrecValues();
					else
						showPopupWindow(text, 2000);
				}
			});
		}

		@Override
		public void notificationConnectionLost(Device device) throws RemoteException {
			// The flag makes this run once; CreateConfirmationDialog also checks it, so no save
			// prompt appears after the connection is lost.
			if (ConnectionLostDisplayed)
				return;
			ConnectionLostDisplayed = true;
			generic_connectionLost_GoHomeIfNotActiveConnected(device);

		}

		@Override
		public void DiskSpaceInfoReceived(BluetoothDevice device, int size_total, int free_space_total)throws RemoteException {
			mDiskSize = size_total;
			mDiskFreeSpace = free_space_total;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateDisplayedValues();
					Gen_HideWaiting();
				}
			});
		}

		@Override
		public void PREC_AcquisitionPeriod_Received( BluetoothDevice device, final int PREC_AcquisitionPeriod) throws RemoteException {
			// Only an existing campaign takes its step from the device. The period is multiplied
			// by 10 to get seconds: 6 gives 60 s, displayed as 1 minute.
			if (isUpdate) {
				runOnUiThread( new Runnable() {
					public void run() {
						int step = PREC_AcquisitionPeriod * 10;
						updateStepLayout(step);
					}
				});
			}
		}

		@Override
		public void DateAndTime_Set(BluetoothDevice device, int status)throws RemoteException {
			// After the clock is set, it is read back, which continues the chain in
			// RTC_calendarReceived.
			if (mCurrentDevice.equals(device))
				remoteICommunicationService.getRTCDate();
		}

		@Override
		public void RTC_calendarReceived(BluetoothDevice device,String calendar) throws RemoteException {
			if (mCurrentDevice.equals(device)) {
				Calendar c = ReceivedCommands.getRTC_DateTime(calendar);
				Log.e(TAG, "RTC_calendarReceived "+c.getTime());
				// A new campaign starts with both dates at device time. Equal dates fail
				// isEndAfterStart, so the user must choose a later end before saving.
				if (!isUpdate) {
					mCampaignsDetails.setmStartDate(c.getTime());
					mCampaignsDetails.setmEndDate(c.getTime());
				}
				remoteICommunicationService.getPRecConfig();
			}
		}
	};

	/**
	 * RESULT_OK lets the calling screen know the device's campaign changed.
	 */
	private void clearPrecValues() {
		mCampaignsDetails = new CampaignDetails();
		setResult(RESULT_OK);
		updateDisplayedValues();
	}

	/**
	 * Stores the step in seconds, then labels it in minutes or hours using integer division. 600 s
	 * gives "10" minutes; 3600 s gives 60 minutes, shown as 1 hour; 5400 s gives 90 minutes, still
	 * shown as 1 hour; 7200 s gives 2 with the plural label.
	 */
	private void updateStepLayout(int step) {
		mCampaignsDetails.setmStep(step);
		step /= 60;
		int labelResource;
		if (step >= 60 && step < 120) {
			labelResource = R.string.prec_acquisition_period_hour;
			step = step / 60;
		}else if (step >= 120) {
			labelResource = R.string.prec_acquisition_period_hours;
			step = step / 60;
		}else{
			labelResource = R.string.prec_acquisition_period_mn;
		}
		ProgramCampaignActivity.this.step.setText(getString(labelResource, step));
	}

	@Override
	public void onCommunicationServiceConnected() {
		// Does the setup only with at least one connected device. It makes the device at
		// sDeviceAddress the sole active device and, on first use, sets its clock, which starts
		// the callback chain. The super call runs in every case.
		if (Gen_NumberOfConnectedDevice() >= 1) {
			try {
				listActiveDevice = remoteICommunicationService.getAllConnectedDevices();
				mCurrentDevice = getDeviceWithAddress(sDeviceAddress);
				List<Device> toSend = new ArrayList<Device>();
				toSend.add(mCurrentDevice);
				remoteICommunicationService.SetActiveDevices(toSend);
				if (Gen_IsFirstTime())
					synchronizeDateTime();
				updateDisplayedValues();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} 
		super.onCommunicationServiceConnected();
	}

	/**
	 * Sends the phone's current time to the device clock; if the remote call throws, the waiting
	 * indicator is hidden again.
	 */
	private void synchronizeDateTime() {
		try {
			Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
			Calendar mCalendar = Calendar.getInstance();
			remoteICommunicationService.setRTCDate(CommunicationServiceHandler.generateStringFromDate(mCalendar.getTime()));
		} catch (RemoteException e) {
			Gen_HideWaiting();
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the base layout, then re-finds the views and refills them from the kept
		// campaign.
		Gen_OnCreate();
		initLayouts();
		updateDisplayedValues();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Date date;
		switch (requestCode) {
		case REQUEST_START_SETTINGS:
			if (resultCode == Activity.RESULT_OK){
				campaignSaved = false;
				try {
					// The start result also carries the immediate flag, which decides whether the
					// start shows as a date or a placeholder.
					date = (Date) intent.getSerializableExtra("date");
					boolean immediat = intent.getBooleanExtra("immediat",false);
					mCampaignsDetails.setImmediat(immediat);
					mCampaignsDetails.setmStartDate(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_STOP_SETTINGS:
			if (resultCode == Activity.RESULT_OK){
				campaignSaved = false;
				try {
					date = (Date) intent.getSerializableExtra("date");
					mCampaignsDetails.setmEndDate(date);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
		updateDisplayedValues();
	};

	private void showUsedMemoryErrorDialog() {
		mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, R.string.warning_used_memory_done, R.drawable.warning_blanc, true);
		// Returns quietly when no dialog was created.
		if (mDialogFragment == null)
			return;

		mDialogFragment.setButtonOk(getString(R.string.btn_ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Checks run in order: the name must be non-empty, then projected memory must be below 100 %.
	 * Next an immediate start is stamped, and finally the dates are checked. It returns false only
	 * for the first two failures; a date failure still returns true without sending anything.
	 */
	private boolean ApplyChanges() {
		if (CampaignName.getText().length()==0) {
			CampaignName.setError(getString(R.string.warning_campaign_name));
			return false;
		}
		
		// Reads the displayed text, so the "---- %" placeholder never blocks, while "100 %" does.
		if (memoryDone.getText().toString().contains("100")) {
			showUsedMemoryErrorDialog();
			return false;
		}
		// An immediate campaign gets its start date stamped before the dates are checked.
		if (mCampaignsDetails.isImmediat()) {
			mCampaignsDetails.setImmediatDate();
		}
		// Only valid dates reach the service. The answer arrives in CreateCampaignSuccess or
		// CreateCampaignFail, which hide the waiting indicator.
		if(isStartNotPast()== true && isEndAfterStart()==true){
		Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
		createNewCampaign();
		}
		else {
			// Error messages replace the date text in the views until the next
			// updateDisplayedValues restores the dates.
			if ( isStartNotPast()!=true) {
				start.setText("La date de d\u00e9but de la session est inf\u00e9rieure \u00e0 la date actuelle");
				start.setTextColor(getResources().getColor(R.color.red));
			}
			if( isEndAfterStart()!=true) {
				end.setText("La date de fin est inf\u00e9rieure \u00e0 la date d\u00e9but");
				end.setTextColor(getResources().getColor(R.color.red));

			}	
		}
		return true;
	}
	 /**
	  * Returns true only when the end is strictly after the start.
	  */
	 public Boolean isEndAfterStart(){
		return mCampaignsDetails.getmEndDate().after(mCampaignsDetails.getmStartDate());
	}

	
	/**
	 * Returns true when the start is equal to or later than now. Now is cut to whole seconds.
	 */
	public Boolean isStartNotPast(){
		// Now is truncated to whole seconds: at 12:00:00.750 it becomes 12:00:00.000, so a start
		// at exactly 12:00:00 still counts as not past.
		return !mCampaignsDetails.getmStartDate().before(new Date(System.currentTimeMillis() / 1000 * 1000));
	}
	
	
	
	
	private void createNewCampaign() {
		try {
			// The name is copied from the field just before sending, so the last typed text is
			// sent.
			mCampaignsDetails.setmName(CampaignName.getText().toString());	
			remoteICommunicationService.createNewCampaign(mCampaignsDetails);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns null after a lost connection or when nothing is unsaved. Otherwise it returns a
	 * message dialog that the caller fills with buttons and shows. Resetting the field first keeps
	 * an older dialog from being returned.
	 */
	private CustomDialogFragment CreateConfirmationDialog() {
		if (ConnectionLostDisplayed)
			return null;
		mDialogFragment = null;
		if (!campaignSaved)
			mDialogFragment = Gen_ShowMessageDialog(R.string.confirmation_config_title, R.string.confirmation_config_msg, R.drawable.warning_blanc, true);
		return mDialogFragment;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the key-down event of back is handled; everything else goes to the default
		// dispatch.
		if(event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// With unsaved changes the event is consumed and the dialog decides. "No" drops the
			// changes and goes back. "Yes" records WAITING_BACK and saves, and the create
			// callbacks then call onBackPressed.
			if (CreateConfirmationDialog() != null) {
				mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener() {
					@Override
					public void onClick(View v) {
						campaignSaved = true;
						waiting_status = WAITING_NONE;
						mDialogFragment.dismiss();
						onBackPressed();
					}
				});
				mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {
					@Override
					public void onClick(View v) {
					    waiting_status = WAITING_BACK;
					    mDialogFragment.dismiss();
						ApplyChanges();
					}
				});
				mDialogFragment.show(getSupportFragmentManager(), TAG);
				return true;
			}
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void Gen_GoHome() {
		if (CreateConfirmationDialog() != null) {
			mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					campaignSaved = true;
					waiting_status = WAITING_NONE;
					mDialogFragment.dismiss();
					Gen_GoHome();
				}
			});
			mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					waiting_status = WAITING_STOP;
					mDialogFragment.dismiss();
					ApplyChanges();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
			return;
		}
		super.Gen_GoHome();
	}


}
