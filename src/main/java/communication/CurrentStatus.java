/*
 * Decodes a fixed-layout text answer from a device into a Parcelable snapshot: a Measure built
 * from the first 90 characters, plus 29 boolean flags taken from five three-digit decimal fields
 * within that span. parseCurrentStatus creates an empty instance and sets every flag through its
 * setter, so the setters' debug logging also runs during parsing. Each field's decimal value is
 * turned into an 8-character binary string, and a flag is on when the character at its index is
 * not '0'. The parcel constructor and writeToParcel carry the same flags in one fixed array order,
 * followed by the measure.
 */
package communication;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Flags default to false and the measure to null until parseCurrentStatus or the parcel
 * constructor sets them; all of them stay mutable through the public setters.
 */
public class CurrentStatus implements Parcelable{

	/**
	 * When true, parseCurrentStatus and the icon setters log their steps; being static, it
	 * switches logging for every instance at once.
	 */
	private static boolean DEBUG = false;	
		
	/**
	 * Tag under which Log.d writes the debug lines of this class.
	 */
	private static String TAG = "CurrentStatus";
	
	/******************* Icons bit index ************************/
	
	// CO2 status Bit icons
	private static int ICON_CO2_Bit_Index = 0;
	/**
	 * Bit indices count characters from the left of the padded 8-character string, so index 0 is
	 * the most significant bit (value 128) and index 7 the least (value 1). The CO2 group reads
	 * the field at characters 27 to 30; for example "064" becomes 01000000 and sets only index 1.
	 */
	private static int ICON_CO2UP_Bit_Index = 1;
	private static int ICON_BUZZ_Bit_Index = 2;
	
	
	// Current Measure Bit icons
	private static int ICON_TUP_Bit_Index = 4;
	/**
	 * The same index numbers recur across groups because each group reads a different field. This
	 * group reads characters 24 to 27 and uses all eight positions; "003" becomes 00000011 and
	 * sets index 6 and index 7.
	 */
	private static int ICON_TDW_Bit_Index = 5;
	private static int ICON_RHUP_Bit_Index = 0;
	private static int ICON_RH2_Bit_Index = 1;
	private static int ICON_RHDW_Bit_Index = 2;
	private static int ICON_MAX2_Bit_Index = 3;
	private static int ICON_MIN2_Bit_Index = 6;
	private static int ICON_CO2DW_Bit_Index = 7;
	
	// Recording Bit Icons
	private static int ICON_MREC_Bit_Index = 1;
	/**
	 * These seven indices and the battery index 0 together cover all eight positions of the field
	 * at characters 21 to 24.
	 */
	private static int ICON_PREC_Bit_Index = 2;
	private static int ICON_BLUETOOTH_Bit_Index = 3;
	private static int ICON_SMILE_NOK_Bit_Index = 4;
	private static int ICON_SMILE_NORM_Bit_Index = 5;
	private static int ICON_SMILE_OK_Bit_Index = 6;
	private static int ICON_MEM_FULL_Bit_Index = 7;
	
	// Small Display Bits Icons
	private static int ICON_ECO_Bit_Index = 0;
	/**
	 * Read from characters 18 to 21; for example "130" becomes 10000010, setting index 0 and index
	 * 6.
	 */
	private static int ICON_3D_Bit_Index = 1;
	private static int ICON_1D_Bit_Index = 2;
	private static int ICON_MIN1_Bit_Index = 3;
	private static int ICON_HOLD_Bit_Index = 4;
	private static int ICON_MAX1_Bit_Index = 5;
	private static int ICON_PPM_Bit_Index = 6;
	private static int ICON_RH1_Bit_Index = 7;
	
	// Big Display Bits Icons
	private static int ICON_BATTERY_Bit_Index = 0;	
	
	// Backlight Bits
	private static int ICON_YELLOW_BACKLIGHT_Bit_Index = 0;
	/**
	 * Backlight indices 0 and 1 read the field at characters 33 to 36. For values up to 255, 192
	 * or more sets both, 128 to 191 only yellow, and 64 to 127 only red.
	 */
	private static int ICON_RED_BACKLIGHT_Bit_Index = 1;
	
