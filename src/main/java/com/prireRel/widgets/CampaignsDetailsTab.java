/*
 * Builds one tab that shows a campaign's measurements. The three-argument constructor inflates the
 * tab layout, fills a GroupedAdapter with the campaign's measure list and binds it to the list
 * view. showHideListView switches between the measurement list and an empty-list view.
 * setBottomViewData writes the minimum and maximum CO2, temperature and humidity over all
 * measurements. setmCampaignFile and updateAdapter refresh the list, its visibility and the
 * min/max labels together, while the constructor fills only the list and its visibility, so the
 * labels stay unset until one of those two is called.
 */
package com.prireRel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prireRel.DataFormatting;
import com.prireRel.GeneralActivity;
import com.prireRel.R;

import communication.CampaignFile;

/**
 * extends linearlayout
 *
 */
public class CampaignsDetailsTab extends LinearLayout 
{
	/**
	 * Static, so every tab shares it; the scroll listener overwrites it with the first visible row
	 * index of whichever list was scrolled last.
	 */
	public static int lastPosition = 0;
	protected static boolean DEBUG;
	protected static String TAG ="CampaignsDetailsTab";
	private LayoutInflater mInflater;
	private String campaignID;
	private CampaignFile mCampaignFile;
	private ListView list;
	private GroupedAdapter adapter;
	/**
	 * Set through setCurrent, which CustomPagerAdapter.setCurrentLayout calls to mark the single
	 * tab on the selected page.
	 */
	boolean current = false;
	private Context mContext;


	public CampaignsDetailsTab(Context context) 
	{
		super(context);
	}

	public CampaignsDetailsTab(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public CampaignsDetailsTab(Context context,String cID,CampaignFile campaignFile) 
	{
		super(context);
		mContext = context;
		campaignID = cID;
		mCampaignFile = campaignFile;
		
		if(DEBUG) {Log.e(TAG, "create new tab for "+campaignID + " "+mCampaignFile);}
		// Set up inflater
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflate a new view hierarchy from the specified xml resource.
		mInflater.inflate(R.layout.layout_campaign_tab, this, true);
		
		// The adapter gets its campaign key and content before setListView attaches it, so the
		// list already has its data when it is bound.
		adapter =new GroupedAdapter(mContext, GroupedAdapter.EXTRA_CAMPAIGN_DETAILS, GroupedAdapter.STATUS_NORMAL, null);
		adapter.setCampaign_key(campaignID);
		// With a null campaign file the adapter stays without content, and showHideListView below
		// shows the empty view.
		if( campaignFile !=null)
		{
			adapter.setContent(campaignFile.getMeasureList());
		}
		showHideListView();
		setListView();
		
	}
	
	public CampaignFile getmCampaignFile() 
	{
		return mCampaignFile;
	}


	public void setmCampaignFile(CampaignFile mCampaignFile) 
	{
		this.mCampaignFile = mCampaignFile;
		adapter.setContent(mCampaignFile.getMeasureList());
		showHideListView();
		setBottomViewData();

	}
	
	public String getCampaignID() 
	{
		return campaignID;
	}


	public void setCampaignID(String campaignID) 
	{
		this.campaignID = campaignID;
	}


	/**
	 * Shows the list only when the campaign file and its measure list are both present and the
	 * list has at least one entry; a null file, a null list or an empty list all show the
	 * empty-list view instead.
	 */
	public void showHideListView()
	{
		if(this.mCampaignFile !=null && this.mCampaignFile.getMeasureList()!=null && !this.mCampaignFile.getMeasureList().isEmpty())
		{
			findViewById(R.id.MeasurementList).setVisibility(View.VISIBLE);
			findViewById(R.id.emptyList).setVisibility(View.GONE);
			
		}else
		{
			findViewById(R.id.MeasurementList).setVisibility(View.GONE);
			findViewById(R.id.emptyList).setVisibility(View.VISIBLE);
		}
	}

	
	/** init list view **/
	private void setListView()
	{
		list = (ListView) findViewById(R.id.MeasurementList);
		list.setScrollingCacheEnabled(false);
		// Only onScroll does any work here, recording the first visible row in the shared
		// lastPosition.
		list.setOnScrollListener(new AbsListView.OnScrollListener() 
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) 
			{
				lastPosition = firstVisibleItem ;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{

			}
		});
		list.setAdapter(adapter);
	}
	
