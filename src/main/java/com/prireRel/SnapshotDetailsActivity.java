/*
 * Shows one saved image, read from a file path, with its date, name and editable comment, and lets
 * the user delete it. onCreate reads the intent extras and, for screenshots, replaces the passed
 * comment with the one stored in the database. onResume and configuration changes both call
 * setViews, which picks the full-screen or normal layout from the fullScreen flag. Tapping a
 * loaded image switches to full screen, and back returns to the normal layout instead of leaving.
 * Comment edits on screenshots are written to the database as they are typed, and delete removes
 * the screenshot row before finishing with RESULT_OK.
 */
package com.prireRel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.prireRel.database.BDDManager;
import com.prireRel.database.TableScreenshot;

import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.Date;

/**
 * 
 * Class used to create the Snapshot Details Activity
 * 
 *
 */
public class SnapshotDetailsActivity extends GeneralActivity {
	
    /**
     * All keys for the mounting of the details screen
     */
	public static final String ID_EXTRA 		= "ID";
	public static final String COMMENT_EXTRA 	= "Comment";
	public static final String NAME_EXTRA 		= "Name";
    public static final String DATE_EXTRA 		= "Date";
    public static final String TITLE_EXTRA 		= "Title";
    public static final String TYPE_EXTRA 		= "Type";
    
    /**
     * A missing TYPE_EXTRA reads as 0, which matches neither type, so no database read, update or
     * removal happens for that entry.
     */
    public static final byte TYPE_SCREENSHOT 	= 1;
    public static final byte TYPE_PICTURE 		= 2;
    
    //Instance variables
    String mComment;
    Date mDate;
    String mName;
    String mID;
    byte mType;
    String mTitle;
    /**
     * Set in onTextChanged and read then reset in afterTextChanged for the same edit.
     */
    boolean commentChanged = false;
    
    //Image loader
    public ImageLoader imageLoader;

     /**
      * Variables to be used by the UIL library
      */
 	DisplayImageOptions options;	
 	
 	//Full screen flag
 	boolean fullScreen = false;
 	
