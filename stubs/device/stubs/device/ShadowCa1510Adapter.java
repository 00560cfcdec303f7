// Part of the stand-in for the CA1510 logger (a device), for the tests and the launcher only.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Part of the CA1510 device stand-in, for tests and the launcher: Robolectric finds no device by
 * itself, so a discovery started by the app reports the installed CA1510 devices (ACTION_FOUND
 * each, then ACTION_DISCOVERY_FINISHED) on the main looper. Registered in robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class ShadowCa1510Adapter extends ShadowBluetoothAdapter {

    @Override
    @Implementation
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        new Handler(Looper.getMainLooper()).post(Ca1510Devices::reportDiscovery);
        return started;
    }
}
