/*
 * Stand-in for an Amber wM-Bus USB stick: a radio receiver behind a serial port, here reached
 * through a serial-to-TCP bridge, so tests and tries connect the library's SocketWriterReaderImpl
 * to it on 127.0.0.1 at a free port. It is not part of the library. Each frame the stick hears over
 * the air (hear) goes to the host as its UART passes it on: the frame as received, L-field first,
 * in chunks of at most chunkSize bytes with a pause between them, so the host may see a frame
 * split over several reads. The host only listens; the stick reads nothing from it.
 */
package stubs.amber;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AmberStickStandIn implements Closeable {

    /** Pause between two chunks, longer than the gap that ends a read of the socket reader. */
    private static final int PAUSE_MS = 60;

    private final ServerSocket server;
    private final BlockingQueue<byte[]> air = new LinkedBlockingQueue<>();
    private final int chunkSize;
    private volatile boolean closed;

    public AmberStickStandIn(int chunkSize) throws IOException {
        this.chunkSize = chunkSize;
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "amber-stick-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** A frame (L-field first) received over the air; it goes to the host in turn. */
    public void hear(byte[] frame) {
        air.add(frame.clone());
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        server.close();
    }

    private void accept() {
        while (!closed) {
            // a serial port has one host at a time
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
                serve(out);
            } catch (IOException e) {
                // the host closed the port, or the stand-in was closed
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void serve(OutputStream out) throws IOException, InterruptedException {
        while (!closed) {
            byte[] frame = air.poll(100, TimeUnit.MILLISECONDS);
            if (frame == null) {
                continue;
            }
            for (int off = 0; off < frame.length; off += chunkSize) {
                out.write(frame, off, Math.min(chunkSize, frame.length - off));
                out.flush();
                Thread.sleep(PAUSE_MS);
            }
        }
    }
}
