/*
 * Lets the user choose a date and time, or an immediate mode, and hands the choice back to the
 * calling activity as a result Intent. onCreate reads the starting date, the immediate flag and
 * the start-or-end mode from the launching Intent, then builds the screen, fills in the values and
 * attaches the switch listener, and onConfigurationChanged repeats those steps. The date and time
 * dialogs each rewrite only their own fields of the shared mDate, and set modified only when the
 * value really changes. Apply refuses a non-immediate moment that is already past, and leaving by
 * the back key or home with unsaved changes first asks whether to apply them.
 */
package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableTextView;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

public class DateTimeSettingsActivity extends GeneralActivity implements OnClickListener {
	Context mContext = this;
	/**
	 * Intent extra keys shared with the caller: EXTRA_DATE and EXTRA_IMMEDIAT are read on start
	 * and written back in the result, while EXTRA_START_DATE is only read, to pick start-or-end
	 * dialog titles and to show the type switch.
	 */
	public static final String EXTRA_DATE = "date";
	public static final String EXTRA_IMMEDIAT = "immediat";
	public static final String EXTRA_START_DATE = "startDate";

	TextView txtDate, txtTime;
	Device mCurrentDevice;
	public boolean isStart;
	Switch toggleType;

	private Date mDate;
	/**
	 * immediat mirrors the switch, and modified is set by any switch toggle or by an accepted
	 * dialog change; modified decides both the result code and whether leaving the screen prompts
	 * first.
	 */
	private boolean immediat, modified = false;
	String sDeviceAddress;
	LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// If an extra can't be read, the field keeps its default.
		try {
			sDeviceAddress = getIntent().getStringExtra("deviceAddress");
		} catch (Exception e) {
		}
		try {
			// With no extras at all, getExtras() returns null, and the exception skips all three
			// reads, leaving mDate null and both flags false.
			this.mDate = (Date) getIntent().getExtras().get(EXTRA_DATE);
			this.immediat = getIntent().getBooleanExtra(EXTRA_IMMEDIAT, false);
			this.isStart = getIntent().getBooleanExtra(EXTRA_START_DATE, false);
		} catch (Exception e1) {
		}
		// A missing date falls back to the current moment, so the dialogs and the past-time check
		// always have a value to work on.
		if (this.mDate == null)
			this.mDate = new Date();
		initLayouts();
		updateDisplayedValues();
		// The listener is attached only after updateDisplayedValues, so setting the switch to the
		// value passed in does not mark the screen as modified.
		setCheckChangeListener();
	}

	private void initLayouts() {
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		Gen_SetMainLayout(R.layout.layout_config_date_time);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.config_date_time), null);

		txtDate = (TextView) findViewById(R.id.textViewDate);
		txtTime = (TextView) findViewById(R.id.textViewTime);

		toggleType = (Switch) findViewById(R.id.toggleStart);
		// The immediate/scheduled switch is shown only when a start date is being edited, so an
		// end date is always treated as scheduled unless the caller passed immediat.
		if (isStart) {
			findViewById(R.id.layoutStartType).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layoutStartType).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}

	private void updateDisplayedValues() {
		toggleType.setChecked(immediat);
		setDateTimeData(immediat);
	}

	/**
	 * In immediate mode the rows show no stored date, use the regular labels and lose their click
	 * listener, so no picker can open; in scheduled mode they show mDate, use the bold labels and
	 * route clicks to onClick.
	 */
	private void setDateTimeData(boolean isImmediat) {
		// Set date and time
		if (isImmediat) {
			Gen_SetDisplayedValueOfText(txtDate, null, DISPLAY_DATE);
			Gen_SetDisplayedValueOfText(txtTime, null, DISPLAY_TIME);
			findViewById(R.id.txtDateBold).setVisibility(View.GONE);
			findViewById(R.id.txtDateRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeBold).setVisibility(View.GONE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutDate).setBackgroundColor(getResources().getColor(R.color.list_item_not_selected));
			findViewById(R.id.layoutTime).setBackgroundColor(getResources().getColor(R.color.list_item_not_selected));
			findViewById(R.id.layoutDate).setOnClickListener(null);
			findViewById(R.id.layoutTime).setOnClickListener(null);

		} else {
			Gen_SetDisplayedValueOfText(txtDate, mDate, DISPLAY_DATE);
			Gen_SetDisplayedValueOfText(txtTime, mDate, DISPLAY_TIME);
			findViewById(R.id.txtDateBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtDateRegular).setVisibility(View.GONE);
			findViewById(R.id.txtTimeBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.GONE);

			findViewById(R.id.layoutDate).setBackgroundResource(R.drawable.selector_list);
			findViewById(R.id.layoutTime).setBackgroundResource(R.drawable.selector_list);
			findViewById(R.id.layoutDate).setOnClickListener(this);
			findViewById(R.id.layoutTime).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDate:
			showNewDateDialog();
			break;
		case R.id.layoutTime:
			showNewTimeDialog();
			break;
		case R.id.btn_apply:
			applyChanges();
			break;
		}
	}

	/**
	 * The new dialog is also stored in the shared mDialogFragment field, which every dialog in
	 * this class reuses, so each button handler dismisses whichever dialog was created last.
	 */
	private CustomDialogFragment getDialogToDisplay(int title) {
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(R.drawable.edit_blanc);
		mDialogFragment.setTitle(title);
		return mDialogFragment;
	}

	private void showNewDateDialog() {
		mDialogFragment = getDialogToDisplay(isStart ? R.string.set_start_date : R.string.set_end_date);
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(R.layout.layout_config_date, null);
		final net.simonvt.datepicker.DatePicker mDateDialogView = new net.simonvt.datepicker.DatePicker(this);
		// While the user scrolls, a chosen date before now reveals a red warning that names that
		// moment; the int-based callback is left empty.
		DatePicker.OnDateChangedListener listener = new net.simonvt.datepicker.DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(net.simonvt.datepicker.DatePicker datePicker, Date date) {
				if (date.before(new Date())) {
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);
					((TextView) mDialogLayout.findViewById(R.id.timeValue)).setText(Gen_GetDateTimeFormatFromDate(mContext, date));
				} else {
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
				}
			}

			@Override
			public void onDateChanged(net.simonvt.datepicker.DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			}
		};
		// The picker starts at mDate's day, and the month is zero-based just as Calendar.MONTH is,
		// which is why the apply handler can write getMonth() straight back.
		Calendar cal = Calendar.getInstance();
		cal.setTime(mDate);
		mDateDialogView.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), listener);
		((FontableTextView) mDialogLayout.findViewById(R.id.timeWarning)).setTextColor(getResources().getColor(R.color.text_threshold_red));
		((FontableTextView) mDialogLayout.findViewById(R.id.timeValue)).setTextColor(getResources().getColor(R.color.text_threshold_red));
		((LinearLayout) mDialogLayout.findViewById(R.id.layout_time)).addView(mDateDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mDialogFragment.setView(mDialogLayout);
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only year, month and day are replaced, so mDate's time of day survives, for
				// example 14:30:00 stays 14:30:00 on the new day.
				Calendar calendar;
				calendar = Calendar.getInstance();
				calendar.setTime(mDate);
				calendar.set(Calendar.YEAR, mDateDialogView.getYear());
				calendar.set(Calendar.MONTH, mDateDialogView.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, mDateDialogView.getDayOfMonth());
				Date newDate = calendar.getTime();
				// Picking the same day again leaves both mDate and modified untouched.
				if (!newDate.equals(mDate)) {
					modified = true;
					mDate = newDate;
					Gen_SetDisplayedValueOfText(txtDate, mDate, DISPLAY_DATE);
				}
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	private void showNewTimeDialog() {
		mDialogFragment = getDialogToDisplay(isStart ? R.string.set_start_time : R.string.set_end_time);
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(R.layout.layout_config_date, null);
		final TimePicker mTimeDialogView = new TimePicker(mContext);
		mTimeDialogView.setIs24HourView(true);
		// The picker starts from the full mDate in 24-hour form, including seconds, which the
		// apply handler reads back.
		mTimeDialogView.init(mDate);
		((FontableTextView) mDialogLayout.findViewById(R.id.timeWarning)).setTextColor(getResources().getColor(R.color.text_threshold_red));
		((FontableTextView) mDialogLayout.findViewById(R.id.timeValue)).setTextColor(getResources().getColor(R.color.text_threshold_red));
		((LinearLayout) mDialogLayout.findViewById(R.id.layout_time)).addView(mTimeDialogView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mTimeDialogView.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, Date date) {
				// The picked hour, minute and second are laid onto mDate's current day to test
				// whether the combined moment is past; this only drives the warning, and mDate
				// changes only on apply.
				Calendar calDate = Calendar.getInstance();
				calDate.setTime(date);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDate);
				calendar.set(Calendar.SECOND, calDate.get(Calendar.SECOND));
				calendar.set(Calendar.MINUTE, calDate.get(Calendar.MINUTE));
				calendar.set(Calendar.HOUR_OF_DAY, calDate.get(Calendar.HOUR_OF_DAY));
				Date result = calendar.getTime();
				if (result.before(new Date())) {
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);
					((TextView) mDialogLayout.findViewById(R.id.timeValue)).setText(Gen_GetDateTimeFormatFromDate(mContext, result));
				} else {
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
				}
			}

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second) {
			}
		});
		mDialogFragment.setView(mDialogLayout);
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hour, minute and second are replaced while the day and milliseconds come from
				// mDate, so newDate equals mDate only when all three picked fields match.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDate);
				calendar.set(Calendar.HOUR_OF_DAY, mTimeDialogView.getCurrentHour());
				calendar.set(Calendar.MINUTE, mTimeDialogView.getCurrentMinute());
				calendar.set(Calendar.SECOND, mTimeDialogView.getCurrentSecond());
				Date newDate = calendar.getTime();
				if (!newDate.equals(mDate)) {
					modified = true;
					mDate = newDate;
					Gen_SetDisplayedValueOfText(txtTime, mDate, DISPLAY_TIME);
				}
				mTimeDialogView.clearFocus();
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel), new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}

	private void showWindowTimeErrorDialog() {
		mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, R.string.warning_error_time, R.drawable.warning_blanc, true);
		// When the helper returns no dialog, nothing is shown and the user stays on the screen.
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

	private void applyChanges() {
		// Immediate mode skips the check; otherwise a stored moment that is already past, perhaps
		// because time passed while the screen stayed open, is refused.
		if(!immediat&&mDate.before(new Date())){
			showWindowTimeErrorDialog();
		} else {
			// Both extras are always sent back; RESULT_CANCELED still carries the unchanged date
			// and flag, so callers must check the result code.
			Intent returnIntent = new Intent();
			returnIntent.putExtra(EXTRA_DATE, mDate);
			returnIntent.putExtra(EXTRA_IMMEDIAT, immediat);
			if (modified) {
				setResult(RESULT_OK, returnIntent);
			} else {
				setResult(RESULT_CANCELED, returnIntent);
			}
			finish();
		}		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The extras are not read again, so the current mDate, immediat and modified carry over
		// into the rebuilt layout.
		Gen_OnCreate();
		initLayouts();
		updateDisplayedValues();
		setCheckChangeListener();
	}

	@Override
	public void onCommunicationServiceConnected() {
		if (!Gen_IsFirstTime())
			Gen_VerifyIfDevicesConnected();
	}

	/**
	 * A lost device connection is passed to the shared handler; getmCallback exposes this
	 * instance.
	 */
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(DateTimeSettingsActivity.this, true) {
		@Override
		public void notificationConnectionLost(Device d) throws RemoteException {
			generic_connectionLost_GoHomeIfNotActiveConnected(d);
		}
	};

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}

	private void setCheckChangeListener() {
		toggleType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				modified = true;
				immediat = isChecked;
				setDateTimeData(isChecked);
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (modified) {
					mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, getString(R.string.warning_date_time), R.drawable.warning_blanc, true);
					mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialogFragment.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							onBackPressed();
						}
					});
					mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialogFragment.dismiss();
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							applyChanges();
						}
					});
					mDialogFragment.show(getSupportFragmentManager(), TAG);
					return true;
				}
				break;

			default:
				return super.dispatchKeyEvent(event);
			}
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void Gen_GoHome() {
		if (modified) {
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, getString(R.string.warning_date_time), R.drawable.warning_blanc, true);
			mDialogFragment.setButtonCancel(getString(R.string.btn_no), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogFragment.dismiss();
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					modified = false;
					Gen_GoHome();
				}
			});
			mDialogFragment.setButtonYes(getString(R.string.btn_yes), new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogFragment.dismiss();
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					applyChanges();
				}
			});
			mDialogFragment.show(getSupportFragmentManager(), TAG);
		} else
			super.Gen_GoHome();
	}
}
