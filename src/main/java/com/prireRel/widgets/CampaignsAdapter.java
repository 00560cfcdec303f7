/*
 * Shows each device as a header row followed by its stored campaigns or its recording status, and
 * keeps a capped selection of campaigns. Callers fill the device map through setData, addData or
 * disconnectDevice, and updateContent flattens that map into the content list that getCount,
 * getItem and getView read. Headers get view type 1 and are not enabled; campaigns and recording
 * statuses share type 0 but get different layouts. Clicking a campaign row or its checkbox adds or
 * removes that campaign in mSelectionList, and once the list is at
 * SensorsCampaignsListActivity.MAX_CAMPAIGNS_NUMBER a further selection is refused and the
 * listener's maxSelection is called instead.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prireRel.GeneralActivity;
import com.prireRel.R;
import com.prireRel.SensorsCampaignsListActivity;
import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.database.TempCampaign;

import communication.Device;
import communication.RecordingStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CampaignsAdapter extends BaseAdapter {

    /**
     * Selected campaigns in the order they were selected. Entries are matched with equals through
     * contains and remove, and the click handlers remove before adding, so a campaign is never
     * listed twice.
     */
    public List mSelectionList = new ArrayList();

    // List of devices and their campaigns
    // value = null -> Device disconncted
    // value = empty list/filled list -> Campaigns of device
    // value = RecordingStatus -> Recording state of device
    private HashMap<Device, Object> mData = new HashMap<Device, Object>();

    // An updated list for mData.
    private List<Object> mContent = new ArrayList<Object>();

    // Listener notified when the selection limit is reached
    SelectionChangeListener mListener;

    // Layout inflater
    private LayoutInflater mInflater;

    // Context
    private Context mContext;

    /**
     * This constructor leaves the inflater, context and listener unset, and getView, header text
     * and the selection-limit callback all use them.
     */
    public CampaignsAdapter(){

    }

    public CampaignsAdapter(Context context, SelectionChangeListener listener) {
        super();
        mContext = context;
        mListener = listener;
        // The inflater comes from the given context, and every row view is inflated with it.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set data from outsize the adapter
     */
    public void setData(HashMap<Device, Object> data) {
        // The adapter keeps the caller's map itself, so later addData or disconnectDevice calls
        // change that same map.
        mData = data;
        updateContent();
    }

    /**
     * Set content from outsize the adapter
     */
    public void setContent(List<Object> data) {
        // This replaces the flat list directly without touching mData, and the next updateContent
        // clears and refills whatever list was passed in here.
        mContent = data;
        notifyDataSetChanged();
    }

    /**
     * Add data to the list
     *
     * @param header -> Device
     * @param data -> List<TempCampaign>, RecordingStatus or null
     */
    public synchronized void addData(Device header, Object data) {
        mData.put(header, data);
        updateContent();
    }

    /**
     * Rebuild the flat content list from mData
     */
    public synchronized void updateContent() {
        // The list is rebuilt from scratch on every call. Rows follow the HashMap's key order, so
        // the order of devices is not fixed.
        mContent.clear();

        Set<Device> headers = mData.keySet();

        for (Device device : headers) {
            // Each device always gets a header row. Only its value decides what follows: nothing
            // for null, every campaign for a list, or one row for a RecordingStatus.
            mContent.add(device);

            if (mData.get(device) == null) {
                continue;
            } else if (mData.get(device) instanceof List) {
                mContent.addAll((List<TempCampaign>) mData.get(device));
            } else if (mData.get(device) instanceof RecordingStatus) {
                mContent.add(mData.get(device));
            }

        }
        // Refreshes the list view after any rebuild, including one with no devices.
        notifyDataSetChanged();
    }

    /**
     * Clear the current content and data
     */
    public void clearContent() {
        // Clears the selection's source rows but not mSelectionList, so selected campaigns stay
        // selected until UnselectAll.
        mContent.clear();
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Remove campaigns of one device
     *
     * @param device : which remove its campaigns
     */
    public synchronized boolean removeCampaignsOfDevice(Device device) {

        // Collects the campaigns that LocalCampaignsManager reports as not loaded; loaded
        // campaigns stay shown. Example: for three campaigns with one loaded, two rows are removed
        // and the loaded one stays.
        List<TempCampaign> campaignsToRemove = new ArrayList<TempCampaign>();
        // A disconnected (null) or recording (RecordingStatus) device has no campaigns to remove.
        if (mData.get(device) instanceof List) {

            for (TempCampaign campaign : (List<TempCampaign>) mData.get(device)) {
                if (!LocalCampaignsManager.LocalManager_CampaignIsLoaded(device.getAddress(),
                        campaign.getmCampaignName())){
                    campaignsToRemove.add(campaign);
                }
            }

            // When every campaign is to be removed, the device's whole list is emptied. Its header
            // then shows the no-campaigns suffix if the device is connected and not recording.
            if (campaignsToRemove.size() == ((List<TempCampaign>) mData.get(device)).size()) {
                mContent.removeAll((List<TempCampaign>) mData.get(device));
                ((List<TempCampaign>) mData.get(device)).clear();
                notifyDataSetChanged();
            } else {
                // Only the collected campaigns are taken out of both the flat list and the
                // device's own list, so the two stay in step without a full rebuild.
                mContent.removeAll(campaignsToRemove);
                ((List<TempCampaign>) mData.get(device)).removeAll(campaignsToRemove);
                notifyDataSetChanged();
            }

            // True whenever the device has a campaign list, even if nothing was removed.
            return true;
        }
        // A device mapped to null or to a RecordingStatus, or not in the map, has no campaign
        // list.
        return false;
    }

    public void disconnectDevice(Device device) {
        // Mapping to null keeps the device's header but drops its rows. The disconnected suffix in
        // getHeaderView comes from the device's own isConnected state, not from this null.
        mData.put(device, null);
        updateContent();
    }

    /**
     * @return the number of fields
     */
    @Override
    public int getCount() {

        // Guards against a null list passed to setContent.
        if (mContent == null)
            return 0;

        return mContent.size();

    }

    /**
     * @return the object of the specific position
     */
    @Override
    public Object getItem(int position) {
        if (mContent == null)
            return null;

        return mContent.get(position);
    }

    /**
     * return the position as the Id of the current object
     */
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever updateContent reorders or removes rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are type 1; campaigns and recording statuses share type 0 and are told apart in
        // getView.
        return (mContent.get(position) instanceof Device) ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case 0:
                if (mContent.get(position) instanceof TempCampaign)
                    return true;
                else if (mContent.get(position) instanceof RecordingStatus) {
                    // A status row can be tapped only when the device is in neither M_REC nor
                    // P_REC_Event recording.
                    return !(((RecordingStatus) mContent.get(position)).isM_REC() || ((RecordingStatus) mContent
                            .get(position)).isP_REC_Event());
                }
                return true;
            case 1:
                return false;
        }
        return true;
    }

    /**
     * Return a filled view according to the object type
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The content list is empty only when getCount is 0, so the list view does not normally
        // ask for this plain row.
        if (mContent.isEmpty()) {
            convertView = mInflater.inflate(R.layout.layout_list_item, null);
        } else
            switch (getItemViewType(position)) {
                case 0:
                    if (mContent.get(position) instanceof TempCampaign) {
                        // A new view is inflated on every call and the passed convertView is not
                        // reused, so each row's listeners and checkbox state are rebuilt from
                        // current data.
                        convertView = mInflater.inflate(R.layout.layout_check_row, null);
                        getCampaignView(convertView, (TempCampaign) mContent.get(position));
                    } else {
                        convertView = mInflater.inflate(R.layout.layout_programmed_campaign, null);
                        getProgrammedCampaignView(convertView, (RecordingStatus) mContent.get(position));
                    }
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.layout_header_list, null);
                    getHeaderView(convertView, (Device) mContent.get(position));
                    break;
            }


        return convertView;
    }

    /**
     * Display the device name
     *
     * @param convertView
     * @param device
     */
    private void getHeaderView(View convertView, Device device) {
        // The suffix is chosen in this order: disconnected, then recording, then an empty campaign
        // list. A connected idle device with campaigns gets no suffix.
        String deviceName = device.getName();

        if (!device.isConnected()) {
            deviceName += " (" + mContext.getString(R.string.sensor_disconnected) + ")";
        } else {
            if (device.isRecording())
                deviceName += " (" + mContext.getString(R.string.sensor_recording) + ")";
            else if (mData.get(device) instanceof List<?> && ((List<?>) mData.get(device)).isEmpty())
                deviceName += " (" + mContext.getString(R.string.sensor_no_campaigns) + ")";

        }

        ((TextView) convertView.findViewById(R.id.HeaderName)).setText(deviceName);
    }

    /**
     * Display TempCampaign object
     */
    private void getCampaignView(final View convertView, TempCampaign object) {

        // The end column always shows GroupedAdapter.DEFAULT_STRING, since only the start date
        // comes from the campaign header.
        String strDate;
        ((TextView) convertView.findViewById(R.id.txtName)).setText(object.getmCampaignHeader()
                .getCampaignName(mContext));

        strDate = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext, object.getmCampaignHeader()
                .generateStartDate());
        strDate = GeneralActivity.Gen_GetStringToDisplayFromData(strDate, null);
        ((TextView) convertView.findViewById(R.id.txtStartDateTime)).setText(strDate);

        ((TextView) convertView.findViewById(R.id.txtEndDateTime)).setText(GeneralActivity
                .Gen_GetStringToDisplayFromData(GroupedAdapter.DEFAULT_STRING, null));

        (convertView.findViewById(R.id.checkDelete)).setTag(object);

        ((CheckBox) convertView.findViewById(R.id.checkDelete)).setChecked(mSelectionList.contains(object));
        (convertView.findViewById(R.id.checkDelete)).setOnClickListener(new View.OnClickListener() {

            // The checkbox's tag holds this row's campaign, which handleClickEvent reads to tell
            // which campaign was clicked.
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so negating gives the
                // state before the click, which handleClickEvent expects.
                handleClickEvent(((CheckBox) convertView.findViewById(R.id.checkDelete)),
                        !((CheckBox) convertView.findViewById(R.id.checkDelete)).isChecked());
            }
        });

        ((CheckBox) convertView.findViewById(R.id.checkDelete)).setOnCheckedChangeListener(null);
        // A click anywhere on the row passes the checkbox's current state, which handleClickEvent
        // reads as the state before the click.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleClickEvent(((CheckBox) convertView.findViewById(R.id.checkDelete)),
                        ((CheckBox) convertView.findViewById(R.id.checkDelete)).isChecked());
            }
        });
    }

    /**
     * Display RecordingStatus object
     *
     * @param convertView
     * @param object
     */
    private void getProgrammedCampaignView(View convertView, RecordingStatus object) {

        // Waiting takes priority over recording: the row only shows the waiting label, with the
        // status hidden and both date blocks invisible.
        if (object.isWaiting()) {

            convertView.findViewById(R.id.recordingStatus).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_from).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.layout_to).setVisibility(View.INVISIBLE);

            ((TextView) convertView.findViewById(R.id.txtName)).setText(mContext.getString(R.string.label_waiting));

        } else {
            // A status that is neither waiting nor recording is shown as a new-campaign row, with
            // the dates hidden.
            if (!object.isRecording()) {
                convertView.findViewById(R.id.recordingStatus).setVisibility(View.GONE);
                convertView.findViewById(R.id.layout_from).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.layout_to).setVisibility(View.INVISIBLE);

                ((TextView) convertView.findViewById(R.id.txtName)).setText(mContext.getString(R.string.new_campaign));
            } else if (object.isRecording()) {


                // Recording rows show the red recording label and the running campaign's name and
                // dates from its details.
                convertView.findViewById(R.id.recordingStatus).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.txtRecording)).setTextColor(mContext.getResources().getColor(R.color.red));
                ((TextView) convertView.findViewById(R.id.txtRecordingType)).setTextColor(mContext.getResources().getColor(R.color.red));

                ((TextView) convertView.findViewById(R.id.txtName)).setText(object.getmCampaignDetails().getCampaignName(mContext));
                String strDate;
                String strEndDate;

                strDate = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext,
                        object.getmCampaignDetails().getmStartDate());

                strEndDate = GeneralActivity.Gen_GetDateTimeFormatFromDate(mContext,
                        object.getmCampaignDetails().getmEndDate());

                strDate = GeneralActivity.Gen_GetStringToDisplayFromData(strDate, null);

                ((TextView) convertView.findViewById(R.id.txtStartDateTime)).setText(strDate);

                strDate = GeneralActivity.Gen_GetStringToDisplayFromData(strEndDate, null);

                ((TextView) convertView.findViewById(R.id.txtEndDateTime)).setText(strDate);

                // M_REC rows hide the from/to blocks and the more-info icon while still labeling
                // the type; other recordings show them with the P_REC label.
                if (object.isM_REC()) {
                    convertView.findViewById(R.id.layout_from).setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.layout_to).setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.imgMoreInfo).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.txtRecordingType)).setText(mContext.getString(R.string.m_rec));
                } else {
                    convertView.findViewById(R.id.layout_from).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.layout_to).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.imgMoreInfo).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.txtRecordingType)).setText(mContext.getString(R.string.p_rec));
                }
            }
        }
    }

    /**
     * Handle clicking on a checkbox
     * Check or Uncheck the checkbox
     *
     * @param checkBox : View clicked
     */
    private void handleClickEvent(CheckBox checkBox, boolean isChecked) {
        // A checkbox with no campaign tag is just unchecked, and the instanceof test below then
        // skips it.
        if (checkBox.getTag() == null) {
            checkBox.setChecked(false);
        }
        Object object = checkBox.getTag();
        if (object instanceof TempCampaign) {

            // Here isChecked is the state before the click, so false means the user is trying to
            // select. Example: with the cap at 4 and 4 already selected, the box is forced
            // unchecked and the listener is told.
            if (!isChecked && mSelectionList.size() == SensorsCampaignsListActivity.MAX_CAMPAIGNS_NUMBER) {
                checkBox.setChecked(false);
                mListener.maxSelection();
                return;
            }

            // Selecting removes the campaign first so it is added once and moves to the end;
            // unselecting just removes it. The checkbox is then set to match the selection.
            if (!isChecked) {
                mSelectionList.remove(object);
                mSelectionList.add(object);
                checkBox.setChecked(true);
            } else {
                mSelectionList.remove(object);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Unlike handleClickEvent, isChecked here is the new state of the button.
     */
    private void checkUncheckItem(CompoundButton button, boolean isChecked) {
        // A button without a campaign tag is unchecked and otherwise ignored.
        if (button.getTag() == null) {
            button.setChecked(false);
        }
        Object object = button.getTag();
        if (object instanceof TempCampaign) {
            // at most 4 campaigns can be selected
            if (isChecked && mSelectionList.size() == SensorsCampaignsListActivity.MAX_CAMPAIGNS_NUMBER) {
                button.setChecked(false);
                mListener.maxSelection();
                return;
            }

            // Reached only when unchecking or when the selection is below the cap.
            selectUnselectObject(object, isChecked);
        }
    }

    /**
     * select or unselect the object
     *
     * @param object
     * @param select or unselect
     */
    private void selectUnselectObject(Object object, boolean select) {
        // Removing first means selecting never adds a duplicate, and unselecting removes the
        // campaign.
        mSelectionList.remove(object);
        if (select)
            mSelectionList.add(object);
        else

        {
            mSelectionList.remove(object);

        }
    }

    public void UnselectAll() {

        // The refresh redraws the campaign rows, whose checkboxes are set from
        // mSelectionList.contains, so they all show unchecked.
        mSelectionList.clear();

        notifyDataSetChanged();


    }


}