	/**
	 * Parcel order is matched purely by position. A new flag must be added at the same array
	 * position in both CurrentStatus(Parcel) and writeToParcel.
	 */
	private boolean ICON_ECO_Displayed;
	private boolean ICON_3D_Displayed;
	private boolean ICON_1D_Displayed;
	private boolean ICON_MIN1_Displayed;
	private boolean ICON_HOLD_Displayed;
	private boolean ICON_MAX1_Displayed;
	private boolean ICON_PPM_Displayed;
	private boolean ICON_RH1_Displayed;
	private boolean ICON_BATTERY_Displayed;
	private boolean ICON_MREC_Displayed;
	private boolean ICON_PREC_Displayed;
	private boolean ICON_BLUETOOTH_Displayed;
	private boolean ICON_SMILE_NOK_Displayed;
	private boolean ICON_SMILE_NORM_Displayed;
	private boolean ICON_SMILE_OK_Displayed;
	private boolean ICON_MEM_FULL_Displayed;
	private boolean ICON_RHUP_Displayed;
	private boolean ICON_RH2_Displayed;
	private boolean ICON_RHDW_Displayed;
	private boolean ICON_MAX2_Displayed;
	private boolean ICON_TUP_Displayed;
	private boolean ICON_TDW_Displayed;
	private boolean ICON_MIN2_Displayed;
	private boolean ICON_CO2DW_Displayed;
	private boolean ICON_CO2_Displayed;
	private boolean ICON_CO2UP_Displayed;
	private boolean ICON_BUZZ_Displayed;
	
