/*
 * Shows live CO2, temperature and relative-humidity readings from the selected sensors as three
 * stacked graphs, with a legend naming each device in its color. onCreate reads the time window
 * preference and the device list from the launching intent. On the first service connection the
 * device list is sent to the service and read back, the graphs are built, and measurement starts
 * at a sampling period derived from the time window. mCallBack then delivers units and samples per
 * Bluetooth device: each device's first unit is stored, and its samples go to the three graphs at
 * that device's list index. Tapping a graph opens it alone in a zoom layout; back returns to the
 * stack, and rotation rebuilds whichever view is current from the same graph objects.
 */
package com.prireRel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prireRel.database.TableScreenshot;
import com.prireRel.widgets.CustomDialogClass;

import communication.CurrentStatus;
import communication.Device;
import communication.InstanceCommunicationCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The three graph views outlive every layout rebuild: each rebuild creates new containers and
 * re-parents the same graphs, so plotted data survives zoom, back and rotation.
 */
public class GraphActivityLiveMeasures extends GeneralActivity{ 
	
	// *********************************************************************************************************************************
	// ******************************************************* Fields ****************************************************************** 
	// *********************************************************************************************************************************
	public static         boolean     DEBUG;
	/**
	 * Also sent as the CALLER extra when switching to ValueActivity, so that screen can tell where
	 * it was opened from.
	 */
	public static  String         TAG                            = "GraphActivityLiveMeasures";
	/**
	 * Set to this at construction and used inside the anonymous listeners and callbacks, where a
	 * bare this would refer to the listener object.
	 */
	Context                             mContext		             = this;
	
	/**
	 * Request code for the storage permission prompt; onRequestPermissionsResult handles only this
	 * code itself and passes any other to the superclass.
	 */
	private static final int REQUEST_RUNTIME_PERMISSIONS_STORAGE = 64;
	/**
	 * Set before the storage prompt is requested, so the onResume that follows the permission
	 * dialog does not prompt a second time.
	 */
	private volatile boolean hasPromptedForPermissions = false;
	
	// Titles of the graphs
	public static String TITLE_CO2;
	/**
	 * Filled in onCreate from string resources. CO2 and HR get their unit appended to the title;
	 * temperature does not, because graph_T is told each device's unit through updateTempUnit.
	 */
	public static String TITLE_T;
	public static String TITLE_HR;
	
	// Graph Layout of the software
	GraphLayoutLiveMeasures graph_CO2, graph_T, graph_HR, graph_zoom;

	// Layout inside ScrollView, it contains the graph layouts
	LinearLayout graphlayout;
	// Layout containing the zoomed graph and the legend
	LinearLayout zoomLayout;
	// Layout inside ScrollView, it contains the legend
	HorizontalScrollView legendlayout;
	// Height of each graph
	public int height_graph;
	// Limit X values
	int time_Window;

	// Sampling period and possible values
	int                 samplingPeriod           = 1000;
	/**
	 * Candidate sampling periods chosen by handleSamplingPeriod from the time window; the chosen
	 * value is passed unchanged to startRealTimeMeasurement.
	 */
	public final static int SAMPLING_PERIOD_FIRST_RANGE= 1000;
	public final static int SAMPLING_PERIOD_SECONDE_RANGE= 2000;
	public final static int SAMPLING_PERIOD_THIRD_RANGE= 5000;
	/**
	 * -1 means no period has been chosen yet. The first handleSamplingPeriod call records the
	 * period and still restarts measurement; later calls restart only when the period changes.
	 */
	int                 previousSamplingPeriod   = -1;

	// Colors used in the software
	public List<Integer>         listColor;

	// Right padding of the legend entries
	public final static int LEGEND_PADDING = 15;

	// Boolean for differentiating the zoom layout.
	boolean                             isZoomLayout             = false;

	// Indexes of the measures in the list
	public final static int             INDEX_CO2                 = 0, 
		INDEX_T 				   = 1,
		INDEX_HR				   = 2;

	// Sensor unit at the first connection.
	private List<Integer>              firstTempUnit        = new ArrayList<Integer>();
	
	/**
	 * Upper bounds of the time-window ranges: up to 10 selects the first sampling period, 11 to 30
	 * the second, and anything above 30 the third.
	 */
	public final static int FIRST_BORN = 10;
	public final static int SECOND_BORN = 30;