	/**
	 * Scans the measure list once. Each minimum and maximum starts at the first measurement and is
	 * narrowed by every later one, so a single measurement gives equal min and max. For CO2 values
	 * 400, 650 and 520 the loop leaves co2_min 400 and co2_max 650. A missing or empty list leaves
	 * the labels untouched.
	 */
	private void setBottomViewData()
	{
		if(mCampaignFile !=null && mCampaignFile.getMeasureList()!=null && !mCampaignFile.getMeasureList().isEmpty())
		{
			// Reads the temperature unit from the app's shared preferences, defaulting to 0. The
			// same unit converts each temperature and chooses the unit label when the values are
			// formatted.
			int tempUnits = mContext.getApplicationContext().getSharedPreferences(GeneralActivity.sharedPreferencesApp, Context.MODE_PRIVATE).getInt(GeneralActivity.TEMPRERATURE_UNIT, 0);
			int co2_min = mCampaignFile.getMeasureList().get(0).getCO2_value();
			int co2_max = mCampaignFile.getMeasureList().get(0).getCO2_value();		
			float temp_min = mCampaignFile.getMeasureList().get(0).convertTemprerature(tempUnits);
			float temp_max = mCampaignFile.getMeasureList().get(0).convertTemprerature(tempUnits);
			float hr_min = mCampaignFile.getMeasureList().get(0).getRH_value();
			float hr_max = mCampaignFile.getMeasureList().get(0).getRH_value();
			for(int i= 1;i < mCampaignFile.getMeasureList().size() ;i++)
			{
				int c = mCampaignFile.getMeasureList().get(i).getCO2_value();
				float t = mCampaignFile.getMeasureList().get(i).convertTemprerature(tempUnits);// convert to the selected unit
				float h = mCampaignFile.getMeasureList().get(i).getRH_value();
				co2_min = Math.min(co2_min, c);
				temp_min = Math.min(temp_min, t);
				hr_min = Math.min(hr_min, h);

				co2_max = Math.max(co2_max, c);
				temp_max = Math.max(temp_max, t);
				hr_max = Math.max(hr_max, h);
			}
			
			((TextView)findViewById(R.id.min_value_co2)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getCO2_ValueFormatted(co2_min), null));
			((TextView)findViewById(R.id.min_value_temp)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getT_ValueFormatted(temp_min, GroupedAdapter.getTempUnit(tempUnits)), null));
			((TextView)findViewById(R.id.min_value_hr)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getRH_ValueFormatted(hr_min), null));
			
			((TextView)findViewById(R.id.max_value_co2)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getCO2_ValueFormatted(co2_max), null));
			((TextView)findViewById(R.id.max_value_temp)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getT_ValueFormatted(temp_max, GroupedAdapter.getTempUnit(tempUnits)), null));
			((TextView)findViewById(R.id.max_value_hr)).setText(GeneralActivity.Gen_GetStringToDisplayFromData(DataFormatting.getRH_ValueFormatted(hr_max), null));
		}




	}

	public void setCurrent(boolean isCurrent)
	{
		current = isCurrent;
	}

	public boolean isCurrent() 
	{
		return current;
	}
	
	/**
	 * Call after the adapter's data has changed in place: it redraws the rows, reapplies the
	 * empty-list switch and recomputes the min/max labels.
	 */
	public void updateAdapter()
	{
		adapter.notifyDataSetChanged();
		showHideListView();
		setBottomViewData();
	}
}
