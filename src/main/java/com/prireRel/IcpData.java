/*
 * Holds eight byte-array fields and carries them between Android components as a Parcelable.
 * writeToParcel writes the arrays in one fixed order. CREATOR rebuilds an object through the
 * Parcel constructor, which reads the arrays back in that same order into the preallocated
 * buffers.
 */
package com.prireRel;

import android.os.Parcel;
import android.os.Parcelable;

public class IcpData implements Parcelable{
	
	/**
	 * Each array is preallocated at its default size so that readFromParcel has a buffer of the
	 * right length to fill.
	 */
	byte[] FabricationID = new byte [2];
	byte[] ByteSerialNumber = new byte[4];
	byte[] ByteModelNumber = new byte[2];
	byte[] ByteFirmwireVersion = new byte[2];
	byte[] CalibrationSite = new byte[2];
	byte[] CalibrationDate = new byte [4];
	byte[] NextCalibrationDate = new byte [4];
	byte[] HardwareVersion = new byte[2];
	
	public IcpData(){
		
	
	}
	
	public IcpData(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Setters keep the caller's array, and getters return the stored array itself, so a change
	 * made through either reference shows up in this object. A replacement should keep the default
	 * length, because readByteArray into a preallocated array throws when the parcelled length
	 * differs.
	 */
	public void setFabricationID(byte[] data){
		FabricationID = data;
	}
	public byte[] getFabricationID(){
		return FabricationID;
	}
	public void setByteSerialNumber(byte[] data){
		ByteSerialNumber = data;
	}
	public byte[] getByteSerialNumber(){
		return ByteSerialNumber;
	}
	public void setByteModelNumber(byte[] data){
		ByteModelNumber = data;
	}
	public byte[] getByteModelNumber(){
		return ByteModelNumber;
	}
	public void setByteFirmwireVersion(byte[] data){
		ByteFirmwireVersion = data;
	}
	public byte[] getByteFirmwireVersion(){
		return ByteFirmwireVersion;
	}
	public void setCalibrationSite(byte[] data){
		CalibrationSite = data;
	}
	public byte[] getCalibrationSite(){
		return CalibrationSite;
	}
	public void setCalibrationDate(byte[] data){
		CalibrationDate = data;
	}
	public byte[] getCalibrationDate(){
		return CalibrationDate;
	}
	public void setNextCalibrationDate(byte[] data){
		NextCalibrationDate = data;
	}
	public byte[] getNextCalibrationDate(){
		return NextCalibrationDate;
	}
	public void setHardwareVersion(byte[] data){
		HardwareVersion = data;
	}
	public byte[] getHardwareVersion(){
		return HardwareVersion;
	}
	
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
    return 0;
   }

   //write your object's data to the passed-in Parcel
   public void writeToParcel(Parcel out, int flags) {
	   out.writeByteArray(FabricationID);
	   out.writeByteArray(ByteSerialNumber);
	   out.writeByteArray(ByteModelNumber);
	   out.writeByteArray(ByteFirmwireVersion);
	   out.writeByteArray(CalibrationSite);
	   out.writeByteArray(CalibrationDate);
	   out.writeByteArray(NextCalibrationDate);
	   out.writeByteArray(HardwareVersion);

   }

   /**
    * The Android framework looks up this public static field to rebuild IcpData objects, and
    * arrays of them, from a parcel.
    */
   public static Parcelable.Creator<IcpData> CREATOR
           = new Parcelable.Creator<IcpData>() {
       public IcpData createFromParcel(Parcel in) {
           return new IcpData(in);
       }

       public IcpData[] newArray(int size) {
           return new IcpData[size];
       }
   };
   
   private void readFromParcel(Parcel in) {

   	/* Read/unmarshall the parcel here, in the order in which you put its contents
   	 * in the parcel. */
	   
	   in.readByteArray(FabricationID);
	   in.readByteArray(ByteSerialNumber);
	   in.readByteArray(ByteModelNumber);
	   in.readByteArray(ByteFirmwireVersion);
	   in.readByteArray(CalibrationSite);
	   in.readByteArray(CalibrationDate);
	   in.readByteArray(NextCalibrationDate);
	   in.readByteArray(HardwareVersion);

   }

}
