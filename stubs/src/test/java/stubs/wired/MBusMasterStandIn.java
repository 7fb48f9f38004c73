/*
 * Stand-in for an M-Bus master (a level converter with a TCP port) and the wired M-Bus behind it.
 * It is not part of the library: tests and tries reach it through the library's
 * SocketWriterReaderImpl on 127.0.0.1. Every frame the library writes goes to each device on the
 * bus; the devices answer from their own state. No answer is silence, one answer is passed on,
 * and several answers at once are a collision: the master passes on the bits the line carried
 * (the bytes AND-ed) followed by a 00 byte for the framing error it detected.
 */
package stubs.wired;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MBusMasterStandIn implements Closeable {

    /** A device on the bus. */
    public interface Slave {
        /** @return the answer to the frame, or null to stay silent */
        byte[] receive(Frame frame);
    }

    /** A received short (10h) or long (68h) frame. */
    public static final class Frame {
        /** C field without the FCB/FCV bits. */
        public final int c;
        public final int a;
        /** CI field, -1 for a short frame. */
        public final int ci;
        public final byte[] data;

        Frame(int c, int a, int ci, byte[] data) {
            this.c = c & 0xCF;
            this.a = a & 0xFF;
            this.ci = ci;
            this.data = data;
        }
    }

    public static final int SND_NKE = 0x40;
    public static final int SND_UD = 0x43;
    public static final int REQ_UD2 = 0x4B;
    public static final byte[] ACK = {(byte) 0xE5};

    private final ServerSocket server;
    private final List<Slave> bus = new ArrayList<>();
    private volatile boolean closed;

    public MBusMasterStandIn(Slave... slaves) throws IOException {
        bus.addAll(Arrays.asList(slaves));
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "mbus-master-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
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
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "mbus-line");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            int start;
            while ((start = in.read()) != -1) {
                Frame frame = null;
                if (start == 0x10) {
                    byte[] f = readFully(in, 4);
                    if (f[3] == 0x16 && checksum(f, 0, 2) == (f[2] & 0xFF)) {
                        frame = new Frame(f[0], f[1], -1, new byte[0]);
                    }
                } else if (start == 0x68) {
                    byte[] head = readFully(in, 3);
                    int l = head[0] & 0xFF;
                    byte[] f = readFully(in, l + 2);
                    if (head[1] == head[0] && head[2] == 0x68 && l >= 3 && f[l + 1] == 0x16
                            && checksum(f, 0, l) == (f[l] & 0xFF)) {
                        frame = new Frame(f[0], f[1], f[2] & 0xFF, Arrays.copyOfRange(f, 3, l));
                    }
                }
                // anything else (a broken or unknown frame) gets no answer on M-Bus
                if (frame != null) {
                    byte[] answer = dispatch(frame);
                    if (answer != null) {
                        out.write(answer);
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the library closed the line
        }
    }

    private synchronized byte[] dispatch(Frame frame) {
        List<byte[]> answers = new ArrayList<>();
        for (Slave slave : bus) {
            byte[] answer = slave.receive(frame);
            if (answer != null) {
                answers.add(answer);
            }
        }
        if (answers.size() <= 1) {
            return answers.isEmpty() ? null : answers.get(0);
        }
        int length = 0;
        for (byte[] answer : answers) {
            length = Math.max(length, answer.length);
        }
        byte[] line = new byte[length + 1];
        Arrays.fill(line, 0, length, (byte) 0xFF);
        for (byte[] answer : answers) {
            for (int i = 0; i < answer.length; i++) {
                line[i] &= answer[i];
            }
        }
        return line;
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) {
                throw new IOException("line closed");
            }
            off += r;
        }
        return b;
    }

    static int checksum(byte[] b, int off, int len) {
        int sum = 0;
        for (int i = off; i < off + len; i++) {
            sum += b[i] & 0xFF;
        }
        return sum & 0xFF;
    }

    /** Builds a long frame answer (RSP_UD, C = 08h). */
    static byte[] longFrame(int a, int ci, byte[] data) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        int l = data.length + 3;
        f.write(0x68);
        f.write(l);
        f.write(l);
        f.write(0x68);
        f.write(0x08);
        f.write(a);
        f.write(ci);
        f.write(data, 0, data.length);
        byte[] b = f.toByteArray();
        f.write(checksum(b, 4, l));
        f.write(0x16);
        return f.toByteArray();
    }

    /**
     * Matches a select pattern (ident number LSB first, manufacturer, version, medium) against an
     * address: a nibble F in the ident number and a byte FF elsewhere match anything.
     */
    static boolean matches(byte[] pattern, byte[] address) {
        for (int i = 0; i < 8; i++) {
            int p = pattern[i] & 0xFF;
            int v = address[i] & 0xFF;
            if (i < 4) {
                if ((p & 0xF0) != 0xF0 && (p & 0xF0) != (v & 0xF0) || (p & 0x0F) != 0x0F && (p & 0x0F) != (v & 0x0F)) {
                    return false;
                }
            } else if (p != 0xFF && p != v) {
                return false;
            }
        }
        return true;
    }
}
