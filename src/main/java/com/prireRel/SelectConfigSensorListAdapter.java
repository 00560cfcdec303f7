/*
 * Supplies the rows of a device list, one per device, for choosing a device to configure. Each row
 * shows the device name, with a disconnected note when needed. It then shows a red recording label
 * or a settings icon, depending on the device's connected and recording flags. The list is swapped
 * in whole by setSensorList, and getView reads it by position. A tap on a row whose device is
 * connected and not recording opens SettingsActivity with that device's address and name. A helper
 * builds a one-button alert that closes itself on OK.
 */
package com.prireRel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableTextView;

import communication.Device;

import java.util.ArrayList;
import java.util.List;

public class SelectConfigSensorListAdapter extends BaseAdapter {
	// References to UI-elements associated with this class
	private LayoutInflater inflator;
	private Context mContext;

	// References to UI-elements associated with this class
	private LinearLayout sensorselected;

	// Contain real-time data of all exported sensors 
	private ArrayList<Device> dataList;
	/**
	 * Overwritten by each getView call, so it only ever holds the device of the row bound most
	 * recently.
	 */
	private Device data;

	// Contain sensor selected by user
	public static String ACTIVATED_SENSOR = "Activated_sensor";
	
	public static int MAX_ACTIVATED_SENSORS = 4;

	// Pop-up alert for error selection
	public CustomDialogClass customDialog;
	public CustomDialogFragment mDialogFragment;

	/**
	 * Constructors
	 */
	public SelectConfigSensorListAdapter(LayoutInflater inflator, Context c) {
		super();
		this.inflator = inflator;
		this.mContext = c;
		dataList = new ArrayList<Device>();
	}

	/**
	 * View update call 
	 */
	public void setSensorList(List<Device> devices) {
		// Keeps the caller's list object itself, not a copy, so flag changes made on those devices
		// show after notifyDataSetChanged. The cast throws ClassCastException if the list is not
		// an ArrayList.
		dataList = (ArrayList<Device>) devices;
	}

    @Override
	public int getCount() {return dataList.size();}

	@Override
	public Object getItem(int i) {return dataList.get(i);}

	@Override
	public long getItemId(int i) {return i;}

	public ArrayList<Device> getdataList() {return dataList;}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View view, ViewGroup viewGrp) {
		// A recycled row still carries the visibility and background of the device it showed
		// before, which is why every branch below sets them again.
		if (view == null) {
			view = inflator.inflate(R.layout.select_config_sensor_row, null);
		}
		if (dataList != null) {
			data = (Device) getItem(position);
			// parse data to list view

			FontableTextView sensoNameView = (FontableTextView) view
					.findViewById(R.id.sensorname);

			String sensorNameTextView = "Device: \"" + data.getName() + "\"";
			if (!data.isConnected())
				sensorNameTextView = "Device: \"" + data.getName() + "\"" + " ("
						+ mContext.getString(R.string.sensor_disconnected) + ")";
			sensoNameView.setText(sensorNameTextView);

			final FontableTextView isRecording = (FontableTextView) view
					.findViewById(R.id.isrecording);
			final ImageView configSettings = (ImageView) view
					.findViewById(R.id.configsensor);
			sensorselected = (LinearLayout) view
					.findViewById(R.id.sensorselected);
			// A disconnected device hides both widgets. A recording one shows the red label and
			// hides the icon, but INVISIBLE keeps its space. Any other device gets the icon and
			// the selector background.
			if (!data.isConnected()) {
				configSettings.setVisibility(View.GONE);
				isRecording.setVisibility(View.GONE);
				sensorselected.setBackgroundColor(mContext.getResources().getColor(
						R.color.list_item_not_selected));
			} else if(data.isRecording()){
				isRecording.setVisibility(View.VISIBLE);
				isRecording.setTextColor(Color.RED);
				configSettings.setVisibility(View.INVISIBLE);
				sensorselected.setBackgroundColor(mContext.getResources().getColor(
						R.color.list_item_not_selected));
			}
			else {
				isRecording.setVisibility(View.INVISIBLE);
				configSettings.setVisibility(View.VISIBLE);
					sensorselected.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.selector_list));
			}
			// Set again on every bind so a recycled row acts on its current position. The flags
			// are read at tap time, so a device that disconnected or began recording after binding
			// is not opened.
			sensorselected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dataList.get(position).isConnected()
							&&!dataList.get(position).isRecording())
					{
					Intent launchNextActivity = new Intent(mContext,
							SettingsActivity.class);
					// These extra keys must match the ones the receiving activity reads.
					launchNextActivity.putExtra("deviceAddress",
							dataList.get(position).getAddress());
					launchNextActivity.putExtra("deviceName",
							dataList.get(position).getName());
					mContext.startActivity(launchNextActivity);
					}

				}
			});
		}
		return view;
	}

	private void showAlert() {
		// A dialog that is still showing is closed before the field is replaced, so at most one of
		// these alerts stays on screen.
		if (customDialog != null && customDialog.isShowing()) {
			customDialog.dismiss();
		}
		customDialog = new CustomDialogClass(mContext);
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setTitle(mContext.getString(R.string.title_popup_bluetooth_disable,
				mContext));
		customDialog.setMessage(mContext.getString(R.string.txt_max_sensors));

		customDialog.setCancelable(true);
		if (customDialog != null) {
            customDialog.setButtonOk(mContext
                    .getString(R.string.btn_ok),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();

		}
	}
}
