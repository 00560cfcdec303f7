/*
 * Displays one device's current readings and status icons, filling the views of the layout_values
 * layout from a CurrentStatus snapshot. The expected order is to call a setTempUnit overload
 * first, which stores the conversion unit and its label, and then a setMesure overload. setMesure
 * stores the status, shows the device name, and runs display_measures and then display_picto.
 * display_measures either shows CO2, temperature and RH side by side, or shows min, current and
 * max of one quantity. Which of these it does is chosen by flags in the status. Every number is
 * formatted through the DataFormatting given to the constructor.
 */
package com.prireRel;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prireRel.widgets.FontableTextView;

import communication.CurrentStatus;
import communication.Device;
import communication.Measure;

/**
 * Layout representing all measurement values 
 */
public class ValuesLayout extends LinearLayout {


    /**
     * Holds the name of the device most recently passed to any setMesure overload; it is
     * overwritten on each call.
     */
    private String selectedDevice;
    /**
     * Snapshot that both display methods read; calling display_picto or display_measures before
     * any setMesure dereferences a null field and throws NullPointerException.
     */
    private CurrentStatus mStatus;
    /**
     * Unit label appended to temperatures by display_measures(); it stays empty until a
     * setTempUnit overload runs, so an earlier setMesure(Device, CurrentStatus) passes an empty
     * label to the formatter.
     */
    private String tempUnit = "";
    /**
     * Supplies the per-quantity formatters (CO2, temperature, RH) used for every numeric text this
     * layout sets.
     */
    private DataFormatting measureFormating;
    /**
     * Passed to convertTemprerature on every temperature display. It stays 0 until either
     * setTempUnit overload runs.
     */
    private int tUnit = 0;
    /**
     * Label written into the RHU view, and only in the combined CO2/temperature/RH mode.
     */
    private static String RH_U = "%RH";

