package com.prireRel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prireRel.database.TempCampaign;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * View the info of selected campaigns.
 * Displays an action bar, a bottom bar and a scrollable layout for the campaigns.
 */
public class CampaignsInfoActivity extends GeneralActivity {
	
	/* Declaration of elements */
	Context mContext = this;
	/**
	 * Set in onCreate before setLayouts inflates the campaign blocks.
	 */
	private LayoutInflater mInflater;
	private List<TempCampaign> mCampaigns = new ArrayList<TempCampaign>();
	
	//______________________________________________________________________________________
    // GENERAL MANAGEMENTS
	//______________________________________________________________________________________

	/**
	 * Called when the communication service is connected.
	 * Check if we are connected to some sensors.
	 */
	@Override
	public void onCommunicationServiceConnected() {
		// Nothing is downloaded here. Reconnections only re-check which devices are still
		// connected.
		if (!Gen_IsFirstTime()){
			Gen_VerifyIfDevicesConnected();
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Get layout inflater */
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        /* Get intent */
        mCampaigns = getIntent().getParcelableArrayListExtra("campaigns_selected");
        /* Set the action and bottom bar */
        setActionBottomBar();
        /* Set the layouts for the campaigns */
        setLayouts();
    }
    
    /**
     * Called when the orientation of the screen changes.
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// setLayouts rebuilds every campaign view from mCampaigns after the base layout is
		// recreated.
		Gen_OnCreate();
		/* Build the action bar and bottom bar. */
		setActionBottomBar();
		/* Set the layouts for the campaigns */
        setLayouts();
	}
	
	//______________________________________________________________________________________
    // CREATION METHODS
	//______________________________________________________________________________________

    /**
     * Set the action bar and bottom bar for this activity.
     */
    private void setActionBottomBar(){
		/* Set action bar. */
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.campaigns_info_title), null);
		/* Set bottom bar. */
        Gen_SetBottombar((byte) 1);
    }
    
    /**
     * Set the layouts for each campaign inflated from XML.
     */
    @SuppressLint("NewApi")
	private void setLayouts(){
    	/* Set a high level scroll view. */
    	ScrollView high = new ScrollView(this);
    	high.setVisibility(View.VISIBLE);
    	LinearLayout hLayout = new LinearLayout(this);
    	hLayout.setOrientation(LinearLayout.VERTICAL);
    	hLayout.setVisibility(View.VISIBLE);
    	
    	/* Inflate the layout for a campaign. */
    	for (TempCampaign campaign : mCampaigns){
    		/* Get infos strings. */
    		String date = Gen_GetDateFormatFromDate(mContext, campaign.getStartDate());
    		// The end values come from getEndDate, while the date, time and duration come from the
    		// start and the length.
    		String endDate = Gen_GetDateFormatFromDate(mContext, campaign.getEndDate());
    		String startTime = Gen_GetTimeFormatFromDate(mContext, campaign.getStartDate());
    		String endTime = Gen_GetTimeFormatFromDate(mContext, campaign.getEndDate());
    		// getDurationOfCampaign is taken as a number of seconds.
    		String duree = getDurationText(campaign.getDurationOfCampaign());
    		
    		/* Set the composition of the layout. */
	    	final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_info_campaign, null);
			TextView textViewName = (TextView)layout.findViewById(R.id.campaignName);
			textViewName.setText(Gen_GetStringToDisplayFromData(campaign.getmCampaignHeader().getCampaignName(mContext), null));
			
			TextView textViewDate = (TextView)layout.findViewById(R.id.textViewDate);
			textViewDate.setText(Gen_GetStringToDisplayFromData(date, null));
			
			TextView textViewTime = (TextView)layout.findViewById(R.id.textViewTime);
			textViewTime.setText(Gen_GetStringToDisplayFromData(startTime, null));
			
			TextView textViewDuration = (TextView)layout.findViewById(R.id.textViewDuration);
			textViewDuration.setText(Gen_GetStringToDisplayFromData(duree, null));
			
			TextView textViewEndDate = (TextView)layout.findViewById(R.id.textViewEndDate);
			textViewEndDate.setText(Gen_GetStringToDisplayFromData(endDate, null));
			
			TextView textViewEndTime = (TextView)layout.findViewById(R.id.textViewEndTime);
			textViewEndTime.setText(Gen_GetStringToDisplayFromData(endTime, null));
			
			/* Create the layout */
	    	hLayout.addView(layout, new LinearLayout.LayoutParams(
	    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
	    			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    	}
    	// A ScrollView takes a single child, so all campaign blocks are stacked in hLayout first.
    	high.addView(hLayout, new ScrollView.LayoutParams(
    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
    			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        
    	/* Set layout to screen. */
        LinearLayout main = (LinearLayout)this.findViewById(R.id.layoutMain);
        main.addView(high, new LinearLayout.LayoutParams(
    			android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
    			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    //______________________________________________________________________________________
    // LISTENING METHODS
	//______________________________________________________________________________________
    
    @Override
    public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	}
    
	//______________________________________________________________________________________
    // CALLBACK
	//______________________________________________________________________________________
    
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {
		/**
		 * Handles the lost connection and stays here.
		 */
		@Override
		public void notificationConnectionLost(final Device device) {
			// This screen only displays data, so a lost connection does not change anything beyond
			// the generic handling.
			generic_connectionLostStayHere(device);
		}
	};
	
	/**
	 * Return an Hour:Minute:Second string corresponding to the duration in second parameter.
	 * @param seconds
	 * @return An Hour:Minute:Second string.
	 */
	private String getDurationText(int seconds){
		// Sets the local midnight of the epoch day and lets a lenient Calendar carry the seconds
		// into minutes and hours. For example, 3725 gives 01:02:05. The formatter uses the same
		// default time zone, so the zone offset does not show.
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(0);
        // Both hour fields are cleared so that neither the AM/PM hour nor the day hour is kept.
        calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, seconds);
		// The hours are counted whole, days included, since HH would only go from 00 to 23. For
		// example, 90000 seconds shows as 25:00:00.
		SimpleDateFormat sdf1 = new SimpleDateFormat("mm:ss");
		return String.format("%02d:", seconds / 3600) + sdf1.format(calendar.getTime());
	}
}