	/**
	 * Backlight flags are parcelled at positions 27 and 28, after the 27 icon flags.
	 */
	private boolean ICON_YELLOW_BACKLIGHT;
	private boolean ICON_RED_BACKLIGHT;
	
	
	/**
	 * Parsed from characters 0 to 90 of the answer. It stays null until set, and it is written to
	 * the parcel after the flag array.
	 */
	private Measure mMesure = null;	
	
	
	/**
	 * Parse the received answer to fill the CurrentStatus object
	 * @param answer The answer received from the device
	 * @return the parsed CurrentStatus from the answer
	 */
	public static  CurrentStatus parseCurrentStatus(String answer){
		// The answer must hold at least 90 characters, or substring(0,90) throws
		// StringIndexOutOfBoundsException before any flag is read. The new instance starts with
		// every flag false, and each block below sets its flag explicitly to true or false.
		CurrentStatus status = new CurrentStatus();
		
		if(DEBUG){
			Log.d(TAG,"**************** Received Answer *****************");
			Log.d(TAG,answer);
		}
		
		// get the first part of the message
		String measureData = answer.substring(0,90);
		//get the Measure
		Measure measure = Measure.parse(measureData);
		// The icon fields decoded below all lie inside the same first 90 characters that
		// Measure.parse receives.
		status.setmMesure(measure);
		
		//*********************DISPLAY SMALL TOP ***************************
		String iconField = answer.substring(18,21);
		// Integer.parseInt throws NumberFormatException on a field that is not a number, such as
		// one containing spaces. One malformed field therefore aborts the whole parse, and no
		// partial status is returned.
		int iconValue =  Integer.parseInt(iconField);
		
		// Goes to standard output rather than Log when DEBUG is on.
		if(DEBUG) System.out.println("************* Icons status ***************");

		// each status field is read as an 8 character, zero padded bit string
		String binary = Integer.toBinaryString(iconValue);
		// For example 5 gives "101", which pads to "00000101", so index 5 and index 7 read '1'.
		// The padding only lengthens strings shorter than eight characters.
		binary = String.format("%8s", binary).replace(' ', '0');
		
		/************************** Update ICONS status *****************************/
		// ECO I
		if(binary.charAt(ICON_ECO_Bit_Index) != '0'){
			// Index 0 is the highest bit, so ECO is on for any field value from 128 to 255.
			status.setICON_ECO_Displayed(true);
		}else status.setICON_ECO_Displayed(false);
		

		// 3D II
		if(binary.charAt(ICON_3D_Bit_Index) != '0'){
			status.setICON_3D_Displayed(true);
		}else status.setICON_3D_Displayed(false);

		// 1D III
		if(binary.charAt(ICON_1D_Bit_Index) != '0'){
			status.setICON_1D_Displayed(true);
		}else status.setICON_1D_Displayed(false);

		// MIN I
		if(binary.charAt(ICON_MIN1_Bit_Index) != '0'){
			status.setICON_MIN1_Displayed(true);
		}else status.setICON_MIN1_Displayed(false);

		// HOLD
		if(binary.charAt(ICON_HOLD_Bit_Index) != '0'){
			// Index 4 is the bit worth 8, so "008" sets HOLD alone in this field.
			status.setICON_HOLD_Displayed(true);
		}else status.setICON_HOLD_Displayed(false);

		// MAX I
		if(binary.charAt(ICON_MAX1_Bit_Index) != '0'){
			status.setICON_MAX1_Displayed(true);
		}else status.setICON_MAX1_Displayed(false);

		// PPM
		if(binary.charAt(ICON_PPM_Bit_Index) != '0'){
			status.setICON_PPM_Displayed(true);
		}else status.setICON_PPM_Displayed(false);

		// %RH I
		if(binary.charAt(ICON_RH1_Bit_Index) != '0'){
			status.setICON_RH1_Displayed(true);
		}else status.setICON_RH1_Displayed(false);
	
		
		//**********************DISPLAY BIG*******************************
		iconField = answer.substring(21,24);
		// The second field starts where the first ended, so the two never overlap.
		iconValue =  Integer.parseInt(iconField);

		binary = Integer.toBinaryString(iconValue);
		binary = String.format("%8s", binary).replace(' ', '0');
		
		
		//Battery 
		if(binary.charAt(ICON_BATTERY_Bit_Index) != '0'){
			// Battery takes the highest bit of this field (value 128); the other seven positions
			// hold the recording and smile icons.
			status.setICON_BATTERY_Displayed(true);
		}else status.setICON_BATTERY_Displayed(false);

		//MREC Memory Recording
		if(binary.charAt(ICON_MREC_Bit_Index) != '0'){
			status.setICON_MREC_Displayed(true);
		}else status.setICON_MREC_Displayed(false);
		
		//PREC PC Recording
		if(binary.charAt(ICON_PREC_Bit_Index) != '0'){
			status.setICON_PREC_Displayed(true);
		}else status.setICON_PREC_Displayed(false);
		
		//BLUETOOTH Icon
		if(binary.charAt(ICON_BLUETOOTH_Bit_Index) != '0'){
			status.setICON_BLUETOOTH_Displayed(true);
		}else status.setICON_BLUETOOTH_Displayed(false);
		
		//SMILE_NOK icon
		if(binary.charAt(ICON_SMILE_NOK_Bit_Index) != '0'){
			status.setICON_SMILE_NOK_Displayed(true);
		}else status.setICON_SMILE_NOK_Displayed(false);
		
		//SMILE_NORM Icon
		if(binary.charAt(ICON_SMILE_NORM_Bit_Index) != '0'){
			status.setICON_SMILE_NORM_Displayed(true);
		}else status.setICON_SMILE_NORM_Displayed(false);
		
		//SMILE_OK icon
		if(binary.charAt(ICON_SMILE_OK_Bit_Index) != '0'){
			status.setICON_SMILE_OK_Displayed(true);
		}else status.setICON_SMILE_OK_Displayed(false);
		
		//MEM FULL icon
		if(binary.charAt(ICON_MEM_FULL_Bit_Index) != '0'){
			status.setICON_MEM_FULL_Displayed(true);
		}else status.setICON_MEM_FULL_Displayed(false);
		
		
		
		//****************************DISPLAY CURRENT STATUS*************************
		iconField = answer.substring(24,27);
		// The third field is at characters 24 to 27; "255" is 11111111 and turns all eight flags
		// on, while "000" turns them all off.
		iconValue =  Integer.parseInt(iconField);

		binary = Integer.toBinaryString(iconValue);
		binary = String.format("%8s", binary).replace(' ', '0');
		
		//RHUP icon
		if(binary.charAt(ICON_RHUP_Bit_Index) != '0'){
			status.setICON_RHUP_Displayed(true);
		}else status.setICON_RHUP_Displayed(false);
		
		//RH2 icon
		if(binary.charAt(ICON_RH2_Bit_Index) != '0'){
			status.setICON_RH2_Displayed(true);
		}else status.setICON_RH2_Displayed(false);
		
		//RHDW icon
		if(binary.charAt(ICON_RHDW_Bit_Index) != '0'){
			status.setICON_RHDW_Displayed(true);
		}else status.setICON_RHDW_Displayed(false);
		
		//MAX2 icon
		if(binary.charAt(ICON_MAX2_Bit_Index) != '0'){
			status.setICON_MAX2_Displayed(true);
		}else status.setICON_MAX2_Displayed(false);
		
		//TUP
		if(binary.charAt(ICON_TUP_Bit_Index) != '0'){
			// Index 4 is the bit worth 8 in this field.
			status.setICON_TUP_Displayed(true);
		}else status.setICON_TUP_Displayed(false);
		
		//TDW
		if(binary.charAt(ICON_TDW_Bit_Index) != '0'){
			status.setICON_TDW_Displayed(true);
		}else status.setICON_TDW_Displayed(false);
		
		//MIN2 icon
		if(binary.charAt(ICON_MIN2_Bit_Index) != '0'){
			status.setICON_MIN2_Displayed(true);
		}else status.setICON_MIN2_Displayed(false);
		
		//CO2DW icon
		if(binary.charAt(ICON_CO2DW_Bit_Index) != '0'){
			status.setICON_CO2DW_Displayed(true);
		}else status.setICON_CO2DW_Displayed(false);
		
		
		//****************** DISPLAY CO2 status **********************/
		iconField = answer.substring(27,30);
		// Only the three highest bits of this field are read, so any value below 32 leaves CO2,
		// CO2UP and BUZZ all off.
		iconValue =  Integer.parseInt(iconField);

		binary = Integer.toBinaryString(iconValue);
		binary = String.format("%8s", binary).replace(' ', '0');
		
		//CO2 icon
		if(binary.charAt(ICON_CO2_Bit_Index) != '0'){
			status.setICON_CO2_Displayed(true);
		}else status.setICON_CO2_Displayed(false);
		
		//CO2UP icon
		if(binary.charAt(ICON_CO2UP_Bit_Index) != '0'){
			status.setICON_CO2UP_Displayed(true);
		}else status.setICON_CO2UP_Displayed(false);
		
		//BUZZ icon
		if(binary.charAt(ICON_BUZZ_Bit_Index) != '0'){
			status.setICON_BUZZ_Displayed(true);
		}else status.setICON_BUZZ_Displayed(false);
		
		//****************** DISPLAY backlight CO2 Status **********************/
		iconField = answer.substring(33,36);
		// The backlight field starts at character 33, so characters 30 to 33 are not read by this
		// method.
		iconValue =  Integer.parseInt(iconField);

		binary = Integer.toBinaryString(iconValue);
		binary = String.format("%8s", binary).replace(' ', '0');
		
		//Yellow backlight
		if(binary.charAt(ICON_YELLOW_BACKLIGHT_Bit_Index) != '0'){
			status.setICON_YELLOW_BACKLIGHT(true);
		}else status.setICON_YELLOW_BACKLIGHT(false);
		
		//RED backlight
		if(binary.charAt(ICON_RED_BACKLIGHT_Bit_Index) != '0'){
			status.setICON_RED_BACKLIGHT(true);
		}else status.setICON_RED_BACKLIGHT(false);
		
		
		
		if(DEBUG) Log.d(TAG,"***************** End Parsing ******************");
		// Each call returns a new object owned by the caller; parsing writes no static field, so
		// nothing carries over between answers.
		return status;
	}
	

