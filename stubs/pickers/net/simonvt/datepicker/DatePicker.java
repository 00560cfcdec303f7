/*
 * Stand-in for net.simonvt.datepicker.DatePicker, the fork of the SimonVT date picker that the app
 * was written against and that no package registry serves. It has only the members the app calls
 * and hands the work on to the framework's android.widget.DatePicker.
 */
package net.simonvt.datepicker;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

public class DatePicker extends FrameLayout
{
	/**
	 * Told of every date the user picks, both as fields and as a Date.
	 */
	public interface OnDateChangedListener
	{
		/**
		 * @param monthOfYear zero-based, as in Calendar.MONTH.
		 */
		void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);

		/**
		 * @param date the picked day at midnight, local time.
		 */
		void onDateChanged(DatePicker view, Date date);
	}

	private final android.widget.DatePicker mPicker;

	public DatePicker(Context context)
	{
		super(context);
		mPicker = new android.widget.DatePicker(context);
		addView(mPicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param monthOfYear zero-based, as in Calendar.MONTH.
	 * @param listener may be null.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth, final OnDateChangedListener listener)
	{
		android.widget.DatePicker.OnDateChangedListener onChanged = null;
		if (listener != null)
		{
			onChanged = new android.widget.DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					listener.onDateChanged(DatePicker.this, year, monthOfYear, dayOfMonth);
					Calendar calendar = Calendar.getInstance();
					calendar.clear();
					calendar.set(year, monthOfYear, dayOfMonth);
					listener.onDateChanged(DatePicker.this, calendar.getTime());
				}
			};
		}
		mPicker.init(year, monthOfYear, dayOfMonth, onChanged);
	}

	public int getYear()
	{
		return mPicker.getYear();
	}

	/**
	 * @return zero-based, as in Calendar.MONTH.
	 */
	public int getMonth()
	{
		return mPicker.getMonth();
	}

	public int getDayOfMonth()
	{
		return mPicker.getDayOfMonth();
	}
}