    /**
     * Nothing is displayed until a setMesure overload supplies a status; the constructor only
     * builds the view tree and keeps the formatter.
     */
    public ValuesLayout(Context context, DataFormatting dataFormatting) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout; that is what
        // lets findViewById on this object reach every id used below.
        inflater.inflate(R.layout.layout_values, this, true);
        this.measureFormating = dataFormatting;

    }



 

    /**
     * mStatus must be assigned before the two display calls, since both read it; values are drawn
     * before pictograms, and the temperature label comes from the tempUnit field.
     */
    public void setMesure(Device mdevice, CurrentStatus status)
    {
        this.mStatus = status;
        this.selectedDevice = mdevice.getName();
        ((FontableTextView) findViewById(R.id.devicename)).setText(mdevice.getName());
        // Uses tempUnit as the label, so the label reflects whichever setTempUnit call ran last.
        this.display_measures();
        this.display_picto();
    }


    /**
     * Same sequence as setMesure(Device, CurrentStatus), but the temperature label is the supplied
     * string and the tempUnit field is left untouched; conversion still uses tUnit, so the caller
     * has to keep the string consistent with that unit.
     */
    public void setMesure(Device mdevice, CurrentStatus status, String temperatureFormat)
    {
        this.mStatus = status;
        this.selectedDevice = mdevice.getName();
        ((FontableTextView) findViewById(R.id.devicename)).setText(mdevice.getName());
        this.display_measures(temperatureFormat);
        this.display_picto();
    }


    /**
     * Only stores state and redraws nothing; the new unit appears on the next display_measures
     * call.
     */
    public void setTempUnit(Device mdevice, int tUnit) {

        this.tUnit = tUnit;

        // Any value other than TEMPRERATURE_CELSIUS selects the Fahrenheit label, e.g. an
        // unrecognised unit code still yields "°F", while tUnit keeps the raw code for
        // convertTemprerature.
        if (tUnit == Measure.TEMPRERATURE_CELSIUS)
            tempUnit = "\u00B0C";
        else
            tempUnit = "\u00B0F";
    }

    /**
     * Each status pictogram mirrors one status flag; hidden icons use INVISIBLE rather than GONE,
     * so they keep their space and the row does not shift as flags change.
     */
    public void display_picto() {

        if ( mStatus.isICON_1D_Displayed())
            findViewById(R.id.btn_1d).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_1d).setVisibility(INVISIBLE);

        if (mStatus.isICON_3D_Displayed())
            findViewById(R.id.btn_3d).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_3d).setVisibility(INVISIBLE);

        if (mStatus.isICON_BATTERY_Displayed())
            findViewById(R.id.btn_lowbat).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_lowbat).setVisibility(INVISIBLE);

        if (mStatus.isICON_ECO_Displayed())
            findViewById(R.id.btn_eco).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_eco).setVisibility(INVISIBLE);

        if (mStatus.isICON_MEM_FULL_Displayed())
            findViewById(R.id.btn_mm_full).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_mm_full).setVisibility(INVISIBLE);

        if (mStatus.isICON_MREC_Displayed())
            findViewById(R.id.btn_m_rec).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_m_rec).setVisibility(INVISIBLE);

        if (mStatus.isICON_PREC_Displayed())
            findViewById(R.id.btn_p_rec).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_p_rec).setVisibility(INVISIBLE);

        // The min/max icon needs both flags, e.g. MAX1 true with MIN1 false leaves it hidden.
        if (mStatus.isICON_MAX1_Displayed() && mStatus.isICON_MIN1_Displayed())
            findViewById(R.id.btn_minmax).setVisibility(VISIBLE);
        else
            findViewById(R.id.btn_minmax).setVisibility(INVISIBLE);
    }

    /**
     * First syncs the smiley, buzzer, CO2 icon and trend arrows to the status flags, then fills
     * numValues, minVal and maxVal; the MAX2 and MIN2 flags decide between the combined mode and
     * the min/max mode.
     */
    public void display_measures() {



        // Only one smiley image is shown, chosen by precedence NOK, then NORM, then OK; with both
        // NOK and OK set the sad face wins, and with none set the view is hidden.
        if (mStatus.isICON_SMILE_NOK_Displayed()) {
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_sad);
        } else if (mStatus.isICON_SMILE_NORM_Displayed()) {
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_medium);
        } else if (mStatus.isICON_SMILE_OK_Displayed()) {
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_happy);
        } else
            findViewById(R.id.smiley).setVisibility(INVISIBLE);

        if (mStatus.isICON_BUZZ_Displayed()) {
            findViewById(R.id.buzzer).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.buzzer).setVisibility(INVISIBLE);
        }

        if (mStatus.isICON_CO2_Displayed()) {
            findViewById(R.id.co2).setVisibility(VISIBLE);
        } else
            findViewById(R.id.co2).setVisibility(INVISIBLE);

        if (mStatus.isICON_CO2DW_Displayed())
            findViewById(R.id.co2_down).setVisibility(VISIBLE);
        else
            findViewById(R.id.co2_down).setVisibility(INVISIBLE);

        // These RH and temperature arrows are set from their flags here, but the min/max branch
        // below forces them to GONE, so this block has to stay before that branch.
        if (mStatus.isICON_RHUP_Displayed())
            findViewById(R.id.up_rh).setVisibility(VISIBLE);
        else
            findViewById(R.id.up_rh).setVisibility(INVISIBLE);

        if (mStatus.isICON_RHDW_Displayed())
            findViewById(R.id.down_rh).setVisibility(VISIBLE);
        else
            findViewById(R.id.down_rh).setVisibility(INVISIBLE);

        if (mStatus.isICON_TDW_Displayed())
            findViewById(R.id.down).setVisibility(VISIBLE);
        else
            findViewById(R.id.down).setVisibility(INVISIBLE);

        if (mStatus.isICON_TUP_Displayed())
            findViewById(R.id.up).setVisibility(VISIBLE);
        else
            findViewById(R.id.up).setVisibility(INVISIBLE);

        if (mStatus.isICON_CO2UP_Displayed())
            findViewById(R.id.co2_up).setVisibility(VISIBLE);
        else
            findViewById(R.id.co2_up).setVisibility(INVISIBLE);

        // Combined mode, used only when neither MAX2 nor MIN2 is set: the three value fields are
        // reused for different quantities, with numValues holding CO2, minVal the temperature and
        // maxVal the RH.
        if (!mStatus.isICON_MAX2_Displayed() && !mStatus.isICON_MIN2_Displayed()) {
            ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_value()));
            ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_value(), tUnit),tempUnit));
            ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_value()));
            // In this mode the units come from the inline tempUnit and RHU labels beside minVal
            // and maxVal, not from the single unit views.
            findViewById(R.id.tempUnit).setVisibility(VISIBLE);
            findViewById(R.id.RHU).setVisibility(VISIBLE);
            ((FontableTextView) findViewById(R.id.tempUnit)).setText(tempUnit);
            ((FontableTextView) findViewById(R.id.RHU)).setText(RH_U);

            // Of the three single unit views only co2Unit is shown here, since numValues holds
            // CO2.
            findViewById(R.id.co2Unit).setVisibility(VISIBLE);
            findViewById(R.id.tUnit).setVisibility(GONE);
            findViewById(R.id.RHUnit).setVisibility(GONE);

            // minV and maxV are hidden with INVISIBLE, keeping their space, because the side
            // fields do not hold a minimum and maximum in this mode.
            findViewById(R.id.minV).setVisibility(INVISIBLE);
            findViewById(R.id.maxV).setVisibility(INVISIBLE);

        } else {
            // Min/max mode, entered when either MAX2 or MIN2 is set.
            findViewById(R.id.minV).setVisibility(VISIBLE);

            findViewById(R.id.maxV).setVisibility(VISIBLE);

            // Hides the RH and temperature arrows whatever their flags said above; down_rh, up_rh,
            // down and up are removed from the layout for the rest of this call.
            findViewById(R.id.down_rh).setVisibility(GONE);
            findViewById(R.id.up_rh).setVisibility(GONE);
            findViewById(R.id.down).setVisibility(GONE);
            findViewById(R.id.up).setVisibility(GONE);

            // Chooses one quantity by precedence: PPM gives CO2, otherwise RH1 gives RH, otherwise
            // temperature is the fallback. For example, PPM and RH1 both set shows CO2.
            if (mStatus.isICON_PPM_Displayed()) {
                findViewById(R.id.co2Unit).setVisibility(VISIBLE);
                findViewById(R.id.tUnit).setVisibility(GONE);
                findViewById(R.id.RHUnit).setVisibility(GONE);
                
                // The inline labels are dropped because exactly one of co2Unit, tUnit and RHUnit
                // carries the unit in this mode.
                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_MAX_value()));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_value()));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_MIN_value()));

            } else if (mStatus.isICON_RH1_Displayed()) {
                findViewById(R.id.co2Unit).setVisibility(GONE);
                findViewById(R.id.tUnit).setVisibility(GONE);
                findViewById(R.id.RHUnit).setVisibility(VISIBLE);

                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_MAX_value()));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_value()));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_MIN_value()));

            } else {
                // Temperature fallback: max, current and min are each converted with the same
                // tUnit before formatting, and the tUnit view receives the tempUnit label.
                findViewById(R.id.co2Unit).setVisibility(GONE);
                findViewById(R.id.tUnit).setVisibility(VISIBLE);
                findViewById(R.id.RHUnit).setVisibility(GONE);

                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_MAX_value(), tUnit), tempUnit));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_value(), tUnit), tempUnit));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_MIN_value(), tUnit), tempUnit));           
                ((FontableTextView) findViewById(R.id.tUnit)).setText(tempUnit);
            }

        }
    }

    /**
     * Same flow as display_measures(), except that the label passed to the temperature formatter
     * and shown in tempUnit or tUnit is temperatureFormat instead of the tempUnit field; the
     * numeric conversion still depends on tUnit.
     */
    public void display_measures(String temperatureFormat) {


        // Same smiley precedence as in display_measures(): NOK, then NORM, then OK, otherwise
        // hidden.
        if (mStatus.isICON_SMILE_NOK_Displayed()) {
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_sad);
        } else if (mStatus.isICON_SMILE_NORM_Displayed()){
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_medium);
        }else if (mStatus.isICON_SMILE_OK_Displayed()){
            findViewById(R.id.smiley).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.smiley)).setImageResource(R.drawable.smiley_happy);
        }else
            findViewById(R.id.smiley).setVisibility(INVISIBLE);

        if (mStatus.isICON_BUZZ_Displayed()) {            
            findViewById(R.id.buzzer).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.buzzer).setVisibility(INVISIBLE);
        }

        if (mStatus.isICON_CO2_Displayed()) {
            findViewById(R.id.co2).setVisibility(VISIBLE);
        } else
            findViewById(R.id.co2).setVisibility(INVISIBLE);

        if (mStatus.isICON_CO2DW_Displayed())
            findViewById(R.id.co2_down).setVisibility(VISIBLE);
        else
            findViewById(R.id.co2_down).setVisibility(INVISIBLE);

        // As in the other overload, these arrows are overridden to GONE by the min/max branch
        // further down.
        if (mStatus.isICON_RHUP_Displayed())
            findViewById(R.id.up_rh).setVisibility(VISIBLE);
        else
            findViewById(R.id.up_rh).setVisibility(INVISIBLE);

        if (mStatus.isICON_RHDW_Displayed())
            findViewById(R.id.down_rh).setVisibility(VISIBLE);
        else
            findViewById(R.id.down_rh).setVisibility(INVISIBLE);

        if (mStatus.isICON_TDW_Displayed())
            findViewById(R.id.down).setVisibility(VISIBLE);
        else
            findViewById(R.id.down).setVisibility(INVISIBLE);

        if (mStatus.isICON_TUP_Displayed())
            findViewById(R.id.up).setVisibility(VISIBLE);
        else
            findViewById(R.id.up).setVisibility(INVISIBLE);

        if (mStatus.isICON_CO2UP_Displayed())
            findViewById(R.id.co2_up).setVisibility(VISIBLE);
        else
            findViewById(R.id.co2_up).setVisibility(INVISIBLE);

        // Combined mode: numValues shows CO2, minVal shows the converted temperature labelled with
        // temperatureFormat, and maxVal shows RH with RH_U.
        if (!mStatus.isICON_MAX2_Displayed() && !mStatus.isICON_MIN2_Displayed()) {
            ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_value()));
            ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_value(), tUnit),temperatureFormat));
            ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_value()));
            findViewById(R.id.tempUnit).setVisibility(VISIBLE);
            findViewById(R.id.RHU).setVisibility(VISIBLE);
            ((FontableTextView) findViewById(R.id.tempUnit)).setText(temperatureFormat);
            ((FontableTextView) findViewById(R.id.RHU)).setText(RH_U);

            findViewById(R.id.co2Unit).setVisibility(VISIBLE);
            findViewById(R.id.tUnit).setVisibility(GONE);
            findViewById(R.id.RHUnit).setVisibility(GONE);

            findViewById(R.id.minV).setVisibility(INVISIBLE);
            findViewById(R.id.maxV).setVisibility(INVISIBLE);

        } else {
            // Min/max mode; the arrow views are hidden next, then one quantity is picked with the
            // same PPM, then RH1, then temperature precedence.
            findViewById(R.id.minV).setVisibility(VISIBLE);

            findViewById(R.id.maxV).setVisibility(VISIBLE);

            findViewById(R.id.down_rh).setVisibility(GONE);
            findViewById(R.id.up_rh).setVisibility(GONE);
            findViewById(R.id.down).setVisibility(GONE);
            findViewById(R.id.up).setVisibility(GONE);

            if (mStatus.isICON_PPM_Displayed()) {
                findViewById(R.id.co2Unit).setVisibility(VISIBLE);
                findViewById(R.id.tUnit).setVisibility(GONE);
                findViewById(R.id.RHUnit).setVisibility(GONE);

                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_MAX_value()));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_value()));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getCO2_ValueFormatted(mStatus.getmMesure().getCO2_MIN_value()));

            } else if (mStatus.isICON_RH1_Displayed()) {
                findViewById(R.id.co2Unit).setVisibility(GONE);
                findViewById(R.id.tUnit).setVisibility(GONE);
                findViewById(R.id.RHUnit).setVisibility(VISIBLE);

                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_MAX_value()));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_value()));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getRH_ValueFormatted(mStatus.getmMesure().getRH_MIN_value()));

            } else {
                // Temperature fallback, with the tUnit view showing the supplied temperatureFormat
                // text.
                findViewById(R.id.co2Unit).setVisibility(GONE);
                findViewById(R.id.tUnit).setVisibility(VISIBLE);
                findViewById(R.id.RHUnit).setVisibility(GONE);

                findViewById(R.id.tempUnit).setVisibility(GONE);
                findViewById(R.id.RHU).setVisibility(GONE);

                ((FontableTextView) findViewById(R.id.maxVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_MAX_value(), tUnit), temperatureFormat));
                ((FontableTextView) findViewById(R.id.numValues)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_value(), tUnit),temperatureFormat));
                ((FontableTextView) findViewById(R.id.minVal)).setText(measureFormating.getT_ValueFormatted(mStatus.getmMesure().convertTemprerature(mStatus.getmMesure().getTemprerature_MIN_value(), tUnit),temperatureFormat));           
           
                ((FontableTextView) findViewById(R.id.tUnit)).setText(temperatureFormat);
            }

        }
    }
 

	/**
	 * Identical to setMesure(Device, CurrentStatus) except that the name comes from an Android
	 * BluetoothDevice; the name is written to the devicename view and values are drawn before
	 * pictograms.
	 */
	public void setMesure(BluetoothDevice mdevice, CurrentStatus status) {
    	 this.mStatus = status;
         this.selectedDevice = mdevice.getName();
         ((FontableTextView) findViewById(R.id.devicename)).setText(mdevice.getName());
         // Uses the tempUnit label, so setTempUnit should have run first for a unit to appear.
         this.display_measures();
         this.display_picto();
		
	}

	/**
	 * Like setTempUnit(Device, int): label and conversion both follow the unit. A null integer
	 * throws NullPointerException when unboxed.
	 */
	public void setTempUnit(BluetoothDevice mdevice, Integer unit) {
		this.tUnit = unit;
		if (unit == Measure.TEMPRERATURE_CELSIUS)
            tempUnit = "\u00B0C";
        else
            tempUnit = "\u00B0F";
		
	}

}