	public boolean isICON_ECO_Displayed() {
		return ICON_ECO_Displayed;
	}

	/**
	 * Logs only when DEBUG is on and the flag is being set to true, so turning an icon off leaves
	 * nothing in the log; the other icon setters follow the same pattern.
	 */
	public void setICON_ECO_Displayed(boolean iCON_ECO_Displayed) {
		if(DEBUG && iCON_ECO_Displayed) Log.d(TAG, "ICON_ECO_Displayed On");
		ICON_ECO_Displayed = iCON_ECO_Displayed;
	}

	public boolean isICON_3D_Displayed() {
		return ICON_3D_Displayed;
	}

	public void setICON_3D_Displayed(boolean iCON_3D_Displayed) {
		if(DEBUG && iCON_3D_Displayed) Log.d(TAG, "ICON_3D_Displayed On");
		ICON_3D_Displayed = iCON_3D_Displayed;
	}

	public boolean isICON_1D_Displayed() {
		return ICON_1D_Displayed;
	}

	public void setICON_1D_Displayed(boolean iCON_1D_Displayed) {
		if(DEBUG && iCON_1D_Displayed) Log.d(TAG, "ICON_1D_Displayed On");
		ICON_1D_Displayed = iCON_1D_Displayed;
	}

	public boolean isICON_MIN1_Displayed() {
		return ICON_MIN1_Displayed;
	}

