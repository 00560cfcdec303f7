/*
 * Builds a plot of recorded measures over a fixed duration, with one line series per curve, each
 * drawn in its own colour. The constructor inflates the graph_tab layout and creates a formatter,
 * a series and a validity list per curve in the same index order. It then calls init, which finds
 * the MultitouchPlot in that layout, attaches the series and sets up axes, grid, labels and
 * colours. After that, addMesure appends points to one curve, and refreshMeasures and
 * setTouchEvent pass straight through to the plot.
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
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GraphLayoutDownloadMeasures extends LinearLayout {

	public static String TAG = "GraphLayoutDownloadMeasures";
	public static boolean DEBUG = false;

	Context context;

	private MultitouchPlot dynamicPlot;
	
	/**
	 * Domain step between grid lines. It is computed in init from graphDuration and also passed to
	 * the plot through setXAxediv.
	 */
	double div;

	List<SimpleXYSeries> listCurve = new ArrayList<SimpleXYSeries>();
	
	/**
	 * One list of flags per curve, kept the same length as that curve's series by addMesure, and
	 * handed to the plot at the end of init.
	 */
	List<List<Boolean>> listMesureValidity = new ArrayList<List<Boolean>>();

	String title;// Title of Graph
	boolean current = false;

	int graphDuration;// Duration shown by the graph

	int curveNbre = 1;

	List<LineAndPointFormatter> listFormatter = new ArrayList<LineAndPointFormatter>();

	List<Integer> listColor;

	private Date mStartDate;
	private Date mCurrentDate;



	/**
	 * Series, formatters and validity lists are built in the same index order, so index a names
	 * the same curve in all three. init is called last because it reads all of them.
	 */
	public GraphLayoutDownloadMeasures(Context context, final String title,
			final int graphDuration, final int curveNbre,
			final List<Integer> listColor, Date mStartDate) {
		super(context);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this LinearLayout, which is what lets findViewById in
		// init reach the plot view.
		inflater.inflate(R.layout.graph_tab, this, true);

		this.graphDuration = graphDuration;
		this.curveNbre = curveNbre;
		this.title = title;
		this.listColor = listColor;
		this.mStartDate = mStartDate;
		this.mCurrentDate = mStartDate;

		// Formatter for the line
		for (int f = 0; f < curveNbre; f++) {
			// Colour f draws both the line and the points of curve f, so listColor needs at least
			// curveNbre entries or this throws IndexOutOfBoundsException.
			listFormatter.add(new LineAndPointFormatter(listColor.get(f),
					listColor.get(f), null, (PointLabelFormatter) null));
		}

		// Declaration des serie pour la courbe
		for (int x = 0; x < curveNbre; x++) {
			listCurve.add(new SimpleXYSeries(""));

			listMesureValidity.add(new ArrayList<Boolean>());

		}

		init();

	}
	
	public void setCurrent(boolean bool){
		current = bool;
	}

	/**
	 * Every plot call here goes through the view found by findViewById, so init depends on the
	 * layout inflated in the constructor. Series are added in index order so the plot's curve
	 * order matches listCurve.
	 */
	protected void init() {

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

		dynamicPlot.getLegendWidget().setVisible(false);

		// Disable, remove the legend
		dynamicPlot.getLayoutManager().remove(dynamicPlot.getLegendWidget());

		dynamicPlot.getGraphWidget().setRangeLabelWidth(50);
		dynamicPlot.setRangeFormat();

		for (int a = 0; a < curveNbre; a++) {

			dynamicPlot.addSeries(listCurve.get(a), listFormatter.get(a));

		}

		dynamicPlot.setDomainStepMode(XYStepMode.INCREMENT_BY_VAL);

		dynamicPlot.setTicksPerDomainLabel(3);
		dynamicPlot.setTicksPerRangeLabel(1);

		dynamicPlot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
		// androidplot 0.6 has one grid line paint per axis: both axes share the domain one.
		dynamicPlot.getGraphWidget().setRangeGridLinePaint(dynamicPlot.getGraphWidget().getDomainGridLinePaint());
		dynamicPlot.getGraphWidget()
				.getDomainGridLinePaint()
				.setPathEffect(
						new DashPathEffect(new float[] { 1, 1 }, 1));

		// The vertical axis is fixed at -10 to 10 with a step of 2, which gives eleven graduations
		// whatever the data.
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
						getResources().getInteger(R.integer.domain_origin_size));
		
		dynamicPlot
				.getGraphWidget()
				.getDomainLabelPaint()
				.setTextSize(
						getResources().getInteger(R.integer.domain_label_size));
		
		dynamicPlot
				.getGraphWidget()
				.getRangeOriginLabelPaint()
				.setTextSize(
						getResources().getInteger(R.integer.range_origin_size));
		
		dynamicPlot
				.getGraphWidget()
				.getRangeLabelPaint()
				.setTextSize(
						getResources().getInteger(R.integer.range_label_size));
		
		dynamicPlot
				.getGraphWidget()
				.setMarginBottom(
						getResources().getInteger(R.integer.graph_margin_bottom));
		
		dynamicPlot
				.getGraphWidget()
				.setMarginLeft(
						getResources().getInteger(R.integer.graph_margin_left));
		
		// Disable, remove the range label
		dynamicPlot.getLayoutManager().remove(dynamicPlot.getRangeLabelWidget());
		
		// A duration above 10 is split into ten domain steps, so 3600 gives a div of 360.0. A
		// duration of 10 or less steps by 1, so 5 gives five steps.
		div = 1;
		if (graphDuration > 10) {
			
			div = graphDuration*0.1;
						
		}
		
		dynamicPlot.setXAxediv(div);
		dynamicPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, div);

		// graphDuration/86400 is integer division and passes whole days only: 172800 gives 2, and
		// any duration under 86400 gives 0.
		dynamicPlot.setDomainFormat(10, mStartDate, graphDuration/86400);

		
		dynamicPlot.setSampleSize(graphDuration);
		// The domain spans 0 to graphDuration, the same count passed as the sample size just
		// above.
		dynamicPlot.setDomainBoundaries(0, graphDuration, BoundaryMode.FIXED);
		dynamicPlot.setModeGraph(MultitouchPlot.MODE_TREND);
		dynamicPlot.setListMesureValidity(listMesureValidity);
	}


	/**
	 * The x value is temps plus the curve's size before this point times freq_acq. With temps 100
	 * and freq_acq 5, successive points land at 100, 105 and 110. The flag is appended first so
	 * both per-curve lists grow together, and an index at or above curveNbre throws.
	 */
	public void addMesure(int temps, float mesure, int index,int freq_acq) {
		
		listMesureValidity.get(index).add(true);
		
		listCurve.get(index).addLast(temps+listCurve.get(index).size()*freq_acq, mesure);
	}
	
	public void setTouchEvent(boolean active) {
		
		
		dynamicPlot.initTouchHandling(active);
		
	}

	/**
	 * addMesure itself triggers no drawing, so call this after adding points to have the plot
	 * redraw the recorded measures.
	 */
	public void refreshMeasures() {
		dynamicPlot.refreshDownloadMeasures();
		
	}

}
