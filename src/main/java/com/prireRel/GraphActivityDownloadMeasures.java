/*
 * Shows downloaded measurement campaigns as three stacked graphs (CO2, temperature, relative
 * humidity) and lets the user zoom in on one of them. onCreate reads the selected campaigns from
 * the intent and orders them. It then builds the graphs with Gen_InitLayoutsForMeasures and starts
 * CollectValuesFromCompain, which feeds every measure of every campaign into the graphs through
 * drawMeasuresForCampains and refreshes them at the end. isZoomLayout and graph_zoom record which
 * layout is showing, so a configuration change or the back key can rebuild or leave the right one.
 * Orientation stays locked to portrait in the overview and is unlocked only while a graph is
 * zoomed.
 */
package com.prireRel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prireRel.database.TableScreenshot;
import com.prireRel.database.TempCampaign;

import communication.Device;
import communication.InstanceCommunicationCallBack;
import communication.Measure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class GraphActivityDownloadMeasures extends GeneralActivity {

    // Request codes for launching other activities
    public static final int REQUEST_CODE_DETAILS = 0;

    // titles
    public static String TITLE_CO2, TITLE_T, TITLE_HR;
    /**
     * True while a single graph is zoomed; onConfigurationChanged uses it to choose which layout
     * to rebuild, and onBackPressed uses it to return to the overview instead of finishing.
     */
    boolean isZoomLayout = false;

    // the displayed layout for one mesure
    GraphLayoutDownloadMeasures graph_CO2, graph_T, graph_HR, graph_zoom;

    /**
     * Pixel height given to each graph in the overview layout, recomputed every time that layout
     * is built.
     */
    public int height_graph;
    /**
     * Colors indexed by campaign position; the same list goes to the graphs and to the legend
     * text, so entry i stands for campaign i in both.
     */
    public List<Integer> listColor;
    /**
     * Campaigns from the intent extra, sorted then reversed in onCreate; index 0 supplies the
     * start date that graph times and offsets are counted from.
     */
    private List<TempCampaign> mCampaigns;
    CollectValuesFromCompain task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        // The temperature unit preference defaults to 0, which selects the Celsius label; any
        // other value selects Fahrenheit.
        int tempUnit = mContext.getApplicationContext().getSharedPreferences(sharedPreferencesApp, MODE_PRIVATE)
                .getInt(TEMPRERATURE_UNIT, 0);
        String degree = (tempUnit == 0) ? "C°" : "F°";
        // These static titles must be set before Gen_InitLayoutsForMeasures runs, since each graph
        // receives its title when it is constructed.
        TITLE_CO2 = getString(R.string.label_CO2) + " (" + "ppm" + ")";
        TITLE_T = getString(R.string.label_T) + " (" + degree + " )";
        TITLE_HR = getString(R.string.label_HR) + " (" + "%" + ")";
        if (getIntent() != null) {
            mCampaigns = getIntent().getParcelableArrayListExtra("campaigns_selected");
            if(mCampaigns != null) {
                Collections.sort(mCampaigns, new Comparator<TempCampaign>() {
                    @Override
                    public int compare(TempCampaign o1, TempCampaign o2) {
                        return o1.compareTo(o2);
                    }
                });
            }
            // Reversing the sorted list inverts the order given by TempCampaign.compareTo, so the
            // element that sorted last becomes index 0.
            Collections.reverse(mCampaigns);
            // Layouts are built before the task starts, because drawMeasuresForCampains skips any
            // graph that is still null.
            Gen_InitLayoutsForMeasures();
            task = new CollectValuesFromCompain();
            task.execute();
        }


    }

    /**
     * Builds the action bar and bottom bar; it runs again from onConfigurationChanged after
     * Gen_OnCreate has replaced the base layout.
     */
    private void setViews() {
        // Bottombar
        Gen_SetBottombar((byte) 1);

        // Actionbar
        Gen_SetActionbarFirstIcon();
        Gen_SetActionbarTitle(getString(R.string.campaigns_details_title), null);

        // Snapshot
        Gen_SetSnapshotIcon(R.drawable.camera_blanc);

        // Bottombar icons
        Gen_SetBottombarFirstIcon(R.drawable.info_blanc, infoListener);
        // The fourth icon returns to the calling screen and the fifth opens reports; the third
        // icon appears only in zoom mode.
        Gen_SetBottombarFourthIcon(R.drawable.value_blanc, mSwitchListener);
        Gen_SetBottombarFifthIcon(R.drawable.report_blanc, mReportListener);
    }

    /**
     * Exposes the displayed campaign list to the shared base activity.
     */
    @Override
    public List<TempCampaign> getmCmapign() {
        return mCampaigns;
    }

    /**
     * Initialize the layouts when the activity is created
     */
    public void Gen_InitLayoutsForMeasures() {
        super.Gen_SetLayoutsForMode();
        Gen_HideBottombarThirdIcon();

        isZoomLayout = false;
        Gen_LockOriantationPortrait();
        listColor = GraphActivityLiveMeasures.Create_Color_Objects();

        // The list must hold at least one campaign, since get(0) is read here. All three graphs
        // share the campaign count, the colors, the total span and the first start date, so their
        // curves sit on the same time axis.
        int nbCampaignSelected = mCampaigns.size();
        int maxDuration = getMaxCampaignsDuration();
        graph_CO2 = new GraphLayoutDownloadMeasures(this, TITLE_CO2, maxDuration,
                nbCampaignSelected, listColor, mCampaigns.get(0).getStartDate());
        graph_T = new GraphLayoutDownloadMeasures(this, TITLE_T, maxDuration,
                nbCampaignSelected, listColor, mCampaigns.get(0).getStartDate());
        graph_HR = new GraphLayoutDownloadMeasures(this, TITLE_HR,maxDuration,
                nbCampaignSelected, listColor, mCampaigns.get(0).getStartDate());

        // In the overview the graphs ignore touch gestures and act as buttons; a click goes to
        // graphClickListner, which zooms in on that graph.
        graph_CO2.setTouchEvent(false);
        graph_T.setTouchEvent(false);
        graph_HR.setTouchEvent(false);

        // listner
        graph_CO2.setOnClickListener(graphClickListner);
        graph_T.setOnClickListener(graphClickListner);
        graph_HR.setOnClickListener(graphClickListner);

        LinearLayout layoutH = new LinearLayout(this);
        layoutH.setOrientation(LinearLayout.VERTICAL);
        layoutH.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        final float height_graph_px = getResources().getDimension(R.dimen.graph_height_several);
        // The pixel dimension is the graph height as it is. For example, 250dp at density 2 gives
        // a 500 px graph.

        // height change if we download mesures from several sessions
        height_graph = (int) (height_graph_px);

        // Each graph gets a fixed pixel height, so the stacked graphs plus the legend can be
        // taller than the screen and scroll inside the ScrollView.
        layoutH.addView(graph_CO2, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));
        layoutH.addView(graph_T, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));
        layoutH.addView(graph_HR, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));

        final ScrollView sv = new ScrollView(this);
        sv.setVisibility(ScrollView.VISIBLE);

        if (this.mCampaigns != null) {
            // add legend
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final HorizontalScrollView layoutLegend = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);
            layoutLegend.addView(Gen_LegendLayout(), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            layoutH.addView(layoutLegend, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        }

        // add Layout to scrollView
        sv.addView(layoutH, new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // add layout to the main layout
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        // A width of 0 with weight 1 lets the scroll view take the main layout's remaining width.
        mainLayout.addView(sv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

    }

    /**
     * Initialize the layouts when a measure is selected
     */
    public void Gen_SetZoomLayoutsForMeasure(GraphLayoutDownloadMeasures g) {
        super.Gen_SetLayoutsForMode();
        Gen_SetBottombarThirdIcon(R.drawable.refresh_blanc, refreshListener);

        isZoomLayout = true;
        graph_zoom = g;
        listColor = GraphActivityLiveMeasures.Create_Color_Objects();

        // remove the layout from its parent
        ViewGroup vg = (ViewGroup) g.getParent();
        if (vg != null) {
            vg.removeView(g);
        }

        // The zoomed graph takes touch gestures itself and drops its click listener, so touching
        // it does not trigger the zoom again.
        g.setTouchEvent(true);
        g.setOnClickListener(null);

        LinearLayout layoutH = new LinearLayout(this);
        layoutH.setOrientation(LinearLayout.VERTICAL);
        layoutH.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Height 0 with weight 0.8 makes the graph's height a share of the layout's space instead
        // of a fixed pixel value.
        layoutH.addView(g, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.8f));
        if (this.mCampaigns != null) {
            // add legend
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final HorizontalScrollView layoutLegend = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);
            layoutLegend.addView(Gen_LegendLayout(), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            layoutH.addView(layoutLegend, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        }

        // add the layout to launch
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        mainLayout.addView(layoutH, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

    }

    /**
     * Initialize the layouts showing all measures
     */
    public void Gen_SetLayoutsForAllMeasure() {
        // Mirrors Gen_InitLayoutsForMeasures but reuses the existing graph objects, so their
        // loaded measures are kept; it is used to leave zoom mode and to rebuild the overview
        // after a configuration change.
        super.Gen_SetLayoutsForMode();
        Gen_HideBottombarThirdIcon();

        isZoomLayout = false;
        listColor = GraphActivityLiveMeasures.Create_Color_Objects();

        // remove the layout from its parent
        ViewGroup vg = (ViewGroup) graph_CO2.getParent();
        if (vg != null) {
            vg.removeView(graph_CO2);
        }
        ViewGroup vg2 = (ViewGroup) graph_T.getParent();
        if (vg2 != null) {
            vg2.removeView(graph_T);
        }
        ViewGroup vg3 = (ViewGroup) graph_HR.getParent();
        if (vg3 != null) {
            vg3.removeView(graph_HR);
        }

        graph_CO2.setTouchEvent(false);
        graph_T.setTouchEvent(false);
        graph_HR.setTouchEvent(false);

        // listner
        graph_CO2.setOnClickListener(graphClickListner);
        graph_T.setOnClickListener(graphClickListner);
        graph_HR.setOnClickListener(graphClickListner);

        // refresh all measure
        graph_CO2.refreshMeasures();
        graph_T.refreshMeasures();
        graph_HR.refreshMeasures();

        LinearLayout layoutH = new LinearLayout(this);
        layoutH.setOrientation(LinearLayout.VERTICAL);
        layoutH.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final float height_graph_px = getResources().getDimension(R.dimen.graph_height_several);

        // height change if we download mesures from several sessions
        height_graph = (int) (height_graph_px);

        layoutH.addView(graph_CO2, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));
        layoutH.addView(graph_T, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));
        layoutH.addView(graph_HR, new LayoutParams(LayoutParams.MATCH_PARENT, height_graph));

        final ScrollView sv = new ScrollView(this);
        sv.setVisibility(ScrollView.VISIBLE);

        if (this.mCampaigns != null) {
            // add legend
            final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final HorizontalScrollView layoutLegend = (HorizontalScrollView) inflater.inflate(R.layout.legend_sensor, null);
            layoutLegend.addView(Gen_LegendLayout(), new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            layoutH.addView(layoutLegend, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        }

        // add Layout to scrollView
        sv.addView(layoutH, new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        // add layout to the main layout
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layoutMain);
        mainLayout.addView(sv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // override original layout
        Gen_OnCreate();
        setViews();

        if (isZoomLayout) {
            Gen_SetZoomLayoutsForMeasure(graph_zoom);
        } else {
            Gen_SetLayoutsForAllMeasure();
        }
    }

    OnClickListener graphClickListner = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switching to zoom also allows rotation; onBackPressed locks portrait again on the
            // way back.
            Gen_SetZoomLayoutsForMeasure((GraphLayoutDownloadMeasures) v);
            Gen_UnlockOriantation();
        }
    };

    OnClickListener refreshListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each graph is checked for null before refreshing. onPostExecute calls this listener
            // with a null view, which works because the view argument is never read.
            if (graph_CO2 != null) {
                graph_CO2.refreshMeasures();
            }
            if (graph_T != null) {
                graph_T.refreshMeasures();
            }
            if (graph_HR != null) {
                graph_HR.refreshMeasures();
            }
        }

    };

    @Override
    public int getTYPE_SCREENSHOT() {
        // Identifies this screen's type to the screenshot feature.
        return TableScreenshot.GRAPH_CAMPAIGN;
    }

    public void Gen_LockOriantationPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void Gen_UnlockOriantation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public LinearLayout Gen_LegendLayout() {
        // One legend line per campaign, "device name - campaign name", in that campaign's color.
        // Null entries are skipped, but i still advances, so each later line keeps the color of
        // its own campaign index.
        LinearLayout layoutH = new LinearLayout(this);
        layoutH.setOrientation(LinearLayout.VERTICAL);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (this.mCampaigns != null) {
            for (int i = 0; i < mCampaigns.size(); i++) {
                if (mCampaigns.get(i) != null) {
                    final TextView nameDevice = new TextView(this);
                    nameDevice.setText(mCampaigns.get(i).getmDeviceName()+" - " + mCampaigns.get(i).getmCampaignName());
                    nameDevice.setPadding(0, 0, GraphActivityLiveMeasures.LEGEND_PADDING, 0);
                    nameDevice.setTextColor(listColor.get(i));
                    nameDevice.setLayoutParams(p);
                    layoutH.addView(nameDevice);
                }
            }
        }
        return layoutH;
    }

    /**
     * ======================================= NAVIGATION BETWEEN TABS
     * =======================================
     */
    OnClickListener infoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CampaignsInfoActivity.class);
            // getParcelableArrayListExtra filled mCampaigns with an ArrayList, so the cast holds;
            // the result of the info screen comes back under REQUEST_CODE_DETAILS.
            intent.putParcelableArrayListExtra("campaigns_selected",
                    (ArrayList<? extends Parcelable>) mCampaigns);
            startActivityForResult(intent, REQUEST_CODE_DETAILS);
        }
    };

    OnClickListener mSwitchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reports RESULT_OK to the calling activity and closes this screen.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // In zoom mode, back locks portrait again and restores the overview; only from the
        // overview does it close the activity.
        if (isZoomLayout) {
            Gen_LockOriantationPortrait();

            // set layout to normal mode
            Gen_SetLayoutsForAllMeasure();
        } else {
            finish();
        }
    }

    OnClickListener mReportListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(mContext, ReportsActivity.class);
            intent.putParcelableArrayListExtra("CampaignsReport",
                    (ArrayList<? extends Parcelable>) mCampaigns);
            // Opens the reports screen for the same campaigns with the simple report type.
            intent.putExtra("CampaignsReportType", CampaignsDetailsActivity.SIMPLE_REPORT_TYPE);
            startActivity(intent);
        }
    };

    /**
     * Seconds from the first campaign's start to the end of the last one, where the end is the
     * last start plus getDurationOfCampaign. For example, a first start at 1000 s and a last start
     * at 4600 s lasting 1800 give (4600 + 1800) − 1000 = 5400.
     */
    public int getMaxCampaignsDuration(){
        int last=mCampaigns.size()-1;
        long endTime = TimeUnit.MILLISECONDS.toSeconds(mCampaigns.get(last).getStartDate().getTime()) +
                mCampaigns.get(last).getDurationOfCampaign();
        long firstTime = TimeUnit.MILLISECONDS.toSeconds(mCampaigns.get(0).getStartDate().getTime());
        return (int) endTime - (int) firstTime;
    }

    /**
     * Called from doInBackground for each measure. The list must be ordered to match INDEX_CO2,
     * INDEX_T and INDEX_HR; numOfCampaign chooses the curve, and timestamp is the campaign's
     * offset from the first start.
     */
    public void drawMeasuresForCampains(List<Float> list, int numOfCampaign, int samplingPeriod, int timestamp) {

        // track CO2 value
        if (graph_CO2 != null) {
            graph_CO2.addMesure(timestamp, list.get(GraphActivityLiveMeasures.INDEX_CO2).floatValue(), numOfCampaign, samplingPeriod);
        }
        // track T value
        if (graph_T != null) {
            graph_T.addMesure(timestamp, list.get(GraphActivityLiveMeasures.INDEX_T).floatValue(), numOfCampaign, samplingPeriod);
        }
        // track HR value
        if (graph_HR != null) {
            graph_HR.addMesure(timestamp, list.get(GraphActivityLiveMeasures.INDEX_HR).floatValue(),numOfCampaign, samplingPeriod);
        }
    }

    @Override
    public InstanceCommunicationCallBack getmCallback() {
        return mCallback;
    }

    /**
     * On a lost connection it stays on this screen through generic_connectionLostStayHere instead
     * of leaving it.
     */
    public InstanceCommunicationCallBack mCallback = new InstanceCommunicationCallBack(this, false) {

        @Override
        public void notificationConnectionLost(Device device) {
            generic_connectionLostStayHere(device);
        }

    };


    @Override
    public void onCommunicationServiceConnected() {

        // Only the connected devices whose address matches one of the shown campaigns' devices
        // become active.
        if(!listActiveDevices.isEmpty())listActiveDevices.clear();
        List<Device> devicesList = new ArrayList<>();

        // If the remote call fails, the list stays empty and no device is made active.
        try {
            devicesList = remoteICommunicationService.getAllConnectedDevices();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < mCampaigns.size(); i++) {
            for(int j = 0; j<devicesList.size(); j++){
                // The contains check adds a device only once when several campaigns come from the
                // same device.
                if(mCampaigns.get(i).getmDeviceAdress().equals(devicesList.get(j).getAddress())
                        && !listActiveDevices.contains(devicesList.get(j)))
                listActiveDevices.add(devicesList.get(j));
            }
        }

        try {
            remoteICommunicationService.SetActiveDevices(listActiveDevices);
        } catch (RemoteException e) { e.printStackTrace();}

        // The connection check is skipped the first time through.
        if (!Gen_IsFirstTime()) {
            Gen_VerifyIfDevicesConnected();
        }
    }

    /**
     * ======================================= ASYNC TASK
     * =======================================
     */
    public class CollectValuesFromCompain extends AsyncTask<Void, Void, Void> {

        /**
         * A waiting message blocks the UI while the measure files are read.
         */
        @Override
        protected void onPreExecute() {
            // block UI
            Gen_ShowWaiting(R.string.waiting_msg, -1, 1000);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // startOffset is the number of seconds between campaign 0's start and campaign c's
            // start, built by adding each gap from the previous campaign. For example, starts at 0
            // s, 600 s and 1500 s give offsets 0, 600 and 1500.
            int startOffset=0;
            for (int c = 0; c < mCampaigns.size(); c++) {
                if(c>0){
                    long duration = (mCampaigns.get(c).getStartDate().getTime() - mCampaigns.get(c-1).getStartDate().getTime());
                    int gapSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration);
                    startOffset+=gapSeconds;
                }
                List<Measure> measures = (mCampaigns.get(c).getmCampaignFile().getMeasureList());

                // Every measure of campaign c is passed the same offset together with the
                // campaign's sampling period; addMesure receives both and places each sample on
                // the axis.
                for (int i = 0; i < measures.size(); i++) {
                    List<Float> list = new ArrayList<Float>();
                    float value_CO2 = measures.get(i).getCO2_value();

                    // The unit preference is read again for each measure, using the same key as
                    // the temperature title in onCreate.
                    int tempUnit = mContext.getApplicationContext().getSharedPreferences(sharedPreferencesApp, MODE_PRIVATE)
                            .getInt(TEMPRERATURE_UNIT, 0);
                    float value_T =measures.get(i).convertTemprerature(tempUnit);
                    float value_HR = measures.get(i).getRH_value();

                    // The order CO2, T, HR is what drawMeasuresForCampains expects through the
                    // INDEX constants.
                    list.add(value_CO2);
                    list.add(value_T);
                    list.add(value_HR);
                    drawMeasuresForCampains(list, c,mCampaigns.get(c).getmCampaignFile().getSamplingPeriod(), startOffset);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // unblock UI
            refreshListener.onClick(null);
            Gen_HideWaiting();
        }
    }

}
