/*
 * Implements the service callback interface as a local Binder in which every event handler is
 * empty except the one for Bluetooth being switched off. That handler forwards to the activity
 * given at construction, passing along the flag also given there. Because each handler can be
 * overridden on its own, a subclass can react to just the device events it needs and silently
 * ignore the rest. asBinder hands back the object itself, so one instance serves as both the
 * callback and its binder.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.prireRel.GeneralActivity;

/**
 * Extending Binder is what allows asBinder to return this instead of building a separate binder
 * object.
 */
public class InstanceCommunicationCallBack extends Binder implements ICommunicationServiceCallBack {

	/**
	 * Activity told when Bluetooth goes off; kept for the whole lifetime of this callback and
	 * never checked for null, so a null activity only fails once notificationBluetoothTurnedOFF
	 * runs.
	 */
	GeneralActivity mActivity;
	/**
	 * Never read here except to pass it unchanged to Show_BluetoothTurnedOFF, so this class
	 * attaches no meaning to it.
	 */
	boolean mGoHomeAfterConnectionLost;
	public InstanceCommunicationCallBack(final GeneralActivity activity, boolean goHomeAfterConnectionLost) {
		mActivity = activity;
		mGoHomeAfterConnectionLost = goHomeAfterConnectionLost;
	}

	/**
	 * Each handler like this one returns without doing anything, and none actually throws the
	 * declared RemoteException; a subclass that overrides one decides what the event means.
	 */
	@Override
	public void  CreateCampaignSuccess(BluetoothDevice device)  throws RemoteException{}
	@Override
	public void CreateCampaignFail(BluetoothDevice device) throws RemoteException {}
	@Override public void MREC_State_Received(BluetoothDevice device, int state) throws RemoteException{}
	@Override public void ModelNumberReceived(BluetoothDevice device,	int model) throws RemoteException{}
	@Override public void serialNumberReceived(BluetoothDevice device, String serialNumber) throws RemoteException{}
	@Override public void RTC_calendarReceived(BluetoothDevice device, String calendar) throws RemoteException{}
	@Override public void realTimeMeasurementReceived(BluetoothDevice device, 	CurrentStatus currentStatus) throws RemoteException{}
	@Override
	public void notifyCancelConnectionAttempt(String address) throws RemoteException {}
	@Override 
	public void notifyClampFirmwareVersionNotcompatible(String address) throws RemoteException {}
	@Override 
	public void notificationDeviceConnected(String address) throws RemoteException {}
	/**
	 * The only handler with behaviour: the activity receives the go-home flag stored at
	 * construction, not one computed at the time of the event.
	 */
	@Override public void notificationBluetoothTurnedOFF() throws RemoteException {
		mActivity.Show_BluetoothTurnedOFF(mGoHomeAfterConnectionLost);
	}
	@Override 
	public void notificationConnectionLost(Device device) throws RemoteException {}

	/**
	 * Returning this means callers holding the interface get the same object back, with no proxy
	 * or stub in between.
	 */
	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public void ECO_Mode_Received(BluetoothDevice device, int state)
			throws RemoteException {
		
	}
	@Override
	public void EEPROM_WRITE_DATA_Clbk(BluetoothDevice device, int state)
			throws RemoteException {
		
	}
	@Override
	public void DateAndTime_Set(BluetoothDevice device, int state)
			throws RemoteException {
		
	}
	@Override
	public void Clear_PREC_response(BluetoothDevice device, int flag)
			throws RemoteException {
		
	}
		
	@Override
	public void FirmwareReleaseNumber_Received(BluetoothDevice device,
			String firmwareReleaseVersion) throws RemoteException {
		
	}

	@Override
	public void notificationConnectionFailed(BluetoothDevice device)
			throws RemoteException {
		
	}
	@Override
	public void CampaignReceived(BluetoothDevice device, CampaignFile camp)
			throws RemoteException {
		
	}
	@Override
	public void CampaignNotReceived(BluetoothDevice device)
			throws RemoteException {
		
	}
	@Override
	public void CampaignsListReceived(BluetoothDevice device,
			CampaignsList camp) throws RemoteException {
		
	}
	@Override
	public void CampaignsListNotReceived(BluetoothDevice device)
			throws RemoteException {
		
	}
	@Override
	public void DiskSpaceInfoReceived(BluetoothDevice device,
			int diskSize, int freeSpace)
			throws RemoteException {
		
	}
	@Override
	public void FileRemovedFromSSDResponse(BluetoothDevice device, int receivedValue)
			throws RemoteException {
		
	}
	@Override
	public void RecordingStatusReceived(BluetoothDevice device,
			RecordingStatus recordingStatus) throws RemoteException {
		
	}
	@Override
	public void BleutoothNameReceived(BluetoothDevice device,
			String bleutoothName) throws RemoteException {
		
	}
	@Override
	public void BleutoothPasswordReceived(BluetoothDevice device,
			String bleutoothPassword) throws RemoteException {
		
	}


	@Override
	public void campaignNameReceived(BluetoothDevice device, String campaignName)
			throws RemoteException {
		
	}

	@Override
	public void notificationConnectionImpossible(BluetoothDevice device)
			throws RemoteException {
		
	}

	@Override
	public void PREC_AcquisitionPeriod_Received(BluetoothDevice device,
			int value) throws RemoteException {
		
	}

	@Override
	public void PREC_State_Received(BluetoothDevice device, int value)
			throws RemoteException {
		
	}

	@Override
	public void NormalUnit_Received(BluetoothDevice device, int value)
			throws RemoteException {
		
	}

	@Override
	public void BCDSerialNumberReceived(BluetoothDevice device, int BCDserialNumber) throws RemoteException {
		
	}

	@Override
	public void PREC_Seq_Received(BluetoothDevice device, String startMeas,
			String endMeas) throws RemoteException {
		
	}


}
