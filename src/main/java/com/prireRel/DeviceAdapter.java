/*
 * Adapter that shows each Device of the caller's list as a DeviceRow with its name, a state
 * indicator and a button, using the holder pattern to cache child views in the row tag. The list
 * is kept by reference, so add() grows the caller's list as well, and isEnabled makes rows of
 * disabled devices unclickable.
 */
package com.prireRel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prireRel.widgets.DeviceRow;
import com.prireRel.widgets.LoaderImageView;

import communication.Device;
import communication.ICommunicationService;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	public static String TAG = "DeviceAdapter";

	List<Device> mdevicesArray = null;
	Context context;
	ICommunicationService remoteICommunicationService;
	int renameIcon;

	// constructor
	public DeviceAdapter(Context context, List<Device> list, ICommunicationService communicationService) {
		super();
		this.renameIcon = R.drawable.more_gris;
		this.context = context;
		this.mdevicesArray = list;
		this.remoteICommunicationService = communicationService;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is always a DeviceRow built here before; a new row caches its children in a
		// DeviceHolder, and both children are made unfocusable so a tap still reaches the list
		// item.
		DeviceRow row = (DeviceRow) convertView;
		DeviceHolder holder = null;

		if (row == null) {
			row = new DeviceRow(context);
			holder = new DeviceHolder();
			holder.loaderImageView = (LoaderImageView) row.findViewById(R.id.loaderImageView);
			holder.loaderImageView.setFocusable(false);
			holder.loaderImageView.setFocusableInTouchMode(false);
			holder.imgButton = (ImageView) row.findViewById(R.id.imageButton2);
			holder.imgButton.setFocusable(false);
			holder.imgButton.setFocusableInTouchMode(false);
			holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
			row.setTag(holder);

		} else
			holder = (DeviceHolder) row.getTag();

		final Device device = mdevicesArray.get(position);

		// Set the text
		holder.txtTitle.setText(device.Name);

		// Recycled rows keep their last state, so the connected flag is cleared on every bind and
		// set again only for STATE_CONNECTED.
		row.setDeviceConnected(false);

		// Disabled devices show no indicator. Enabled ones map STATE_IDLE to nothing, STATE_CONNECTED
		// to connected with the button visible, and any other status to a spinner.
		if (device.Enable) {
			if (device.getStatus() == Device.STATE_IDLE) {

				holder.loaderImageView.hideAllDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.INVISIBLE);

			} else if (device.getStatus() == Device.STATE_CONNECTED) {

				row.setDeviceConnected(true);
				holder.loaderImageView.setImageDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.VISIBLE);
				// The row position is put on the button only in the connected state, the only
				// state in which the button is visible.
				holder.imgButton.setTag(Integer.valueOf(position));

			} else {
				holder.loaderImageView.setSpinnerDrawable();
				holder.imgButton.setImageResource(renameIcon);
				holder.imgButton.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.loaderImageView.hideAllDrawable();
			holder.imgButton.setVisibility(View.INVISIBLE);
		}
		return row;
	}

	@Override
	public boolean isEnabled(int position) {
		// A disabled device's row can't be clicked or selected.
		final Device device = mdevicesArray.get(position);
		return device.Enable;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, and getItem returns null for it.
		if (mdevicesArray == null)
			return 0;
		return mdevicesArray.size();
	}

	@Override
	public Object getItem(int position) {
		if (mdevicesArray == null)
			return null;
		return mdevicesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a device's id changes when items before it move.
		return position;
	}

	public void add(Device newDevice) {
		// With a null list the device is dropped, but the list view is still told to refresh.
		if (mdevicesArray != null) {
			mdevicesArray.add(newDevice);

		}
		notifyDataSetChanged();
	}

	static class DeviceHolder {
		LoaderImageView loaderImageView;
		TextView txtTitle;
		ImageView imgButton;

	}
}
