/*
 * Declares what a client can ask of the communication service, and the local binder base class
 * that carries those calls. A client turns the IBinder it is bound to into this interface with
 * Stub.asInterface, then registers an ICommunicationServiceCallBack. The request methods return
 * void, and the callback interface declares a matching event for many of them, such as
 * getSerialNumber and serialNumberReceived. The device and connection queries, by contrast, return
 * their value directly.
 */
package communication;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * What the activities ask of CommunicationService through its binder. The service runs in the
 * activities' process, so the binder is the service object itself and nothing is marshalled:
 * lists and Devices handed out are the service's own.
 */
public interface ICommunicationService extends IInterface {

	/**
	 * Adds a listener for the events of ICommunicationServiceCallBack; this interface gives the
	 * void requests below no other way to answer.
	 */
	void registerCallBack(ICommunicationServiceCallBack callBack) throws RemoteException;
	void unregisterCallBack(ICommunicationServiceCallBack callBack) throws RemoteException;

	/* Requests to the active devices, each run by CommunicationServiceHandler */
	void startRealTimeMeasurement(int samplingPeriod) throws RemoteException;
	void stopRealTimeMeasurement() throws RemoteException;
	void getCurrentStatus() throws RemoteException;
	void getSerialNumber() throws RemoteException;
	void getRecordingStatus() throws RemoteException;
	void getRecordingDetails() throws RemoteException;
	void getPRecConfig() throws RemoteException;
	void getAllConfig() throws RemoteException;
	void setEcoMode(String ecoMode) throws RemoteException;
	void setNormalUnit(String normalUnit) throws RemoteException;
	void clearPRec() throws RemoteException;
	void getDiskFreeTotalSpace() throws RemoteException;
	void deleteCampaign(String campaignName) throws RemoteException;
	void getCampaign(String campaignName) throws RemoteException;
	void getCampaignsList() throws RemoteException;
	void setRTCDate(String date) throws RemoteException;
	void getRTCDate() throws RemoteException;
	void createNewCampaign(CampaignDetails campaignDetails) throws RemoteException;
	void setBluetoothName(String name) throws RemoteException;
	void stopBTConnectionOfDevice(String address) throws RemoteException;

	/* Devices and connections */
	List<Device> getAllConnectedDevices() throws RemoteException;
	void clearConnectedList() throws RemoteException;
	/**
	 * Together with getAllActiveDevices and setAllConnectedDevicesActive, this decides which
	 * devices the void requests above address.
	 */
	void SetActiveDevices(List<Device> devices) throws RemoteException;
	List<Device> getAllActiveDevices() throws RemoteException;
	List<Device> setAllConnectedDevicesActive() throws RemoteException;
	boolean isServiceActive() throws RemoteException;
	int getServiceState() throws RemoteException;
	int getServiceBondState() throws RemoteException;
	int getServiceNumberDeviceConnected() throws RemoteException;
	boolean isDeviceConnected(BluetoothDevice device) throws RemoteException;
	boolean isDeviceConnecting(BluetoothDevice device) throws RemoteException;
	void prepareConnection(BluetoothDevice device) throws RemoteException;
	void launchCancelBond(BluetoothDevice device) throws RemoteException;
	void cancelConnectingThread(boolean notify) throws RemoteException;
	void disconnect(BluetoothDevice device) throws RemoteException;
	int getDeviceposition(String address) throws RemoteException;
	List<Device> getmdevicesArrayList() throws RemoteException;
	void setmdevicesArrayList(List<Device> devices) throws RemoteException;
	String getServiceLastCmdSent() throws RemoteException;

	/**
	 * Local binder: asInterface hands back the object itself.
	 */
	public static abstract class Stub extends Binder implements ICommunicationService {
		/**
		 * The constructor attaches this object under this key and asInterface looks it up by it,
		 * so the two must use the same string or the lookup yields null.
		 */
		private static final String DESCRIPTOR = "communication.ICommunicationService";

		public Stub() {
			// Registering this object as the binder's local interface is what lets asInterface
			// hand back the object itself rather than a proxy.
			attachInterface(this, DESCRIPTOR);
		}

		public static ICommunicationService asInterface(IBinder obj) {
			if (obj == null)
				return null;
			// queryLocalInterface returns the attached object only when the descriptor matches and
			// null otherwise, so the cast never meets an object of another type.
			return (ICommunicationService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			// The object is its own binder, which is the same object asInterface returns for it.
			return this;
		}
	}
}