	public void setICON_MIN1_Displayed(boolean iCON_MIN1_Displayed) {
		if(DEBUG && iCON_MIN1_Displayed) Log.d(TAG, "ICON_MIN1_Displayed On");
		ICON_MIN1_Displayed = iCON_MIN1_Displayed;
	}

	public boolean isICON_HOLD_Displayed() {
		return ICON_HOLD_Displayed;
	}

	public void setICON_HOLD_Displayed(boolean iCON_HOLD_Displayed) {
		if(DEBUG && iCON_HOLD_Displayed) Log.d(TAG, "ICON_HOLD_Displayed On");
		ICON_HOLD_Displayed = iCON_HOLD_Displayed;
	}

	public boolean isICON_MAX1_Displayed() {
		return ICON_MAX1_Displayed;
	}

	public void setICON_MAX1_Displayed(boolean iCON_MAX1_Displayed) {
		if(DEBUG && iCON_MAX1_Displayed) Log.d(TAG, "ICON_MAX1_Displayed On");
		ICON_MAX1_Displayed = iCON_MAX1_Displayed;
	}

	public boolean isICON_PPM_Displayed() {
		return ICON_PPM_Displayed;
	}

	public void setICON_PPM_Displayed(boolean iCON_PPM_Displayed) {
		if(DEBUG && iCON_PPM_Displayed) Log.d(TAG, "ICON_PPM_Displayed On");
		ICON_PPM_Displayed = iCON_PPM_Displayed;
	}

	public boolean isICON_RH1_Displayed() {
		return ICON_RH1_Displayed;
	}

	public void setICON_RH1_Displayed(boolean iCON_RH1_Displayed) {
		if(DEBUG && iCON_RH1_Displayed) Log.d(TAG, "ICON_RH1_Displayed On");
		ICON_RH1_Displayed = iCON_RH1_Displayed;
	}

	public boolean isICON_BATTERY_Displayed() {
		return ICON_BATTERY_Displayed;
	}

	public void setICON_BATTERY_Displayed(boolean iCON_BATTERY_Displayed) {
		if(DEBUG && iCON_BATTERY_Displayed) Log.d(TAG, "ICON_BATTERY_Displayed On");
		ICON_BATTERY_Displayed = iCON_BATTERY_Displayed;
	}

	public boolean isICON_MREC_Displayed() {
		return ICON_MREC_Displayed;
	}

	public void setICON_MREC_Displayed(boolean iCON_MREC_Displayed) {
		if(DEBUG && iCON_MREC_Displayed) Log.d(TAG, "ICON_MREC_Displayed On");
		ICON_MREC_Displayed = iCON_MREC_Displayed;
	}

	public boolean isICON_PREC_Displayed() {
		return ICON_PREC_Displayed;
	}

