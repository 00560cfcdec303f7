// Part of the stand-in for the CA1510 logger (a device), for the tests and the launcher only.
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the CA1510 device's end of the RFCOMM link, for tests and the launcher: on connect()
 * a daemon thread plays the Ca1510Device registered for the socket's remote address, reading the
 * app's frames from the socket's pipe and writing the device's answers back. Registered in
 * robolectric.properties.
 */
@Implements(BluetoothSocket.class)
public class ShadowCa1510Socket extends ShadowBluetoothSocket {

    @RealObject
    private BluetoothSocket realSocket;
    private volatile Thread peer;
    private InputStream appInput;

    @Override
    @Implementation
    protected void connect() throws IOException {
        BluetoothDevice remote = realSocket.getRemoteDevice();
        Ca1510Device device = remote == null ? null : Ca1510Devices.get(remote.getAddress());
        if (device == null) {
            throw new IOException("read failed, socket might closed or timeout, read ret: -1");
        }
        super.connect();
        peer = new Thread(() -> serve(device), "CA1510 " + device.address);
        peer.setDaemon(true);
        peer.start();
    }

    /** Like a real Bluetooth socket, a link that ends makes read() throw rather than return -1. */
    @Override
    @Implementation
    protected synchronized InputStream getInputStream() {
        if (appInput == null) {
            appInput = new FilterInputStream(super.getInputStream()) {
                @Override
                public int read() throws IOException {
                    return check(super.read());
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return check(super.read(b, off, len));
                }
            };
        }
        return appInput;
    }

    private static int check(int n) throws IOException {
        if (n < 0) {
            throw new IOException("bt socket closed, read return: " + n);
        }
        return n;
    }

    @Override
    @Implementation
    protected void close() throws IOException {
        super.close();
        Thread t = peer;
        if (t != null) {
            t.interrupt();
        }
    }

    /** The device's side: frames end at '\n' (a '\r' before it is dropped); 056 ends the link. */
    private void serve(Ca1510Device device) {
        InputStream fromApp = getOutputStreamSink();
        OutputStream toApp = getInputStreamFeeder();
        StringBuilder frame = new StringBuilder();
        byte[] buf = new byte[512];
        // closed by the app: what it wrote before closing still arrives, then the device stops
        boolean open = true;
        try {
            while (true) {
                // polled: a blocking read fails once the app thread that wrote last has ended
                int n = fromApp.available();
                if (n == 0) {
                    if (!open) {
                        return;
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        open = false; // one more pass reads what is left
                    }
                    continue;
                }
                n = fromApp.read(buf, 0, Math.min(n, buf.length));
                for (int i = 0; i < n; i++) {
                    char c = (char) (buf[i] & 0xff);
                    if (c != '\n') {
                        frame.append(c);
                        continue;
                    }
                    String cmd = frame.toString().replace("\r", "");
                    frame.setLength(0);
                    for (String reply : device.handle(cmd)) {
                        toApp.write((reply + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        toApp.flush();
                    }
                    if (cmd.startsWith("056")) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            // link gone
        } finally {
            try {
                toApp.close();
            } catch (IOException ignored) {
            }
        }
    }
}
