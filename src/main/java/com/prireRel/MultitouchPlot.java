package com.prireRel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.xy.XYSeries;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.DynamicTableModel;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeriesFormatter;
import com.androidplot.xy.XYStepMode;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.ui.YPositionMetric;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MultitouchPlot  extends XYPlot implements View.OnTouchListener{

	/**
	 * Values compared with MODE_G: in FIFO mode the FIFO position marker is shown, and referesh
	 * keeps a fixed 0..SAMPLE_SIZE window instead of centring on the newest point.
	 */
	public static final int MODE_TREND = 0;
	public static final int MODE_FIFO = 1;
	int MODE_G;
	public int SAMPLE_SIZE;
	/**
	 * Gesture state for onTouch: NONE until the first touch, then one-finger drag, or two-finger
	 * drag once a second pointer lands far enough away.
	 */
	private int mode = NONE;
	public static String TAG = "MultitouchPlotNewDesigne";
	/**
	 * Number of curves the loops read from listCurve and listMesureValidity, always by index below
	 * this value; it is not kept in step with addSeries.
	 */
	int curveNbre=1;
	private static final int NONE = 0;
	/**
	 * Domain span used by drawDataBaseRecords, which shows records 0..NbrRecords at once.
	 */
	int NbrRecords;
	private static final int ONE_FINGER_DRAG = 1;
	private static final int TWO_FINGERS_DRAG = 2;
	/**
	 * Filled by addSeries; the cast there means only SimpleXYSeries can be added.
	 */
	List<SimpleXYSeries> listCurve=new ArrayList<>();
	/**
	 * One list of flags per curve, indexed like that curve's points; points flagged false are left
	 * out of the Y bounds.
	 */
	List<List<Boolean>> listMesureValidity = new ArrayList<>();
	/**
	 * X and Y extremes over all data seen; they only ever widen, and the X pair clamps scroll and
	 * zoom windows.
	 */
	private Number minXSeriesValue;
	private Number maxXSeriesValue;
	/**
	 * Set by a pinch and by a scroll respectively, cleared by referesh and the other reset
	 * methods; while zoom lock is set, drawNewPoint leaves the window and Y range alone.
	 */
	boolean isInZoomLock=false;
	boolean isInScrollLock=false;
	/**
	 * Point index from which calculateNewMaxMin resumes its scan, so each touch event looks only
	 * at points added since the previous scan.
	 */
	private int offset;
	private Number maxYSeriesValue;
	private Number minYSeriesValue;
	/**
	 * Candidate window computed by scroll or zoom, then clamped by the matching fixBoundaries
	 * method before onTouch applies it.
	 */
	private Number newMinX;
	private Number newMaxX;

	/**
	 * Last finger position; each drag move is measured against it and then replaces it.
	 */
	private PointF firstFinger;

	private float lastScrolling;

	/**
	 * Signed X difference between the two fingers; its sign shows which finger is on the left.
	 */
	private float distBetweenFingers;

	/**
	 * Lowest domain origin a scroll may reach; in real-time mode a drag is ignored while the
	 * origin sits here and no scroll has yet taken place.
	 */
	float LEFT_BOUNDARY = 0;
	boolean isRealTime = false;
	int Period_Second;
	/**
	 * Step and Y range written by calculBornes and applied as the range boundaries.
	 */
	double division;
	double borne_inf;
	double borne_sup;

	//les marker sont ajoutés dans storedMarkers
	List<XValueMarker> storedMarkers = new ArrayList<>();
	/**
	 * Domain position of the marker at the same index in storedMarkers.
	 */
	List<Number> storedPositionMarkers = new ArrayList<>();
	// The day markers among storedMarkers, rebuilt on every boundary change.
	List<XValueMarker> dayMarkers = new ArrayList<>();
	/**
	 * The single FIFO marker is built once and moved by SetPositionFifoMarker rather than
	 * recreated.
	 */
	YPositionMetric fifoLabelPosition= new YPositionMetric(0, YLayoutStyle.ABSOLUTE_FROM_TOP);
	XValueMarker  posFifoMarker = new XValueMarker(0, "",  fifoLabelPosition, getResources().getColor(R.color.graph_marker_fifo), getResources().getColor(R.color.graph_marker_fifo));
	/**
	 * -1 means no FIFO marker is placed.
	 */
	Number indexFifoMarker = -1;

	private Date mStaDate;
	Format normalFormat;
	Format zoomFormat;



	/**
	 * Turns a domain value into a label counted in seconds from mStaDate: with a start of
	 * 10:00:00, value 90 gives 10:01:30; under two days only the time is shown, otherwise date and
	 * time. Without a start date the integer itself is printed.
	 */
	Format domainFormatForFirstRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			int i=((Number)object).intValue();
			if (mStaDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, i);
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				return new StringBuffer(String.valueOf(i));
			}
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}
	};

	Format domainFormatForSecondRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			// Each domain unit counts as 2 seconds here, so value 90 gives 10:03:00 from a
			// 10:00:00 start.
			int i=2*((Number)object).intValue();
			if (mStaDate != null){
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, i);
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				return new StringBuffer(String.valueOf(i));
			}
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}
	};
	Format domainFormatForThirdRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			// Each domain unit counts as 5 seconds here, so value 90 gives 10:07:30 from a
			// 10:00:00 start.
			int i=5*((Number)object).intValue();

			if (mStaDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, i);
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				return new StringBuffer(String.valueOf(i));
			}

		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;



		}
	};


	/**
	 * Zoomed variant, used while pinching; fractional values are kept for the plain-number label,
	 * while a date label still truncates to whole seconds.
	 */
	Format domainZoomFormatForFirstRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			Double d=new Double(((Number)object).doubleValue());
			if (mStaDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, d.intValue());
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				// Whole values print as integers and others with two decimals in the default
				// locale, so 12.5 gives 12.50.
				boolean isInteger = d.equals(new Double(d.intValue()));
				String str;
				if(isInteger)
					str= String.valueOf(d.intValue());
				else
					str=String.format("%.02f",d);

				return new StringBuffer(str);
			}
			}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;


		}
	};

	Format domainZoomFormatForSecondRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			// Doubled to match domainFormatForSecondRange, so labels keep the same meaning when
			// the zoom format takes over.
			Double d=2*new Double(((Number)object).doubleValue());
			if (mStaDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, d.intValue());
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				boolean isInteger = d.equals(new Double(d.intValue()));
				String str;
				if(isInteger)
					str= String.valueOf(d.intValue());
				else
					str=String.format("%.02f",d);

				return new StringBuffer(str);
			}
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}
	};


	Format domainZoomFormatForThirdRange=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			// Multiplied by 5 to match domainFormatForThirdRange.
			Double d=5*new Double(((Number)object).doubleValue());
			if (mStaDate != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mStaDate);
				calendar.add(Calendar.SECOND, d.intValue());
				Date date = calendar.getTime();
				if (mNbrDays < 2) {
					return new StringBuffer(GeneralActivity.Gen_GetTimeFormatFromDate(getContext(), date));
				}else{
					return new StringBuffer(GeneralActivity.Gen_GetDateTimeFromDate(getContext(),date));
				}
			}else
			{
				boolean isInteger = d.equals(new Double(d.intValue()));
				String str;
				if(isInteger)
					str= String.valueOf(d.intValue());
				else
					str=String.format("%.02f",d);

				return new StringBuffer(str);
			}
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;
		}
	};

	/**
	 * Chooses time-only or date-time labels; set by setDomainFormat and recomputed by each
	 * setDomainBoundaries call while a start date exists.
	 */
	float mNbrDays=0;

	public MultitouchPlot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultitouchPlot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultitouchPlot(Context context, String s) {
		super(context, s);
	}

	public boolean isRealTime() {
		return isRealTime;
	}

	public void setRealTime(boolean realTime) {
		isRealTime = realTime;
	}

	/**
	 * Registers this view as its own touch listener, or removes it so gestures no longer move the
	 * plot.
	 */
	void initTouchHandling(boolean isHandlingEnabled) {
		if (isHandlingEnabled)
			setOnTouchListener(this);
		else
			setOnTouchListener(null);
	}

	public void setModeGraph(int mode){
		MODE_G=mode;
	}
	public int getModeGraph(){
		return MODE_G;
	}

	public int getSampleSize() {
		return SAMPLE_SIZE;
	}

	public void setSampleSize(int sampleSize) {
		this.SAMPLE_SIZE = sampleSize;
	}

	/**
	 * Domain step applied when a display method resets the window; scroll and zoom compute their
	 * own step.
	 */
	public void setXAxediv(double xAxediv) {
		this.xAxediv = xAxediv;
	}

	double xAxediv;



	public double getBorne_inf() {
		return borne_inf;
	}

	public double getBorne_sup() {
		return borne_sup;
	}

	public void setCurveNbre(int curveNbre) {
		this.curveNbre = curveNbre;
	}

	public int getCurveNbre() {
		return curveNbre;
	}

	public void setNbrRecords(int nbrRecords) {
		this.NbrRecords = nbrRecords;
	}
	/**
	 * Replaces the whole flag list; it must have one entry per curve and one flag per point, or
	 * the Y bound loops will index past it.
	 */
	public void setListMesureValidity(List<List<Boolean>> listMesureValidity) {
		this.listMesureValidity = listMesureValidity;
	}

	/**
	 * Drops the first stored marker at the same position from the stored lists, re-shows stored
	 * markers from the domain origin up to the longest curve size, then places the FIFO marker at
	 * the new position.
	 */
	public void SetPositionFifoMarker(Number position){

		for(int i =0; i< storedMarkers.size();i++) {
			if (storedPositionMarkers.get(i).floatValue() == position.floatValue()){
				this.removeMarker(i);
				Number min = getDomainOrigin();
				if(min != null)
					showStoredMarkerInNewRange(min,  getMaxCurvesSize());
				break;
			}
        }
        indexFifoMarker = position;
        posFifoMarker.setValue(position);
        addMarker(posFifoMarker);
    }
