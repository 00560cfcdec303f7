/*
 * A list row layout whose drawable state carries an extra device_connected flag, so its selector
 * background can style connected devices differently.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prireRel.R;

public class DeviceRow extends LinearLayout
{
	/**
	 * Merged into the drawable state while the device is connected.
	 */
	private final static int[] STATE_DEVICE_CONNECTED = new int[] { R.attr.device_connected };

	private boolean deviceConnected;

	public DeviceRow(final Context context)
	{
		super(context);
		this.loadViews();
	}

	public DeviceRow(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.loadViews();
	}

	/**
	 * This method loads the views for the layout.
	 */
	private void loadViews()
	{
		final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.listview_item_row, this, true);
		setBackgroundResource(R.drawable.selector_list);
		setDeviceConnected(false);
	}

	/**
	 * For 10 dp at a density of 2.0 this gives 20 pixels; the cast truncates any fraction.
	 */
	public int convertDIPToPixels(final int valueDIP)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDIP, this.getContext().getResources().getDisplayMetrics());
	}

	@Override
	protected int[] onCreateDrawableState(final int extraSpace)
	{
		if (this.deviceConnected)
		{
			// One extra slot is reserved so the connected state can be merged in.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_DEVICE_CONNECTED);
			return drawableState;
		}
		return super.onCreateDrawableState(extraSpace);
	}

	public void setDeviceConnected(final boolean deviceConnected)
	{
		// The drawable state is rebuilt only on a real change, so repeated calls with the same
		// value do nothing.
		if (this.deviceConnected != deviceConnected)
		{
			this.deviceConnected = deviceConnected;
			this.refreshDrawableState();
		}
	}
}
