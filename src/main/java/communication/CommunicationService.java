package communication;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Keeps the Bluetooth links to the CA1510 devices, one RFCOMM socket and ConnectedThread per
 * device, and answers the activities through ICommunicationService. Requests run on
 * CommunicationServiceHandler, on its own thread, and go out through write() to the connected
 * devices of the active set. Every received line is parsed by ReceivedCommands; all parses and all
 * callback broadcasts run one at a time on the main looper.
 */
public class CommunicationService extends Service {
	public static final String TAG = "CommunicationService";
	/** Serial Port Profile, the service the device offers */
	static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	static final int MAX_CONNECTIONS = 5;

	public static final RemoteCallbackList<ICommunicationServiceCallBack> mCallbacks = new RemoteCallbackList<ICommunicationServiceCallBack>();

	/** Bluetooth name of each device by address: the name seen at connection, then the one read from its EEPROM */
	private static final Map<String, String> sBluetoothNames = new HashMap<String, String>();

	private static final int NOTIFY_DEVICE_CONNECTED = 0;
	private static final int NOTIFY_CONNECTION_FAILED = 1;
	private static final int NOTIFY_CONNECTION_IMPOSSIBLE = 2;
	private static final int NOTIFY_CONNECTION_LOST = 3;
	private static final int NOTIFY_BLUETOOTH_TURNED_OFF = 4;
	private static final int NOTIFY_CANCEL_CONNECTION_ATTEMPT = 5;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter mAdapter;
	private HandlerThread mHandlerThread;
	private CommunicationServiceHandler mServiceHandler;

	/** Links by device address; write() and the handler thread read it too */
	private final Map<String, ConnectedThread> mConnectedThreads = new ConcurrentHashMap<String, ConnectedThread>();
	/** Devices connected since start; a dropped one stays, not Connected, until clearConnectedList */
	private final List<Device> mConnectedDevices = new ArrayList<Device>();
	/** Target of write(); replaced, never changed in place, as other threads read it */
	private volatile List<Device> mActiveDevices = new ArrayList<Device>();
	/** The list SelectDeviceActivity shows, shared with it */
	private List<Device> mdevicesArrayList;
	private ConnectThread mConnectThread;
	private BluetoothDevice mBondingDevice;
	private volatile String mLastCmdSent = "";