/////////////////les marker sont ajoutés dans storedMarkers/////////////////////////
   public void storeMarker(XValueMarker marker,Number positionMarker){
		// Only records the marker in the parallel lists; it reaches the plot later through
		// showStoredMarkerInNewRange or a direct addMarker.
		storedPositionMarkers.add(positionMarker);
        storedMarkers.add(marker);
	}

	public void clearStoredMarker(){
		storedMarkers.clear();
		storedPositionMarkers.clear();
	}

	/**
	 * Clears the FIFO index and the stored lists before the plot's own markers, so a later
	 * showStoredMarkerInNewRange cannot bring any back.
	 */
	@Override
	public int removeMarkers(){
		indexFifoMarker = -1;
		clearStoredMarker();
		return super.removeMarkers();
	}

	/**
	 * Removes only from the stored lists, keeping them parallel; the plot is rebuilt from them by
	 * showStoredMarkerInNewRange, and the return value is always 0.
	 */
	public  int removeMarker(int index){
		storedMarkers.remove(index);
		storedPositionMarkers.remove(index);
		return 0;
	}

	/**
	 * Clears the plot's X markers and re-adds each stored marker whose position lies in the
	 * inclusive range: with window 0..100 a marker at 100 shows and one at 150 does not.
	 */
	public void showStoredMarkerInNewRange(Number min, Number max){
		this.removeXMarkers();
		for(int i=0; i< storedMarkers.size();i++) {
			if ((storedPositionMarkers.get(i).floatValue() >= min.floatValue())
					&& (storedPositionMarkers.get(i).floatValue() <= max.floatValue()))
				addMarker(storedMarkers.get(i));
		}
		// The FIFO marker is re-added only in FIFO mode, only when it has a position, and only
		// when that position is in range.
		if(MODE_G == MODE_FIFO){
			if(indexFifoMarker.intValue()!=-1){
				if((indexFifoMarker.floatValue() >= min.floatValue())
						&& (indexFifoMarker.floatValue() <= max.floatValue()))
					addMarker(posFifoMarker);
			}
		}
	}

	/**
	 * Widens the tracked X and Y extremes with every point of the new series before handing it to
	 * the plot.
	 */
	@Override
	public boolean addSeries(XYSeries series,
							 XYSeriesFormatter mFormatter) {
		listCurve.add((SimpleXYSeries) series);
		for(int i = 0;i<series.size();i++)
		{
			if(minXSeriesValue==null || minXSeriesValue.doubleValue()>series.getX(i).doubleValue()){
				minXSeriesValue = series.getX(i);
			}
			if(maxXSeriesValue==null || maxXSeriesValue.doubleValue()<series.getX(i).doubleValue()){
				maxXSeriesValue = series.getX(i);
			}
			if(minYSeriesValue==null || minYSeriesValue.doubleValue()>series.getY(i).doubleValue()){
				minYSeriesValue = series.getY(i);
			}
			if(maxYSeriesValue==null || maxYSeriesValue.doubleValue()<series.getY(i).doubleValue()){
				maxYSeriesValue = series.getY(i);
			}
		}
		offset = 0; //to force the calculateNewMaxMin to loop through all data

		return super.addSeries(series, mFormatter);
	}

	public Number getMaxXSeriesValue() {
		return maxXSeriesValue;
	}

	/**
	 * Scans only points from offset up to each curve's size, then moves offset to the longest
	 * curve size: with sizes 100 and 120 and offset 100, only points 100..119 of the longer curve
	 * are read.
	 */
	public void calculateNewMaxMin(){
		for(int k=0;k<curveNbre;k++) {
			for (int i =offset; i< listCurve.get(k).size();i++){
				if(minXSeriesValue==null || minXSeriesValue.doubleValue()>listCurve.get(k).getX(i).doubleValue()){
					minXSeriesValue = listCurve.get(k).getX(i);
				}
				if(maxXSeriesValue==null || maxXSeriesValue.doubleValue()<listCurve.get(k).getX(i).doubleValue()){
					maxXSeriesValue = listCurve.get(k).getX(i);
				}
				if(minYSeriesValue==null || minYSeriesValue.doubleValue()>listCurve.get(k).getY(i).doubleValue()){
					minYSeriesValue = listCurve.get(k).getY(i);
				}
				if(maxYSeriesValue==null || maxYSeriesValue.doubleValue()<listCurve.get(k).getY(i).doubleValue()){
					maxYSeriesValue = listCurve.get(k).getY(i);
				}
			}
		}

		offset = getMaxCurvesSize();
	}
	/**
	 * Computes Y bounds from the valid points between startIndex and lastIndex inclusive and
	 * applies them as a fixed range; a startIndex at or beyond the longest curve leaves the range
	 * as it is.
	 */
	public void setBornInfSupValue(int startIndex, int lastIndex){

		if(getMaxCurvesSize()<=startIndex)//Si StartIndex est supperieur a la taille du callback on return pour eviter le crash
			return;

		if(getMaxCurvesSize()==0){ //Si la calback est vide
			calculBornes(0,0);

			if(borne_sup > borne_inf) {
				setRangeBoundaries(borne_inf, borne_sup, BoundaryMode.FIXED);
				setRangeStep(XYStepMode.INCREMENT_BY_VAL, division);
			}

		}else{ //Si le callback n'est pas vide
			if(getMaxCurvesSize()>=startIndex)
			{

				// lastIndex is inclusive in the loop below, so it is clamped to the last existing
				// index.
				lastIndex=Math.min(getMaxCurvesSize()-1 ,lastIndex);

				// Both extremes start from the first valid Y value found, so invalid points cannot
				// set them; if none is valid both start at 0.
				double minY=getValuefromCurves(startIndex,lastIndex);
				double maxY=getValuefromCurves(startIndex,lastIndex);

                // A point counts only if that curve is long enough to hold it and its validity
                // flag is true, since curves may have different lengths.
                for(int k=0;k<curveNbre;k++) {
                    for (int i = startIndex; i <= lastIndex; i++){
						if(i<listCurve.get(k).size() && listMesureValidity.get(k).get(i)) //Si le point est valide
                            if(listCurve.get(k).getY(i).doubleValue()<minY)
                                minY=listCurve.get(k).getY(i).doubleValue();
						if(i<listCurve.get(k).size() && listMesureValidity.get(k).get(i)) //Si le point est valide
                            if(listCurve.get(k).getY(i).doubleValue()>maxY)
                                maxY=listCurve.get(k).getY(i).doubleValue();
					}
                }
                // The range is applied only when calculBornes gives a non-empty interval.
                calculBornes(minY,maxY);

                if(borne_sup > borne_inf) {
                    setRangeBoundaries(borne_inf, borne_sup, BoundaryMode.FIXED);
                    setRangeStep(XYStepMode.INCREMENT_BY_VAL, division);
                }
			}
		}

	}
	/**
	 * Keeps a window of SAMPLE_SIZE points ending at the newest data: SAMPLE_SIZE 100, 250 points
	 * and origin 120 give a gap of 130, so the origin moves to 150 and the window becomes
	 * 150..250. While zoomed, only the markers follow the data; the window and Y range stay where
	 * the user put them.
	 */
	public void drawNewPoint(){
		Number current_first_visible_data = getDomainOrigin();
		if(current_first_visible_data!=null){
			if((getMaxCurvesSize()-current_first_visible_data.intValue())>SAMPLE_SIZE){
				current_first_visible_data = getMaxCurvesSize() - SAMPLE_SIZE;
				showStoredMarkerInNewRange(current_first_visible_data, getMaxCurvesSize());
				if(!isInZoomLock){
					setDomainBoundaries(current_first_visible_data, getMaxCurvesSize(), BoundaryMode.FIXED); //Afficher un écran de taille constante SampleSize avec last-visible=last-data inséré
					setDomainStep(XYStepMode.INCREMENT_BY_VAL,xAxediv);
				}
			}
			// Runs even when the window did not move, so a new point in view still updates the Y
			// range.
			if(!isInZoomLock){
				setBornInfSupValue(current_first_visible_data.intValue(), getMaxCurvesSize());
			}
		}

		redraw();

	}

	/**
	 * Resets zoom and scroll, goes back to the first SAMPLE_SIZE points with the normal format,
	 * and rebuilds Y bounds and markers for that window.
	 */
	public void refreshDownloadMeasures(){
		this.calculateMinMaxVals();
		isInZoomLock = false;//reset zoom
		isInScrollLock = false;
		setDomainValueFormat(normalFormat);
		setDomainBoundaries(0,SAMPLE_SIZE,BoundaryMode.FIXED);
		setDomainStep(XYStepMode.INCREMENT_BY_VAL, xAxediv);
		setBornInfSupValue(0,SAMPLE_SIZE);
		showStoredMarkerInNewRange(0,SAMPLE_SIZE);
		redraw();
	}

	/**
	 * In trend mode, once half a window of data exists, the newest point is centred: 300 points
	 * with SAMPLE_SIZE 100 give window 250..350, with Y bounds from points 250..300. Before that,
	 * the window stays 0..SAMPLE_SIZE. FIFO mode always shows 0..SAMPLE_SIZE with Y bounds over
	 * all data.
	 */
	public void referesh(){
		//fenetre centrée du callback
		this.calculateMinMaxVals();
		if(MODE_G==MODE_TREND){
			if(getMaxCurvesSize()>=SAMPLE_SIZE/2){

				int min = getMaxCurvesSize()-SAMPLE_SIZE/2 ;
				int max = getMaxCurvesSize()+SAMPLE_SIZE/2;
				setBornInfSupValue(min, getMaxCurvesSize());
				showStoredMarkerInNewRange(min,max );
				setDomainBoundaries(min,max,BoundaryMode.FIXED);
			}else{ // jusqu'a ce que getMaxCurvesSize()>=SAMPLE_SIZE/2
				Number min = getDomainOrigin();
				if(min != null){
					setBornInfSupValue(min.intValue(), getMaxCurvesSize());
					showStoredMarkerInNewRange(min,SAMPLE_SIZE );
					setDomainBoundaries(0,SAMPLE_SIZE,BoundaryMode.FIXED);
				}
			}
		}else{ //FIFO mode
			showStoredMarkerInNewRange(0,SAMPLE_SIZE );
			setDomainBoundaries(0,SAMPLE_SIZE,BoundaryMode.FIXED);
			setBornInfSupValue(0, getMaxCurvesSize());
		}
		setDomainStep(XYStepMode.INCREMENT_BY_VAL, xAxediv);
		setDomainValueFormat(normalFormat);
		isInZoomLock = false;//reset zoom
		isInScrollLock = false;
		redraw();
	}
	/**
	 * Shows all NbrRecords records at once; unlike the other reset methods it leaves the scroll
	 * lock and the markers as they are.
	 */
	public void drawDataBaseRecords(){
		this.calculateMinMaxVals();
		isInZoomLock = false;//reset zoom
		setDomainValueFormat(normalFormat);
		setDomainBoundaries(0,NbrRecords,BoundaryMode.FIXED);
		setDomainStep(XYStepMode.INCREMENT_BY_VAL, xAxediv);

		setBornInfSupValue(0,NbrRecords);
		redraw();
	}

	/**
	 * Always returns true so the view consumes every event. The extremes are refreshed first so
	 * clamping includes points added since the last touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(getMaxCurvesSize()==0)
			return true; //Si la callback est vide
		calculateNewMaxMin();
		// handle touch events
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_UP:
				// The drag goes on from the finger still down, not from the first touch-down point.
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				firstFinger = new PointF(event.getX(remaining), event.getY(remaining));
				mode = ONE_FINGER_DRAG;
				break;
			case MotionEvent.ACTION_DOWN:
				firstFinger = new PointF(event.getX(), event.getY());
				mode = ONE_FINGER_DRAG;
				break;
			// Zoom starts only if the fingers are more than 5 px apart horizontally, so a
			// near-zero distance never becomes the divisor of the scale; otherwise the gesture
			// stays a one-finger drag.
			case MotionEvent.ACTION_POINTER_DOWN:
				distBetweenFingers = distance(event);

				if (distBetweenFingers > 5f || distBetweenFingers < -5f) {
					mode = TWO_FINGERS_DRAG;
					setDomainValueFormat(zoomFormat);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == ONE_FINGER_DRAG) { // gestion d'Un scroll

					calculateMinMaxVals();
					// In real-time mode a drag at the left boundary is ignored until one scroll
					// has been applied.
					if (isRealTime()) {
						Number current_first_visible_data = getDomainOrigin();
						if(current_first_visible_data!=null){
							if((!isInScrollLock)&&
									current_first_visible_data.intValue() == LEFT_BOUNDARY) //gestion du scroll du bord graphique et pas d'un scroll
								return true;
						}
					}
					PointF oldFirstFinger = firstFinger;
					firstFinger = new PointF(event.getX(), event.getY());
					// Moving the finger left gives a positive pan, which shifts the window toward
					// later data.
					lastScrolling = oldFirstFinger.x - firstFinger.x;
					scroll(lastScrolling);

					fixBoundariesForScroll();
					// The window is applied only if it starts at 0 or later, is non-empty and ends
					// within the data.
					if((newMinX.intValue() >= 0)&&(newMinX.intValue()< newMaxX.intValue())&&(newMaxX.intValue()<= maxXSeriesValue.intValue())){

						isInScrollLock = true;

						showStoredMarkerInNewRange(newMinX,newMaxX );
						setDomainBoundaries(newMinX,newMaxX,BoundaryMode.FIXED);
						setBornInfSupValue(newMinX.intValue(),newMaxX.intValue());

						// Tick step is a tenth of the visible span when the span exceeds 10 (span
						// 200 gives step 20), otherwise 1; while zoomed it is always a tenth.
						int major = newMaxX.intValue()-newMinX.intValue();
						if(!isInZoomLock ) {
							if(major>10) //pas d'un dixième de la plage affichée, sinon pas de 1
								setDomainStep(XYStepMode.INCREMENT_BY_VAL, major * 0.1);
							else
								setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
						}else{
							setDomainStep(XYStepMode.INCREMENT_BY_VAL, major*0.1);
						}
						redraw();
					}
				} else if (mode == TWO_FINGERS_DRAG) {
					calculateMinMaxVals();
					float oldDist = distBetweenFingers;
					float newDist = distance(event);
					// A sign change means the fingers crossed; that event is skipped and the
					// stored distance kept, so the scale never turns negative.
					if (oldDist > 0.0f && newDist < 0.0f
							|| oldDist < 0.0f && newDist > 0.0f)
						break;
					distBetweenFingers = newDist;
					// Spreading the fingers from 200 px to 400 px gives scale 0.5, halving the
					// visible span; pinching them together widens it.
					float scale = oldDist / distBetweenFingers;
					zoom(scale);
					fixBoundariesForZoom();

					// No upper check here, since fixBoundariesForZoom has already clamped the
					// right edge to the data.
					if((newMinX.intValue() >= 0)&&(newMinX.intValue()< newMaxX.intValue())){
						isInZoomLock = true;
						showStoredMarkerInNewRange(newMinX,newMaxX );
						setDomainBoundaries(newMinX,newMaxX,BoundaryMode.FIXED);
						setBornInfSupValue( newMinX.intValue(),newMaxX.intValue() );
						setDomainStep(XYStepMode.INCREMENT_BY_VAL,((double)newMaxX.intValue() - newMinX.intValue())*0.1);
						redraw();
					}
				}
				break;
		}
		return true;
	}
	//For handling Scroll
	private void scroll(float pan) {
		float min = getCalculatedMinX().floatValue();
		float max = getCalculatedMaxX().floatValue();
		float domainSpan = max - min;
		float step = domainSpan / getWidth();
		float offset = step *pan;
		newMinX = min + offset;
		newMaxX = max + offset;
	}

	/**
	 * Clamps the scrolled window to the data while keeping its span, first against the left end
	 * and then against the right end.
	 */
	private void fixBoundariesForScroll() {
		float span = newMaxX.floatValue() - newMinX.floatValue();
		if(newMinX.floatValue()<minXSeriesValue.floatValue()){
			newMinX =  minXSeriesValue;
			newMaxX = newMinX.floatValue()+span;
		}
		if (newMaxX.floatValue() > maxXSeriesValue.floatValue()) {
			newMaxX = maxXSeriesValue.intValue();
			newMinX = newMaxX.floatValue()- span;
		}
		// keep only 3 digit after the '.' to avoid having too many points with no data behind it (because of screen resolution)
		double roundedMin = newMinX.floatValue();
		roundedMin = Math.round(roundedMin * 1000);
		newMinX = roundedMin / 1000;
		// Only the left edge is moved to LEFT_BOUNDARY here; the right edge stays where it was.
		if(newMinX.floatValue()<=LEFT_BOUNDARY){ //Scroll border
			newMinX =	LEFT_BOUNDARY;
		}
	}

	//For handling Zoom
	private float distance( MotionEvent event) {
		//return the x diff only
		return event.getX(0) - event.getX(1);
	}

	/**
	 * Scales the current span about its midpoint: window 0..100 with scale 0.5 becomes 25..75.
	 * Infinite, NaN or near-zero scales are ignored, so the window never collapses or becomes
	 * undefined.
	 */
	private void zoom(float scale) {
		//Andjust scale to avoid bug that could lead to stop working zoom function
		if (Float.isInfinite(scale) || Float.isNaN(scale))
			return;
		if(scale >-0.001 && scale<0.001)
			return;

		float min = getCalculatedMinX().floatValue();
		float max = getCalculatedMaxX().floatValue();
		float domainSpan = max - min;
		float domainMidPoint = max - domainSpan / 2.0f;
		float offset = domainSpan * scale / 2.0f;
		newMinX = domainMidPoint - offset;
		newMaxX = domainMidPoint + offset;
	}

	/**
	 * Each edge is clamped on its own, so near the ends of the data the span shrinks instead of
	 * shifting.
	 */
	private void fixBoundariesForZoom() {
		if(newMinX.floatValue()<minXSeriesValue.floatValue()){
			newMinX =  minXSeriesValue;
		}
		if (newMaxX.floatValue() > maxXSeriesValue.floatValue()) {
			newMaxX = maxXSeriesValue;
		}
	}

	/**
	 * Base-10 logarithm used by calculBornes to find the power of ten of a value.
	 */
	public double log10(double x) {
		return Math.log(x) / Math.log(10. );
	}

	/**
	 * Finds a Y window of ten divisions that contains xMin..xMax and sets borne_inf, borne_sup and
	 * division. The power of ten is never below 1, so a division is never finer than 0.1.
	 */
	public void calculBornes(double xMin,double xMax){



		double fStep;
		double lBmax, lAbsMax,lTemp,lPowerOfTen,lMult;
		int lRes;


		//ComputeInterval
		fStep = Math.abs(xMax-xMin);


		lAbsMax = Math.max(Math.abs(xMin),Math.abs(xMax));
		// Narrow case, where the spread is at most 10% of the largest magnitude. For 100..105:
		// power 100 gives step 10, the midpoint 102.5 floors to 100, and the window is 50..150
		// with division 10. For 0..0 the window is -0.5..0.5 with division 0.1.
		if ( (Math.abs(xMin-xMax)<= lAbsMax* 0.1) )
		{
			//tranche Dedie aux valeurs petites

			if (lAbsMax <= 0.) {
				lTemp = 0.;
			}
			else
				lTemp = Math.floor(log10(lAbsMax));
			if (lTemp<0)
				lTemp=0.;

			lRes = (int)lTemp;
			lPowerOfTen = Math.pow(10.0,lRes);
			fStep = lPowerOfTen *0.1;
			xMin =(xMin+xMax)/2.0;
			borne_inf = fStep*Math.floor(xMin/fStep) -5.0*fStep;
			borne_sup = fStep*10.0 +borne_inf;
			division = fStep;
		}
		else
		{//Calculate Window of Range Grip
			// Wide case: the multiplier comes from the spread's leading digit. For 0..37: power 10
			// and 3.7 give multiplier 0.5, the margins give -3.7..40.7, and the window is -5..45
			// with division 5.
			lTemp = Math.floor(log10(fStep));
			if (lTemp<0)
				lTemp=0.0;
			lRes = (int)lTemp;
			lPowerOfTen = Math.pow(10.0,lRes);

			lTemp = fStep/lPowerOfTen;
			lMult = 0.0;
			if ((lTemp >= 0) & (lTemp < 2))
				lMult = 0.2;
			else if ((lTemp >= 2) & (lTemp < 5))
				lMult = 0.5;
			else if ((lTemp >= 5) & (lTemp < 10))
				lMult = 1.0;

			// marge de 10% de l'écart de part et d'autre
			lBmax = xMax + fStep*0.1;
			xMin = xMin - fStep*0.1;
			lTemp = xMin/lPowerOfTen;
			borne_inf = Math.floor(lTemp/lMult)*lMult*lPowerOfTen;
			borne_sup = lMult*10.0*lPowerOfTen + borne_inf;
			// If the ten divisions do not reach the upper margin, the next multiplier is tried
			// once and the window is recomputed from the same lower value.
			if (Math.abs(borne_sup) < Math.abs(lBmax))
			{
				if (lMult == 0.2)
					lMult = 0.5;
				else if (lMult == 0.5)
					lMult = 1.0;
				else if (lMult == 1.0)
					lMult = 2.0;

				borne_inf = Math.floor(lTemp/lMult)*lMult*lPowerOfTen;
				borne_sup = 10.0*lMult*lPowerOfTen + borne_inf;
			}

			division = lPowerOfTen*lMult;

		}

	}

	/**
	 * Time windows up to 10 use one second per domain unit, 11 to 30 use two, and above 30 use
	 * five. The normal format is applied now; the matching zoom format takes over when a pinch
	 * starts.
	 */
	public void setDomainFormat(int timeWindow, Date mStaDate, int mNbrDays){
		this.mStaDate = mStaDate;
		this.mNbrDays = mNbrDays;
		if(timeWindow<=10){
			normalFormat = domainFormatForFirstRange;
			zoomFormat = domainZoomFormatForFirstRange;
		}else if( timeWindow>10 && timeWindow<=30){
			normalFormat = domainFormatForSecondRange;
			zoomFormat = domainZoomFormatForSecondRange;
		}else if(timeWindow>30){
			normalFormat = domainFormatForThirdRange;
			zoomFormat = domainZoomFormatForThirdRange;
		}
		this.setDomainValueFormat(normalFormat);
	}

	/**
	 * Length of the longest range label seen since the last reset; it drives the width of the
	 * range label area.
	 */
	float maxRangeValueLenght=0;

	public float getMaxRangeValueLenght() {
		return maxRangeValueLenght;
	}

	public void setMaxRangeValueLenght(float maxRangeValueLenght) {
		this.maxRangeValueLenght = maxRangeValueLenght;
	}

	/**
	 * Prints whole values as integers and others as float text. Text with a negative exponent,
	 * such as 1.0E-4, is rounded to three decimals, here giving 0.
	 */
	Format RangeFormat=new Format() {
		@Override
		public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {

			int i=((Number)object).intValue();
			float f=((Number)object).floatValue();
			String str = "";
			if (f==i)
				str = String.valueOf(i);
			else
			{str = String.valueOf(f);}
			if(str.contains("E-")){ //2 scientific format to decimal one
				double x = f;
				x = Math.round(x * 1000);
				x = x / 1000;
				i = (int) x;
				if(x ==i )
					str = String.valueOf(i);
				else
					str = String.valueOf(x);
			}
			// When a longer label appears, the label width grows by length band: 1 to 3 characters
			// give 45, 4 to 5 give 51, and more than 13 give 110.
			int rangeValueLenght = str.length();//Get Min Width value


			float value = (float) getBorne_sup();
			if(rangeValueLenght>maxRangeValueLenght ){
				maxRangeValueLenght = rangeValueLenght;
				if((maxRangeValueLenght>0) && (maxRangeValueLenght<=3) )  {
					getGraphWidget().setRangeLabelWidth(45);
				}
				else if((maxRangeValueLenght>3) && (maxRangeValueLenght<=5) )
					getGraphWidget().setRangeLabelWidth(51);
				else if((maxRangeValueLenght>5) && (maxRangeValueLenght<=7) )
					getGraphWidget().setRangeLabelWidth(61);
				else if((maxRangeValueLenght>7) && (maxRangeValueLenght<=9) )
					getGraphWidget().setRangeLabelWidth(67);
				else if((maxRangeValueLenght>9) && (maxRangeValueLenght<=11) )  {
					getGraphWidget().setRangeLabelWidth(71);
				}
				else if((maxRangeValueLenght>11) && (maxRangeValueLenght<=13) )  {
					getGraphWidget().setRangeLabelWidth(85);
				}else
					getGraphWidget().setRangeLabelWidth(110);
				redraw();
			}
			// Formatting the value equal to borne_sup resets the maximum to 0, so the width is
			// worked out again from the next labels formatted.
			if(f == value){
				maxRangeValueLenght = 0;
			}
			return new StringBuffer(str);
		}

		@Override
		public Object parseObject(String string, ParsePosition position) {
			return null;



		}
	};

	public void setRangeFormat() {

		this.setRangeValueFormat(RangeFormat);
	}

	/**
	 * Size of the longest of the first curveNbre curves, or 0 when curveNbre is 0.
	 */
	public int getMaxCurvesSize(){
		int max = 0;
		for(int k=0;k<curveNbre;k++){
			if(listCurve.get(k).size()>max)
				max = listCurve.get(k).size();
		}

		return max;
	}


	/**
	 * Returns the first valid Y value with index from start to end-1, looking through the curves
	 * in order, or 0 if none is valid.
	 */
	public float getValuefromCurves(int start, int end){
		float Y=0;
		for(int k=0;k<curveNbre;k++) {
			for (int i = start; i < end; i++) {
				if (i<listCurve.get(k).size() && listMesureValidity.get(k).get(i)) //Si le point est valide
				{
					Y = listCurve.get(k).getY(i).floatValue();
					return Y;
				}
			}

		}
		return Y;
	}

	/**
	 * Styles the domain label only for a non-empty label; a null label throws at the equals call.
	 */
	@Override
	public void setDomainLabel(String label)
	{
		if(!label.equals(""))
			Handle_DomainWidget(this);
		super.setDomainLabel(label);
	}

	/**
	 * Also sets the graph widget height to 40 and gives the title bold black 14 px text in a 400
	 * by 30 area.
	 */
	public static void Handle_TitleWidget(MultitouchPlot graph)
	{
		graph.getGraphWidget().setHeight(40);

		Paint paintTitle = graph.getTitleWidget().getLabelPaint();
		paintTitle.setColor(Color.BLACK);
		paintTitle.setFakeBoldText(true);
		paintTitle.setTextSize((float) 14.0);
		graph.getTitleWidget().setWidth(400);
		graph.getTitleWidget().setHeight(30);
		graph.getTitleWidget().setPaddingTop(5);
	}
	public static void Handle_DomainWidget(MultitouchPlot graph)
	{
		graph.getGraphWidget().setHeight(40);
		Paint paintTitle = graph.getDomainLabelWidget().getLabelPaint();
		paintTitle.setColor(Color.BLACK);
		paintTitle.setTextSize((float) 13.0);
		paintTitle.setFakeBoldText(true);

	}



	/**
	 * Lays out legend entries in 5 columns and 1 row, anchored to the bottom right, and pulls it
	 * further right for up to 3 curves: 70 px for up to 2, 60 for 3, none for more.
	 */
	public static void Handle_LegendWidget(MultitouchPlot graph)
	{
		graph.getGraphWidget().setHeight(40);
		Paint paintTitle = graph.getLegendWidget().getTextPaint();
		paintTitle.setColor(Color.BLACK);
		paintTitle.setTextSize((float) 13.0);
		paintTitle.setFakeBoldText(true);
		graph.getLegendWidget().setTextPaint(paintTitle);

		graph.getLegendWidget().setTableModel(new DynamicTableModel(5,1));
		graph.getLegendWidget().setSize(new SizeMetrics(0, SizeLayoutType.ABSOLUTE,0, SizeLayoutType.ABSOLUTE));
		graph.getLegendWidget().setPadding(10, 1, 1, 1);

		if(graph.curveNbre<=2 ) {

			graph.getLegendWidget().position(-70, XLayoutStyle.ABSOLUTE_FROM_RIGHT, 0,YLayoutStyle.ABSOLUTE_FROM_BOTTOM,
					AnchorPosition.RIGHT_BOTTOM);
		}else if(graph.curveNbre==3){
			graph.getLegendWidget().position(-60, XLayoutStyle.ABSOLUTE_FROM_RIGHT, 0,YLayoutStyle.ABSOLUTE_FROM_BOTTOM,
					AnchorPosition.RIGHT_BOTTOM);
		}else{
			graph.getLegendWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_RIGHT, 0,YLayoutStyle.ABSOLUTE_FROM_BOTTOM,
					AnchorPosition.RIGHT_BOTTOM);
		}
		graph.getLegendWidget().setHeight(30);
		graph.getLegendWidget().setWidth(350);
	}
	/**
	 * With a start date, every boundary change first drops the day markers of the previous window;
	 * the other stored markers and the FIFO index stay. It then adds a day-change marker when the
	 * window crosses midnight.
	 */
	@Override
	public synchronized void setDomainBoundaries(Number min,
												 Number max, BoundaryMode domainBoundaryMode ){
		if (mStaDate != null) {

			// Each old day marker is removed from the plot through the inherited removeMarker
			// overload and also from the stored lists, so it cannot come back on the next re-show.
			for (XValueMarker marker : dayMarkers) {
				removeMarker(marker);
				int index = storedMarkers.indexOf(marker);
				if (index >= 0)
					removeMarker(index);
			}
			dayMarkers.clear();
			Calendar calendarS = Calendar.getInstance();
			calendarS.setTime(mStaDate);
			calendarS.add(Calendar.SECOND, min.intValue());

			Calendar calendarE = Calendar.getInstance();
			calendarE.setTime(mStaDate);
			calendarE.add(Calendar.SECOND, max.intValue());

			// Number of midnights between the window edges, counted on local days since the epoch.
			// Below 2 the loop runs at most once, so at most one day marker is added here.
			mNbrDays = TimeUnit.MILLISECONDS.toDays(calendarE.getTimeInMillis() + calendarE.get(Calendar.ZONE_OFFSET) + calendarE.get(Calendar.DST_OFFSET))
					- TimeUnit.MILLISECONDS.toDays(calendarS.getTimeInMillis() + calendarS.get(Calendar.ZONE_OFFSET) + calendarS.get(Calendar.DST_OFFSET));
			// With a one-day crossing, for example start 23:00 and window 0..7200, mNbrDays is 1
			// and one marker lands at midnight; wider spans get no day markers.
			if (mNbrDays < 2) {
				for(int i =0; i<mNbrDays;i++)
					addNewDayMarker(min, max);
			}
		}
		// Called after the markers are updated, so the redraw shows the new window with matching
		// markers.
		super.setDomainBoundaries(min, max,domainBoundaryMode);
	}

	//return the nbr of seconds from the start date to reach the new day
	public int getNewDayPosition(Number min){
		// Finds the first midnight after start plus min and returns it as seconds from the start:
		// start 22:00 with min 3600 is 23:00, giving 7200. Without a start date it returns 0.
		if (mStaDate == null)
			return 0;
		Calendar calendarFirst = Calendar.getInstance();
		calendarFirst.setTime(mStaDate);
		calendarFirst.add(Calendar.SECOND, min.intValue());

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(calendarFirst.getTime());

		mCalendar.add(Calendar.DAY_OF_MONTH, 1);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		long diffInMilliSec = mCalendar.getTimeInMillis() - mStaDate.getTime();
		return (int) TimeUnit.MILLISECONDS.toSeconds(diffInMilliSec);
	}
	/**
	 * Adds a red day marker labelled with the date only if that midnight falls strictly before
	 * max. Labels are offset down by 30 px per stored marker so they stack, and the marker goes
	 * into dayMarkers so the next boundary change removes it.
	 */
	public void addNewDayMarker(Number min, Number max){

		if (mStaDate == null)
			return;

		int dateOfNewDay = getNewDayPosition(min);

		if( dateOfNewDay < max.intValue()){

			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTime(mStaDate);

			mCalendar.add(Calendar.SECOND, dateOfNewDay);
			YPositionMetric labelPosition = new YPositionMetric( 30 * storedMarkers.size(),
					YLayoutStyle.ABSOLUTE_FROM_TOP);
			String dateOfDay = GeneralActivity.Gen_GetDateFormatFromDate(getContext(), mCalendar.getTime());
			XValueMarker marker = new XValueMarker(dateOfNewDay, dateOfDay, labelPosition, Color.RED, Color.RED);//declare a marker
			storeMarker(marker, dateOfNewDay);
			dayMarkers.add(marker);
			addMarker(marker);
			redraw();
		}
	}
	/**
	 * A campaign marker is stored but not listed as a day marker, so it survives boundary changes
	 * and is re-shown whenever its position is in the window; it is added to the plot at once,
	 * even if outside the current window.
	 */
	public void addCampaignMarker( int dateOfCampaign, String namePlan, int color){
		YPositionMetric labelPosition = new YPositionMetric( 30 * storedMarkers.size(),
				YLayoutStyle.ABSOLUTE_FROM_TOP);
		XValueMarker marker = new XValueMarker(dateOfCampaign, namePlan, labelPosition, color, color);//declare a marker
		storeMarker(marker, dateOfCampaign);
		addMarker(marker);
		redraw();
	}


}
