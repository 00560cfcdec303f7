/*
 * Tests CommunicationService against a simulated CA1510 logger: setUp installs one simulated
 * device, creates and binds the service, and registers a callback that turns each device event
 * into a short string in events. Most tests connect through the service and compare events, the
 * frames the device received and MultiCmdMethodTask's current command. The first test drives a
 * ConnectedThread directly over a shadow socket; the last only round-trips parsed objects through
 * an Intent parcel. waitFor idles the main looper between checks so that work posted there can
 * run.
 */
package communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import stubs.device.Ca1510Device;
import stubs.device.Ca1510Devices;

/** What the jobs rest on: the service's receive path and the multi-command task chain. */
@RunWith(RobolectricTestRunner.class)
public class LinkFaultTest {

	private static final String LAB = "00:1A:7D:15:10:01";
	private ServiceController<CommunicationService> controller;
	private ICommunicationService service;
	private BluetoothDevice lab;
	/**
	 * A copy-on-write list lets callbacks add entries from other threads while the test thread
	 * reads it; tests compare the whole list, so order matters.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final InstanceCommunicationCallBack callBack = new InstanceCommunicationCallBack(null, false) {
		@Override
		public void BleutoothNameReceived(BluetoothDevice d, String name) {
			events.add("name " + name);
		}

		@Override
		public void serialNumberReceived(BluetoothDevice d, String serial) {
			events.add("serial " + serial);
		}

		@Override
		public void RTC_calendarReceived(BluetoothDevice d, String calendar) {
			events.add("clock");
		}

		@Override
		public void notificationConnectionLost(Device d) {
			events.add("lost " + d.Address);
		}

		@Override
		public void CreateCampaignSuccess(BluetoothDevice d) {
			events.add("created");
		}

		@Override
		public void CreateCampaignFail(BluetoothDevice d) {
			events.add("not created");
		}
	};

	@Before
	public void setUp() {
		Ca1510Devices.install(org.robolectric.RuntimeEnvironment.getApplication(), 1);
		controller = Robolectric.buildService(CommunicationService.class).create();
		service = ICommunicationService.Stub.asInterface(controller.get().onBind(new Intent()));
		// mCallbacks is static, so the callback is unregistered in tearDown or it would stay
		// registered past this test's service.
		CommunicationService.mCallbacks.register(callBack);
		lab = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(LAB);
	}

	@After
	public void tearDown() {
		CommunicationService.mCallbacks.unregister(callBack);
		controller.destroy();
	}

	@Test
	public void aFrameCutAcrossTwoReadsIsParsedOnceWholeAndNulPaddingEndsTheName() throws Exception {
		BluetoothSocket socket = lab.createRfcommSocketToServiceRecord(CommunicationService.SPP_UUID);
		ShadowBluetoothSocket far = Shadow.extract(socket);
		CommunicationService.ConnectedThread link = controller.get().new ConnectedThread(socket, lab);
		link.start();
		OutputStream toApp = far.getInputStreamFeeder();
		InputStream appSide = socket.getInputStream();

		// A reply to the 059 read of page 1, address 0, 16 characters, cut after CA15; once the
		// app side has drained it and the main looper has run, no event may have been raised, so
		// the partial frame is held.
		toApp.write("065059001000016CA15".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(waitFor(() -> available(appSide) == 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());

		// The rest completes the 16 characters as 10_LAB plus six NULs, then an empty line and a
		// serial reply for page 0, address 0, six characters. Exactly two events must follow: the
		// name cut at its first NUL and the serial, so the empty line raises nothing.
		toApp.write("10_LAB\0\0\0\0\0\0\r\n\r\n065059000000006151001\r\n".getBytes(StandardCharsets.ISO_8859_1));
		assertTrue(waitFor(() -> events.size() >= 2));
		assertEquals(Arrays.asList("name CA1510_LAB", "serial 151001"), events);
		assertEquals("CA1510_LAB", CommunicationService.getBluetoothNameOfLocalDevice(LAB));
		link.cancel();
	}

	@Test
	public void eachStepOfATaskGoesOutOnTheReplyToTheOneBeforeAndTheEndFreesItForTheNext() throws Exception {
		Ca1510Device device = connect();
		service.setAllConnectedDevicesActive();

		// The name goes out as a 058 frame ending in ^, then is read back with 059; the name event
		// follows the read-back, so the second step was sent only on the reply to the first.
		service.setBluetoothName("CA1510_NEW");
		assertTrue(waitFor(() -> events.contains("name CA1510_NEW")));
		assertEquals(Arrays.asList("058001000016CA1510_NEW^", "059001000016"), device.received());
		assertEquals("CA1510_NEW", device.bluetoothName());

		service.getAllConfig();
		assertTrue(waitFor(() -> events.contains("clock")));
		List<String> sent = device.received();
		// After the first two frames, getAllConfig sends four 059 reads, then 020 and 012 in that
		// order; the clock event comes from the last, after which the task slot is free again.
		assertEquals(Arrays.asList("059002009001", "059002029001", "059000000006", "059000020004", "020", "012"),
				sent.subList(2, sent.size()));
		assertEquals(MultiCmdMethodTask.CMD_NONE, MultiCmdMethodTask.getCurrent_cmd());
	}

	@Test
	public void aTaskWaitingForAReplyThatCannotComeIsDroppedWhenTheLinkIsLost() throws Exception {
		connect();
		// no active device: the first step goes nowhere and the task waits
		service.SetActiveDevices(new java.util.ArrayList<Device>());
		service.setBluetoothName("CA1510_NEW");
		assertTrue(waitFor(() -> MultiCmdMethodTask.getCurrent_cmd() == MultiCmdMethodTask.CMD_SET_BLUETOOTH));

		// Stopping the link raises the lost event and clears the waiting task, leaving no
		// connected device.
		service.stopBTConnectionOfDevice(LAB);
		assertTrue(waitFor(() -> events.contains("lost " + LAB)));
		assertEquals(MultiCmdMethodTask.CMD_NONE, MultiCmdMethodTask.getCurrent_cmd());
		assertEquals(0, service.getServiceNumberDeviceConnected());
	}

	/** A start the device refuses (nothing programmed) is a failure, with no campaign task pending too. */
	@Test
	public void aStartTheDeviceRefusesIsReportedAsNotCreated() throws Exception {
		connect();
		service.setAllConnectedDevicesActive();
		CommunicationInterface.startP_REC();
		assertTrue(waitFor(() -> !events.isEmpty()));
		assertEquals(Arrays.asList("not created"), events);
	}

