package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireRel.database.LocalCampaignsManager;
import com.prireRel.database.TablePeriod;
import com.prireRel.database.TempCampaign;
import com.prireRel.widgets.CustomDialogClass;
import com.prireRel.widgets.FontableTextView;
import com.prireRel.widgets.GroupedAdapter;

import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.Measure;

import java.util.Date;

public class CampaignPeriodsList extends CustomListActivity {

	static final String REPORT_CONF_INDEX = "ConfIndex";
	static final String REPORT_INTENT_WITH_CONF = "ReportIntent";

	Context mContext=this;

	// request code sent to child activity
	final static private byte REQUEST_CODE_NEW_PERIOD = 1;
	/**
	 * These codes tell onActivityResult whether to append a new period or change the one at
	 * lastPosition.
	 */
	final static private byte REQUEST_CODE_UPDATE_PERIOD = 2;

	private TempCampaign mCampaign;
	private String mCampaignID;
	private LayoutInflater mInflater;
	
	 private int mConfinementIndex=0;
	// information window for how this activity works
	 View.OnClickListener mInfoListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog=new CustomDialogClass(mContext);
				customDialog.setCancelable(true);
				customDialog.setTitle(R.string.info_title);
				customDialog.setIcon(R.drawable.info_blanc);
				
				FontableTextView fontabletext = new FontableTextView(mContext);
				fontabletext.setGravity(Gravity.LEFT);
				fontabletext.setText(getString(R.string.info_periods));
				
