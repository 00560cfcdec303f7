/*
 * Holds what the app knows about one Bluetooth device: name, address, serial number, a
 * connection-state constant, enable, recording and connected flags, and the last CurrentStatus. An
 * instance is built empty, from a name and address, from a BluetoothDevice, or from a Parcel.
 * Identity is the address alone: equals matches a Device or BluetoothDevice with the same non-null
 * address, and hashCode hashes that address.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
	
	/**
	 * The STATE_ constants are numbered 0, 1 and 2 in order, and the default int value of Status
	 * equals STATE_IDLE.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = STATE_IDLE+1;
	public static final int STATE_CONNECTED = STATE_CONNECTING+1;
	
	public String Name;
	public String Address;
	public String SerialNum;
	/**
	 * Holds one of the STATE_ constants; Connected is a separate flag and is not derived from
	 * Status.
	 */
	public int Status;
	public BluetoothDevice mDevice;
	/**
	 * This field is not written to the parcel, so a Device rebuilt by CREATOR has it null.
	 */
	public CurrentStatus CurrentStatus;
	public boolean Recording;
	
	public boolean Enable;
	public boolean Connected;
	
	public Device(){
		
	}
	
	
	
	/**
	 * mDevice and CurrentStatus stay null, and Connected and Recording stay false; SerialNum
	 * starts empty rather than null.
	 */
	public Device(String name, String address, boolean enable) {
		super();
		Name = name;
		Address = address;
		SerialNum = "";
		Enable = enable;
		Status = STATE_IDLE;
	}

	/**
	 * Name and address are copied once at construction; BluetoothDevice.getName can return null.
	 */
	public Device(BluetoothDevice device){
		Name = device.getName();
		Address = device.getAddress();
		mDevice = device;
		SerialNum = "";
		this.Enable = true;
		Status = STATE_IDLE;
	}
	
	/**
	 * Keeps the field order in the single method readFromParcel.
	 */
	public Device(Parcel in){
		readFromParcel(in);
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		this.Address = address;
	}
	
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		this.Status = status;
	}
	
	public boolean isRecording() {
		return Recording;
	}

	public void setRecording(boolean recording) {
		this.Recording = recording;
	}
	
	public boolean isEnable() {
		return Enable;
	}

	public void setEnable(boolean enable) {
		this.Enable = enable;
	}
	
	public boolean isConnected() {
		return Connected;
	}

	public void setConnected(boolean connected) {
		this.Connected = connected;
	}
	
	public BluetoothDevice getmDevice() {
		return mDevice;
	}

	public void setmDevice(BluetoothDevice mDevice) {
		this.mDevice = mDevice;
	}
	
	public CurrentStatus getCurrentStatus() {
		return CurrentStatus;
	}

	public void setCurrentStatus(CurrentStatus currentStatus) {
		this.CurrentStatus = currentStatus;
	}
	
	public String getSerialNum() {
		return SerialNum;
	}

	public void setSerialNum(String serialNum) {
		this.SerialNum = serialNum;
	}

	/******************** Parcelable implementation ***********************/
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match readFromParcel field for field.
		dest.writeString(Name);
		dest.writeString(Address);
		dest.writeString(SerialNum);
		dest.writeInt(Status);
		dest.writeParcelable(mDevice, flags);
		dest.writeByte((byte) (Recording ? 1:0));
		dest.writeByte((byte) (Enable ? 1:0));
		dest.writeByte((byte) (Connected ? 1:0));
	}
	
	private void readFromParcel(Parcel in){
		Name = in.readString();
		Address = in.readString();		
		SerialNum = in.readString();
		Status = in.readInt();
		mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
		// Booleans travel as bytes, 1 for true and 0 for false, and any nonzero byte reads back as
		// true.
		Recording = (in.readByte() == 0) ? false : true;
		Enable = (in.readByte() == 0) ? false : true;
		Connected = (in.readByte() == 0) ? false : true;
	}
	
	public static final Parcelable.Creator<Device> CREATOR =
			new Parcelable.Creator<Device>() {

		@Override
		public Device createFromParcel(Parcel in) {
			return new Device(in);
		}

		@Override
		public Device[] newArray(int size) {
			return new Device[size];
		}
	};

	/************************ Object methods override ******************************/
    @Override
    public boolean equals(Object value){

    	if(value == null)
    		return false;

        if(value instanceof Device){
             
        	Device temp = (Device)value;
            String address = temp.getAddress();

            // Only the addresses are compared, so Devices with different names but the same
            // address are equal; the other object's address must be non-null.
            if(address != null && address.equals(this.getAddress()))
                return true;
            else return false;
        }else if(value instanceof BluetoothDevice){
        	BluetoothDevice temp = (BluetoothDevice)value;
        	String address = temp.getAddress();
        	
        	if(address != null && address.equals(this.getAddress()))
                return true;
            else return false;
        }else{
             // Any other type falls back to Object identity, which is false here because value is
             // not a Device.
             return super.equals(value);
    	}
    }

    @Override
    public int hashCode(){
    	// Equal Devices share an address and therefore a hash; a null address hashes to 0.
    	return Address == null ? 0 : Address.hashCode();
    }
    
    @Override
    public String toString(){
    	// For example, Name "Meter" with Connected true gives "Meter connected", and a null Name
    	// prints as "null".
    	return Name + (" ") + (Connected?"connected":"not connected");
    }
}