 	@Override 
 	public void onCreate(Bundle savedInstanceState) 
 	{
 		//Get the data
 		super.onCreate(savedInstanceState);
        mID = getIntent().getExtras().getString(ID_EXTRA);
        mComment = getIntent().getExtras().getString(COMMENT_EXTRA);
        mName = getIntent().getExtras().getString(NAME_EXTRA);
        mTitle = getIntent().getStringExtra(TITLE_EXTRA);
        mDate = (Date)getIntent().getExtras().get(DATE_EXTRA);     
        mType = getIntent().getByteExtra(TYPE_EXTRA, (byte)0);
        
        // If no row is found for the path, the comment from the extras is kept.
        if(mType == TYPE_SCREENSHOT)
        {
        	TableScreenshot screenshot = BDDManager.BDDManager_GetScreenshotWithID(mID);
        	
        	if(screenshot != null)
        		mComment = screenshot.getComment();
        }
        
        //Get instance of the image loader and clear data
 		imageLoader = ImageLoader.getInstance();
 		// Both caches are cleared on every creation, so the image is decoded from the file again
 		// rather than taken from a cached copy.
 		imageLoader.clearDiscCache();
 		imageLoader.clearMemoryCache();
 		
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes
        // about 2 MB instead of 4 MB.
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_menu_block)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading()		
		.cacheInMemory()
		.build();  
 	}


	@Override
	protected void onResume() {
		super.onResume();
		setViews();
	}

	@Override
	public void onBackPressed() {
		// In full screen, back only returns to the normal layout; a second back leaves the
		// activity.
		if(fullScreen == true)
		{
			fullScreen = false;
			setViews();
		}
		else
			super.onBackPressed();
	}
	
	private void setFullScreenLayout()
	{
		// If the image file no longer exists, the activity closes instead of showing an empty
		// view.
		if(!SDCardManager.fileExists(this.mID))
		{		
			finish();
			return;
		}

		//Set main layout
		setContentView(R.layout.layout_image);
		fullScreen = true;

		imageLoader.displayImage("file://"+this.mID, ((ImageView)findViewById(R.id.ImgPhoto)), options);
	}
	
	
 	private void setNormalLayout()
 	{
 		if(!SDCardManager.fileExists(this.mID))
 		{		
 			finish();
 			return;
 		}

 		Gen_OnCreate();
 		
 		Gen_SetMainLayout(R.layout.layout_snapshot);

 		//Set title
 		Gen_SetActionbarTitle(mTitle, null);		
 		Gen_SetActionbarFirstIcon();

 		imageLoader.displayImage("file://"+this.mID, ((ImageView)findViewById(R.id.ImgPhoto)), options, new ImageLoadingListener() {

 			@Override
 			public void onLoadingStarted(String imageUri, View view) {

 			}

 			@Override
 			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
 				// The full-screen click listener is only set once decoding succeeds, so a failed
 				// or cancelled load leaves the image not clickable.
 				findViewById(R.id.ImgPhoto).setOnClickListener(null);
 			}

 			@Override
 			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
 				findViewById(R.id.ImgPhoto).setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						setFullScreenLayout();
 					}
 				});
 				
 			}

 			@Override
 			public void onLoadingCancelled(String imageUri, View view) {
 				findViewById(R.id.ImgPhoto).setOnClickListener(null);
 			}
 		});

 		// "kk" gives the hour as 1 to 24, so 2:05:09 PM is shown as "14:05:09" after the formatted
 		// date, with the name on the next line.
 		String strTime = (String) DateFormat.format("kk:mm:ss", mDate);
 		String strPhotoDetails = Gen_GetDateFormatFromDate(mContext, mDate) + " - " + strTime;
 		((TextView)findViewById(R.id.txtContent)).setText(strPhotoDetails + "\n" + mName);
 		((EditText)findViewById(R.id.editDescription)).setText(mComment);
 		((EditText)findViewById(R.id.editDescription)).setSelection(mComment.length());
 		((EditText)findViewById(R.id.editDescription)).addTextChangedListener(new TextWatcher() {

 			@Override
 			public void onTextChanged(CharSequence s, int start, int before, int count) {
 				// The comparison keeps case, so an edit that only changes letter case is saved too.
 				if(!((EditText)findViewById(R.id.editDescription)).getText().toString().equals(mComment))
 					commentChanged = true;
 				else
 					commentChanged = false;				
 			}

 			@Override
 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 			}

 			@Override
 			public void afterTextChanged(Editable s) {
 				// Each edit that differs from the last saved comment is stored right away and
 				// becomes the new baseline; typing "ab" after "a" saves "ab", and mComment is then
 				// "ab".
 				if(commentChanged == true)
 				{      		
 					mComment = ((EditText)findViewById(R.id.editDescription)).getText().toString();
 					
 					if(mType == TYPE_SCREENSHOT)
 						BDDManager.BDDManager_UpdateScreenshot(mID, mComment);

 					commentChanged = false;
 				}
 			}
 		});
 		Gen_SetBottombarFifthIcon(R.drawable.delete_blanc, new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				mDialogFragment = Gen_ShowMessageDialog(R.string.delete_snapshot_title, getString(R.string.delete_snapshot_msg), R.drawable.warning_blanc, true);

 				// If no dialog is returned, tapping delete does nothing.
 				if (mDialogFragment != null) {
 					mDialogFragment.setButtonYes(getString(R.string.btn_yes), new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							mDialogFragment.dismiss();

 							// Only the database row is removed here, and only for screenshots;
 							// RESULT_OK tells the caller that the entry was deleted.
 							if(mType == TYPE_SCREENSHOT)
 								BDDManager.BDDManager_RemoveScreenshotWithID(mID);
 							
 							setResult(Activity.RESULT_OK, new Intent());
 							finish();
 						}
 					});
 					mDialogFragment.setButtonCancel(getString(R.string.btn_no), new View.OnClickListener() {
 						@Override
 						public void onClick(View v) {
 							mDialogFragment.dismiss();
 						}
 					});
 					mDialogFragment.show(getSupportFragmentManager(), TAG);

 				}

 			}
 		});
 	}
	
	public void setViews()
	{
		if(fullScreen == true)
		{
			setFullScreenLayout();
		}
		else
		{			
			setNormalLayout();
		}
		
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Going through setViews keeps the current full-screen or normal mode after the layout is
		// rebuilt.
		setViews();
	}
	
	public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false)
	{
		@Override
		public void notificationConnectionLost(Device remoteDevice) {
			generic_connectionLostStayHere(remoteDevice);
		}
	};
	
	@Override
	public InstanceCommunicationCallBack getmCallback() {
		
		return mCallback;
	}
	
	@Override
	public void onCommunicationServiceConnected() {
		// The check for connected devices is skipped when Gen_IsFirstTime reports true.
		if(!Gen_IsFirstTime())
		{
			Gen_VerifyIfDevicesConnected();
		}
	}

}
