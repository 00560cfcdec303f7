/*
 * Runs a screen that edits the start and end of a recorded measure as four Date fields, a start
 * date, start time, end date and end time, then returns them to the calling activity. onCreate
 * reads the initial values and options from the launching Intent. It fills any missing start with
 * the current moment and, when no end is given, derives the end as the start plus mDuration
 * seconds. The isSettings flag picks between two dialog sets: the "New" dialogs check choices
 * against the campaign window and set the isPeriod...NotValid flags that block applyChanges. The
 * plain dialogs move the end along with the start instead. The four mXxxChanged flags record
 * pending edits so the back key can ask before leaving, and every dialog is kept in the shared
 * mDialogFragment field that its button listeners dismiss.
 */
package com.prireRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableTextView;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

/**
 * Screen for editing the measure window; it listens for clicks on its own date and time rows and
 * on the apply button, and gets its layout and message helpers from GeneralActivity.
 */
public class RecordedMesureSettings extends GeneralActivity implements View.OnClickListener
{
	/** ID to give the start date */
	public static final String			EXTRA_START_DATE				= "startDate";
	/** ID to give the start time */
	public static final String			EXTRA_START_TIME				= "startTime";
	/** ID to give the end date */
	public static final String			EXTRA_END_DATE					= "endDate";
	/** ID to give the end time */
	public static final String			EXTRA_END_TIME					= "endTime";
	/** ID to give to the period */
	public static final String			EXTRA_PERIOD_MINUTES			= "period";
	/** ID to give to the title */
	public static final String			EXTRA_TITLE						= "title";
	/** ID to give to the campaign */
	public static final String			EXTRA_CAMPAIGN					= "campaign";
	/** ID to define if the date is sets or not */
	public static final String			EXTRA_SET_DATE_TIME				= "setDateAndTime";
	
	/** {@link Context} that could be this */
	Context								mContext						= this;
	
	/**
	 * Read from EXTRA_SET_DATE_TIME with a default of true; when true the rows are editable and
	 * open the campaign-checked "New" dialogs, and when false the layout shows the read-only
	 * labels and hides the apply area.
	 */
	public boolean						isSettings;
	
	/** The duration of the measure */
	private int							mDuration;
	
	/** The {@link Date} value of the start date */
	private Date						mStartDate;
	/** The {@link Date} value of the start time */
	private Date						mStartTime;
	/** The {@link Date} value of the end date */
	private Date						mEndDate;
	/** The {@link Date} value of the end time */
	private Date						mEndTime;
	
	/** {@link TextView} containing the start date's value */
	TextView							StartDate;
	/** {@link TextView} containing the start time's value */
	TextView							StartTime;
	/** {@link TextView} containing the end date's value */
	TextView							EndDate;
	/** {@link TextView} containing the end time's value */
	TextView							EndTime;
	/** {@link TextView} containing the duration's value */
	TextView							Duration;
	
	/** Inflater used for the dialog layouts */
	LayoutInflater						mInflater;
	
	/** True means that the start date has been changed */
	private boolean						mStartDateChanged;
	/** True means that the start time has been changed */
	private boolean						mStartTimeChanged;
	/** True means that the end date has been changed */
	private boolean						mEndDateChanged;
	/** True means that the end time has been changed */
	private boolean						mEndTimeChanged;
	/** {@link String} containing the title */
	String								mTitle;
	/** {@link TempCampaign} containing the {@link TempCampaign} information */
	TempCampaign						mCampaign;
	/** True means that the period of the start date is not valid */
	public boolean						isPeriodStartTimeNotValid		= false;
	/** True means that the period of the end date is not valid */
	public boolean						isPeriodEndTimeNotValid			= false;
	