	public void setICON_PREC_Displayed(boolean iCON_PREC_Displayed) {
		if(DEBUG && iCON_PREC_Displayed) Log.d(TAG, "ICON_PREC_Displayed On");
		ICON_PREC_Displayed = iCON_PREC_Displayed;
	}

	public boolean isICON_BLUETOOTH_Displayed() {
		return ICON_BLUETOOTH_Displayed;
	}

	public void setICON_BLUETOOTH_Displayed(boolean iCON_BLUETOOTH_Displayed) {
		if(DEBUG && iCON_BLUETOOTH_Displayed) Log.d(TAG, "ICON_BLUETOOTH_Displayed On");
		ICON_BLUETOOTH_Displayed = iCON_BLUETOOTH_Displayed;
	}

	public boolean isICON_SMILE_NOK_Displayed() {
		return ICON_SMILE_NOK_Displayed;
	}

	public void setICON_SMILE_NOK_Displayed(boolean iCON_SMILE_NOK_Displayed) {
		if(DEBUG && iCON_SMILE_NOK_Displayed) Log.d(TAG, "ICON_SMILE_NOK_Displayed On");
		ICON_SMILE_NOK_Displayed = iCON_SMILE_NOK_Displayed;
	}

	public boolean isICON_SMILE_NORM_Displayed() {
		return ICON_SMILE_NORM_Displayed;
	}

	public void setICON_SMILE_NORM_Displayed(boolean iCON_SMILE_NORM_Displayed) {
		if(DEBUG && iCON_SMILE_NORM_Displayed) Log.d(TAG, "ICON_SMILE_NORM_Displayed On");
		ICON_SMILE_NORM_Displayed = iCON_SMILE_NORM_Displayed;
	}

	public boolean isICON_SMILE_OK_Displayed() {
		return ICON_SMILE_OK_Displayed;
	}

	public void setICON_SMILE_OK_Displayed(boolean iCON_SMILE_OK_Displayed) {
		if(DEBUG && iCON_SMILE_OK_Displayed) Log.d(TAG, "ICON_SMILE_OK_Displayed On");
		ICON_SMILE_OK_Displayed = iCON_SMILE_OK_Displayed;
	}

	public boolean isICON_MEM_FULL_Displayed() {
		return ICON_MEM_FULL_Displayed;
	}

	public void setICON_MEM_FULL_Displayed(boolean iCON_MEM_FULL_Displayed) {
		if(DEBUG && iCON_MEM_FULL_Displayed) Log.d(TAG, "ICON_MEM_FULL_Displayed On");
		ICON_MEM_FULL_Displayed = iCON_MEM_FULL_Displayed;
	}

	public boolean isICON_RHUP_Displayed() {
		return ICON_RHUP_Displayed;
	}

	public void setICON_RHUP_Displayed(boolean iCON_RHUP_Displayed) {
		if(DEBUG && iCON_RHUP_Displayed) Log.d(TAG, "ICON_RHUP_Displayed On");
		ICON_RHUP_Displayed = iCON_RHUP_Displayed;
	}

	public boolean isICON_RH2_Displayed() {
		return ICON_RH2_Displayed;
	}

	public void setICON_RH2_Displayed(boolean iCON_RH2_Displayed) {
		if(DEBUG && iCON_RH2_Displayed) Log.d(TAG, "ICON_RH2_Displayed On");
		ICON_RH2_Displayed = iCON_RH2_Displayed;
	}

	public boolean isICON_RHDW_Displayed() {
		return ICON_RHDW_Displayed;
	}

	public void setICON_RHDW_Displayed(boolean iCON_RHDW_Displayed) {
		if(DEBUG && iCON_RHDW_Displayed) Log.d(TAG, "ICON_RHDW_Displayed On");
		ICON_RHDW_Displayed = iCON_RHDW_Displayed;
	}

	public boolean isICON_MAX2_Displayed() {
		return ICON_MAX2_Displayed;
	}

	public void setICON_MAX2_Displayed(boolean iCON_MAX2_Displayed) {
		if(DEBUG && iCON_MAX2_Displayed) Log.d(TAG, "ICON_MAX2_Displayed On");
		ICON_MAX2_Displayed = iCON_MAX2_Displayed;
	}