				customDialog.setView(fontabletext);
				customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}
		};
		/********************
		 * declare a listener for report action within the bottombar
		 */
		private View.OnClickListener mReportListener = new View.OnClickListener() {
			@Override	public void onClick(View v) {
				Intent intent = new Intent(mContext,ReportsActivity.class);
				// The report receives the index computed by the last updateConfinementIndex call.
				// That is why every change to the periods ends with that call.
				intent.putExtra(REPORT_INTENT_WITH_CONF, mCampaign);
				intent.putExtra(REPORT_CONF_INDEX, mConfinementIndex);
				intent.putExtra("CampaignsReportType", CampaignsDetailsActivity.CONF_INDEX_REPORT);
				startActivity(intent);
			}
		};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gen_SetMainLayout(R.layout.layout_data_list);
		
		mInflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mCampaignID=getIntent().getStringExtra("periods");
		mCampaign=LocalCampaignsManager.LocalManager_GetCampaign(mCampaignID);
		
		gAdapter=new GroupedAdapter(mContext, (byte) 4, (byte) 2, this);
		
		// With no campaign for this ID, or no file loaded for it yet, only an error is logged. The
		// bottom bar, list and index are not set up.
		if(mCampaign!=null && mCampaign.getmCampaignFile()!=null){	// loaded before
			
			setActionBottomBar();
			
			/*
			 * if there is no period yet, add initial period which equals the whole campaign
			 */
			if(mCampaign.getmPeriodsList().isEmpty()){
				// A campaign with no periods gets a default period covering its whole start-to-end
				// range, so the list is never shown empty on entry. Its measures are marked, so the
				// index shown on entry is the whole campaign's.
				TablePeriod p=new TablePeriod();
				p.setmName(String.valueOf(mCampaign.getValidPeriodName()));
				p.setmStartDate(mCampaign.getStartDate());
				p.setmEndDate(mCampaign.getEndDate());
				mCampaign.getmPeriodsList().add(p);
				updateMeasureStatus();
			}
			
			gAdapter.setContent(mCampaign.getmPeriodsList());
			setListView(R.id.dataList, gAdapter);

			findViewById(R.id.layoutExtraList).setVisibility(View.VISIBLE);

			updateConfinementIndex();
			
		}
		else Log.e(TAG, "onCreate error : no loaded campaign with ID "+mCampaignID);
	
	}
	/**
	 * set listeners to bottombar
	 */
	private void setActionBottomBar() {

		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.label_device)+" "+mCampaign.getmDeviceName(), null);

		findViewById(R.id.layoutTitleBar).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.txtTitleBar)).setText(mCampaign.getmCampaignHeader().getCampaignName(mContext));

		Gen_SetBottombar((byte) 1);

		Gen_SetBottombarFirstIcon(R.drawable.info_blanc, mInfoListener);		
		Gen_SetBottombarThirdIcon(R.drawable.delete_blanc, mDeleteListener);
		findViewById(R.id.btn_Bthird).setOnLongClickListener(mDeleteLongListener);

		Gen_SetBottombarFifthIcon(R.drawable.report_blanc,mReportListener);

		setFooterView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStatus((byte) 2);
			}
		});
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The status is read before the views are rebuilt, so the footer can be restored for
		// selection mode (status 1).
		byte status = gAdapter.mCurrentStatus;

		//recreate view
		Gen_OnCreate();
		Gen_SetMainLayout(R.layout.layout_data_list);
		// as in onCreate, nothing more is set up without a loaded campaign
		if(mCampaign==null || mCampaign.getmCampaignFile()==null) return;
		// reset action-bar and bottom-bar
		setActionBottomBar();
		// reset list views and adapter
		setListView(R.id.dataList, gAdapter);

		findViewById(R.id.layoutExtraList).setVisibility(View.VISIBLE);

		updateConfinementIndex();
		list.setSelection(lastPosition);
		DisplayFooterView(status==1);
		//****check selected item
		if(!gAdapter.isAllDataSelected()){
			((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.select_all));
		}else{
			((TextView)findViewById(R.id.btnSelectAll)).setText(getString(R.string.unselect_all));
		}

	}

	/* * * * * * * * * * * *
	 * 	CONFIG OF LISTVIEW * 
	 * * * * * * * * * * * */

	@Override
	protected void setListView(int layout,BaseAdapter adapter){
		super.setListView(layout, adapter);

		LinearLayout newPeriodFooter=(LinearLayout) mInflater.inflate( R.layout.layout_footer_list, null); 
		((TextView) newPeriodFooter.findViewById(R.id.txtName)).setText(getString(R.string.label_new_period));

		/*******************
		 * set listeners to footer view *
		 *******************/
		newPeriodFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The new period starts from the campaign's own start date and duration.
				Intent intent = new Intent(mContext,RecordedMesureSettings.class);
				intent.putExtra("startDate", mCampaign.getStartDate());
				intent.putExtra("startTime", mCampaign.getStartDate());
				intent.putExtra("period", mCampaign.getDurationOfCampaign());
				intent.putExtra("campaign", mCampaign);
				intent.putExtra("setDateAndTime", true);
				startActivityForResult(intent,REQUEST_CODE_NEW_PERIOD);
			}
		});

		// Older Android versions reject addFooterView after setAdapter. The footer sits after the
		// items, so item positions still equal indexes in the periods list.
		list.addFooterView(newPeriodFooter);// must be before setAdapter !!

		list.setAdapter(adapter);
		list.setOnItemClickListener(mItemClickListener);
	}
	/* * * * * * * * * * * * * * * * * * * * * 
	 * 	ITEM CLICK LISTENERS OF LISTVIEW ELEMENT * 
	 * * * * * * * * * * * * * * * * * * * * * */

	AdapterView.OnItemClickListener mItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {	
			/*******************
			 * adjust period if not in state of selection
			 *******************/
			if(gAdapter.mCurrentStatus!=1){
				// This static position is read back in onActivityResult to choose which period to
				// update. It must be set before the settings screen starts.
				CustomListActivity.lastPosition=position;

				Intent intent = new Intent(mContext,RecordedMesureSettings.class);
				intent.putExtra("startDate", mCampaign.getmPeriodsList().get(position).getmStartDate());
				intent.putExtra("startTime", mCampaign.getmPeriodsList().get(position).getmStartDate());
				intent.putExtra("endDate", mCampaign.getmPeriodsList().get(position).getmEndDate());
				intent.putExtra("endTime", mCampaign.getmPeriodsList().get(position).getmEndDate());
				intent.putExtra("period", mCampaign.getDurationOfCampaign());
				intent.putExtra("campaign", mCampaign);
				intent.putExtra("setDateAndTime", true);
				startActivityForResult(intent,REQUEST_CODE_UPDATE_PERIOD);
			}
		}
	};
	/* * * * * * * * * * * *
	 * 	ACTIVITY RESULTS * 
	 * * * * * * * * * * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		try{
			Date start,end;
			switch(requestCode){
			case REQUEST_CODE_NEW_PERIOD:
				if(resultCode==RESULT_OK){
					start=(Date) data.getSerializableExtra("startDate");
					end=(Date) data.getSerializableExtra("endDate");

					TablePeriod p=new TablePeriod();
					p.setmStartDate(start);
					p.setmEndDate(end);
					p.setmName(String.valueOf(mCampaign.getValidPeriodName()));
					mCampaign.getmPeriodsList().add(p);

					gAdapter.setContent(mCampaign.getmPeriodsList());
					updateMeasureStatus();
				}
				break;

			case REQUEST_CODE_UPDATE_PERIOD:
				if(resultCode==RESULT_OK){
					start=(Date) data.getSerializableExtra("startDate");
					end=(Date) data.getSerializableExtra("endDate");

					// The index comes from the row clicked in mItemClickListener, which equals the
					// period index because the footer follows the items.
					mCampaign.getmPeriodsList().get(lastPosition).setmStartDate(start);
					mCampaign.getmPeriodsList().get(lastPosition).setmEndDate(end);

					gAdapter.setContent(mCampaign.getmPeriodsList());
					updateMeasureStatus();
				}
				break;
			}
		}catch(Exception e){}

		// This runs for every result, including cancelled ones, so the index label is rebuilt
		// after each return.
		list.setSelection(lastPosition);
		updateConfinementIndex();
	}
	//mark measures inside the periods as to be used
	private void updateMeasureStatus(){
		// All flags are cleared first, then the measures inside any period are marked, so the
		// measures of every period stay marked. Both ends of each range are inclusive.
		for(Measure m : mCampaign.getmCampaignFile().getMeasureList()) m.setToBeUsed(false);
		for(TablePeriod p : mCampaign.getmPeriodsList())
		for(Measure m : mCampaign.getmCampaignFile().getMeasureList())
			if((m.getmDate().getTime() >= p.getmStartDate().getTime()) &&
					(m.getmDate().getTime() <= p.getmEndDate().getTime())) m.setToBeUsed(true);
			else if(!m.isToBeUsed())
				m.setToBeUsed(false);
	}
	// compute and update the confinement index value
	private void updateConfinementIndex(){
		Log.e(TAG, "mcampaign "+mCampaignID+"  "+mCampaign.getmCampaignFile());
		float totalMes = 0f;
		float comfortable = 0f;
		float nonComfortable = 0f;
		// Only the measures marked to be used (those inside a period) count.
		// Both bounds of the 1000-1700 band count as comfortable. Values below 1000 count in
		// neither total but still count in totalMes.
		for(Measure m : mCampaign.getmCampaignFile().getMeasureList())
			if(m.isToBeUsed()){
				totalMes++;
				if(m.getCO2_value() >= 1000 && m.getCO2_value() <= 1700)	comfortable++;
				else if(m.getCO2_value() > 1700)	nonComfortable++;
			}
		// *** FORMULA OF CONFINEMENT INDEX ***
		double alfa = 2.5/Math.log10(2);
		// The index is alfa * log10(1 + f1 + 3*f2), where f1 is the share of measures from 1000 to
		// 1700 and f2 the share above 1700. Since alfa = 2.5/log10(2), all measures in 1000-1700
		// give exactly 2.5, which rounds to 3, and all measures above 1700 give
		// log10(4)/log10(2)*2.5 = 5, so the result lies from 0 to 5. For example, 10 measures with
		// 4 in range and 2 above it give 1+0.4+0.6 = 2, which yields 2.5 and then 3. With no
		// measure marked, totalMes is 0, the shares are NaN, and Math.round turns NaN into 0.
		Double index_confinement = alfa * Math.log10( 1+(comfortable/totalMes) + 3*(nonComfortable/totalMes));
		mConfinementIndex = (int)Math.round(index_confinement);
		((TextView) findViewById(R.id.txtExtraList)).setText(getString(R.string.label_confinement_index)+" : "+String.valueOf(mConfinementIndex));
	}
	/* * * * * * * * * * * * * * 
	 * 	SELECTION TREATMENT * 
	 * * * * * * * * * * * * */

	@Override
	public void showDeleteDialog(final boolean all){
		// display pop up to ask for verification
		customDialog=new CustomDialogClass(mContext);
		String msg=all? getString(R.string.delete_periods_all_msg):getString(R.string.delete_periods_selected_msg);
		customDialog.setTitle(R.string.delete_title);
		customDialog.setMessage(msg);
		customDialog.setCancelable(true);
		customDialog.setButtonYes(getString(R.string.btn_yes),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteData(all);
				customDialog.dismiss();
			}
		});
		customDialog.setButtonCancel(getString(R.string.btn_cancel),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}
	@Override
	public void deleteData(boolean isAll){
		if(isAll){
			mCampaign.getmPeriodsList().clear();
			gAdapter.clearContent();
		}else {
			// Only TablePeriod entries of the selection are removed from the campaign. The adapter
			// is then refilled from the campaign list.
			for(Object p: gAdapter.mSelectionList){
				if(p instanceof TablePeriod)
					mCampaign.getmPeriodsList().remove(p);
			}
			gAdapter.setContent(mCampaign.getmPeriodsList());
		}
		// The marks and the index follow the periods that remain.
		updateMeasureStatus();
		updateConfinementIndex();
		// Status 2 leaves selection mode, the same state the footer button returns to.
		changeStatus((byte) 2);
	}

	@Override
	public void showFirstClickDialog(final boolean longClick) {

		customDialog=new CustomDialogClass(mContext);
		customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
		customDialog.setIcon(R.drawable.info_blanc);
		customDialog.setCancelable(true);
		customDialog.setReminder(DELETE_REMINDER_KEY);
		customDialog.setMessage(getString(R.string.first_del_periods_click));
		customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				// After the reminder, a long click goes straight to deleting all periods, and a
				// short click enters selection mode. Neither happens when the list is empty.
				if(longClick){
					if(!gAdapter.isEmpty())
						showDeleteDialog(true);
				}else{
					if(!gAdapter.isEmpty())
						changeStatus((byte) 1);
				}
			}
		});
		customDialog.show();
	}
	@Override
	public void maxSelection() {}

	@Override
	public InstanceCommunicationCallBack getmCallback() {
		return mCallback;
	};
	public InstanceCommunicationCallBack mCallback=new InstanceCommunicationCallBack(this,false) {

		@Override
		public void notificationConnectionLost(Device device) {
			generic_connectionLostStayHere(device);
		}
	};
	/* * * * * * 
	 * COMMUNICATION CALLBACKS * 
	 * * * * * */
	@Override
	public void onCommunicationServiceConnected() {
		if(!Gen_IsFirstTime())
			Gen_VerifyIfDevicesConnected();
	}

}
