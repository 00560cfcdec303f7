/*
 * Lets the user pick a plot time window of 1 to 120 minutes and returns it to the caller. The
 * current choice is kept both as the text of txt_time_mode (number plus " min") and in timeWindow.
 * Tapping the time row opens a NumberPicker dialog whose OK button accepts only in-range integers.
 * Apply stores the number in the "time" preference and returns it as the int extra "time" with
 * RESULT_OK. Across recreation, onSaveInstanceState keeps the value, whether the dialog was open
 * and its typed text, and onCreate rebuilds the dialog from them.
 */
package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireRel.widgets.CustomDialogClass;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import net.simonvt.numberpicker.NumberPicker;

public class PlotSettings extends GeneralActivity implements OnClickListener
{

	/**
	 * Bounds set on the picker and checked again against typed input.
	 */
	static final int MIN_VALUE = 1;
	static final int MAX_VALUE = 120;
	static final int REQUEST_PLOT_SETTINGS = 80;

	/**
	 * Appended for display and stripped with replace before parsing, e.g. "15 min" becomes 15.
	 */
	static final String SUFFIX_MINUTE = " min";

	TextView txt_time_mode;

	LinearLayout timeSettings;
	Context mContext = this;
	NumberPicker timepicker;
	EditText editTextNumber;
	String timeWindow;
	/**
	 * True while the picker dialog is open; both buttons clear it, and it is saved so onCreate can
	 * reopen the dialog.
	 */
	boolean dialogVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Gen_SetMainLayout(R.layout.main_plot_settings);

		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.title_plot_settings), null);

		findViewById(R.id.btn_apply_changes).setOnClickListener(this);

		txt_time_mode = (TextView) findViewById(R.id.txt_time_mode);

		timeSettings = (LinearLayout) findViewById(R.id.linearTimeWindow);
		timeSettings.setOnClickListener(this);
		// Saved state takes precedence over the stored preference.
		if (savedInstanceState != null)
		{
			timeWindow = savedInstanceState.getString("TimeWindow");
			txt_time_mode.setText(timeWindow + SUFFIX_MINUTE);

			if (savedInstanceState.getBoolean("dialogvisible"))
			{
				View viewPlotWindow = LayoutInflater.from(this).inflate(R.layout.mainpicker, null);
				timepicker = (NumberPicker) viewPlotWindow.findViewById(R.id.pref_num_picker);
				timepicker.setMaxValue(MAX_VALUE);
				timepicker.setMinValue(MIN_VALUE);
				// Stays 1 when the saved dialog text is missing or not a number, such as an empty
				// field.
				int pickerValue = 1;
				try
				{
					pickerValue = Integer.parseInt(savedInstanceState.getString("dialogtext"));
				}
				catch (Exception e)
				{
				}
				timepicker.setValue(pickerValue);
				// OK reads this input field's text from the numberpicker library, not the picker's
				// value.
				editTextNumber = (EditText) timepicker.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
				// Puts the cursor after the existing digits.
				editTextNumber.setSelection(editTextNumber.getText().toString().length());
				customDialog = new CustomDialogClass(mContext);
				customDialog.setView(viewPlotWindow);
				customDialog.setTitle(R.string.title_plot_set_time_window);
				customDialog.setButtonYes(getString(R.string.btn_ok), new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// With an empty field, OK does nothing and the dialog stays open.
						if (editTextNumber.getText().toString().length() > 0)
						{

							try
							{
								int timeValue = Integer.parseInt(editTextNumber.getText().toString());

								// Out-of-range input such as 150, or non-numeric text, keeps the
								// previous value but still closes the dialog.
								if (timeValue >= MIN_VALUE && timeValue <= MAX_VALUE)
								{
									txt_time_mode.setText(editTextNumber.getText().toString() + SUFFIX_MINUTE);
									timeWindow = String.valueOf(timeValue);
								}
							}
							catch (Exception ex)
							{

							}

							// Hides the keyboard the input field may have opened before the dialog
							// goes away.
							getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							customDialog.dismiss();
							dialogVisible = false;
						}
					}
				});
				customDialog.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						customDialog.dismiss();
						dialogVisible = false;
					}
				});

				dialogVisible = true;
				customDialog.show();
			}
		}
		else
		{
			try
			{
				// A missing preference gives "1", shown as "1 min".
				String storedTime = mPrefs_CA_1510.getString("time", String.valueOf(1));
				txt_time_mode.setText(storedTime + SUFFIX_MINUTE);
				timeWindow = storedTime;
			}
			catch (Exception ex)
			{
				txt_time_mode.setText("1" + SUFFIX_MINUTE);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("TimeWindow", timeWindow);
		outState.putBoolean("dialogvisible", dialogVisible);

		// Typed text is saved only while the dialog is open, so a partly typed value survives
		// recreation.
		if (editTextNumber != null)
			if (dialogVisible)
				outState.putString("dialogtext", editTextNumber.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_apply_changes:
				edit_Prefs_CA_1510 = mPrefs_CA_1510.edit();
				// The stored string and the returned int both come from the displayed text with
				// the suffix removed.
				edit_Prefs_CA_1510.putString("time", txt_time_mode.getText().toString().replace(SUFFIX_MINUTE, ""));
				edit_Prefs_CA_1510.commit();

				Intent returnIntent = new Intent();
				returnIntent.putExtra("time", Integer.parseInt(txt_time_mode.getText().toString().replace(SUFFIX_MINUTE, "")));
				setResult(RESULT_OK, returnIntent);
				finish();
				break;
			case R.id.linearTimeWindow:
				// Builds the same dialog as the restore path, seeded from the value now displayed.
				View viewPlotWindow = LayoutInflater.from(this).inflate(R.layout.mainpicker, null);
				timepicker = (NumberPicker) viewPlotWindow.findViewById(R.id.pref_num_picker);
				timepicker.setMaxValue(MAX_VALUE);
				timepicker.setMinValue(MIN_VALUE);
				// Stays 1 if the displayed text does not parse.
				int pickerValue = 1;
				try
				{
					pickerValue = Integer.parseInt(txt_time_mode.getText().toString().replace(SUFFIX_MINUTE, ""));
				}
				catch (Exception e)
				{
				}
				timepicker.setValue(pickerValue);
				editTextNumber = (EditText) timepicker.findViewById(net.simonvt.numberpicker.R.id.np__numberpicker_input);
				editTextNumber.setSelection(editTextNumber.getText().toString().length());
				customDialog = new CustomDialogClass(mContext);
				customDialog.setView(viewPlotWindow);
				customDialog.setTitle(R.string.title_plot_set_time_window);
				customDialog.setButtonYes(getString(R.string.btn_ok), new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (editTextNumber.getText().toString().length() > 0)
						{

							try
							{
								int timeValue = Integer.parseInt(editTextNumber.getText().toString());

								if (timeValue >= MIN_VALUE && timeValue <= MAX_VALUE)
								{
									txt_time_mode.setText(editTextNumber.getText().toString() + SUFFIX_MINUTE);
									timeWindow = String.valueOf(timeValue);
								}
							}
							catch (Exception ex)
							{

							}

							getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							customDialog.dismiss();
							dialogVisible = false;
						}
					}
				});
				customDialog.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						customDialog.dismiss();
						dialogVisible = false;
					}
				});
				dialogVisible = true;
				customDialog.show();
				break;
		}

	}

	/**
	 * Only connection loss is handled here, by passing it to Gen_connectionLostStayHere.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(PlotSettings.this, false)
	{
		@Override
		public void notificationConnectionLost(final Device device)
		{
			Gen_connectionLostStayHere(device);
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback()
	{
		return mCallback;
	}

	@Override
	public void onCommunicationServiceConnected()
	{
		// The device check is skipped when Gen_IsFirstTime is true.
		if (!Gen_IsFirstTime())
			Gen_VerifyIfDevicesConnected();
	}

}
