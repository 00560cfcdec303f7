package com.prireRel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SplashScreen extends GeneralActivity 
{	
	/**
	 * All variables to define the splash screen duration
	 */
	int progressValue = 0;
	private static int SPLASH_TIME_OUT = 3000;
	private static int SPLASH_STEP = 1000;
	ThreadProgress mThreadProgress;


	/**
	 * Method called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_splash);     

		Gen_SetBottombar(BOTTOMBAR_NORMAL);

		String strTitle = getString(R.string.title);
		((TextView)findViewById(R.id.txtActionTitleMain)).setText(strTitle.toUpperCase());
	}

	/**
	 * Method called when the {@link Activity} is started
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();
		startMe();
	}

	/**
	 * Method called when the {@link Activity} is stopped
	 */
	@Override
	protected void onStop()
	{
		// Interrupting first means leaving before the timeout never opens the main screen.
		stopMe();
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
		super.onPause();
	}

	/**
	 * Method used to start the {@link SplashScreen}
	 */
	public void startMe()
	{
		// Every start resets the count, so returning to the splash repeats the full delay.
		progressValue = 0;
		mThreadProgress = new ThreadProgress();
		mThreadProgress.start();
	}

	/**
	 * Method used to stop the {@link SplashScreen}
	 */
	public void stopMe()
	{
		mThreadProgress.interrupt();
		progressValue = 0;
	}

	/**
	 * Thread responsible to stop the splash screen after SPLASH_TIME_OUT
	 */
	public class ThreadProgress extends Thread implements Runnable
	{
		public void run()
		{		
			// With 3000 / 1000 there are three steps: sleep after 1000, sleep after 2000, launch
			// at 3000. The main screen therefore opens after about 2000 ms.
			while ((progressValue<SPLASH_TIME_OUT) && !isInterrupted())
			{
				try 
				{				
					progressValue += SPLASH_STEP;
					
					if(progressValue == SPLASH_TIME_OUT)
					{
						Intent intent = new Intent(SplashScreen.this, CA1510Activity.class);
						startActivity(intent); 
						finish();
					}
					else
					{
						Thread.sleep(SPLASH_STEP);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					// When sleep throws, the interrupt flag is already cleared, so the loop
					// condition alone would not stop it; break ends the loop without launching.
					break;
				}
			} 
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.layout_splash);
		Gen_SetBottombar(BOTTOMBAR_NORMAL);
		((TextView)findViewById(R.id.txtActionTitleMain)).setText(getString(R.string.title).toUpperCase());
	}
	
	/**
	 * Changes the bottombar depending on the situation
	 * @param bottombarID the bottombar ID
	 */
	public void Gen_SetBottombar(byte bottombarID)
	{
		//First remove all views
		((LinearLayout)findViewById(R.id.layoutBottombarMain)).removeAllViews();
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Normal bottombar
		int layoutBottombarID = R.layout.layout_bottombar_normal;
		
		// Unknown IDs keep the normal bottombar.
		switch (bottombarID) 
		{
		case BOTTOMBAR_NORMAL:
			layoutBottombarID = R.layout.layout_bottombar_normal;
			break;
			
		case BOTTOMBAR_LIST:
			layoutBottombarID = R.layout.layout_bottombar_list;
			break;
			
		case BOTTOMBAR_DETAILS:
			layoutBottombarID = R.layout.layout_bottombar_details;
			break;

		default:
			break;
		}
		
		View view = inflater.inflate(layoutBottombarID, null);
		
		//Add the layout now
		((LinearLayout)findViewById(R.id.layoutBottombarMain)).addView(view,  new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onCommunicationServiceConnected() {
		
	}
}
