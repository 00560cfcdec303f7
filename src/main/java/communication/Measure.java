/*
 * Holds one CO2, temperature and relative-humidity reading decoded from a fixed-layout text
 * record, and carries it between Android components as a Parcelable. parse reads each value as two
 * three-character decimal fields, low part first, combines them as low + high * 256, and divides
 * temperature and humidity by 100. The hold, max and min values are decoded by
 * parseHoldMaxMinValues only when the record is at least 90 characters long; otherwise they keep
 * their zero defaults. writeToParcel and readFromParcel must read and write the fields in the same
 * order. The convertTemprerature overloads turn stored Celsius values into the unit chosen by a
 * code.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Date;

public class Measure implements Parcelable {

	private static boolean DEBUG;
	private static String TAG = "Measure";
	
	/**
	 * Each value spans two 3-character fields, the LSB field followed by the MSB field; ending
	 * indices are exclusive, so 0 to 3 selects characters 0, 1 and 2.
	 */
	private static final int LSB_CO2_VALUE_STARTING_INDEX = 0;
	private static final int LSB_CO2_VALUE_ENDING_INDEX = 3;

	private static final int MSB_CO2_VALUE_STARTING_INDEX = 3;
	private static final int MSB_CO2_VALUE_ENDING_INDEX = 6;

	private static final int LSB_T_VALUE_STARTING_INDEX = 6;
	private static final int LSB_T_VALUE_ENDING_INDEX = 9;

	private static final int MSB_T_VALUE_STARTING_INDEX = 9;
	private static final int MSB_T_VALUE_ENDING_INDEX = 12;

	private static final int LSB_RH_VALUE_STARTING_INDEX = 12;
	private static final int LSB_RH_VALUE_ENDING_INDEX = 15;

	private static final int MSB_RH_VALUE_STARTING_INDEX = 15;
	private static final int MSB_RH_VALUE_ENDING_INDEX = 18;


	/**
	 * The extended values begin at character 36; characters 18 to 35 are never read by this class.
	 */
	private static final int LSB_CO2_HOLD_VALUE_STARTING_INDEX = 36;
	private static final int LSB_CO2_HOLD_VALUE_ENDING_INDEX = 39;

	private static final int MSB_CO2_HOLD_VALUE_STARTING_INDEX = 39;
	private static final int MSB_CO2_HOLD_VALUE_ENDING_INDEX = 42;

	private static final int LSB_CO2_MAX_VALUE_STARTING_INDEX = 42;
	private static final int LSB_CO2_MAX_VALUE_ENDING_INDEX = 45;

	private static final int MSB_CO2_MAX_VALUE_STARTING_INDEX = 45;
	private static final int MSB_CO2_MAX_VALUE_ENDING_INDEX = 48;

	private static final int LSB_CO2_MIN_VALUE_STARTING_INDEX = 48;
	private static final int LSB_CO2_MIN_VALUE_ENDING_INDEX = 51;

	private static final int MSB_CO2_MIN_VALUE_STARTING_INDEX = 51;
	private static final int MSB_CO2_MIN_VALUE_ENDING_INDEX = 54;

	private static final int LSB_T_HOLD_VALUE_STARTING_INDEX = 54;
	private static final int LSB_T_HOLD_VALUE_ENDING_INDEX = 57;

	private static final int MSB_T_HOLD_VALUE_STARTING_INDEX = 57;
	private static final int MSB_T_HOLD_VALUE_ENDING_INDEX = 60;

	private static final int LSB_T_MAX_VALUE_STARTING_INDEX = 60;
	private static final int LSB_T_MAX_VALUE_ENDING_INDEX = 63;

	private static final int MSB_T_MAX_VALUE_STARTING_INDEX = 63;
	private static final int MSB_T_MAX_VALUE_ENDING_INDEX = 66;

	private static final int LSB_T_MIN_VALUE_STARTING_INDEX = 66;
	private static final int LSB_T_MIN_VALUE_ENDING_INDEX = 69;

	private static final int MSB_T_MIN_VALUE_STARTING_INDEX = 69;
	private static final int MSB_T_MIN_VALUE_ENDING_INDEX = 72;

	private static final int LSB_RH_HOLD_VALUE_STARTING_INDEX = 72;
	private static final int LSB_RH_HOLD_VALUE_ENDING_INDEX = 75;

	private static final int MSB_RH_HOLD_VALUE_STARTING_INDEX = 75;
	private static final int MSB_RH_HOLD_VALUE_ENDING_INDEX = 78;

	private static final int LSB_RH_MAX_VALUE_STARTING_INDEX = 78;
	private static final int LSB_RH_MAX_VALUE_ENDING_INDEX = 81;

	private static final int MSB_RH_MAX_VALUE_STARTING_INDEX = 81;
	private static final int MSB_RH_MAX_VALUE_ENDING_INDEX = 84;

	private static final int LSB_RH_MIN_VALUE_STARTING_INDEX = 84;
	private static final int LSB_RH_MIN_VALUE_ENDING_INDEX = 87;

	private static final int MSB_RH_MIN_VALUE_STARTING_INDEX = 87;
	private static final int MSB_RH_MIN_VALUE_ENDING_INDEX = 90;

	/**
	 * Unit codes for convertTemprerature; any other code makes it return 0.
	 */
	public static final int TEMPRERATURE_CELSIUS = 0;
	public static final int TEMPRERATURE_FAHRENHEIT = 1;

	/**
	 * parse never sets this; it is set only through setmDate or by reading a Parcel, and stays
	 * null otherwise.
	 */
	private Date mDate;
	
	/**
	 * ID and CampaignRef are not written to the Parcel, so a Measure rebuilt from one always has
	 * ID 0 and an empty CampaignRef.
	 */
	int ID;
	String CampaignRef = "";
	private int CO2_value = 0;
	private float Temprerature_value = 0;
	private float RH_value = 0;
	private int CO2_HOLD_value = 0;
	private int CO2_MAX_value = 0;
	private int CO2_MIN_value= 0;
	private float Temprerature_HOLD_value = 0;
	private float Temprerature_MAX_value = 0;
	private float Temprerature_MIN_value = 0;
	private float RH_HOLD_value = 0;
	private float RH_MAX_value = 0;
	private float RH_MIN_value = 0;
	
	/**
	 * Not touched by parse; only callers set it, and it travels through the Parcel as a 0 or 1
	 * byte.
	 */
	private boolean toBeUsed = false;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Measure(){
		
	}
	public Measure(Parcel in) {
		readFromParcel(in);
	}
	
	public String getCampaignRef() {
		return CampaignRef;
	}

	public void setCampaignRef(String campaignRef) {
		CampaignRef = campaignRef;
	}

	/**
	 * Records shorter than 18 characters make substring throw StringIndexOutOfBoundsException, and
	 * a field that is not an integer makes parseInt throw NumberFormatException. Both propagate to
	 * the caller. Example: a record starting "120001" gives CO2 120 + 1 * 256 = 376 ppm.
	 */
	public static Measure parse(final String campaignData){
		final Measure measure = new Measure();
		if(DEBUG) {
			Log.d(TAG, "**************** Received Meausre *****************");
			Log.d(TAG, campaignData);
		}
	
		//Parse CO2
		int CO2_tmp = 0;
		CO2_tmp = Integer.parseInt(campaignData.substring(LSB_CO2_VALUE_STARTING_INDEX, LSB_CO2_VALUE_ENDING_INDEX));
		CO2_tmp += Integer.parseInt(campaignData.substring(MSB_CO2_VALUE_STARTING_INDEX, MSB_CO2_VALUE_ENDING_INDEX)) * 256;
		measure.setCO2_value(CO2_tmp);
		if(DEBUG) { 
			Log.d(TAG, "**************** Start Parsing *****************");
			Log.d(TAG, "CO2_value ["+measure.getCO2_value()+" ppm]");
		}
		
		//Parse Temprerature
		float Temprerature_tmp = 0;
		// Integer results are widened to float before the division. Example: fields "052" and
		// "009" give 52 + 9 * 256 = 2356, stored as 23.56.
		Temprerature_tmp = Integer.parseInt(campaignData.substring(LSB_T_VALUE_STARTING_INDEX, LSB_T_VALUE_ENDING_INDEX));
		Temprerature_tmp += Integer.parseInt(campaignData.substring(MSB_T_VALUE_STARTING_INDEX, MSB_T_VALUE_ENDING_INDEX)) * 256.0f;
		measure.setTemprerature_value(Temprerature_tmp/100.0f);
		if(DEBUG) Log.d(TAG, "Temprerature_value ["+measure.getTemprerature_value()+" \ufffdC]");
		
		//Parse RH
		float RH_tmp = 0;
		// Same scaling as temperature: fields "200" and "017" give 200 + 17 * 256 = 4552, stored
		// as 45.52 %.
		RH_tmp = Integer.parseInt(campaignData.substring(LSB_RH_VALUE_STARTING_INDEX, LSB_RH_VALUE_ENDING_INDEX));
		RH_tmp += Integer.parseInt(campaignData.substring(MSB_RH_VALUE_STARTING_INDEX, MSB_RH_VALUE_ENDING_INDEX)) * 256.0f;
		measure.setRH_value(RH_tmp/100.0f);
		if(DEBUG) Log.d(TAG, "RH_value() ["+measure.getRH_value()+" %]");
		
		// At exactly 90 characters the last field read ends at index 89, so this is the shortest
		// record that holds every extended field; records of 18 to 89 characters keep zero hold,
		// max and min values.
		if (campaignData.length()>=90){
			parseHoldMaxMinValues(measure, campaignData);
		}
		return measure;
	}

	/**
	 * Uses the same low + high * 256 scheme as parse. CO2 values stay integers, while temperature
	 * and humidity are divided by 100; dividing by the int 100 is still float division because
	 * floatVal is a float.
	 */
	private static void parseHoldMaxMinValues(final Measure measure,
			final String campaignData) {

		//Parse Hold CO2 
		int CO2_HOLD_tmp = 0;
		// One float accumulator is reused in turn for the six temperature and humidity values;
		// each field's result is stored through its setter before the accumulator is overwritten.
		float floatVal = 0;
		if(DEBUG) {
			Log.d(TAG, "************* CO2 Meausre ***************");
		}
		CO2_HOLD_tmp = Integer.parseInt(campaignData.substring(LSB_CO2_HOLD_VALUE_STARTING_INDEX, LSB_CO2_HOLD_VALUE_ENDING_INDEX));
		CO2_HOLD_tmp += Integer.parseInt(campaignData.substring(MSB_CO2_HOLD_VALUE_STARTING_INDEX, MSB_CO2_HOLD_VALUE_ENDING_INDEX)) * 256;
		measure.setCO2_HOLD_value(CO2_HOLD_tmp);
		if(DEBUG) Log.d(TAG, "CO2_HOLD_value ["+measure.getCO2_HOLD_value()+" ppm]");
		
		//Parse MAX CO2 values
		int CO2_MAX_value = 0;
		CO2_MAX_value = Integer.parseInt(campaignData.substring(LSB_CO2_MAX_VALUE_STARTING_INDEX, LSB_CO2_MAX_VALUE_ENDING_INDEX));
		CO2_MAX_value += Integer.parseInt(campaignData.substring(MSB_CO2_MAX_VALUE_STARTING_INDEX, MSB_CO2_MAX_VALUE_ENDING_INDEX)) * 256;
		measure.setCO2_MAX_value(CO2_MAX_value);
		if(DEBUG) Log.d(TAG, "CO2_MAX_value ["+measure.getCO2_MAX_value()+" ppm]");
		
		//Parse MIN CO2 values
		int CO2_MIN_value = 0;
		CO2_MIN_value = Integer.parseInt(campaignData.substring(LSB_CO2_MIN_VALUE_STARTING_INDEX, LSB_CO2_MIN_VALUE_ENDING_INDEX));
		CO2_MIN_value += Integer.parseInt(campaignData.substring(MSB_CO2_MIN_VALUE_STARTING_INDEX, MSB_CO2_MIN_VALUE_ENDING_INDEX)) * 256;
		measure.setCO2_MIN_value(CO2_MIN_value);
		if(DEBUG) Log.d(TAG, "CO2_MIN_value ["+measure.getCO2_MIN_value()+" ppm]");
		
		//Parse T hold value
		if(DEBUG) Log.d(TAG, "************* T Meausre ***************");
		floatVal = 0;
		floatVal = Integer.parseInt(campaignData.substring(LSB_T_HOLD_VALUE_STARTING_INDEX, LSB_T_HOLD_VALUE_ENDING_INDEX));
        floatVal += Integer.parseInt(campaignData.substring(MSB_T_HOLD_VALUE_STARTING_INDEX, MSB_T_HOLD_VALUE_ENDING_INDEX)) * 256.0f;
		measure.setTemprerature_HOLD_value(floatVal/100.0f);
        if(DEBUG) Log.d(TAG, "Temprerature_HOLD_value ["+measure.getTemprerature_HOLD_value()+" \ufffdC]");
        
        //Parse T max value
        floatVal = 0;
        floatVal = Integer.parseInt(campaignData.substring(LSB_T_MAX_VALUE_STARTING_INDEX, LSB_T_MAX_VALUE_ENDING_INDEX));
        floatVal += Integer.parseInt(campaignData.substring(MSB_T_MAX_VALUE_STARTING_INDEX, MSB_T_MAX_VALUE_ENDING_INDEX)) * 256.0f;
        measure.setTemprerature_MAX_value(floatVal/100);
        if(DEBUG) Log.d(TAG, "Temprerature_MAX_value ["+measure.getTemprerature_MAX_value()+" \ufffdC]");
		
        //Parse T min value
        floatVal = 0;
        floatVal = Integer.parseInt(campaignData.substring(LSB_T_MIN_VALUE_STARTING_INDEX,LSB_T_MIN_VALUE_ENDING_INDEX));
        floatVal += Integer.parseInt(campaignData.substring(MSB_T_MIN_VALUE_STARTING_INDEX, MSB_T_MIN_VALUE_ENDING_INDEX)) * 256.0f;
        measure.setTemprerature_MIN_value(floatVal/100);
        if(DEBUG) Log.d(TAG, "Temprerature_MIN_value ["+measure.getTemprerature_MIN_value()+" \ufffdC]");
        
        if(DEBUG) Log.d(TAG, "************* RH Meausre ***************");
		floatVal = 0;
		floatVal  = Integer.parseInt(campaignData.substring(LSB_RH_HOLD_VALUE_STARTING_INDEX, LSB_RH_HOLD_VALUE_ENDING_INDEX));
		floatVal += Integer.parseInt(campaignData.substring(MSB_RH_HOLD_VALUE_STARTING_INDEX, MSB_RH_HOLD_VALUE_ENDING_INDEX)) * 256.0f;
		measure.setRH_HOLD_value(floatVal/100);
        if(DEBUG) Log.d(TAG, "RH_HOLD_value ["+measure.getRH_HOLD_value()+" %]");
        
        floatVal = 0;
        floatVal = Integer.parseInt(campaignData.substring(LSB_RH_MAX_VALUE_STARTING_INDEX, LSB_RH_MAX_VALUE_ENDING_INDEX));
        floatVal += Integer.parseInt(campaignData.substring(MSB_RH_MAX_VALUE_STARTING_INDEX, MSB_RH_MAX_VALUE_ENDING_INDEX)) * 256.0f;
        measure.setRH_MAX_value(floatVal/100);
        if(DEBUG) Log.d(TAG, "RH_MAX_value ["+measure.getRH_MAX_value()+" %]");
        
        floatVal = 0;
        floatVal = Integer.parseInt(campaignData.substring(LSB_RH_MIN_VALUE_STARTING_INDEX, LSB_RH_MIN_VALUE_ENDING_INDEX));
        floatVal += Integer.parseInt(campaignData.substring(MSB_RH_MIN_VALUE_STARTING_INDEX, MSB_RH_MIN_VALUE_ENDING_INDEX)) *256.0f;
        measure.setRH_MIN_value(floatVal/100);
        if(DEBUG) Log.d(TAG, "RH_MIN_value ["+measure.getRH_MIN_value()+" %]");

	}

	public int getCO2_value() {
		return CO2_value;
	}

	public void setCO2_value(int cO2_value) {
		CO2_value = cO2_value;
	}

	public float getTemprerature_value() {
		return Temprerature_value;
	}

	public void setTemprerature_value(float temprerature_value) {
		Temprerature_value = temprerature_value;
	}

	public float getRH_value() {
		return RH_value;
	}

	public void setRH_value(float rH_value) {
		RH_value = rH_value;
	}

	public int getCO2_HOLD_value() {
		return CO2_HOLD_value;
	}

	public void setCO2_HOLD_value(int cO2_HOLD_value) {
		CO2_HOLD_value = cO2_HOLD_value;
	}

	public float getTemprerature_HOLD_value() {
		return Temprerature_HOLD_value;
	}

	public void setTemprerature_HOLD_value(float temprerature_HOLD_value) {
		Temprerature_HOLD_value = temprerature_HOLD_value;
	}

	public float getRH_HOLD_value() {
		return RH_HOLD_value;
	}

	public void setRH_HOLD_value(float rH_HOLD_value) {
		RH_HOLD_value = rH_HOLD_value;
	}

	public int getCO2_MAX_value() {
		return CO2_MAX_value;
	}

	public void setCO2_MAX_value(int cO2_MAX_value) {
		CO2_MAX_value = cO2_MAX_value;
	}

	public float getTemprerature_MAX_value() {
		return Temprerature_MAX_value;
	}

	public void setTemprerature_MAX_value(float temprerature_MAX_value) {
		Temprerature_MAX_value = temprerature_MAX_value;
	}

	public float getRH_MAX_value() {
		return RH_MAX_value;
	}

	public void setRH_MAX_value(float rH_MAX_value) {
		RH_MAX_value = rH_MAX_value;
	}

	public int getCO2_MIN_value() {
		return CO2_MIN_value;
	}

	public void setCO2_MIN_value(int cO2_MIN_value) {
		CO2_MIN_value = cO2_MIN_value;
	}

	public float getTemprerature_MIN_value() {
		return Temprerature_MIN_value;
	}

	public void setTemprerature_MIN_value(float temprerature_MIN_value) {
		Temprerature_MIN_value = temprerature_MIN_value;
	}

	public float getRH_MIN_value() {
		return RH_MIN_value;
	}

	public void setRH_MIN_value(float rH_MIN_value) {
		RH_MIN_value = rH_MIN_value;
	}

	
	
	public Date getmDate() {
		return mDate;
	}

	public void setmDate(Date mDate) {
		this.mDate = mDate;
	}

	
	public boolean isToBeUsed() {
		return toBeUsed;
	}

	public void setToBeUsed(boolean toBeUsed) {
		this.toBeUsed = toBeUsed;
	}

	/**
	 * Android rebuilds Measure objects from a Parcel through this field, and each one goes through
	 * the Parcel constructor.
	 */
	public static Parcelable.Creator<Measure> CREATOR = new Parcelable.Creator<Measure>() {
		public Measure createFromParcel(Parcel in) {
			return new Measure(in);
		}

		public Measure[] newArray(int size) {
			return new Measure[size];
		}
	};
	
	/**
	 * Returns 0, meaning the parcelled content contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order written: the three current values, then CO2 hold, max and min, temperature hold, max
	 * and min, and RH hold, max and min. The flag byte and the date come last. readFromParcel must
	 * follow exactly the same sequence, or every later field is read from the wrong bytes.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(CO2_value);
		dest.writeFloat(Temprerature_value);
		dest.writeFloat(RH_value);
		dest.writeInt(CO2_HOLD_value);
		dest.writeInt(CO2_MAX_value);
		dest.writeInt(CO2_MIN_value);
		dest.writeFloat(Temprerature_HOLD_value);
		dest.writeFloat(Temprerature_MAX_value);
		dest.writeFloat(Temprerature_MIN_value);
		dest.writeFloat(RH_HOLD_value);
		dest.writeFloat(RH_MAX_value);
		dest.writeFloat(RH_MIN_value);
		dest.writeByte((byte) (toBeUsed ? 1 : 0)); 
		// The Date goes through Java serialization; a null date is written as null and comes back
		// as null.
		dest.writeSerializable(mDate);
	}
	/**
	 * Mirrors writeToParcel field by field; a new field has to be added at the same position in
	 * both methods.
	 */
	private void readFromParcel(Parcel in) {
	CO2_value = in.readInt();
	Temprerature_value = in.readFloat();
	RH_value = in.readFloat();
	CO2_HOLD_value = in.readInt();
	CO2_MAX_value = in.readInt();
	CO2_MIN_value = in.readInt();
	Temprerature_HOLD_value = in.readFloat();
	Temprerature_MAX_value = in.readFloat();
	Temprerature_MIN_value = in.readFloat();
	RH_HOLD_value = in.readFloat();
	RH_MAX_value = in.readFloat();
	RH_MIN_value = in.readFloat();
	// Only a byte equal to 1 counts as true, matching the 1 or 0 written by writeToParcel.
	toBeUsed = in.readByte() == 1;
	mDate = (Date) in.readSerializable();
	}
	
	//Conversions
    public float convertTemprerature(final int temperatureUnit) {
        // Converts the stored current temperature. Example in Fahrenheit: 23.56 * 9 / 5 + 32 =
        // 74.408. An unknown unit code matches no case and returns 0.
        float generatedTemp = 0;
		switch (temperatureUnit) {
		case Measure.TEMPRERATURE_CELSIUS:
			generatedTemp = getTemprerature_value();
			break;
		case Measure.TEMPRERATURE_FAHRENHEIT:
			// getTemprerature_value is a float, so multiplying by the int 9 and dividing by 5.0f
			// never truncates.
			generatedTemp = (getTemprerature_value () * 9 / 5.0f+ 32.0f);
			break;
		}
		return generatedTemp;
    }
    /**
     * Same conversion applied to any Celsius value passed in, such as a stored max or min. For
     * example, -40 gives -40 in both units, and an unknown code again returns 0.
     */
    public float convertTemprerature(final float temperature, final int temperatureUnit) {
        float generatedTemp = 0;
		switch (temperatureUnit) {
		case Measure.TEMPRERATURE_CELSIUS:
			generatedTemp = temperature ;
			break;
		case Measure.TEMPRERATURE_FAHRENHEIT:
			generatedTemp = (temperature * 9 / 5.0f+ 32.0f);
			break;
		}
		return generatedTemp;
    }

}
