package stubs.btr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric shadow of the Bluetooth adapter, for tests: a discovery finds every
 * {@link BtrStandIn} under its Bluetooth name (an ACTION_FOUND broadcast each) and ends at once.
 */
@Implements(BluetoothAdapter.class)
public class ShadowStandInBluetoothAdapter extends ShadowBluetoothAdapter {

    @RealObject
    private BluetoothAdapter adapter;

    @Implementation
    protected boolean startDiscovery() {
        for (final BtrStandIn standIn : BtrStandIn.all()) {
            final BluetoothDevice device = adapter.getRemoteDevice(standIn.getAddress());
            ((ShadowBluetoothDevice) Shadow.extract(device)).setName(standIn.getName());
            RuntimeEnvironment.getApplication()
                    .sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        return true;
    }
}