	public boolean isICON_TUP_Displayed() {
		return ICON_TUP_Displayed;
	}

	public void setICON_TUP_Displayed(boolean iCON_TUP_Displayed) {
		if(DEBUG && iCON_TUP_Displayed) Log.d(TAG, "ICON_TUP_Displayed On");
		ICON_TUP_Displayed = iCON_TUP_Displayed;
	}

	public boolean isICON_TDW_Displayed() {
		return ICON_TDW_Displayed;
	}

	public void setICON_TDW_Displayed(boolean iCON_TDW_Displayed) {
		if(DEBUG && iCON_TDW_Displayed) Log.d(TAG, "ICON_TDW_Displayed On");
		ICON_TDW_Displayed = iCON_TDW_Displayed;
	}

	public boolean isICON_MIN2_Displayed() {
		return ICON_MIN2_Displayed;
	}

	public void setICON_MIN2_Displayed(boolean iCON_MIN2_Displayed) {
		if(DEBUG && iCON_MIN2_Displayed) Log.d(TAG, "ICON_MIN2_Displayed On");
		ICON_MIN2_Displayed = iCON_MIN2_Displayed;
	}

	public boolean isICON_CO2DW_Displayed() {
		return ICON_CO2DW_Displayed;
	}

	public void setICON_CO2DW_Displayed(boolean iCON_CO2DW_Displayed) {
		if(DEBUG && iCON_CO2DW_Displayed) Log.d(TAG, "ICON_CO2DW_Displayed On");
		ICON_CO2DW_Displayed = iCON_CO2DW_Displayed;
	}

	public boolean isICON_CO2UP_Displayed() {
		return ICON_CO2UP_Displayed;
	}

	public void setICON_CO2UP_Displayed(boolean iCON_CO2UP_Displayed) {
		if(DEBUG && iCON_CO2UP_Displayed) Log.d(TAG, "ICON_COD2UP_Displayed On");
		ICON_CO2UP_Displayed = iCON_CO2UP_Displayed;
	}

	public boolean isICON_BUZZ_Displayed() {
		return ICON_BUZZ_Displayed;
	}

	public void setICON_BUZZ_Displayed(boolean iCON_BUZZ_Displayed) {
		if(DEBUG && iCON_BUZZ_Displayed) Log.d(TAG, "ICON_BUZZ_Displayed On");
		ICON_BUZZ_Displayed = iCON_BUZZ_Displayed;
	}

	public boolean isICON_CO2_Displayed() {
		return ICON_CO2_Displayed;
	}

	public void setICON_CO2_Displayed(boolean iCON_CO2_Displayed) {
		if(DEBUG && iCON_CO2_Displayed) Log.d(TAG, "ICON_CO2_Displayed On");
		ICON_CO2_Displayed = iCON_CO2_Displayed;
	}
	
	

	public boolean isICON_YELLOW_BACKLIGHT() {
		return ICON_YELLOW_BACKLIGHT;
	}


	/**
	 * Unlike the icon setters, the two backlight setters never log.
	 */
	public void setICON_YELLOW_BACKLIGHT(boolean iCON_YELLOW_BACKLIGHT) {
		ICON_YELLOW_BACKLIGHT = iCON_YELLOW_BACKLIGHT;
	}


	public boolean isICON_RED_BACKLIGHT() {
		return ICON_RED_BACKLIGHT;
	}


	public void setICON_RED_BACKLIGHT(boolean iCON_RED_BACKLIGHT) {
		ICON_RED_BACKLIGHT = iCON_RED_BACKLIGHT;
	}
	
	


	/**
	 * Returns the stored reference itself, so changes made to the returned Measure show in this
	 * status.
	 */
	public Measure getmMesure() {
		return mMesure;
	}

	public void setmMesure(Measure mMesure) {
		this.mMesure = mMesure;
	}
	

	/************************* PARCELABLE **************************/
	CurrentStatus(){
		
	}
	