	@Override
	public void onCreate() {
		super.onCreate();
		ReceivedCommands.RC_Init(this);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandlerThread = new HandlerThread(TAG);
		mHandlerThread.start();
		// The handler takes the looper of the thread that builds it, so it is built on its own
		// thread: its requests sleep between commands.
		final CountDownLatch built = new CountDownLatch(1);
		new Handler(mHandlerThread.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				mServiceHandler = new CommunicationServiceHandler(CommunicationService.this);
				built.countDown();
			}
		});
		try {
			built.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		dropAllLinks();
		ReceivedCommands.RC_Destroy();
		CommunicationInterface.setCommunicationInterfaceInitialiozed(false);
		mHandlerThread.quit();
		super.onDestroy();
	}

	/**
	 * Sends bytes to every connected device of the active set. Called from the handler thread, the
	 * polling timer and the main thread.
	 */
	public void write(byte[] out) {
		for (Device device : mActiveDevices) {
			ConnectedThread connectedThread = mConnectedThreads.get(device.Address);
			if (connectedThread != null)
				connectedThread.write(out);
		}
	}

	public void SaveLastCmdSent(String pageAdr) {
		mLastCmdSent = pageAdr;
	}

	/**
	 * @param address - the device address
	 * @return the link of that device, or null if it is not connected
	 */
	public ConnectedThread getConnectedThreadOfDevice(String address) {
		return mConnectedThreads.get(address);
	}

	public void setCurrentStatusOfDevice(String address, CurrentStatus currentStatus) {
		Device device = findDevice(mConnectedDevices, address);
		if (device != null)
			device.CurrentStatus = currentStatus;
	}

	public void setCurrentRecordingStatusOfDevice(String address, boolean recording) {
		Device device = findDevice(mConnectedDevices, address);
		if (device != null)
			device.Recording = recording;
	}

	public void setBluetoothNameOfLocalDevice(String address, String name) {
		sBluetoothNames.put(address, name);
		Device device = findDevice(mConnectedDevices, address);
		if (device != null)
			device.Name = name;
		device = findDevice(mdevicesArrayList, address);
		if (device != null)
			device.Name = name;
	}

	public static String getBluetoothNameOfLocalDevice(String address) {
		return sBluetoothNames.get(address);
	}

	public void setSerialNumberOfLocalDevice(String address, String serialNumber) {
		Device device = findDevice(mConnectedDevices, address);
		if (device != null)
			device.SerialNum = serialNumber;
	}

	private void send(int what, Object obj) {
		mServiceHandler.sendMessage(mServiceHandler.obtainMessage(what, obj));
	}

	private static int position(List<Device> list, String address) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (address.equals(list.get(i).Address))
					return i;
			}
		}
		return -1;
	}

	private static Device findDevice(List<Device> list, String address) {
		int i = position(list, address);
		return (i < 0) ? null : list.get(i);
	}

	/** Shows the state of a device in the list of SelectDeviceActivity */
	private void setStatus(String address, int status) {
		Device device = findDevice(mdevicesArrayList, address);
		if (device != null) {
			device.Status = status;
			device.Connected = (status == Device.STATE_CONNECTED);
		}
	}

	private boolean hasActiveConnectedDevice() {
		for (Device device : mActiveDevices) {
			if (device.Connected)
				return true;
		}
		return false;
	}

	private void connect(BluetoothDevice device) {
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
	}

	/** Gives up the running connection attempt and returns its device, or null if none runs */
	private BluetoothDevice stopConnectAttempt() {
		ConnectThread connectThread = mConnectThread;
		if (connectThread == null)
			return null;
		mConnectThread = null;
		connectThread.cancel();
		setStatus(connectThread.mmDevice.getAddress(), Device.STATE_IDLE);
		return connectThread.mmDevice;
	}

	private void connected(ConnectThread connectThread, ConnectedThread connectedThread) {
		if (mConnectThread != connectThread) {
			// the attempt was cancelled meanwhile
			connectedThread.cancel();
			return;
		}
		mConnectThread = null;
		BluetoothDevice bluetoothDevice = connectedThread.mmDevice;
		String address = bluetoothDevice.getAddress();
		mConnectedThreads.put(address, connectedThread);
		Device device = findDevice(mConnectedDevices, address);
		if (device == null) {
			device = new Device(bluetoothDevice);
			mConnectedDevices.add(device);
		}
		device.Connected = true;
		device.Status = Device.STATE_CONNECTED;
		setStatus(address, Device.STATE_CONNECTED);
		sBluetoothNames.put(address, device.Name);
		connectedThread.start();
		broadcast(NOTIFY_DEVICE_CONNECTED, address);
	}

	private void connectionFailed(ConnectThread connectThread) {
		if (mConnectThread != connectThread)
			return;
		mConnectThread = null;
		setStatus(connectThread.mmDevice.getAddress(), Device.STATE_IDLE);
		broadcast(NOTIFY_CONNECTION_FAILED, connectThread.mmDevice);
	}

	/** Closes and forgets a link; returns its device marked disconnected, or null if it was already forgotten */
	private Device dropLink(ConnectedThread connectedThread) {
		String address = connectedThread.mmDevice.getAddress();
		if (!mConnectedThreads.remove(address, connectedThread))
			return null;
		connectedThread.cancel();
		setStatus(address, Device.STATE_IDLE);
		Device device = findDevice(mConnectedDevices, address);
		device.Connected = false;
		device.Status = Device.STATE_IDLE;
		return device;
	}

	private void connectionLost(ConnectedThread connectedThread) {
		Device device = dropLink(connectedThread);
		if (device == null)
			return;
		// a reply that will never come would block every later task
		MultiCmdMethodTask.Task_Stop();
		if (!hasActiveConnectedDevice())
			CommunicationInterface.stoptRealTimeMeasurement();
		broadcast(NOTIFY_CONNECTION_LOST, device);
	}

	/** Ends polling, the running task, the connection attempt and every link */
	private void dropAllLinks() {
		CommunicationInterface.stoptRealTimeMeasurement();
		MultiCmdMethodTask.Task_Stop();
		mBondingDevice = null;
		stopConnectAttempt();
		for (ConnectedThread connectedThread : mConnectedThreads.values())
			dropLink(connectedThread);
	}

	/** Sends one of the service's own events to the callbacks, on the main looper */
	private void broadcast(final int event, final Object arg) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				int N = mCallbacks.beginBroadcast();
				while (N > 0) {
					N--;
					try {
						ICommunicationServiceCallBack callBack = mCallbacks.getBroadcastItem(N);
						switch (event) {
							case NOTIFY_DEVICE_CONNECTED:
								callBack.notificationDeviceConnected((String) arg);
								break;
							case NOTIFY_CONNECTION_FAILED:
								callBack.notificationConnectionFailed((BluetoothDevice) arg);
								break;
							case NOTIFY_CONNECTION_IMPOSSIBLE:
								callBack.notificationConnectionImpossible((BluetoothDevice) arg);
								break;
							case NOTIFY_CONNECTION_LOST:
								callBack.notificationConnectionLost((Device) arg);
								break;
							case NOTIFY_BLUETOOTH_TURNED_OFF:
								callBack.notificationBluetoothTurnedOFF();
								break;
							case NOTIFY_CANCEL_CONNECTION_ATTEMPT:
								callBack.notifyCancelConnectionAttempt((String) arg);
								break;
						}
					} catch (Exception e) {
						Log.e(TAG, "Failed to broadcast event " + event, e);
					}
				}
				mCallbacks.finishBroadcast();
			}
		});
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			Log.w(TAG, "close failed", e);
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
					dropAllLinks();
					// told once: at TURNING_OFF, or at OFF when TURNING_OFF went before unseen
					if (state == BluetoothAdapter.STATE_TURNING_OFF
							|| intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_TURNING_OFF)
						broadcast(NOTIFY_BLUETOOTH_TURNED_OFF, null);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (mBondingDevice == null || device == null || !mBondingDevice.getAddress().equals(device.getAddress()))
					return;
				int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				if (bondState == BluetoothDevice.BOND_BONDED) {
					mBondingDevice = null;
					connect(device);
				} else if (bondState == BluetoothDevice.BOND_NONE) {
					// pairing refused
					mBondingDevice = null;
					setStatus(device.getAddress(), Device.STATE_IDLE);
					broadcast(NOTIFY_CONNECTION_IMPOSSIBLE, device);
				}
			}
		}
	};

	/**
	 * Opens the RFCOMM socket of one device, off the main thread; the result is handled on the
	 * main looper.
	 */
	private class ConnectThread extends Thread {
		final BluetoothDevice mmDevice;
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		@Override
		public void run() {
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
				final ConnectedThread connectedThread = new ConnectedThread(mmSocket, mmDevice);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						connected(ConnectThread.this, connectedThread);
					}
				});
			} catch (IOException e) {
				Log.e(TAG, "connection to " + mmDevice.getAddress() + " failed", e);
				closeQuietly(mmSocket);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						connectionFailed(ConnectThread.this);
					}
				});
			}
		}

		void cancel() {
			closeQuietly(mmSocket);
		}
	}

	/**
	 * The link to one connected device: reads its lines until the link ends, and writes commands
	 * to it.
	 */
	public class ConnectedThread extends Thread {
		final BluetoothDevice mmDevice;
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket, BluetoothDevice device) throws IOException {
			mmSocket = socket;
			mmDevice = device;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
		}

		public BluetoothDevice getDevice() {
			return mmDevice;
		}

		/**
		 * Lines end with LF, CR is dropped; a line may come in several reads, so the unended
		 * part waits in a buffer.
		 */
		@Override
		public void run() {
			byte[] bytes = new byte[1024];
			StringBuilder buffer = new StringBuilder();
			try {
				int n;
				while ((n = mmInStream.read(bytes)) >= 0) {
					buffer.append(new String(bytes, 0, n, StandardCharsets.ISO_8859_1));
					int end;
					while ((end = buffer.indexOf("\n")) >= 0) {
						final String frame = buffer.substring(0, end).replace("\r", "");
						buffer.delete(0, end + 1);
						if (frame.isEmpty())
							continue;
						mMainHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									ReceivedCommands.parse(frame, mmDevice);
								} catch (Exception e) {
									Log.e(TAG, "bad frame " + frame, e);
								}
							}
						});
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "link to " + mmDevice.getAddress() + " ended: " + e.getMessage());
			}
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					connectionLost(ConnectedThread.this);
				}
			});
		}

		public void write(byte[] buffer) {
			try {
				synchronized (mmOutStream) {
					mmOutStream.write(buffer);
					mmOutStream.flush();
				}
			} catch (IOException e) {
				Log.e(TAG, "write to " + mmDevice.getAddress() + " failed", e);
			}
		}

		/** Closes the link; the streams too, and the interrupt ends a read that closing leaves waiting */
		public void cancel() {
			interrupt();
			closeQuietly(mmInStream);
			closeQuietly(mmOutStream);
			closeQuietly(mmSocket);
		}
	}

	private final ICommunicationService.Stub mBinder = new ICommunicationService.Stub() {

		@Override
		public void registerCallBack(ICommunicationServiceCallBack callBack) {
			mCallbacks.register(callBack);
		}

		@Override
		public void unregisterCallBack(ICommunicationServiceCallBack callBack) {
			mCallbacks.unregister(callBack);
		}

		@Override
		public void startRealTimeMeasurement(int samplingPeriod) {
			// stopped first, ending a loop already running
			send(CommunicationServiceHandler.MSG_STOP_REAL_TIME_MEASUREMENT, null);
			send(CommunicationServiceHandler.MSG_START_REAL_TIME_MEASUREMENT, String.valueOf(samplingPeriod));
		}

		@Override
		public void stopRealTimeMeasurement() {
			send(CommunicationServiceHandler.MSG_STOP_REAL_TIME_MEASUREMENT, null);
		}

		@Override
		public void getCurrentStatus() {
			send(CommunicationServiceHandler.MSG_GET_CURRENT_STATUS, null);
		}

		@Override
		public void getSerialNumber() {
			send(CommunicationServiceHandler.MSG_GET_SERIAL_NUMBER, null);
		}

		@Override
		public void getRecordingStatus() {
			send(CommunicationServiceHandler.MSG_GET_RECORDING_STATUS, null);
		}

		@Override
		public void getRecordingDetails() {
			send(CommunicationServiceHandler.MSG_GET_RECORDING_DETAILS, null);
		}

		@Override
		public void getPRecConfig() {
			send(CommunicationServiceHandler.MSG_GET_PREC_CONFIG, null);
		}

		@Override
		public void getAllConfig() {
			send(CommunicationServiceHandler.MSG_GET_ALL_CONFIG, null);
		}

		@Override
		public void setEcoMode(String ecoMode) {
			send(CommunicationServiceHandler.MSG_SET_ECO_MODE, ecoMode);
		}

		@Override
		public void setNormalUnit(String normalUnit) {
			send(CommunicationServiceHandler.MSG_SET_NORMAL_UNIT, normalUnit);
		}

		@Override
		public void clearPRec() {
			send(CommunicationServiceHandler.MSG_CLEAR_P_REC, null);
		}

		@Override
		public void getDiskFreeTotalSpace() {
			send(CommunicationServiceHandler.MSG_GET_DISK_FREE_TOTAL_SPACE, null);
		}

		@Override
		public void deleteCampaign(String campaignName) {
			send(CommunicationServiceHandler.MSG_DELETE_CAMPAIGN, campaignName);
		}

		@Override
		public void getCampaign(String campaignName) {
			send(CommunicationServiceHandler.MSG_GET_CAMPAIGN_FILE, campaignName);
		}

		@Override
		public void getCampaignsList() {
			send(CommunicationServiceHandler.MSG_GET_CAMPAIGNS_LIST, null);
		}

		@Override
		public void setRTCDate(String date) {
			send(CommunicationServiceHandler.MSG_SET_RTC_DATE, date);
		}

		@Override
		public void getRTCDate() {
			send(CommunicationServiceHandler.MSG_GET_RTC_DATE, null);
		}

		@Override
		public void createNewCampaign(CampaignDetails campaignDetails) {
			send(CommunicationServiceHandler.MSG_CREATE_NEW_CAMPAIGN, campaignDetails);
		}

		@Override
		public void setBluetoothName(String name) {
			send(CommunicationServiceHandler.MSG_SET_BLUETOOTH_NAME, name);
		}

		@Override
		public void stopBTConnectionOfDevice(String address) {
			send(CommunicationServiceHandler.STOP_BT_CONNECTION, address);
		}

		@Override
		public List<Device> getAllConnectedDevices() {
			return new ArrayList<Device>(mConnectedDevices);
		}

		@Override
		public void clearConnectedList() {
			for (int i = mConnectedDevices.size() - 1; i >= 0; i--) {
				if (!mConnectedDevices.get(i).Connected)
					mConnectedDevices.remove(i);
			}
		}

		/** The devices are matched by address, the service's own instances are kept */
		@Override
		public void SetActiveDevices(List<Device> devices) {
			List<Device> active = new ArrayList<Device>();
			for (Device device : devices) {
				Device own = findDevice(mConnectedDevices, device.Address);
				if (own != null && !active.contains(own))
					active.add(own);
			}
			mActiveDevices = active;
		}

		@Override
		public List<Device> getAllActiveDevices() {
			return new ArrayList<Device>(mActiveDevices);
		}

		@Override
		public List<Device> setAllConnectedDevicesActive() {
			List<Device> active = new ArrayList<Device>();
			for (Device device : mConnectedDevices) {
				if (device.Connected)
					active.add(device);
			}
			mActiveDevices = active;
			return new ArrayList<Device>(active);
		}

		@Override
		public boolean isServiceActive() {
			return hasActiveConnectedDevice();
		}

		@Override
		public int getServiceState() {
			if (mConnectThread != null || mBondingDevice != null)
				return Device.STATE_CONNECTING;
			return mConnectedThreads.isEmpty() ? Device.STATE_IDLE : Device.STATE_CONNECTED;
		}

		@Override
		public int getServiceBondState() {
			return (mBondingDevice == null) ? 0 : BluetoothDevice.BOND_BONDING;
		}

		@Override
		public int getServiceNumberDeviceConnected() {
			return mConnectedThreads.size();
		}

		@Override
		public boolean isDeviceConnected(BluetoothDevice device) {
			return mConnectedThreads.containsKey(device.getAddress());
		}

		@Override
		public boolean isDeviceConnecting(BluetoothDevice device) {
			ConnectThread connectThread = mConnectThread;
			return (connectThread != null && connectThread.mmDevice.getAddress().equals(device.getAddress()))
					|| (mBondingDevice != null && mBondingDevice.getAddress().equals(device.getAddress()));
		}

		/**
		 * Pairs the device if it is not, then connects. On a phone createBond starts the pairing
		 * and ACTION_BOND_STATE_CHANGED tells its end; when it can't be started, connecting the
		 * socket pairs on the way.
		 */
		@Override
		public void prepareConnection(BluetoothDevice device) {
			if (mConnectedThreads.size() >= MAX_CONNECTIONS) {
				setStatus(device.getAddress(), Device.STATE_IDLE);
				broadcast(NOTIFY_CONNECTION_IMPOSSIBLE, device);
				return;
			}
			mAdapter.cancelDiscovery();
			setStatus(device.getAddress(), Device.STATE_CONNECTING);
			if (device.getBondState() != BluetoothDevice.BOND_BONDED && device.createBond()
					&& device.getBondState() != BluetoothDevice.BOND_BONDED) {
				mBondingDevice = device;
				return;
			}
			connect(device);
		}

		@Override
		public void launchCancelBond(BluetoothDevice device) {
			if (mBondingDevice == null)
				return;
			mBondingDevice = null;
			setStatus(device.getAddress(), Device.STATE_IDLE);
			broadcast(NOTIFY_CANCEL_CONNECTION_ATTEMPT, device.getAddress());
		}

		@Override
		public void cancelConnectingThread(boolean notify) {
			BluetoothDevice device = stopConnectAttempt();
			if (device != null && notify)
				broadcast(NOTIFY_CANCEL_CONNECTION_ATTEMPT, device.getAddress());
		}

		/**
		 * Closes the link after the requests already queued on the handler thread, such as the
		 * STOP_BT_CONNECTION just before; one notificationConnectionLost follows.
		 */
		@Override
		public void disconnect(BluetoothDevice device) {
			final ConnectedThread connectedThread = mConnectedThreads.get(device.getAddress());
			if (connectedThread == null)
				return;
			mServiceHandler.post(new Runnable() {
				@Override
				public void run() {
					connectedThread.cancel();
				}
			});
		}

		@Override
		public int getDeviceposition(String address) {
			return position(mdevicesArrayList, address);
		}

		@Override
		public List<Device> getmdevicesArrayList() {
			return mdevicesArrayList;
		}

		@Override
		public void setmdevicesArrayList(List<Device> devices) {
			mdevicesArrayList = devices;
		}

		@Override
		public String getServiceLastCmdSent() {
			return mLastCmdSent;
		}
	};
}
