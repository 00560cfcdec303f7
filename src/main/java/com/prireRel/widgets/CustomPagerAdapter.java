/*
 * Pages a fixed list of prebuilt layouts in a ViewPager, taking each page's title from the same
 * index in the titles list. Each layout is its own page key. setCurrentLayout marks which
 * live-measure graph or campaign tab is on the selected page.
 */
package com.prireRel.widgets;

import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prireRel.GraphLayoutLiveMeasures;

import java.util.ArrayList;
import java.util.List;

public class CustomPagerAdapter extends PagerAdapter 
{
	/**
	 * Titles and layouts are matched by index, so the titles list needs at least as many entries
	 * as there are layouts.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<LinearLayout> mLayouts = new ArrayList<LinearLayout>();
	
	public CustomPagerAdapter( )
	{
	}
	
	public CustomPagerAdapter( List<String> titles , List<LinearLayout> layouts )
	{
		mTitles = titles;
		mLayouts = layouts;
	}
	
	@Override
	public int getCount() 
	{
		return mLayouts.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object o) 
	{
		return view == o;
	}
	
	@Override
	public int getItemPosition(Object object) 
	{
		// Reporting every page as gone makes the pager destroy and re-create all pages on each
		// notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	
	@Override
	public CharSequence getPageTitle(int position) 
	{
		return mTitles.get(position);
	}
	
	
	@Override
	public Object instantiateItem(View collection, int position) 
	{
		// The stored layout is reused as is, stretched to fill the pager, and returned as its own
		// key to match the identity check in isViewFromObject.
		mLayouts.get(position).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((ViewPager) collection).addView(mLayouts.get(position), 0);
		return mLayouts.get(position);
	}
	
	
	@Override
	public void destroyItem(View collection, int position, Object view) 
	{
		((ViewPager) collection).removeView((View) view);
	}
	
	@Override
	public Parcelable saveState() 
	{
		return null;
	}

	public void setCurrentLayout(int pos)
	{
		// Only layouts of the same type as the selected one are touched. Choosing a campaign tab
		// clears current on every campaign tab and sets it on the chosen one, leaving graphs
		// unchanged; a page of any other type changes nothing.
		if(mLayouts.get(pos) instanceof GraphLayoutLiveMeasures)
		{
			for(LinearLayout layout : mLayouts)
			{
				if(layout instanceof GraphLayoutLiveMeasures)
				{
					((GraphLayoutLiveMeasures)layout).setCurrent(false);
				}
			}
			((GraphLayoutLiveMeasures)mLayouts.get(pos)).setCurrent(true);
		}
		
		if(mLayouts.get(pos) instanceof CampaignsDetailsTab)
		{
			for(LinearLayout layout : mLayouts)
			{
				if(layout instanceof CampaignsDetailsTab)
				{
					((CampaignsDetailsTab)layout).setCurrent(false);
				}
			}
			((CampaignsDetailsTab)mLayouts.get(pos)).setCurrent(true);
		}
	}

}
