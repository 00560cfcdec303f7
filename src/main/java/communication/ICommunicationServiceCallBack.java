/*
 * Lists the events the communication service delivers to each registered client, with one method
 * for each kind of reply or connection change. Most events name the BluetoothDevice they came
 * from, so a client talking to several devices can tell their answers apart. The connection
 * notices use an address string or the app's Device instead. notificationBluetoothTurnedOFF names
 * no device at all.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Events the communication service sends to its registered clients. The service and its clients
 * run in one process, so the objects are handed over as they are, never marshalled.
 */
public interface ICommunicationServiceCallBack extends IInterface {
	/**
	 * Success and failure of a campaign creation come as two separate events, each naming the
	 * device, rather than one event with a flag.
	 */
	void CreateCampaignSuccess(BluetoothDevice device) throws RemoteException;
	void CreateCampaignFail(BluetoothDevice device) throws RemoteException;
	void MREC_State_Received(BluetoothDevice device, int state) throws RemoteException;
	void ModelNumberReceived(BluetoothDevice device, int model) throws RemoteException;
	void serialNumberReceived(BluetoothDevice device, String serialNumber) throws RemoteException;
	void RTC_calendarReceived(BluetoothDevice device, String calendar) throws RemoteException;
	void realTimeMeasurementReceived(BluetoothDevice device, CurrentStatus currentStatus) throws RemoteException;
	/**
	 * From here to notificationConnectionImpossible the device is named three ways: by address
	 * string, by Device, or by BluetoothDevice. A client matching these events against its own
	 * list must handle each form.
	 */
	void notifyCancelConnectionAttempt(String address) throws RemoteException;
	void notifyClampFirmwareVersionNotcompatible(String address) throws RemoteException;
	void notificationDeviceConnected(String address) throws RemoteException;
	void notificationBluetoothTurnedOFF() throws RemoteException;
	void notificationConnectionLost(Device device) throws RemoteException;
	void notificationConnectionFailed(BluetoothDevice device) throws RemoteException;
	void notificationConnectionImpossible(BluetoothDevice device) throws RemoteException;
	void ECO_Mode_Received(BluetoothDevice device, int state) throws RemoteException;
	void EEPROM_WRITE_DATA_Clbk(BluetoothDevice device, int state) throws RemoteException;
	void DateAndTime_Set(BluetoothDevice device, int state) throws RemoteException;
	void Clear_PREC_response(BluetoothDevice device, int flag) throws RemoteException;
	void FirmwareReleaseNumber_Received(BluetoothDevice device, String firmwareReleaseVersion) throws RemoteException;
	/**
	 * Campaign and campaign-list replies each come as a received and not-received pair, and the
	 * failure form carries only the device.
	 */
	void CampaignReceived(BluetoothDevice device, CampaignFile camp) throws RemoteException;
	void CampaignNotReceived(BluetoothDevice device) throws RemoteException;
	void CampaignsListReceived(BluetoothDevice device, CampaignsList camp) throws RemoteException;
	void CampaignsListNotReceived(BluetoothDevice device) throws RemoteException;
	/**
	 * Total size and free space arrive together in one event, total first.
	 */
	void DiskSpaceInfoReceived(BluetoothDevice device, int diskSize, int freeSpace) throws RemoteException;
	void FileRemovedFromSSDResponse(BluetoothDevice device, int receivedValue) throws RemoteException;
	void RecordingStatusReceived(BluetoothDevice device, RecordingStatus recordingStatus) throws RemoteException;
	void BleutoothNameReceived(BluetoothDevice device, String bleutoothName) throws RemoteException;
	void BleutoothPasswordReceived(BluetoothDevice device, String bleutoothPassword) throws RemoteException;
	void campaignNameReceived(BluetoothDevice device, String campaignName) throws RemoteException;
	void PREC_AcquisitionPeriod_Received(BluetoothDevice device, int value) throws RemoteException;
	void PREC_State_Received(BluetoothDevice device, int value) throws RemoteException;
	void NormalUnit_Received(BluetoothDevice device, int value) throws RemoteException;
	void BCDSerialNumberReceived(BluetoothDevice device, int BCDserialNumber) throws RemoteException;
	/**
	 * The start and end of the sequence arrive as two separate strings in a single call.
	 */
	void PREC_Seq_Received(BluetoothDevice device, String startMeas, String endMeas) throws RemoteException;
}