	@Override
	public int describeContents() {
		// Zero declares that the flattened form holds no special objects such as file descriptors.
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes, the boolean array first and then the
	 * measure. Changing either side alone misaligns every later value.
	 */
	CurrentStatus(Parcel in){
		// With the 29 entries writeToParcel writes, indices 0 to 28 are all present; a shorter
		// array would throw ArrayIndexOutOfBoundsException below.
		boolean[] flags = in.createBooleanArray();
		ICON_ECO_Displayed = flags[0];
		ICON_3D_Displayed = flags[1];
		ICON_1D_Displayed = flags[2];
		ICON_MIN1_Displayed = flags[3];
		ICON_HOLD_Displayed = flags[4];
		ICON_MAX1_Displayed = flags[5];
		ICON_PPM_Displayed = flags[6];
		ICON_RH1_Displayed = flags[7];
		ICON_BATTERY_Displayed = flags[8];
		ICON_MREC_Displayed = flags[9];
		ICON_PREC_Displayed = flags[10];
		ICON_BLUETOOTH_Displayed = flags[11];
		ICON_SMILE_NOK_Displayed = flags[12];
		ICON_SMILE_NORM_Displayed = flags[13];
		ICON_SMILE_OK_Displayed = flags[14];
		ICON_MEM_FULL_Displayed = flags[15];
		ICON_RHUP_Displayed = flags[16];
		ICON_RH2_Displayed = flags[17];
		ICON_RHDW_Displayed = flags[18];
		ICON_MAX2_Displayed = flags[19];
		ICON_TUP_Displayed = flags[20];
		ICON_TDW_Displayed = flags[21];
		ICON_MIN2_Displayed = flags[22];
		ICON_CO2DW_Displayed = flags[23];
		ICON_CO2_Displayed = flags[24];
		ICON_CO2UP_Displayed = flags[25];
		ICON_BUZZ_Displayed = flags[26];
		ICON_YELLOW_BACKLIGHT = flags[27];
		ICON_RED_BACKLIGHT = flags[28];
		// Measure's class loader lets the framework find the Measure class when rebuilding it; a
		// null measure written by writeToParcel reads back as null.
		mMesure = in.readParcelable(Measure.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The flags in their declared order, then the measure, as CurrentStatus(Parcel) reads them.
		dest.writeBooleanArray(new boolean[] {
				ICON_ECO_Displayed, ICON_3D_Displayed, ICON_1D_Displayed,
				ICON_MIN1_Displayed, ICON_HOLD_Displayed, ICON_MAX1_Displayed,
				ICON_PPM_Displayed, ICON_RH1_Displayed, ICON_BATTERY_Displayed,
				ICON_MREC_Displayed, ICON_PREC_Displayed, ICON_BLUETOOTH_Displayed,
				ICON_SMILE_NOK_Displayed, ICON_SMILE_NORM_Displayed, ICON_SMILE_OK_Displayed,
				ICON_MEM_FULL_Displayed, ICON_RHUP_Displayed, ICON_RH2_Displayed,
				ICON_RHDW_Displayed, ICON_MAX2_Displayed, ICON_TUP_Displayed,
				ICON_TDW_Displayed, ICON_MIN2_Displayed, ICON_CO2DW_Displayed,
				ICON_CO2_Displayed, ICON_CO2UP_Displayed, ICON_BUZZ_Displayed,
				ICON_YELLOW_BACKLIGHT, ICON_RED_BACKLIGHT});
		// Measure has to implement Parcelable for this call; the caller's flags are passed on
		// unchanged.
		dest.writeParcelable(mMesure, flags);
	}
	/**
	 * The Parcelable contract requires this static field named CREATOR, through which the
	 * framework rebuilds instances. newArray only allocates the array and leaves every entry null.
	 */
	public static final Parcelable.Creator<CurrentStatus> CREATOR = new Parcelable.Creator<CurrentStatus>() {
		public CurrentStatus createFromParcel(Parcel in) {
			return new CurrentStatus(in);
		}

		public CurrentStatus[] newArray(int size) {
			return new CurrentStatus[size];
		}
	};


}