	// *********************************************************************************************************************************
	// **************************************************** Abstract Methods *********************************************************** 
	// *********************************************************************************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gen_SetBottombar((byte)1);
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.btn_start_live_measurements),null);
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);

		// Each bottom-bar slot is wired to a listener of this class. The third slot is hidden in
		// the stacked view and gets refreshListener only in the zoom layout.
		Gen_SetBottombarFirstIcon(R.drawable.value_blanc, mSwitchListener);
		Gen_SetBottombarSecondIcon(R.drawable.delete_blanc, clearListener);
		Gen_SetBottombarFourthIcon(R.drawable.settings_blanc, settingsListener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc, mPlayPauseClickListener);

		// Time window from the preferences, 1 by default
		try {
			// The preference is stored as a string; a value that is not a number falls into the
			// catch and resets the window to 1.
			time_Window = Integer.parseInt(mPrefs_CA_1510.getString("time", String.valueOf(1)));
		} catch (Exception e) {
			e.printStackTrace();
			time_Window = 1;
		}

		// The icon shows the action the button will perform: play while paused, pause while
		// measuring.
		if(isPaused) ((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);		
		else ((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);

		listActiveDevice = getIntent().getExtras().getParcelableArrayList(ValueActivity.ACTIVATED_SENSORS);
		// listActiveDevices, a separate field from listActiveDevice, is emptied and refilled with
		// the intent's sensors so no entries from an earlier screen remain.
		if (!listActiveDevices.isEmpty())
			listActiveDevices.clear();
		listActiveDevices.addAll(listActiveDevice);

		// No temperature unit received yet for each sensor
		for (int i = 0; i < listActiveDevice.size(); i++)
			firstTempUnit.add(Integer.valueOf(-1));

		TITLE_CO2 = getString(R.string.label_CO2) + " (ppm)";
		TITLE_T = getString(R.string.label_T);
		TITLE_HR = getString(R.string.label_HR) + " (%)";
	}
	
	@Override
	public int getTYPE_SCREENSHOT(){
		return TableScreenshot.GRAPH_LIVE;
	}
	
	@Override
	public void onCommunicationServiceConnected(){
		// Gen_IsFirstTime separates the first service connection, which builds everything, from
		// later reconnections, which only refresh connection flags and the legend.
		if (Gen_IsFirstTime()) {
			super.onCommunicationServiceConnected();

			try {
				// After sending the list, the service's own list replaces it. Graph series,
				// firstTempUnit slots and legend colors are all indexed by position in this
				// returned list.
				remoteICommunicationService.SetActiveDevices(listActiveDevice);
				listActiveDevice = remoteICommunicationService.getAllActiveDevices();
			} catch (RemoteException e) {
				// On RemoteException the intent's list is kept, and the layouts are still built
				// from it.
				if (DEBUG)
					Log.w(TAG, "Failed to set Active device");
			}
			// Layouts come before handleSamplingPeriod, so the graphs exist when measurement is
			// (re)started and samples begin to arrive.
			Gen_InitLayoutsForMeasures();
			handleSamplingPeriod();
		} else {
			// The devices that the base class reports as no longer connected are flagged, so the
			// rebuilt legend marks them as disconnected.
			List<Device> disconnectedDevices = Gen_VerifyIfDevicesConnected(); 
			for (Device device : disconnectedDevices) {
				if (listActiveDevice.contains(device)){
					int index = listActiveDevice.indexOf(device);
					listActiveDevice.get(index).setConnected(false);	
				}
			}	
			if (listActiveDevice !=null) {
				// The legend is replaced rather than edited: the old view is removed, a new one is
				// inflated, and Gen_LegendLayout fills it from the current connected flags.
				graphlayout.removeView(legendlayout);
				// Inflated with a null root, so the legend's size comes from the LayoutParams
				// passed to the addView call below.
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

				LinearLayout horizontal = Gen_LegendLayout();
				legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				graphlayout.addView(legendlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	// ********************************************************************************************************************************* 
	// ****************************************************** Class Methods ************************************************************ 
	// *********************************************************************************************************************************

	// Building and initialization of the measurements layout.
	@SuppressLint("NewApi")
	public void Gen_InitLayoutsForMeasures(){
		// Called on the first service connection and again when the time window changes. Each call
		// creates new graph objects, so points plotted on the previous ones are not carried over.
		if(DEBUG) Log.i(TAG, "Enter Gen_InitLayoutsForMeasures" );

		// First we set the general layout for live measurement from the parent class.
		super.Gen_SetLayoutsForMode();

		// Bottom bar set-up
		Gen_HideBottombarThirdIcon();

		// The layout is not a zoom layout for measurement.
		isZoomLayout = false;

		// Forced portrait orientation.
		Gen_LockOriantationPortrait();

		// Generate colors from the list.
		listColor = Create_Color_Objects();
		
		// One series per active device in each graph; a single series is used when there is no
		// device list.
		int numberGraphs;
		
		if (listActiveDevice != null)
			numberGraphs = listActiveDevice.size();
		else 
			numberGraphs = 1;

		// Creation of CO2 graph
		graph_CO2 = new GraphLayoutLiveMeasures(this, TITLE_CO2, time_Window, numberGraphs,listColor,false);
		// Creation of T graph
		graph_T = new GraphLayoutLiveMeasures(this, TITLE_T, time_Window, numberGraphs, listColor, true);
		// Creation of HR graph
		graph_HR = new GraphLayoutLiveMeasures(this, TITLE_HR, time_Window, numberGraphs, listColor, false);

		// Removal of the zoom option
		graph_CO2.setTouchEvent(false);
		// Touch stays off in the stacked view. Gen_SetZoomLayoutsForMeasure switches it on only
		// for the zoomed graph, where it also removes the click listener.
		graph_T.setTouchEvent(false);
		graph_HR.setTouchEvent(false);

		// Implementation of the onClick function for the basic layout.
		graph_CO2.setOnClickListener(graphClickListner);
		graph_T.setOnClickListener(graphClickListner);
		graph_HR.setOnClickListener(graphClickListner);

		// Set of the layout for data measurements
		graphlayout = new LinearLayout(this);
		// Graphs stack top to bottom in CO2, T, HR order, with the legend appended last.
		graphlayout.setOrientation(LinearLayout.VERTICAL); 
		LinearLayout.LayoutParams layoutParamsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		graphlayout.setLayoutParams(layoutParamsHL);
		
		// getDimension returns pixels, which LayoutParams takes as they are. For example, 300dp at
		// density 2.0 gives 600.
		height_graph = (int) (getResources().getDimension(R.dimen.graph_height_several));
		if(DEBUG) Log.d(TAG, "height_graph=" + height_graph);			

		// All three graphs get the same fixed pixel height, so the stack can be taller than the
		// screen; the ScrollView below makes it scrollable.
		graphlayout.addView(graph_CO2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));
		graphlayout.addView(graph_T, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));
		graphlayout.addView(graph_HR, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));

		ScrollView scrollView = new ScrollView(this);
		scrollView.setVisibility(View.VISIBLE);
		
		// The legend goes inside the same scrolling stack, under the HR graph.
		if(listActiveDevice!=null){
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

			// We build the linear horizontal layout within the legend
			LinearLayout horizontal = Gen_LegendLayout();

			legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			graphlayout.addView(legendlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));	
		}

		// ScrollView is a FrameLayout, so its child takes FrameLayout.LayoutParams.
		scrollView.addView(graphlayout,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.layoutMain);
		mLinearLayout.addView(scrollView, new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
	}// End of the Gen_InitLayoutsForMeasures function
	
	// Switch between pictures Listener
	View.OnClickListener                     mSwitchListener                = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes the current device list to ValueActivity under SELECTED_SENSORS. finish()
			// closes this screen, so the value screen replaces it instead of stacking on top of
			// it.
			Intent switchValue = new Intent(mContext, ValueActivity.class);
			switchValue.putParcelableArrayListExtra(SelectSensorActivity.SELECTED_SENSORS, (ArrayList<Device>)listActiveDevice);
			switchValue.putExtra(SelectSensorActivity.CALLER, TAG);
			startActivity(switchValue);
			finish();
		}
	};
	
	
	
	/**
	 * Returned by getmCallback; receives unit, real-time measurement and connection-loss events
	 * for each Bluetooth device.
	 */
	public InstanceCommunicationCallBack 		mCallBack = new InstanceCommunicationCallBack(this,
			
			false) {
		
		@Override
		public void NormalUnit_Received(BluetoothDevice ADevice, int iNormalUnit){
			
			// The device's position in listActiveDevice is also its series index in every graph
			// and its slot in firstTempUnit. A device not in the list (-1) is ignored.
			int index = getPositionDeviceFromList(ADevice);

			// Only the first unit received from each device is kept
			if(index!=-1){
				if(firstTempUnit.get(index).intValue() < 0)
				{
					firstTempUnit.set(index, iNormalUnit);					

					// graph_T is null until Gen_InitLayoutsForMeasures runs. The unit is stored
					// either way, so later samples from this device can still be converted.
					if (graph_T != null) 
						graph_T.updateTempUnit(iNormalUnit, index);
				}
			}
		}
		
		@Override
		public void realTimeMeasurementReceived(BluetoothDevice device, CurrentStatus mCurrentStatus) throws RemoteException 
		{ 
			// While paused, incoming samples are dropped, not buffered, so the graphs show a gap
			// after resuming.
			if(isPaused) return;
			
			int index = getPositionDeviceFromList(device);
			
			if (index!=-1){
				List<Float> listFloat = new ArrayList<Float>();
				float co2 = mCurrentStatus.getmMesure().getCO2_value();
				
				// Until the device's unit has arrived the temperature can't be converted: the sample waits.
				int tempUnit = firstTempUnit.get(index).intValue();
				if (tempUnit < 0) return;
				
				// Every sample is converted with the device's first unit. For example, if a device
				// first reports unit 1, all its later samples use 1, even if it reports a
				// different unit afterwards.
				float t = mCurrentStatus.getmMesure().convertTemprerature(tempUnit);	
				float hr = mCurrentStatus.getmMesure().getRH_value();

				// The order must match INDEX_CO2, INDEX_T and INDEX_HR (0, 1, 2), which
				// drawMeasuresForDevice uses to pick each value.
				listFloat.add(Float.valueOf(co2));
				listFloat.add(Float.valueOf(t));
				listFloat.add(Float.valueOf(hr));

				// Debug-only trace of the min/max icons and the min/max values the device reports;
				// these values are not plotted.
				if (DEBUG) {
					Log.i(TAG, "*** Min1 = " + mCurrentStatus.isICON_MIN1_Displayed() + " ***");
					Log.i(TAG, "*** Min2 = " + mCurrentStatus.isICON_MIN2_Displayed() + " ***");

					Log.i(TAG, "*** Max1 = " + mCurrentStatus.isICON_MAX1_Displayed() + " ***");
					Log.i(TAG, "*** Max2 = " + mCurrentStatus.isICON_MAX2_Displayed() + " ***");

					Log.i(TAG, "*** ValueCO2 = " + co2 + " ***");
					Log.i(TAG, "*** ValueCO2Min = " + mCurrentStatus.getmMesure().getCO2_MIN_value() + " ***");
					Log.i(TAG, "*** ValueCO2Max = " + mCurrentStatus.getmMesure().getCO2_MAX_value() + " ***");

					Log.i(TAG, "*** ValueT = " + t + " ***");
					Log.i(TAG, "*** ValueTMin = " + mCurrentStatus.getmMesure().getTemprerature_MIN_value() + " ***");
					Log.i(TAG, "*** ValueTMax = " + mCurrentStatus.getmMesure().getTemprerature_MAX_value() + " ***");

					Log.i(TAG, "*** ValueHR = " + hr + " ***");
					Log.i(TAG, "*** ValueHRMin = " + mCurrentStatus.getmMesure().getRH_MIN_value() + " ***");
					Log.i(TAG, "*** ValueHRMax = " + mCurrentStatus.getmMesure().getRH_MAX_value() + " ***");
				}

				// Draw the latest measurements from each device.
				drawMeasuresForDevice(listFloat, index);			
			}
		} 

		@Override
		public void notificationConnectionLost(Device device) {
			// The base class handles the loss first. The legend changes are posted with
			// runOnUiThread because Android views may only be changed on the UI thread.
			generic_connectionLostStayHere(device);
			
			if(device!=null){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if(listActiveDevice!=null){
							for (Device dev : listActiveDevice) {
								// Matched by address, not by equals as in
								// getPositionDeviceFromList; only the first matching entry is
								// flagged.
								if(dev.getAddress().equals(device.getAddress())){
									dev.setConnected(false);
									break;

								}
							}

							// The legend lives in zoomLayout or graphlayout depending on the
							// current mode, so it is replaced in whichever container is on screen.
							if (isZoomLayout) {
								zoomLayout.removeView(legendlayout);	
								
								LayoutInflater inflater = (LayoutInflater) GraphActivityLiveMeasures.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

								// We build the linear horizontal layout within the legend
								LinearLayout horizontal = Gen_LegendLayout();							
								legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
								zoomLayout.addView(legendlayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							else{
								// Stacked view: the legend at the bottom of graphlayout is
								// replaced by a freshly built one.
								graphlayout.removeView(legendlayout);

								LayoutInflater inflater = (LayoutInflater) GraphActivityLiveMeasures.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

								// We build the linear horizontal layout within the legend
								LinearLayout horizontal = Gen_LegendLayout();							
								legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));							
								graphlayout.addView(legendlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Listener for settings option in the menu
	 */
	View.OnClickListener						settingsListener				= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opened for a result; onActivityResult reads the new time window from the returned
			// intent.
			Intent openSettings = new Intent(getApplicationContext(), PlotSettings.class);
			startActivityForResult(openSettings, PlotSettings.REQUEST_PLOT_SETTINGS);
		}
	};
	
	public View.OnClickListener 				mPlayPauseClickListener 		= new View.OnClickListener() 
	{
		@Override
		public void onClick(View view) {

			// The reminder dialog appears on every tap while the PLAY_REMINDER_KEY preference is
			// true, which is the default. The play/pause toggle below runs right away; it does not
			// wait for the dialog.
			if ( mPrefs_CA_1510.getBoolean(GeneralActivity.PLAY_REMINDER_KEY, true) ){
				 customDialog = new CustomDialogClass(mContext);
				 customDialog.setMessage(getString(R.string.first_play_click));
				 customDialog.setCancelable(true);
				 customDialog.setTitle(mContext.getResources().getString(R.string.title_popup_bluetooth_disable));
				 customDialog.setIcon(R.drawable.info_blanc);
				 customDialog.setReminder(GeneralActivity.PLAY_REMINDER_KEY);
				 customDialog.setButtonOk(getString(R.string.btn_ok), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							customDialog.dismiss();				
						}
					});
				
				 customDialog.show();
			}

			// Resumes at the current samplingPeriod. The icon and isPaused change only if the
			// remote call does not throw, so a failed call leaves the state as it was.
			if (isPaused) {
				try {
					remoteICommunicationService.startRealTimeMeasurement(samplingPeriod);

					((ImageView)view).setImageResource(R.drawable.pause_blanc);
					isPaused = false;

				} catch (RemoteException e) { e.printStackTrace(); } 

			}else{
				try {
					// After a stop succeeds, each graph gets a marker at the pause point, so the
					// gap from dropped samples is visible.
					remoteICommunicationService.stopRealTimeMeasurement();

					((ImageView)view).setImageResource(R.drawable.play_blanc);
					isPaused = true;

					addMarker();

				} catch (RemoteException e) { e.printStackTrace(); }
			}
		}
	};
	
	/**
	 * Listener for clear option in the menu
	 */
	View.OnClickListener						clearListener					= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Null checks let Clear work before the service connects and the graphs are built; in
			// that case it does nothing.
			if (graph_CO2 != null)
				graph_CO2.clearGraph();

			if (graph_T != null) 
			{								
				graph_T.clearGraph();					
			}
			if (graph_HR != null)
				graph_HR.clearGraph();
		}
	};
	
	View.OnClickListener	graphClickListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {							
			// Orientation is unlocked only in zoom mode; onBackPressed locks it back to portrait
			// when returning to the stack.
			Gen_SetZoomLayoutsForMeasure((GraphLayoutLiveMeasures) v);										
			Gen_UnlockOriantation();						
		}
	};
	
	View.OnClickListener						refreshListener					= new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only reachable in zoom mode, where the third bottom-bar slot shows this button; all
			// three graphs are refreshed, not only the zoomed one.
			if (graph_CO2 != null)
				graph_CO2.refresh();
			if (graph_T != null) 
				graph_T.refresh();								
			if (graph_HR != null)
				graph_HR.refresh();
		}
	};

	// Zoom layout appearance creation.
	@SuppressLint("NewApi")
	public void Gen_SetZoomLayoutsForMeasure(GraphLayoutLiveMeasures zoomGraph) 
	{
		// Shows one graph alone with the legend. The same graph object is reused, so its data is
		// kept.
		if(DEBUG) Log.i(TAG, "Enter Gen_SetZoomLayoutsForMeasure" );

		// Set the system with a layout for measurements graphs
		super.Gen_SetLayoutsForMode();		

		// The refresh button appears only here; Gen_SetLayoutsForAllMeasure and
		// Gen_InitLayoutsForMeasures hide the third slot again.
		Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, refreshListener);

		isZoomLayout = true;
		// Remembered so onConfigurationChanged can rebuild the zoom view around the same graph
		// after a rotation.
		graph_zoom = zoomGraph;

		// Generate colors from the list.
		listColor = Create_Color_Objects();

		// A view can have only one parent, and addView throws if it already has one, so the graph
		// is detached from graphlayout or an earlier zoomLayout first.
		ViewGroup parent = (ViewGroup) zoomGraph.getParent();
		if (parent!=null) parent.removeView(zoomGraph);

		// The zoomed graph takes touch input, and its click listener is removed so taps on it do
		// not open the zoom again.
		graph_zoom.setTouchEvent(true);
		graph_zoom.setOnClickListener(null);

		// Creation of zoom layout.
		zoomLayout = new LinearLayout(this);
		zoomLayout.setOrientation(LinearLayout.VERTICAL); 
		LinearLayout.LayoutParams layoutParamsZL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The graph is added with height 0 and weight 0.8, so its height comes from its weighted
		// share of zoomLayout rather than a fixed size.
		zoomLayout.setLayoutParams(layoutParamsZL);

		// Adding the graph into the layout.

		zoomLayout.addView(graph_zoom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0,0.8f));
		
		// Same legend construction as the stacked view, placed under the zoomed graph.
		if(listActiveDevice != null){			
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

			// We build the linear horizontal layout within the legend
			LinearLayout horizontal = Gen_LegendLayout();

			legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			zoomLayout.addView(legendlayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.layoutMain);
		mLinearLayout.addView(zoomLayout, new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
	}// End of the Gen_SetZoomLayoutsForMeasure function

	// All Measurements
	@SuppressLint({ "NewApi", "InflateParams" })
	public void Gen_SetLayoutsForAllMeasure(){
		// Rebuilds the stacked view from the existing graph objects, unlike
		// Gen_InitLayoutsForMeasures, so plotted data is kept. It needs graph_CO2, graph_T and
		// graph_HR to be non-null, which means Gen_InitLayoutsForMeasures must have run.
		if(DEBUG) Log.i(TAG, "Enter Gen_SetLayoutsForAllMeasure" );

		// Set the system with a layout for measurements.
		super.Gen_SetLayoutsForMode();
		
		Gen_HideBottombarThirdIcon();

		// The layout is not a zoom layout for measurement.
		isZoomLayout = false;

		// Generate colors from the list.
		listColor = Create_Color_Objects();

		// Each graph is detached from whatever holds it: the zoomed one from zoomLayout, the
		// others from the previous graphlayout.
		ViewGroup parent = (ViewGroup) graph_CO2.getParent();
		if(parent!=null) parent.removeView(graph_CO2);
		parent = (ViewGroup) graph_T.getParent();
		if(parent!=null) parent.removeView(graph_T);
		parent = (ViewGroup) graph_HR.getParent();
		if(parent!=null) parent.removeView(graph_HR);

		// Removal of the zoom option
		graph_CO2.setTouchEvent(false);
		graph_T.setTouchEvent(false);
		graph_HR.setTouchEvent(false);

		// Implementation of the onClick function for the basic layout.
		graph_CO2.setOnClickListener(graphClickListner);
		graph_T.setOnClickListener(graphClickListner);
		graph_HR.setOnClickListener(graphClickListner);
		
		graph_CO2.refresh();
		graph_T.refresh();
		graph_HR.refresh();

		// Set of the layout for data measurements
		graphlayout = new LinearLayout(this);
		graphlayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParamsHL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		graphlayout.setLayoutParams(layoutParamsHL);

		// Recomputed from resources each time the stacked view is rebuilt, for example after a
		// rotation.
		height_graph = (int) (getResources().getDimension(R.dimen.graph_height_several));
		if(DEBUG) Log.d(TAG, "height_graph=" + height_graph);		

		graphlayout.addView(graph_CO2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));
		graphlayout.addView(graph_T, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));
		graphlayout.addView(graph_HR, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height_graph));

		ScrollView scrollView = new ScrollView(this);
		scrollView.setVisibility(View.VISIBLE);		

		if(listActiveDevice != null){	
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			legendlayout = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);

			// We build the linear horizontal layout within the legend
			LinearLayout horizontal = Gen_LegendLayout();						
			legendlayout.addView(horizontal,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			graphlayout.addView(legendlayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		scrollView.addView(graphlayout,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		LinearLayout mLinearLayout = (LinearLayout)findViewById(R.id.layoutMain);
		mLinearLayout.addView(scrollView, new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	@Override
	public InstanceCommunicationCallBack getmCallback(){
		// The base class uses this getter to obtain the callback that receives this screen's
		// events.
		return mCallBack;
	}

	/**
	 * Draw measures for the latest measurements from a sensor
	 * @param listToDraw The list of measures to draw on graph
	 * @param graphIndex The index of the sensor in the graphs
	 * 
	 * If the values displayed needs to be from other indices, simply adjust the final identifier.
	 */
	
	public void drawMeasuresForDevice(List<Float> listToDraw,int graphIndex){
		
		// Checking if the graph is null 
		if (graph_CO2!= null)
			graph_CO2.addMesure(listToDraw.get(INDEX_CO2), graphIndex);
		
		// listToDraw must hold at least three values, in INDEX order. Each graph takes its own
		// value and adds it to the series at graphIndex, and a graph that is still null is
		// skipped.
		if (graph_T!= null)
			graph_T.addMesure(listToDraw.get(INDEX_T), graphIndex);
		
		if (graph_HR!= null)
			graph_HR.addMesure(listToDraw.get(INDEX_HR), graphIndex);
		
	}

	@Override
	public void onPause() {		
		super.onPause();  // Always call the superclass method first
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Runtime permission requests exist from API 23 onward. Below that the permission is
	    // granted at install time and nothing is asked.
	    if (Build.VERSION.SDK_INT >= 23) {
	        int storagePermissionStatus = this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        //If file storage permission has not been granted, and we haven't already prompted for the permission
	        if (storagePermissionStatus != PackageManager.PERMISSION_GRANTED && !hasPromptedForPermissions) {
	            // Set before requesting, so the onResume that follows the permission dialog does
	            // not prompt again.
	            hasPromptedForPermissions = true;
	            requestPermissions(new String[] {
	                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
	            }, REQUEST_RUNTIME_PERMISSIONS_STORAGE);
	        }
	    }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME_PERMISSIONS_STORAGE) {
        	if (Build.VERSION.SDK_INT >= 23) {
		        boolean permissionDenied = false;
		        
		        // Searches the results for the storage permission. Empty arrays, as when the
		        // request is cancelled, leave permissionDenied false, so no warning is shown.
		        for (int i = 0; i < permissions.length; i++)
		            if (permissions[i].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
		                    permissionDenied = true;
		                    break;
		                }
		        
		        if (permissionDenied) {
		        	// The warning is shown only when the system says a rationale should be shown.
		        	// After a permanent denial it returns false, and nothing appears.
		        	if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        		Log.d("Live Measurements", "Permission denied for storage");
		        		
		        		// A Handler created here posts to the main thread, and the StorageWarning
		        		// dialog is shown 200 ms later.
		        		Handler handler = new Handler();
		        		handler.postDelayed(new Runnable() {
		        			@Override
		        			public void run() {
				        		StorageWarning warning = new StorageWarning();
				        		warning.show(getSupportFragmentManager(), "STORAGE_WARNING");
		        			}
		        		}, 200);
		        	}
		        }
        	}
        }
        else {
            // Request codes other than this screen's storage request are handled by
            // GeneralActivity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_PLOT_SETTINGS is the request code used by settingsListener to open PlotSettings.
		if (requestCode == PlotSettings.REQUEST_PLOT_SETTINGS && resultCode == Activity.RESULT_OK){

			if(DEBUG) Log.d(TAG, "onActivityResult : REQUEST_PLOT_SETTINGS");
			// The "time" extra falls back to 1 when absent.
			if(DEBUG) Log.i(TAG, "New time : "+data.getIntExtra("time", 1));

			int new_time_window = data.getIntExtra("time", 1);

			// An unchanged window leaves the graphs alone. A new window rebuilds them through
			// Gen_InitLayoutsForMeasures, which discards plotted points, then recomputes the
			// sampling period.
			if (new_time_window != time_Window)
			{
				// Update the variable so that next time the layout is built, the new graph has a time range equals to the value chosen by the user
				time_Window = new_time_window;
				Gen_InitLayoutsForMeasures();				
				handleSamplingPeriod();
			}
		}
	}
	
	/**
	 * Method : set the global sampling period from time window value
	 */
	public void handleSamplingPeriod() {
		// For example, a window of 5 gives SAMPLING_PERIOD_FIRST_RANGE, 10 still gives the first
		// range, 20 or 30 give the second, and 31 gives the third.
		if (time_Window <= FIRST_BORN)
			samplingPeriod = SAMPLING_PERIOD_FIRST_RANGE;
		else if ((time_Window > FIRST_BORN) && (time_Window <= SECOND_BORN))
			samplingPeriod = SAMPLING_PERIOD_SECONDE_RANGE;
		else
			samplingPeriod = SAMPLING_PERIOD_THIRD_RANGE;

		// The first call only records the period and falls through to the restart. Later calls
		// return early when the period is unchanged, and record it otherwise.
		if (previousSamplingPeriod == -1)
			previousSamplingPeriod = samplingPeriod;
		else if (previousSamplingPeriod == samplingPeriod)
			return;
		else
			previousSamplingPeriod = samplingPeriod;

		// Sampling period has to be changed
		if (!isPaused) {
			// Measurement is stopped, then started again with the new period. When paused, the
			// period is only stored, and the play button later starts with it.
			try {
				remoteICommunicationService.stopRealTimeMeasurement();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			// Restart with the new sampling period
			try {
				remoteICommunicationService.startRealTimeMeasurement(samplingPeriod);
			} catch (RemoteException e2) {
				e2.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Creates the colors of the graph with their respective device associated. 
	 * @return List<Integer> listColor
	 */
	public static List<Integer> Create_Color_Objects(){
		// A new list on every call. Device j takes color j, in both the legend and, since the same
		// list is passed to the graphs, its graph series.
		List<Integer> listColor = new ArrayList<Integer>();
		listColor.add(Color.BLUE);
		listColor.add(Color.GREEN);
		listColor.add(Color.BLACK);
		listColor.add(Color.CYAN);
		listColor.add(Color.MAGENTA);

		return listColor;
	}
	
	
	/**
	 * Linear search for the device's position, which is its series index. Returns -1 when the list
	 * is null or the device is absent.
	 */
	public int getPositionDeviceFromList(BluetoothDevice device) {
		if (listActiveDevice != null) {
			for (int i = 0; i < listActiveDevice.size(); i++) {
				if (listActiveDevice.get(i).equals(device)) {
					return i;
				}
			}
		} else
			return -1;
		return -1;
	}

	/** 
	 * Handle the detection of the back button pressed.
	 */
	@Override
	public void onBackPressed() {
		// From the zoom layout, back restores portrait and the stacked view instead of leaving;
		// from the stacked view it closes the activity.
		if(DEBUG) Log.i(TAG, "Enter onBackPressed");

		if (isZoomLayout) {		
			Gen_LockOriantationPortrait();
			Gen_SetLayoutsForAllMeasure();
		}else{
			finish();		
		}
	}// End of the onBackPressed function

	// If necessary a vertical marker is added in the measurement graphs.
	public void addMarker() 
	{
		// Each graph that exists gets a marker; graphs not yet built are skipped.
		if (graph_CO2 != null) graph_CO2.addMarkerPlayPause();
		if (graph_T   != null) graph_T.addMarkerPlayPause();
		if (graph_HR  != null) graph_HR.addMarkerPlayPause();
	} // End of the vertical marker function 

	// Configuration of the layout during the change in screen orientation
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity rebuilds its own views on rotation. Gen_OnCreate resets the base screen,
		// then the bars are wired again with the same icons and listeners as in onCreate.
		if(DEBUG) Log.i(TAG, "Enter onConfigurationChanged");

		super.onConfigurationChanged(newConfig);

		Gen_OnCreate();

		Gen_SetBottombar((byte)1);        
		Gen_SetActionbarFirstIcon();
		Gen_SetActionbarTitle(getString(R.string.btn_start_live_measurements),null);
		Gen_SetSnapshotIcon(R.drawable.camera_blanc);

		Gen_SetBottombarFirstIcon(R.drawable.value_blanc, mSwitchListener);
		Gen_SetBottombarSecondIcon(R.drawable.delete_blanc, clearListener);
		Gen_SetBottombarFourthIcon(R.drawable.settings_blanc, settingsListener);
		Gen_SetBottombarFifthIcon(R.drawable.pause_blanc, mPlayPauseClickListener);
		
		if(isPaused) ((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.play_blanc);		
		else ((ImageView)findViewById(R.id.btn_BFifth)).setImageResource(R.drawable.pause_blanc);

		// The current mode is rebuilt around the existing graph objects, so data and zoom state
		// survive the rotation.
		if (isZoomLayout)		{			
			Gen_SetZoomLayoutsForMeasure(graph_zoom);
		} else{
			Gen_SetLayoutsForAllMeasure();			
		} 
	}

	// Locking the screen orientation to be portrait 
	public void Gen_LockOriantationPortrait()
	{
		// Used for the stacked view and when returning from zoom.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	} // End of the Gen_LockOriantationPortrait function 

	// Unlock the orientation for possible rotation
	public void Gen_UnlockOriantation() 
	{
		// Lets the system choose the orientation, so the zoomed graph can be rotated.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	} // End of the Gen_UnlockOriantation function
	
	public LinearLayout Gen_LegendLayout(){
		// Entries stack vertically, one text line per device.
		LinearLayout horizontal = new LinearLayout(this);		
		horizontal.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParamsLegend=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Null entries are skipped, but j still advances, so each device keeps the color matching
		// its position.
		for (int j = 0; j < listActiveDevice.size(); j++) {
			if(listActiveDevice.get(j)!=null){
				TextView text = new TextView(this);
				String strText = listActiveDevice.get(j).getName();			        	
				if(!listActiveDevice.get(j).isConnected())
					strText += " "+"(" + mContext.getString(R.string.sensor_disconnected) + ")";
				text.setText(strText);
				text.setPadding(0, 0, LEGEND_PADDING, 0);			        							
				text.setTextColor(listColor.get(j));				
				text.setLayoutParams(layoutParamsLegend);
				horizontal.addView(text);	
			}
		}
		
		return horizontal;
	}
}// End of the GraphActivityLiveMeasures
