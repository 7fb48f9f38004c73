package stubs;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the Bluetooth device stand-ins (receiver, optical head), for tests and tries: on the PC
 * {@link #listen()} serves the connections that the Bluetooth binding's stand-in opens, on
 * 127.0.0.1 at a free port.
 */
public abstract class BluetoothDeviceStandIn implements Closeable {

    protected final String address;
    private final List<Closeable> open = new ArrayList<>();

    /**
     * @param address the device's Bluetooth address, e.g. 00:12:6F:AA:BB:01
     */
    protected BluetoothDeviceStandIn(final String address) {
        this.address = address;
    }

    /**
     * Serves connections on 127.0.0.1 at a free port.
     *
     * @return the entry for the binding's setting ({@code wcl.bluetooth.btr} or {@code wcl.bluetooth.btoh}): address=127.0.0.1:port
     */
    public String listen() throws IOException {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        synchronized (open) {
            open.add(server);
        }
        final Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    final Socket socket = server.accept();
                    synchronized (open) {
                        open.add(socket);
                    }
                    serve(socket.getInputStream(), socket.getOutputStream());
                }
            } catch (final IOException e) {
                // closed
            }
        }, getClass().getSimpleName() + " " + address);
        acceptor.setDaemon(true);
        acceptor.start();
        return address + "=127.0.0.1:" + server.getLocalPort();
    }

    /**
     * Serves one connection on its own thread.
     *
     * @param fromLibrary what the library writes
     * @param toLibrary what the library reads
     */
    public abstract void serve(InputStream fromLibrary, OutputStream toLibrary);

    /**
     * Stops serving.
     */
    @Override
    public void close() {
        synchronized (open) {
            for (final Closeable closeable : open) {
                try {
                    closeable.close();
                } catch (final IOException e) {
                    // already closed
                }
            }
            open.clear();
        }
    }
}
