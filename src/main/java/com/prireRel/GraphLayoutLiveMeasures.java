/*
 * Shows live measures as curves whose x is each point's index, with an optional legend that gives
 * each curve a Celsius or Fahrenheit unit. The constructor sets the window size from timeWindow
 * and creates one series, formatter and validity list per curve. init then styles the plot and
 * thins the window for wider spans. addMesure appends a value and asks the plot to draw it, and
 * updateTempUnit switches a curve's unit and wipes its points. The clearGraph methods reset curves
 * and plot bounds, and addMarkerPlayPause drops a red vertical marker at the current position.
 */
package com.prireRel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.YPositionMetric;

import java.util.ArrayList;
import java.util.List;

public class GraphLayoutLiveMeasures extends LinearLayout {

	public static String TAG = "GraphLayoutLiveMeasures";
	public static boolean DEBUG = false;

	Context context;

	private MultitouchPlot dynamicPlot;

	double div;
	List<SimpleXYSeries> listCurve = new ArrayList<SimpleXYSeries>();

	/**
	 * One unit code per curve: 0 means Celsius and any other value Fahrenheit. It is filled only
	 * when init runs with legend true, so updateTempUnit needs that mode.
	 */
	List<Integer> tempUnit = new ArrayList<Integer>();
	List<List<Boolean>> listMesureValidity = new ArrayList<List<Boolean>>();

	String title;// Title of Graph
	public boolean isBound = false;
	public boolean isregistered = false;
	/**
	 * Marker position used by addMarkerPlayPause outside trend mode. The clearGraph methods put it
	 * back to -1 when the plot is in FIFO mode.
	 */
	private int pointPosition = -1;
	float mesure = 0;
	boolean current = false;

	int timeWindow;// Time window of the graph (min)
	/**
	 * Number of samples the window holds. It starts at timeWindow*60, init divides it for the
	 * wider windows, and the clearGraph methods reuse that reduced value.
	 */
	int sizeTimeWindow;

	/**
	 * Marker labels are placed at zero offset from the top of the plot.
	 */
	YPositionMetric labelPosition = new YPositionMetric(0, YLayoutStyle.ABSOLUTE_FROM_TOP);

	int curveNbre = 1;

	int TempreratureUnit = 0;

	List<LineAndPointFormatter> listFormatter = new ArrayList<LineAndPointFormatter>();

	List<Integer> listColor;

	public static final String Measure_Unit_Separator = " ";

	// Measure constants
	public static final int Measure_Index = 0;
	public static final int Unit_Index = 1;