	/**
	 * Reads the extras in a set order, because initLayouts needs mTitle and isSettings first and
	 * the end can only be derived once the start is known. Ends by pushing every field into the
	 * text views.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must be set before initLayouts, which branches on it to pick listeners and label
		// visibility.
		isSettings = getIntent().getBooleanExtra(EXTRA_SET_DATE_TIME, true);
		// Used downstream as seconds, both by setDurationText and by setEndDateTime, which adds it
		// to Calendar.SECOND. A missing extra gives 0, which makes a derived end equal to the
		// start.
		mDuration = getIntent().getIntExtra(EXTRA_PERIOD_MINUTES, 0);
		try
		{
			// Read before initLayouts because the action bar title is set from mTitle there.
			mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		}
		catch (Exception e)
		{
			/* No change */
		}
		// Without a title extra, the action bar falls back to the generic configuration string.
		if (mTitle == null)
		{
			mTitle = getString(R.string.configuration);
		}
		// Builds the views now, so the later updateDisplayedValues call has text views to write
		// into.
		initLayouts();
		
		try
		{
			// getExtras() is null when the Intent carries no extras, so the NullPointerException
			// lands in the catch and mCampaign stays null. The "New" dialogs then skip their live
			// checks.
			mCampaign = getIntent().getExtras().getParcelable(EXTRA_CAMPAIGN);
		}
		catch (Exception e1)
		{
			/* No changes */
		}
		try
		{
			// Bundle.get returns Object; a value of another type throws ClassCastException here,
			// which the catch swallows. The current moment then replaces it just below.
			mStartDate = (Date) getIntent().getExtras().get(EXTRA_START_DATE);
		}
		catch (Exception e)
		{
			/* No changes */
		}
		// A missing start date defaults to now, so the screen always has a start to show and to
		// derive the end from.
		if (mStartDate == null)
		{
			mStartDate = new Date();
		}
		try
		{
			mStartTime = (Date) getIntent().getExtras().get(EXTRA_START_TIME);
		}
		catch (Exception e)
		{
			/* No changes */
		}
		// Same fallback for the start time, which keeps both start fields non-null for the merge
		// below.
		if (mStartTime == null)
		{
			mStartTime = new Date();
		}
		
		// Makes the two start fields agree: the date takes the hour, minute and second of the
		// time, then the time takes the day of the updated date. For example, a date at 09:00 on
		// day D and a time of 14:30:15 on another day both end up at 14:30:15 on day D; each keeps
		// its own milliseconds.
		mStartDate = setCurrentDateValueFromTime(mStartDate, mStartTime);
		mStartTime = setCurrentTimeValueFromDate(mStartTime, mStartDate);
		
		try
		{
			mEndDate = (Date) getIntent().getExtras().get(EXTRA_END_DATE);
		}
		catch (Exception e)
		{
			/* No changes */
		}
		try
		{
			mEndTime = (Date) getIntent().getExtras().get(EXTRA_END_TIME);
		}
		catch (Exception e)
		{
			/* No changes */
		}
		// Both end values are derived only when neither end extra is present; if either was
		// supplied, the values read are kept as they are.
		if (mEndDate == null && mEndTime == null)
		{
			setEndDateTime();
		}
		
		// Final step, so every text view shows the fields as settled above.
		updateDisplayedValues();
	}
	
	/**
	 * Called from onCreate and again from onConfigurationChanged; each call sets the main layout
	 * and then re-binds the five TextView fields, so they always refer to the views currently on
	 * screen.
	 */
	@SuppressWarnings("deprecation")
	private void initLayouts()
	{
		Gen_SetBottombar((byte) 1);
		Gen_SetMainLayout(R.layout.activity_recorded_mesure_settings);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(mTitle, null);
		
		// These lookups must follow Gen_SetMainLayout, since the ids belong to the layout it
		// installs.
		StartDate = (TextView) findViewById(R.id.textViewDate);
		StartTime = (TextView) findViewById(R.id.textViewTime);
		EndDate = (TextView) findViewById(R.id.textViewEndDate);
		EndTime = (TextView) findViewById(R.id.textViewEndTime);
		Duration = (TextView) findViewById(R.id.textViewDuration);
		// In settings mode all four rows become clickable, the duration row is hidden and the bold
		// labels are shown. Otherwise the regular labels are shown, no row gets this listener, and
		// the date/time configuration area and the apply area are hidden.
		if (isSettings)
		{
			findViewById(R.id.layoutStartDate).setOnClickListener(this);
			findViewById(R.id.layoutStartTime).setOnClickListener(this);
			findViewById(R.id.layoutEndDate).setOnClickListener(this);
			findViewById(R.id.layoutEndTime).setOnClickListener(this);
			findViewById(R.id.layoutDuration).setVisibility(View.GONE);
			findViewById(R.id.txtDateRegular).setVisibility(View.GONE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.GONE);
			findViewById(R.id.txtDateBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtEndDateRegular).setVisibility(View.GONE);
			findViewById(R.id.txtEndTimeRegular).setVisibility(View.GONE);
			findViewById(R.id.txtEndDateBold).setVisibility(View.VISIBLE);
			findViewById(R.id.txtEndTimeBold).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.txtDateRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtTimeRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtDateBold).setVisibility(View.GONE);
			findViewById(R.id.txtTimeBold).setVisibility(View.GONE);
			findViewById(R.id.txtEndDateRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtEndTimeRegular).setVisibility(View.VISIBLE);
			findViewById(R.id.txtEndDateBold).setVisibility(View.GONE);
			findViewById(R.id.txtEndTimeBold).setVisibility(View.GONE);
			findViewById(R.id.layoutConfigDateTime).setVisibility(View.GONE);
			findViewById(R.id.layout_apply).setVisibility(View.GONE);
		}
		
		// The apply button gets the listener in both modes; in read-only mode its container was
		// hidden just above.
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}
	
	/**
	 * Re-renders the duration and all four values purely from the fields, so it is safe to call
	 * after any field update or layout rebuild.
	 */
	private void updateDisplayedValues()
	{
		setDurationText(mDuration);
		
		/* 1 displays a date, 2 displays a time */
		Gen_SetDisplayedValueOfText(StartDate, mStartDate, (byte) 1);
		Gen_SetDisplayedValueOfText(StartTime, mStartTime, (byte) 2);
		Gen_SetDisplayedValueOfText(EndDate, mEndDate, (byte) 1);
		Gen_SetDisplayedValueOfText(EndTime, mEndTime, (byte) 2);
	}
	
	/**
	 * Set the duration text from the period.
	 * 
	 * @param period
	 *            the period in second
	 */
	private void setDurationText(int period)
	{
		// Set the initial calendar time
		Calendar initialDate = Calendar.getInstance();
		// The period is read as seconds. The calendar starts from the epoch with the hour fields
		// cleared, and the whole period goes into SECOND, so lenient Calendar carries it into
		// minutes and hours. For example, 3725 shows as 01:02:05. The hours are counted whole,
		// days included: 90000 shows as 25:00:00.
		initialDate.setTimeInMillis(0);
		initialDate.set(Calendar.HOUR, 0);
		initialDate.set(Calendar.HOUR_OF_DAY, 0);
		initialDate.set(Calendar.MINUTE, 0);
		initialDate.set(Calendar.SECOND, period);
		// Corresponding display
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		// The hour part comes from integer division of the raw period, not from the calendar,
		// because the "mm:ss" pattern drops hours. The calendar only supplies the minute and
		// second digits.
		String stringFormattedTime = String.format("%02d:", period / 3600) + sdf.format(initialDate.getTime());
		Duration.setText(stringFormattedTime);
	}
	
	/**
	 * Routes row clicks by view id. The end rows only react in settings mode. The start rows open
	 * the campaign-checked dialogs in settings mode and the plain dialogs, which shift the end
	 * along with the start, otherwise.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layoutEndDate:
			{
				if(isSettings)
				{
					showNewEndDateDialog();
				}
			}
				break;
			case R.id.layoutEndTime:
			{
				if(isSettings)
				{
					showNewEndTimeDialog();
				}
			}
				break;
			case R.id.layoutStartDate:
			{
				if(isSettings)
				{
					showNewStartDateDialog();
				}
				else
				{
					showStartDateDialog();
				}
			}
				break;
			case R.id.layoutStartTime:
			{
				if(isSettings)
				{
					showNewStartTimeDialog();
				}
				else
				{
					showStartTimeDialog();
				}
			}
				break;
			// The apply button goes through the same validity check as confirming the back-key
			// warning.
			case R.id.btn_apply:
				applyChanges();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Refuses to return while either validity flag is set and shows the matching warning instead.
	 * Otherwise it returns the four Date fields as Serializable extras under the same keys used
	 * for input, with RESULT_OK, and finishes.
	 */
	private void applyChanges()
	{
		if (isPeriodStartTimeNotValid || isPeriodEndTimeNotValid)
		{
			showWindowTimeErrorDialog();
		}
		else
		{
			/* All is set OK */
			Intent result = new Intent();
			result.putExtra(EXTRA_START_DATE, mStartDate);
			result.putExtra(EXTRA_START_TIME, mStartTime);
			result.putExtra(EXTRA_END_DATE, mEndDate);
			result.putExtra(EXTRA_END_TIME, mEndTime);
			// Clears the pending-edit flags so dispatchKeyEvent no longer sees unsaved changes
			// once the result is set.
			mStartDateChanged = false;
			mStartTimeChanged = false;
			mEndDateChanged = false;
			mEndTimeChanged = false;
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	}
	
	/**
	 * Rebuilds the screen from the current field values rather than from the Intent, so edits made
	 * before the configuration change are kept and shown again.
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		/* Refresh the UI */
		Gen_OnCreate();
		// Re-binds the text view fields to the new layout before the values are written into them.
		initLayouts();
		// Refresh the duration in the text view
		setDurationText(mDuration);
		// Update the data
		updateDisplayedValues();
	}
	
	/**
	 * Only a back key-down is intercepted. With any pending edit it shows a yes/no warning and
	 * consumes the event by returning true; with no edits, or for any other key or action, the
	 * event goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_BACK:
				{
					if (mStartDateChanged || mStartTimeChanged || mEndDateChanged
							|| mEndTimeChanged)
					{
						/* Display a warning */
						mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title,
								getString(R.string.warning_msg), R.drawable.warning_blanc, true);
						// "No" leaves without saving. It calls onBackPressed directly, so this key
						// handler and its warning are not entered again.
						mDialogFragment.setButtonCancel(getString(R.string.btn_no),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mDialogFragment.dismiss();
										getWindow().setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
										onBackPressed();
									}
								});
						// "Yes" tries to save through applyChanges, which may show the window
						// error dialog instead of finishing if a validity flag is set.
						mDialogFragment.setButtonYes(getString(R.string.btn_yes),
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										mDialogFragment.dismiss();
										getWindow().setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
										applyChanges();
									}
								});
						mDialogFragment.show(getSupportFragmentManager(), TAG);
						return true;
					}
					else
					{
						return super.dispatchKeyEvent(event);
					}
				}
				default:
					return super.dispatchKeyEvent(event);
			}
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Set the time of day of the time value on the date value
	 * 
	 * @param date
	 * @param time
	 * @return
	 */
	private Date setCurrentDateValueFromTime(Date date, Date time)
	{
		// Returns the day of date with the hour, minute and second of time; the result keeps the
		// milliseconds of date. For example, date 08:00 on day D and time 17:45:30 on day E give
		// 17:45:30 on day D. If either argument is null, date is returned unchanged.
		if (date != null && time != null)
		{
			// Create the new date for the object
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTimeInMillis(time.getTime());
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(date.getTime());
			dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
			dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
			dateCalendar.set(Calendar.SECOND, timeCalendar.get(Calendar.SECOND));
			date = dateCalendar.getTime();
		}
		return date;
	}
	
	/**
	 * Set the day of the date value on the time value
	 * 
	 * @param time
	 * @param date
	 * @return
	 */
	private Date setCurrentTimeValueFromDate(Date time, Date date)
	{
		// Mirror of setCurrentDateValueFromTime: the result has the year, month and day of date
		// and the clock time, milliseconds included, of time. If either argument is null, time is
		// returned unchanged.
		if (time != null && date != null)
		{
			// Create the new date for the object
			Calendar dateCalendar = Calendar.getInstance();
			dateCalendar.setTimeInMillis(date.getTime());
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTimeInMillis(time.getTime());
			timeCalendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
			timeCalendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
			timeCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));
			time = timeCalendar.getTime();
		}
		return time;
	}
	
	/**
	 * Derives each end field from its own start field plus mDuration seconds, so the two end
	 * values agree whenever the start fields do. Calendar.add carries into days: a start of
	 * 23:00:00 on day D with 5400 seconds gives 00:30:00 on day D+1. A null start leaves that end
	 * field untouched.
	 */
	private void setEndDateTime()
	{
		if (mStartDate != null)
		{
			Calendar startDateCal = Calendar.getInstance();
			startDateCal.setTimeInMillis(mStartDate.getTime());
			startDateCal.add(Calendar.SECOND, mDuration);
			mEndDate = startDateCal.getTime();
		}
		if (mStartTime != null)
		{
			Calendar startTimeCal = Calendar.getInstance();
			startTimeCal.setTimeInMillis(mStartTime.getTime());
			startTimeCal.add(Calendar.SECOND, mDuration);
			mEndTime = startTimeCal.getTime();
		}
	}
	
	/**
	 * Verify if the new Date is included in the campaign period
	 * 
	 * @param startDate
	 * @param endDate
	 * @param newDate
	 * @return
	 */
	private boolean isDateValid(Date startDate, Date endDate, Date newDate)
	{
		// Compares days only, with inclusive bounds. Each Date is copied onto one calendar that
		// was reset to the epoch, taking just its year, month and day, so all three share the same
		// leftover clock fields. For example, with start at 18:00 on day D and end on day D+2, a
		// new date at 23:59 on day D+2 is valid. Any null argument makes the result false.
		if (newDate != null && startDate != null && endDate != null)
		{
			Calendar newDateCalendar = Calendar.getInstance();
			newDateCalendar.setTime(newDate);
			Calendar startDateCalendar = Calendar.getInstance();
			startDateCalendar.setTime(startDate);
			Calendar endDateCalendar = Calendar.getInstance();
			endDateCalendar.setTime(endDate);
			Calendar dayCal = Calendar.getInstance();
			// Resetting to the epoch clears the hour, minute, second and millisecond fields, so
			// only the three date fields set below can differ between the three values.
			dayCal.setTimeInMillis(0);
			dayCal.set(Calendar.YEAR, newDateCalendar.get(Calendar.YEAR));
			dayCal.set(Calendar.MONTH, newDateCalendar.get(Calendar.MONTH));
			dayCal.set(Calendar.DAY_OF_MONTH, newDateCalendar.get(Calendar.DAY_OF_MONTH));
			Date newDateTmp = dayCal.getTime();
			dayCal.set(Calendar.YEAR, startDateCalendar.get(Calendar.YEAR));
			dayCal.set(Calendar.MONTH, startDateCalendar.get(Calendar.MONTH));
			dayCal.set(Calendar.DAY_OF_MONTH, startDateCalendar.get(Calendar.DAY_OF_MONTH));
			Date startDateTmp = dayCal.getTime();
			dayCal.set(Calendar.YEAR, endDateCalendar.get(Calendar.YEAR));
			dayCal.set(Calendar.MONTH, endDateCalendar.get(Calendar.MONTH));
			dayCal.set(Calendar.DAY_OF_MONTH, endDateCalendar.get(Calendar.DAY_OF_MONTH));
			Date endDateTmp = dayCal.getTime();
			if (newDateTmp.before(startDateTmp) || newDateTmp.after(endDateTmp))
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Unlike isDateValid, this compares full instants, down to the millisecond, with inclusive
	 * bounds; any null argument gives false.
	 */
	private boolean isTimeValid(Date startTime, Date endTime, Date newTime)
	{
		if (newTime != null && startTime != null && endTime != null)
		{
			if (newTime.before(startTime) || newTime.after(endTime))
			{
				return false;
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Function which return a dialog to be displayed within a dialog fragment
	 * 
	 * @param title
	 *            the title resource needed to be set to the dialog
	 * @return an instance of {@link CustomDialogFragment}
	 */
	private CustomDialogFragment getDialogToDisplay(int title)
	{
		// Creates a fresh dialog on every call and stores it in the shared mDialogFragment field.
		// The button listeners read that field when clicked, so they act on whichever dialog was
		// assigned last.
		mDialogFragment = new CustomDialogFragment(mContext);
		mDialogFragment.setIcon(R.drawable.edit_blanc);
		mDialogFragment.setTitle(title);
		return mDialogFragment;
	}
	
	/** Show the date dialog in order to make the date set */
	private void showStartDateDialog()
	{
		// Plain start-date dialog: the picker starts on the current start day and gets no change
		// listener, so nothing is checked while the user scrolls.
		final net.simonvt.datepicker.DatePicker mDateDialogView = new DatePicker(this);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mStartDate);
		mDateDialogView.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		
		mDialogFragment = getDialogToDisplay(R.string.set_start_date);
		mDialogFragment.setView(mDateDialogView);
		/* Button */
		mDialogFragment.setButtonYes(getString(R.string.btn_yes), new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The new value keeps the clock time of mStartDate and takes only year, month and
				// day from the picker.
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(mStartDate);
				tmpCal.set(Calendar.YEAR, mDateDialogView.getYear());
				tmpCal.set(Calendar.MONTH, mDateDialogView.getMonth());
				tmpCal.set(Calendar.DAY_OF_MONTH, mDateDialogView.getDayOfMonth());
				Date newDate = tmpCal.getTime();
				
				// Only a real change sets the flag and moves the end; confirming the same day,
				// like cancelling, sets the flag back to false even if an earlier edit had set it.
				if (newDate.compareTo(mStartDate) != 0)
				{
					mStartDateChanged = true;
					mStartDate = newDate;
					updateDisplayedValueFromStartDate();
				}
				else
				{
					mStartDateChanged = false;
				}
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mStartDateChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Non-settings path: the start time moves to the new day, and both end fields are then
	 * recomputed from the start, so the window keeps its length mDuration and just shifts.
	 */
	private void updateDisplayedValueFromStartDate()
	{
		/* Update the timeStamp with previous time */
		mStartTime = setCurrentTimeValueFromDate(mStartTime, mStartDate);
		/* Update the endDate like above */
		setEndDateTime();
		updateDisplayedValues();
	}
	
	/**
	 * Plain start-time dialog in 24-hour mode; the picker also reports seconds, which are applied
	 * along with hour and minute.
	 */
	private void showStartTimeDialog()
	{
		final TimePicker mTimeDialogView = new TimePicker(mContext);
		mTimeDialogView.setIs24HourView(true);
		mTimeDialogView.init(mStartTime);
		
		/* Title */
		mDialogFragment = getDialogToDisplay(R.string.set_start_time);
		
		mDialogFragment.setView(mTimeDialogView);
		mDialogFragment.setButtonYes(getString(R.string.btn_yes), new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The new value keeps the day of mStartTime and takes hour, minute and second from
				// the picker.
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(mStartTime);
				tmpCal.set(Calendar.HOUR_OF_DAY, mTimeDialogView.getCurrentHour());
				tmpCal.set(Calendar.MINUTE, mTimeDialogView.getCurrentMinute());
				tmpCal.set(Calendar.SECOND, mTimeDialogView.getCurrentSecond());
				Date newDate = tmpCal.getTime();
				if (newDate.compareTo(mStartTime) != 0)
				{
					mStartTimeChanged = true;
					mStartTime = newDate;
					
					updateDisplayedValueFromStartTime();
				}
				else
				{
					mStartTimeChanged = false;
				}
				// Clears the picker's focus before the dialog is dismissed.
				mTimeDialogView.clearFocus();
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mStartTimeChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
		
	}
	
	/**
	 * Mirror of updateDisplayedValueFromStartDate: the start date takes the new clock time, then
	 * the end is shifted to keep the same duration.
	 */
	private void updateDisplayedValueFromStartTime()
	{
		/* Update the timeStamp with previous date */
		mStartDate = setCurrentDateValueFromTime(mStartDate, mStartTime);
		/* Update the endDate like above */
		setEndDateTime();
		updateDisplayedValues();
	}
	
	/** dialog to say that the window is not good */
	private void showWindowTimeErrorDialog()
	{
		// When both flags are set, the start-time warning takes priority; only one message is
		// shown per apply attempt.
		if (isPeriodStartTimeNotValid == true)
		{
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title,
					R.string.warning_start_time, R.drawable.warning_blanc, true);
		}
		else if (isPeriodEndTimeNotValid == true)
		{
			mDialogFragment = Gen_ShowMessageDialog(R.string.warning_title, R.string.warning_end_time,
					R.drawable.warning_blanc, true);
		}
		
		// Stops here if no dialog is held in mDialogFragment, so the OK button is never attached
		// to a null reference.
		if (mDialogFragment == null)
			return;
		
		mDialogFragment.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				/* Nothing to do at all */
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/** Show the new start date dialog */
	private void showNewStartDateDialog()
	{
		// Settings-mode start-date dialog: the picker sits inside layout_config_date, whose
		// timeWarning text is shown and whose yes button is disabled while the chosen day falls
		// outside the campaign start day and the current end day.
		mDialogFragment = getDialogToDisplay(R.string.set_start_date);
		
		// creating the dialog view to be dynamic on the text view
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(
				R.layout.layout_config_date, null);
		final net.simonvt.datepicker.DatePicker mDateDialogView = new DatePicker(this);
		net.simonvt.datepicker.DatePicker.OnDateChangedListener dateChangedListener = new net.simonvt.datepicker.DatePicker.OnDateChangedListener()
				{
					
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth)
					{
						// nothing to do
					}
					
					@Override
					public void onDateChanged(DatePicker view, Date date)
					{
						// With no campaign from the Intent, the live check is skipped and the yes
						// button keeps its current state.
						if (mCampaign == null)
							return;
						
						if (!isDateValid(mCampaign.getStartDate(), mEndDate, date))
						{
							mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
							mDialogFragment.setButtonYesEnabled(false);
						}
						else
						{
							mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
							mDialogFragment.setButtonYesEnabled(true);
						}
					}
				};
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mStartDate);
		mDateDialogView.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
		
		FontableTextView warningLayout = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeWarning);
		warningLayout.setTextColor(getResources().getColor(R.color.text_threshold_red));
		LinearLayout mLayoutTime = (LinearLayout) mDialogLayout.findViewById(R.id.layout_time);
		mLayoutTime.addView(mDateDialogView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mDialogFragment.setView(mDialogLayout);
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(mStartDate);
				tmpCal.set(Calendar.YEAR, mDateDialogView.getYear());
				tmpCal.set(Calendar.MONTH, mDateDialogView.getMonth());
				tmpCal.set(Calendar.DAY_OF_MONTH, mDateDialogView.getDayOfMonth());
				Date newDate = tmpCal.getTime();
				
				// The range is checked again on confirm, because the live listener may not have
				// run for the final picker value. An out-of-range or unchanged day leaves the
				// fields untouched and clears the flag.
				if (newDate.compareTo(mStartDate) != 0
						&& isDateValid(mCampaign.getStartDate(), mEndDate, newDate))
				{
					mStartDateChanged = true;
					mStartDate = newDate;
					updateDisplayedValueFromNewStartDate();
				}
				else
				{
					mStartDateChanged = false;
				}
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mStartDateChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Unlike the plain path, the end is not moved. Because isDateValid only compares days, the
	 * start time on its new day can still fall outside the window. For example, a campaign
	 * starting at 10:00 on day D and a start time of 08:00 moved onto day D pass the day check,
	 * but this sets the red colour and isPeriodStartTimeNotValid, which blocks applyChanges.
	 */
	private void updateDisplayedValueFromNewStartDate()
	{
		/* Update the timeStamp with previous time */
		mStartTime = setCurrentTimeValueFromDate(mStartTime, mStartDate);
		Gen_SetDisplayedValueOfText(StartDate, mStartDate, (byte) 1);
		// Checks the full instant against the campaign start and the current end time, both bounds
		// inclusive.
		if (mStartTime.before(mCampaign.getStartDate()) || mStartTime.after(mEndTime))
		{
			((FontableTextView) findViewById(R.id.textViewTime)).setTextColor(getResources().getColor(
					R.color.red));
			isPeriodStartTimeNotValid = true;
		}
		else
		{
			((FontableTextView) findViewById(R.id.textViewTime)).setTextColor(getResources().getColor(
					R.color.text));
			isPeriodStartTimeNotValid = false;
		}
	}
	
	/** Show the dialog in order the set the new end date */
	private void showNewEndDateDialog()
	{
		// Settings-mode end-date dialog, built like the start-date one; the allowed days run from
		// the current start day to the campaign end day.
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(
				R.layout.layout_config_date, null);
		
		mDialogFragment = getDialogToDisplay(R.string.set_end_date);
		
		final net.simonvt.datepicker.DatePicker mDateDialogView = new DatePicker(this);
		net.simonvt.datepicker.DatePicker.OnDateChangedListener dateChangedListener = new net.simonvt.datepicker.DatePicker.OnDateChangedListener()
				{
					
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth)
					{
						// nothing to do
					}
					
					@Override
					public void onDateChanged(DatePicker view, Date date)
					{
						if (mCampaign == null)
							return;
						
						if (!isDateValid(mStartDate, mCampaign.getEndDate(), date))
						{
							mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
							mDialogFragment.setButtonYesEnabled(false);
						}
						else
						{
							mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
							mDialogFragment.setButtonYesEnabled(true);
						}
					}
				};
		
		Calendar calendar = Calendar.getInstance();
		// The picker opens on the current end day rather than the start day.
		calendar.setTime(mEndDate);
		mDateDialogView.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
		
		FontableTextView warningLayout = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeWarning);
		warningLayout.setTextColor(getResources().getColor(R.color.text_threshold_red));
		
		/* Add the view to parent layout */
		LinearLayout mLayoutTime = (LinearLayout) mDialogLayout.findViewById(R.id.layout_time);
		mLayoutTime.addView(mDateDialogView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		mDialogFragment.setView(mDialogLayout);
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Calendar tmpCal = Calendar.getInstance();
				// The new end keeps the clock time of mEndDate and takes only year, month and day
				// from the picker.
				tmpCal.setTime(mEndDate);
				tmpCal.set(Calendar.YEAR, mDateDialogView.getYear());
				tmpCal.set(Calendar.MONTH, mDateDialogView.getMonth());
				tmpCal.set(Calendar.DAY_OF_MONTH, mDateDialogView.getDayOfMonth());
				Date newDate = tmpCal.getTime();
				
				// Re-checks the range on confirm. An unchanged or out-of-range day leaves mEndDate
				// as it was and clears the end-date flag.
				if (newDate.compareTo(mEndDate) != 0
						&& isDateValid(mStartDate, mCampaign.getEndDate(), newDate))
				{
					mEndDateChanged = true;
					mEndDate = newDate;
					updateDisplayedValueFromNewEndDate();
				}
				else
				{
					mEndDateChanged = false;
				}
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mEndDateChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Moves the end time onto the new end day, then checks it against the start time and the
	 * campaign end as full instants. If it lies outside, the end time turns red and
	 * isPeriodEndTimeNotValid blocks applyChanges.
	 */
	private void updateDisplayedValueFromNewEndDate()
	{
		/* Update the timeStamp with previous time */
		mEndTime = setCurrentTimeValueFromDate(mEndTime, mEndDate);
		Gen_SetDisplayedValueOfText(EndDate, mEndDate, (byte) 1);
		if (mEndTime.before(mStartTime) || mEndTime.after(mCampaign.getEndDate()))
		{
			((FontableTextView) findViewById(R.id.textViewEndTime)).setTextColor(getResources()
					.getColor(R.color.red));
			isPeriodEndTimeNotValid = true;
		}
		else
		{
			((FontableTextView) findViewById(R.id.textViewEndTime)).setTextColor(getResources()
					.getColor(R.color.text));
			isPeriodEndTimeNotValid = false;
		}
	}
	
	/** Show the new start time dialog */
	private void showNewStartTimeDialog()
	{
		// Settings-mode start-time dialog: while the user turns the picker, the candidate is
		// checked as a full instant against the campaign start and the current end time.
		// Out-of-range candidates are shown in the red timeValue text and the yes button is
		// disabled.
		mDialogFragment = getDialogToDisplay(R.string.set_start_time);
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(
				R.layout.layout_config_date, null);
		final TimePicker mTimeDialogView = new TimePicker(mContext);
		mTimeDialogView.setIs24HourView(true);
		mTimeDialogView.init(mStartTime);
		
		FontableTextView warningLayout = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeWarning);
		warningLayout.setTextColor(getResources().getColor(R.color.text_threshold_red));
		FontableTextView valuesTimeWarnings = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeValue);
		valuesTimeWarnings.setTextColor(getResources().getColor(R.color.text_threshold_red));
		LinearLayout mLayoutTime = (LinearLayout) mDialogLayout.findViewById(R.id.layout_time);
		mLayoutTime.addView(mTimeDialogView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		mTimeDialogView.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second)
			{
			}
			
			@Override
			public void onTimeChanged(TimePicker view, Date newDate)
			{
				// The candidate is built from the picked hour, minute and second on the day of
				// mStartTime, the same way the confirm handler builds it, so the live check and
				// the final check see the same instant.
				Calendar newDateCal = Calendar.getInstance();
				newDateCal.setTime(newDate);
				Calendar startTimeCal = Calendar.getInstance();
				startTimeCal.setTime(mStartTime);
				startTimeCal.set(Calendar.SECOND, newDateCal.get(Calendar.SECOND));
				startTimeCal.set(Calendar.MINUTE, newDateCal.get(Calendar.MINUTE));
				startTimeCal.set(Calendar.HOUR_OF_DAY, newDateCal.get(Calendar.HOUR_OF_DAY));
				Date newStartTime = startTimeCal.getTime();
				
				// mEndTime is the upper bound here; changing the start in settings mode never
				// moves the end, so the window's length changes instead.
				if (!isTimeValid(mCampaign.getStartDate(), mEndTime, newStartTime))
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);
					((TextView) mDialogLayout.findViewById(R.id.timeValue))
							.setText(Gen_GetDateTimeFormatFromDate(mContext, newStartTime));
					mDialogFragment.setButtonYesEnabled(false);
				}
				else
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
					mDialogFragment.setButtonYesEnabled(true);
				}
				
			}
		});
		
		mDialogFragment.setView(mDialogLayout);
		
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(mStartTime);
				tmpCal.set(Calendar.HOUR_OF_DAY, mTimeDialogView.getCurrentHour());
				tmpCal.set(Calendar.MINUTE, mTimeDialogView.getCurrentMinute());
				tmpCal.set(Calendar.SECOND, mTimeDialogView.getCurrentSecond());
				Date newDate = tmpCal.getTime();
				
				// The confirm handler applies only values that pass the same range check, which
				// lets updateDisplayedValueFromWindowStartTime clear the invalid flag without
				// checking again.
				if (newDate.compareTo(mStartTime) != 0
						&& isTimeValid(mCampaign.getStartDate(), mEndTime, newDate))
				{
					mStartTimeChanged = true;
					mStartTime = newDate;
					updateDisplayedValueFromWindowStartTime();
				}
				else
				{
					mStartTimeChanged = false;
				}
				mTimeDialogView.clearFocus();
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mStartTimeChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
		
	}
	
	/**
	 * Copies the new clock time onto the start date, refreshes only the start-time text, and
	 * restores the normal colour. It clears isPeriodStartTimeNotValid because the value just
	 * passed isTimeValid.
	 */
	private void updateDisplayedValueFromWindowStartTime()
	{
		/* Update the timeStamp with previous date */
		mStartDate = setCurrentDateValueFromTime(mStartDate, mStartTime);
		Gen_SetDisplayedValueOfText(StartTime, mStartTime, (byte) 2);
		((FontableTextView) findViewById(R.id.textViewTime)).setTextColor(getResources().getColor(
				R.color.text));
		isPeriodStartTimeNotValid = false;
	}
	
	/** Show the new end time dialog */
	private void showNewEndTimeDialog()
	{
		// Settings-mode end-time dialog, the mirror of the start-time one: candidates must lie
		// between the current start time and the campaign end.
		mDialogFragment = getDialogToDisplay(R.string.set_end_time);
		final TimePicker mTimeDialogView = new TimePicker(mContext);
		mTimeDialogView.setIs24HourView(true);
		mTimeDialogView.init(mEndTime);
		final LinearLayout mDialogLayout = (LinearLayout) mInflater.inflate(
				R.layout.layout_config_date, null);
		
		FontableTextView warningLayout = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeWarning);
		warningLayout.setTextColor(getResources().getColor(R.color.text_threshold_red));
		FontableTextView valuesTimeWarnings = (FontableTextView) mDialogLayout
				.findViewById(R.id.timeValue);
		valuesTimeWarnings.setTextColor(getResources().getColor(R.color.text_threshold_red));
		LinearLayout mLayoutTime = (LinearLayout) mDialogLayout.findViewById(R.id.layout_time);
		mLayoutTime.addView(mTimeDialogView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		
		mTimeDialogView.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
		{
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second)
			{
			}
			
			@Override
			public void onTimeChanged(TimePicker view, Date newDate)
			{
				// The candidate keeps the day of mEndTime and takes the picked hour, minute and
				// second.
				Calendar newDateCal = Calendar.getInstance();
				newDateCal.setTime(newDate);
				Calendar endDateCal = Calendar.getInstance();
				endDateCal.setTime(mEndTime);
				endDateCal.set(Calendar.SECOND, newDateCal.get(Calendar.SECOND));
				endDateCal.set(Calendar.MINUTE, newDateCal.get(Calendar.MINUTE));
				endDateCal.set(Calendar.HOUR_OF_DAY, newDateCal.get(Calendar.HOUR_OF_DAY));
				Date endDateTmp = endDateCal.getTime();
				
				// Both bounds are inclusive, so an end time equal to the start time is accepted.
				if (!isTimeValid(mStartTime, mCampaign.getEndDate(), endDateTmp))
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.VISIBLE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.VISIBLE);
					((TextView) mDialogLayout.findViewById(R.id.timeValue))
							.setText(Gen_GetDateTimeFormatFromDate(mContext, endDateTmp));
					mDialogFragment.setButtonYesEnabled(false);
				}
				else
				{
					mDialogLayout.findViewById(R.id.timeWarning).setVisibility(View.GONE);
					mDialogLayout.findViewById(R.id.timeValue).setVisibility(View.GONE);
					mDialogFragment.setButtonYesEnabled(true);
				}
				
			}
		});
		
		mDialogFragment.setView(mDialogLayout);
		mDialogFragment.setButtonYes(getString(R.string.btn_apply), new android.view.View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTime(mEndTime);
				tmpCal.set(Calendar.HOUR_OF_DAY, mTimeDialogView.getCurrentHour());
				tmpCal.set(Calendar.MINUTE, mTimeDialogView.getCurrentMinute());
				tmpCal.set(Calendar.SECOND, mTimeDialogView.getCurrentSecond());
				Date newDate = tmpCal.getTime();
				// Applies the picked end time only when it differs and lies in the window;
				// otherwise mEndTime is kept and the end-time flag is cleared.
				if (newDate.compareTo(mEndTime) != 0
						&& isTimeValid(mStartTime, mCampaign.getEndDate(), newDate))
				{
					mEndTimeChanged = true;
					mEndTime = newDate;
					updateDisplayedValueFromNewEndTime();
				}
				else
				{
					mEndTimeChanged = false;
				}
				mTimeDialogView.clearFocus();
				mDialogFragment.dismiss();
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
			}
		});
		
		mDialogFragment.setButtonCancel(getString(R.string.btn_cancel),
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						mEndTimeChanged = false;
						mDialogFragment.dismiss();
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				});
		mDialogFragment.show(getSupportFragmentManager(), TAG);
	}
	
	/**
	 * Copies the new clock time onto the end date, refreshes the end-time text and restores its
	 * colour. It clears isPeriodEndTimeNotValid because the value passed the range check before
	 * reaching here.
	 */
	private void updateDisplayedValueFromNewEndTime()
	{
		/* Update the timeStamp with previous date */
		mEndDate = setCurrentDateValueFromTime(mEndDate, mEndTime);
		Gen_SetDisplayedValueOfText(EndTime, mEndTime, (byte) 2);
		((FontableTextView) findViewById(R.id.textViewEndTime)).setTextColor(getResources().getColor(
				R.color.text));
		isPeriodEndTimeNotValid = false;
	}
	
	/**
	 * Connected devices are checked only when Gen_IsFirstTime reports false.
	 */
	@Override
	public void onCommunicationServiceConnected()
	{
		if (Gen_IsFirstTime() == false)
			Gen_VerifyIfDevicesConnected();
	}

	/**
	 * Hands the superclass the callback instance held in mCallBack.
	 */
	@Override
	public InstanceCommunicationCallBack getmCallback()
	{
		return mCallBack;
	}
	
	/**
	 * Built during field initialization with this activity; a lost connection is passed to
	 * generic_connectionLostStayHere with the device that dropped.
	 */
	InstanceCommunicationCallBack	mCallBack	= new InstanceCommunicationCallBack(this, false) {
		@Override
		public void notificationConnectionLost(Device device) {
			RecordedMesureSettings.this.generic_connectionLostStayHere(device);
		}
	};
	
	volatile boolean Connection_Lost_Message_IsDisplayed;
}
