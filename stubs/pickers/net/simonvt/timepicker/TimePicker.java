/*
 * Stand-in for net.simonvt.timepicker.TimePicker, the fork of the SimonVT time picker (with
 * seconds) that the app was written against and that no package registry serves. It has only the
 * members the app calls: hours and minutes are handed on to the framework's
 * android.widget.TimePicker, seconds to a framework NumberPicker beside it.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePicker extends LinearLayout
{
	/**
	 * Told of every time the user picks, both as fields and as a Date.
	 */
	public interface OnTimeChangedListener
	{
		void onTimeChanged(TimePicker view, int hourOfDay, int minute, int second);

		/**
		 * @param date the day given to init with the picked hour, minute and second.
		 */
		void onTimeChanged(TimePicker view, Date date);
	}

	private final android.widget.TimePicker mPicker;
	private final NumberPicker mSecondPicker;
	private Date mDate = new Date();
	private OnTimeChangedListener mListener;

	public TimePicker(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mPicker = new android.widget.TimePicker(context);
		mSecondPicker = new NumberPicker(context);
		mSecondPicker.setMinValue(0);
		mSecondPicker.setMaxValue(59);
		addView(mPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mSecondPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPicker.setOnTimeChangedListener(new android.widget.TimePicker.OnTimeChangedListener()
		{
			@Override
			public void onTimeChanged(android.widget.TimePicker view, int hourOfDay, int minute)
			{
				notifyTimeChanged();
			}
		});
		mSecondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal)
			{
				notifyTimeChanged();
			}
		});
	}

	public void setIs24HourView(Boolean is24HourView)
	{
		mPicker.setIs24HourView(is24HourView);
	}

	/**
	 * Shows the hour, minute and second of date.
	 */
	public void init(Date date)
	{
		mDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		mPicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mPicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		mSecondPicker.setValue(calendar.get(Calendar.SECOND));
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener)
	{
		mListener = listener;
	}

	/**
	 * @return 0 to 23, whatever the view shows.
	 */
	public Integer getCurrentHour()
	{
		return mPicker.getCurrentHour();
	}

	public Integer getCurrentMinute()
	{
		return mPicker.getCurrentMinute();
	}

	public Integer getCurrentSecond()
	{
		return mSecondPicker.getValue();
	}

	private void notifyTimeChanged()
	{
		if (mListener == null)
			return;
		int hour = getCurrentHour();
		int minute = getCurrentMinute();
		int second = getCurrentSecond();
		mListener.onTimeChanged(this, hour, minute, second);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(mDate);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		mListener.onTimeChanged(this, calendar.getTime());
	}
}
