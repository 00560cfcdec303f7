// Part of the stand-in for the CA1510 logger (a device), for the tests and the launcher only.
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.UUID;

/**
 * Part of the CA1510 device stand-in, for tests and the launcher: Robolectric's own shadow hands
 * every device one shared socket with no remote device; here each call gets its own socket bound
 * to this device, so ShadowCa1510Socket can find the CA1510 it talks to. Registered in
 * robolectric.properties.
 */
@Implements(BluetoothDevice.class)
public class ShadowCa1510BluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice realDevice;

    @Override
    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                ClassParameter.from(BluetoothDevice.class, realDevice));
    }
}
