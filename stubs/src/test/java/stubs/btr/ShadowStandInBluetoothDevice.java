package stubs.btr;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Robolectric shadow of a remote Bluetooth device, for tests: the serial port socket that the
 * library opens to a device is joined to the {@link BtrStandIn} at its address, which then reads
 * what the library writes to the shadow socket and feeds what it answers. At an address without a
 * stand-in the socket fails to connect.
 */
@Implements(BluetoothDevice.class)
public class ShadowStandInBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(final UUID uuid) throws IOException {
        final BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        final ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
        final BtrStandIn standIn = BtrStandIn.at(device.getAddress());
        if (standIn == null) {
            // nothing answers at this address: connecting a closed socket fails
            socket.close();
        } else {
            standIn.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
        }
        return socket;
    }
}
