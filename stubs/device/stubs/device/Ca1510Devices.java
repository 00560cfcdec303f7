// Part of the stand-in for the CA1510 logger (a device), for the tests and the launcher only.
package stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the CA1510 devices around the phone, for tests and the launcher: install() switches
 * Robolectric's Bluetooth adapter on and puts one or two simulated CA1510 loggers in range, bonded;
 * get() gives a test a device's state.
 */
public final class Ca1510Devices {

    private static final Map<String, Ca1510Device> DEVICES = new LinkedHashMap<>();
    private static Context context;

    private Ca1510Devices() {
    }

    /** Turns Bluetooth on and installs n devices (CA1510_LAB, CA1510_OFFICE, CA1510_3...). */
    public static synchronized List<Ca1510Device> install(Context ctx, int n) {
        context = ctx.getApplicationContext();
        DEVICES.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        String[] names = {"CA1510_LAB", "CA1510_OFFICE"};
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (int i = 1; i <= n; i++) {
            String address = String.format("00:1A:7D:15:10:%02d", i);
            Ca1510Device device = new Ca1510Device(address, i <= names.length ? names[i - 1] : "CA1510_" + i,
                    String.format("1510%02d", i));
            DEVICES.put(address, device);
            BluetoothDevice bt = adapter.getRemoteDevice(address);
            shadowOf(bt).setName(device.bluetoothName());
            shadowOf(bt).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(bt);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return new ArrayList<>(DEVICES.values());
    }

    /** The device at that address, installed for the running test or launch, else null. */
    public static synchronized Ca1510Device get(String address) {
        return installed() ? DEVICES.get(address) : null;
    }

    private static boolean installed() {
        return context != null && context == RuntimeEnvironment.getApplication();
    }

    /** Discovery results: each device under its current name, then the end of the scan. */
    static synchronized void reportDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!installed() || !adapter.isEnabled() || !adapter.isDiscovering()) {
            return;
        }
        for (Ca1510Device device : DEVICES.values()) {
            BluetoothDevice bt = adapter.getRemoteDevice(device.address);
            shadowOf(bt).setName(device.bluetoothName());
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, bt)
                    .putExtra(BluetoothDevice.EXTRA_NAME, device.bluetoothName()));
        }
        adapter.cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }
}