	public GraphLayoutLiveMeasures(Context context, final String title,
			final int timeWindow, final int curveNbre,
			final List<Integer> listColor, boolean legend) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.graph_tab, this, true);

		this.timeWindow = timeWindow;
		sizeTimeWindow = timeWindow * 60;
		this.curveNbre = curveNbre;
		this.title = title;
		this.listColor = listColor;

		// Formatter for the line
		for (int f = 0; f < curveNbre; f++) {
			listFormatter.add(new LineAndPointFormatter(listColor.get(f),
					listColor.get(f), null, (PointLabelFormatter) null));
		}

		// Declaration des serie pour la courbe
		for (int x = 0; x < curveNbre; x++) {
			SimpleXYSeries series = new SimpleXYSeries("");
			// With implicit x values each point's x is its index in the series, which is why
			// addMesure passes null as the x value.
			series.useImplicitXVals();
			listCurve.add(series);
			listMesureValidity.add(new ArrayList<Boolean>());

		}

		tempUnit.clear();
		init(legend);
	}

	public void setCurrent(boolean bool) {
		current = bool;
	}

	protected void init(boolean legend) {

		if (DEBUG == true)
			Log.i(TAG, "init()");

		// initialize our XYPlot reference:
		dynamicPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot);

		dynamicPlot.setRangeLabel("");
		dynamicPlot.setDomainLabel("domain (s)");
		dynamicPlot.setCurveNbre(curveNbre);

		// setup our title widget
		MultitouchPlot.Handle_TitleWidget(dynamicPlot);

		dynamicPlot.setTitle(title);

		dynamicPlot.getGraphWidget().setRangeLabelWidth(50);
		dynamicPlot.setRangeFormat();

		for (int a = 0; a < curveNbre; a++) {
			dynamicPlot.addSeries(listCurve.get(a), listFormatter.get(a));
		}

		// With a legend, each curve starts with title C° and unit code 0. Without one, the legend
		// widget is hidden and then removed from the layout.
		if (legend) {
			MultitouchPlot.Handle_LegendWidget(dynamicPlot);

			// fill temper unit list
			for (int t = 0; t < curveNbre; t++) {
				tempUnit.add(0);

				listCurve.get(t).setTitle("C\u00B0");

			}
		} else {
			dynamicPlot.getLegendWidget().setVisible(false);

			// Disable, remove the legend
			dynamicPlot.getLayoutManager().remove(dynamicPlot.getLegendWidget());
		}

		dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);

		dynamicPlot.setTicksPerDomainLabel(1);
		dynamicPlot.setTicksPerRangeLabel(1);

		dynamicPlot.getGraphWidget().getGridBackgroundPaint()
				.setColor(Color.WHITE);
		// androidplot 0.6 has one grid line paint per axis: both axes share the domain one.
		dynamicPlot.getGraphWidget().setRangeGridLinePaint(dynamicPlot.getGraphWidget().getDomainGridLinePaint());
		dynamicPlot.getGraphWidget().getDomainGridLinePaint()
				.setPathEffect(new DashPathEffect(new float[] { 1, 1 }, 1));

		dynamicPlot.setRangeBoundaries(-10, 10, BoundaryMode.FIXED);
		dynamicPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 2);

		dynamicPlot.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);

		dynamicPlot.setPlotMargins(0, 0, 0, 0);
		dynamicPlot.setPlotPadding(0, 0, 0, 0);

		dynamicPlot.getGraphWidget()
				.getDomainGridLinePaint()
				.setColor(getResources().getColor(R.color.graph_graduations));
				
		dynamicPlot.getGraphWidget()
		.getDomainOriginLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		dynamicPlot.getGraphWidget()
		.getRangeOriginLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		dynamicPlot.getGraphWidget()
		.getDomainOriginLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		dynamicPlot.getGraphWidget()
		.getRangeOriginLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		
		dynamicPlot.getGraphWidget()
		.getDomainLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		dynamicPlot.getGraphWidget()
		.getRangeLabelPaint()
		.setColor(getResources().getColor(R.color.graph_graduations));
		
		dynamicPlot
		.getGraphWidget()
		.getBackgroundPaint()
		.setColor(getResources().getColor(R.color.graph_fond_bordure));

		dynamicPlot.getBackgroundPaint().setColor(
				getResources().getColor(R.color.graph_bordure));
		
		dynamicPlot.getBorderPaint().setColor(Color.WHITE);

		dynamicPlot.getGraphWidget().getGridBackgroundPaint()
				.setColor(Color.WHITE);

		dynamicPlot.getGraphWidget().position(0,
				XLayoutStyle.RELATIVE_TO_CENTER, 0,
				YLayoutStyle.RELATIVE_TO_CENTER, AnchorPosition.CENTER);

		dynamicPlot
				.getGraphWidget()
				.getDomainOriginLabelPaint()
				.setTextSize(
						getResources()
								.getInteger(R.integer.domain_origin_size));
		
		dynamicPlot
				.getGraphWidget()
				.getDomainLabelPaint()
				.setTextSize(
						getResources()
								.getInteger(R.integer.domain_label_size));
		
		dynamicPlot
				.getGraphWidget()
				.getRangeOriginLabelPaint()
				.setTextSize(
						getResources()
								.getInteger(R.integer.range_origin_size));
		
		dynamicPlot
				.getGraphWidget()
				.getRangeLabelPaint()
				.setTextSize(
						getResources()
								.getInteger(R.integer.range_label_size));
		
		dynamicPlot
				.getGraphWidget()
				.setMarginBottom(
						getResources()
								.getInteger(R.integer.graph_margin_bottom));
		
		dynamicPlot
				.getGraphWidget()
				.setMarginLeft(
						getResources()
								.getInteger(R.integer.graph_margin_left));
		
		// Disable, remove the range label
		dynamicPlot.getLayoutManager().remove(dynamicPlot.getRangeLabelWidget());
		

		// Wider windows are thinned. Above FIRST_BORN up to SECOND_BORN the sample count is
		// halved, and above SECOND_BORN it is divided by five. So if 10 minutes falls in the
		// middle band, 600 samples become 300; integer division drops any remainder.
		if (timeWindow <= GraphActivityLiveMeasures.SECOND_BORN && timeWindow > GraphActivityLiveMeasures.FIRST_BORN) {

			sizeTimeWindow = sizeTimeWindow / 2;

		} else if (timeWindow > GraphActivityLiveMeasures.SECOND_BORN) {

			sizeTimeWindow = sizeTimeWindow / 5;

		}

		// The domain is cut into ten steps, so 300 samples give a div of 30.0.
		div = sizeTimeWindow * 0.1;

		dynamicPlot.setXAxediv(div);
		dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);

		dynamicPlot.setRealTime(true);
		dynamicPlot.setDomainFormat(timeWindow,null, 0);

		dynamicPlot.setSampleSize(sizeTimeWindow);
		dynamicPlot.setDomainBoundaries(0, sizeTimeWindow, BoundaryMode.FIXED);
		dynamicPlot.setModeGraph(MultitouchPlot.MODE_TREND);
		dynamicPlot.setListMesureValidity(listMesureValidity);
	}

	/**
	 * The flag is appended before the value so both per-curve lists stay equal in length. The
	 * value takes the next implicit x, and drawNewPoint is called for every point added.
	 */
	public void addMesure(float mesure,int index) {
		
		listMesureValidity.get(index).add(true);
		
		listCurve.get(index).addLast(null, mesure);
		dynamicPlot.drawNewPoint();

	}

	/**
	 * Acts only when the code differs from the stored one: the title becomes C° for 0 and F° for
	 * anything else, and the curve's existing points are discarded. This throws
	 * IndexOutOfBoundsException on a graph built without a legend, because tempUnit is then empty.
	 */
	public void updateTempUnit(int value, int indexC) {

		if (tempUnit.get(indexC) != value) {

			String temperUnitString = null;

			tempUnit.set(indexC, value);

			if (value == 0) {
				temperUnitString = "C\u00B0";
			} else {
				temperUnitString = "F\u00B0";
			}

			listCurve.get(indexC).setTitle(temperUnitString);

			clearGraph(indexC);

		}

	}

	/**
	 * Empties one curve and its flags, then passes zeros to setMaxRangeValueLenght and
	 * setBornInfSupValue. It also restores the domain to 0..sizeTimeWindow with the step from
	 * init, removes markers and redraws. These plot resets apply to the whole plot even though
	 * only one curve is cleared.
	 */
	public void clearGraph(int indexC) {
		
			while (listCurve.get(indexC).size() > 0) {
				listCurve.get(indexC).removeLast();
			}
			listMesureValidity.get(indexC).clear();
		
		if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_FIFO) {
			pointPosition = -1;
		}
		dynamicPlot.setMaxRangeValueLenght(0);
		dynamicPlot.setBornInfSupValue(0, 0);

		dynamicPlot.setDomainBoundaries(0, sizeTimeWindow, BoundaryMode.FIXED);
		dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);
		dynamicPlot.removeMarkers();

		dynamicPlot.redraw();
	}

	/**
	 * Same reset as clearGraph(int), but every curve is emptied before the single redraw.
	 */
	public void clearGraph() {
		for(int i = 0;i < curveNbre;i++){
			while (listCurve.get(i).size() > 0) {
				listCurve.get(i).removeLast();
			}
			listMesureValidity.get(i).clear();
		}
		
		if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_FIFO) {
			pointPosition = -1;
		}
		dynamicPlot.setMaxRangeValueLenght(0);
		dynamicPlot.setBornInfSupValue(0, 0);

		dynamicPlot.setDomainBoundaries(0, sizeTimeWindow, BoundaryMode.FIXED);
		dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);
		dynamicPlot.removeMarkers();

		dynamicPlot.redraw();
	}

	/**
	 * Returns the point count of the longest curve, or 0 when every curve is empty; curves of 5
	 * and 3 points give 5.
	 */
	public int getMaxCurvesSize() {

		int max = 0;

		for (int i = 0; i < curveNbre; i++) {

			if (listCurve.get(i).size() > max) {

				max = listCurve.get(i).size();

			}
		}

		return max;

	}

	public void setTouchEvent(boolean active) {

		dynamicPlot.initTouchHandling(active);

	}

	public void refresh() {
		dynamicPlot.referesh();

	}

	/**
	 * In trend mode the marker goes on the last index of the longest curve, so 4 when that curve
	 * holds 5 points, and 0 when every curve is empty. In other modes it goes on pointPosition.
	 * The marker is stored with its position, added to the plot, and shown by the final redraw.
	 */
	void addMarkerPlayPause() {
		if (dynamicPlot.getModeGraph() == MultitouchPlot.MODE_TREND) {
			Log.e(TAG, "addMarkerPlayPause : getMaxCurvesSize " + getMaxCurvesSize());
			int lastIndex = getMaxCurvesSize()-1;
			if(lastIndex < 0){
				lastIndex = 0;
			}
			XValueMarker markerxPlay = new XValueMarker(lastIndex, "", labelPosition,
					Color.RED, Color.RED);

			dynamicPlot.storeMarker(markerxPlay, lastIndex);
			dynamicPlot.addMarker(markerxPlay);
		} else {
			Log.e(TAG, "addMarkerPlayPause : pointPosition " + pointPosition);
			XValueMarker markerxPlay = new XValueMarker(pointPosition, "", labelPosition,
					Color.RED, Color.RED);
			dynamicPlot.storeMarker(markerxPlay, pointPosition);
			dynamicPlot.addMarker(markerxPlay);
		}

		dynamicPlot.redraw();
	}

}
