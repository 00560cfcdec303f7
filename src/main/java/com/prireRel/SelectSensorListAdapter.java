package com.prireRel;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.CustomDialogFragment;
import com.prireRel.widgets.FontableTextView;

import communication.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter with a check box per device row. Ticks are kept in mChecked by position.
 */
public class SelectSensorListAdapter extends BaseAdapter {
	// References to UI-elements associated with this class
	private LayoutInflater inflator;

	private Context mContext;

	// Contain real-time data of all exported sensors 
	private ArrayList<Device> dataList;
	
	// array of check boxes state update
	private ArrayList<Boolean> mChecked;
	
	/**
	 * Up to this many devices may be ticked at once. A higher count shows the alert.
	 */
	public static int MAX_ACTIVATED_SENSORS = 4;

	// Pop-up alert for error selection
	public CustomDialogClass customDialog;
	public CustomDialogFragment mDialogFragment;



	/**
	 * Constructors
	 */
	public SelectSensorListAdapter(LayoutInflater inflator, Context c) {
		super();
		this.inflator = inflator;
		this.mContext = c;
		dataList = new ArrayList<Device>();
		mChecked = new ArrayList<Boolean>();
	}

	public void setSensorList(List<Device> devices) {
		// The cast requires an ArrayList. An unticked flag is appended for each device given.
		dataList = (ArrayList<Device>) devices;
		 for (int i=0;i<devices.size();i++)
			 mChecked.add(false);
	}

	@Override
	public int getCount() {return dataList.size();}

	@Override
	public Device getItem(int i) {	return dataList.get(i);}

	@Override
	public long getItemId(int i) {return i;}

	/**
	 * The caller reads this list directly, and flag i belongs to item i.
	 */
	public ArrayList<Boolean> getmChecked() {return mChecked;}

	public ArrayList<Device> getdataList() {return dataList;}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Inflate the row only when no recycled view is given
		if (view == null) {view = inflator.inflate(R.layout.select_sensor_row, null);}

		final CheckBox selected =(CheckBox)view.findViewById(R.id.checksensor);
		final LinearLayout sensorselected =(LinearLayout) view.findViewById(R.id.sensorselected);
		if (dataList !=null) {

			Device data = getItem(position);

			String sensorNameTextView = "Device: \"" + data.getName() + "\"";
			if(!data.isConnected())
				sensorNameTextView="Device: \"" + data.getName() + "\""+ " ("+mContext.getString(R.string.sensor_disconnected)+")";
			FontableTextView sensoNameView = (FontableTextView) view.findViewById(R.id.sensorname);
			sensoNameView.setText(sensorNameTextView);
			
			// The listener is set before any setChecked call below. On a recycled row, those calls
			// then write this position's flag, not the previous device's.
			selected.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (isChecked) {
	                	mChecked.set(position, true);
	                }else{
	                	mChecked.set(position,false);
	                }
	            }
	        });
			
			final FontableTextView isRecording=(FontableTextView)view.findViewById(R.id.isrecording);
			
			// A disconnected device's box is hidden and unticked. Through the listener above, its
			// flag is cleared too. A connected one gets back the box and background a recycled row
			// may have lost.
			if(!data.isConnected()){
				selected.setVisibility(View.GONE); 
				isRecording.setVisibility(View.GONE);
				selected.setChecked(false);
				sensorselected.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_not_selected));
			}
			else {
				selected.setVisibility(View.VISIBLE);
				sensorselected.setBackgroundColor(Color.TRANSPARENT);
			}
			Log.e("ssssssssssssss",""+(data.isRecording()));
			if(data.isRecording()&&data.isConnected()){
				isRecording.setVisibility(View.VISIBLE);
				isRecording.setTextColor(Color.RED);
			}
			else if(!data.isRecording()){
				isRecording.setVisibility(View.INVISIBLE);
			}
			
			// At or under the limit, the box shows the stored flag. Over it, the alert shows
			// instead.
			if(activatedSensorsCount()<=MAX_ACTIVATED_SENSORS){
				selected.setChecked(mChecked.get(position));
			}
			else
				showAlert();
			
			sensorselected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag flips before the count, so the count includes the new choice. With
					// four ticked, a fifth tap counts 5, which is over 4, so its flag is cleared
					// again, the box stays unticked and the alert shows.
					boolean checked = !((CheckBox)v.findViewById(R.id.checksensor)).isChecked();
					mChecked.set(position, checked);
					if(activatedSensorsCount()<=MAX_ACTIVATED_SENSORS){
						((CheckBox)v.findViewById(R.id.checksensor)).setChecked(mChecked.get(position));}
					else {
						mChecked.set(position, false);
						showAlert();}
				}
			});
		}
		
		return view;
	}

	/**
	 * Counts the ticked flags. An empty list gives 0.
	 */
	private int activatedSensorsCount(){
		int i=0;
		for (int position=0;position<mChecked.size();position++){
			if(mChecked.get(position)==true)
				i++;}
		return i;
	}

	private void showAlert() {
		// An alert that is still showing is dismissed first, so only one stays open.
		if (customDialog != null && customDialog.isShowing()) {customDialog.dismiss();}
		customDialog = new CustomDialogClass(mContext);
        customDialog.setIcon(R.drawable.info_blanc);
        customDialog.setTitle(mContext.getString(R.string.title_popup_bluetooth_disable,mContext));
		customDialog.setMessage(mContext.getString(R.string.txt_max_sensors));
		customDialog.setCancelable(true);
		if (customDialog != null) {
            customDialog.setButtonOk(mContext.getString(R.string.btn_ok),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
			customDialog.show();
		}
	}
}