	/** A second start replaces the polling loop rather than adding one beside it. */
	@Test
	public void aSecondStartOfThePollingKeepsOneLoop() throws Exception {
		Ca1510Device device = connect();
		service.setAllConnectedDevicesActive();
		CommunicationInterface.startRealTimeMeasurement(200);
		CommunicationInterface.startRealTimeMeasurement(200);
		// At 200 ms one loop polls about five or six times in 1.1 s (1100 / 200 = 5.5); two loops
		// side by side would send about twice as many 070 frames, over the bound of 6.
		Thread.sleep(1100);
		CommunicationInterface.stoptRealTimeMeasurement();
		long polls = device.received().stream().filter("070"::equals).count();
		assertTrue(polls + " polls in 1.1 s", polls > 0 && polls <= 6);
	}

	/** A status, a campaign file (its checksum of 110 and its ID) and a recording status come back whole out of an Intent. */
	@Test
	public void whatTheDeviceReportedComesBackWholeOutOfAnIntent() {
		// Each value is two three-digit bytes, low byte first: 184 + 2 × 256 = 696, the CO2 value
		// checked below.
		CurrentStatus status = CurrentStatus.parseCurrentStatus("184002228009148017002144016224000064"
				+ "188002176004194001096009040010052008160015136019172013");
		// In the first header the six bytes 010, 000, 100, 000, 000, 000 sum to 110, the checksum
		// the test expects; the one record line gives a measure list of one.
		CampaignFile file = CampaignFile.parse("000150000000000" + "065062000010000100000000000110"
				+ "065062000000000000000000000077" + "065062000184002228009148017000" + "065063000EOF");
		file.setID("Office");
		RecordingStatus recording = new RecordingStatus();
		recording.setP_REC_State(RecordingStatus.PROGRESS_P_REC);
		recording.getmCampaignDetails().setmName("Office");

		Parcel parcel = Parcel.obtain();
		new Intent().putExtra("status", status).putExtra("file", file).putExtra("recording", recording).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent back = Intent.CREATOR.createFromParcel(parcel);
		// Without the test's class loader, the app's Parcelable classes could not be found when
		// the extras are read back.
		back.setExtrasClassLoader(getClass().getClassLoader());

		CurrentStatus status2 = back.getParcelableExtra("status");
		assertEquals(696, status2.getmMesure().getCO2_value());
		assertTrue(status2.isICON_PPM_Displayed() && status2.isICON_RED_BACKLIGHT() && !status2.isICON_ECO_Displayed());
		CampaignFile file2 = back.getParcelableExtra("file");
		assertEquals(110, file2.getCheckSum1());
		assertEquals("Office", file2.getID());
		assertEquals(1, file2.getMeasureList().size());
		RecordingStatus recording2 = back.getParcelableExtra("recording");
		assertTrue(recording2.isP_REC_Event());
		assertEquals("Office", recording2.getmCampaignDetails().getmName());
	}

	private Ca1510Device connect() throws Exception {
		service.prepareConnection(lab);
		// isDeviceConnected throws RemoteException, which a BooleanSupplier cannot, so it is
		// rethrown unchecked.
		assertTrue(waitFor(() -> {
			try {
				return service.isDeviceConnected(lab);
			} catch (android.os.RemoteException e) {
				throw new IllegalStateException(e);
			}
		}));
		return Ca1510Devices.get(LAB);
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds, for up to 10 s. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			Thread.sleep(20);
		}
		return false;
	}
}
