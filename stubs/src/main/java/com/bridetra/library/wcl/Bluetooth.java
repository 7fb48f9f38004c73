package com.bridetra.library.wcl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's JWCL Bluetooth binding (a JNI class over a native library that is in no
 * registry), with the members that the PC Bluetooth writer/reader calls. Instead of a Bluetooth
 * serial link it opens a TCP connection to the host and port that the settings give for the
 * address, so that a stand-in device on this machine answers. Settings (system properties, read at
 * each open and search):
 * <ul>
 * <li>{@code wcl.bluetooth.btr}: the receivers, {@code ADDRESS=host:port} separated by commas</li>
 * <li>{@code wcl.bluetooth.btoh}: the optical heads, in the same form</li>
 * </ul>
 * Addresses are compared without colons, in upper case. A handle comes from {@link #init()}. The
 * status is 0 after a failure, 1 when closed and 2 when open; "lastError" is "0" after a call that
 * worked, else a Linux error number: 112 for an address that no setting names, 111 for a refused
 * connection, 107 for a link that is not or no longer connected.
 */
public class Bluetooth {

    private static final String RECEIVERS = "wcl.bluetooth.btr";
    private static final String OPTICAL_HEADS = "wcl.bluetooth.btoh";
    private static final int CONNECT_TIMEOUT = 2000;
    /** how long a read waits for data, so the writer/reader's polling loop does not spin */
    private static final int READ_WAIT = 20;

    private static final Map<Integer, Link> LINKS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    private static final class Link {
        private volatile String address;
        private volatile Socket socket;
        private volatile String lastError = "0";
        private volatile int status = 1;

        private void fail(final String error) {
            lastError = error;
            status = 0;
            closeSocket();
        }

        private void closeSocket() {
            final Socket current = socket;
            socket = null;
            if (current != null) {
                try {
                    current.close();
                } catch (final IOException e) {
                    // already gone
                }
            }
        }
    }

    public int init() {
        final int handle = NEXT_HANDLE.getAndIncrement();
        LINKS.put(handle, new Link());
        return handle;
    }

    public int config(final int handle, final String key, final String value) {
        if ("root".equals(key)) {
            link(handle).address = value;
        }
        return 1;
    }

    public String getConfigStr(final int handle, final String key) {
        final Link link = link(handle);
        if ("lastError".equals(key)) {
            return link.lastError;
        }
        return "root".equals(key) ? link.address : "";
    }

    public int open(final int handle) {
        final Link link = link(handle);
        final String endpoint = endpoint(link.address);
        if (endpoint == null) {
            link.fail("112");
            return 0;
        }
        final Socket socket = new Socket();
        link.socket = socket;
        try {
            final int colon = endpoint.lastIndexOf(':');
            socket.connect(new InetSocketAddress(endpoint.substring(0, colon), Integer.parseInt(endpoint.substring(colon + 1))),
                    CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_WAIT);
        } catch (final IOException | RuntimeException e) {
            link.fail("111");
            return 0;
        }
        link.lastError = "0";
        link.status = 2;
        return 1;
    }

    public int getStatus(final int handle) {
        return link(handle).status;
    }

    public byte[] read(final int handle) {
        final Link link = link(handle);
        final Socket socket = link.socket;
        if (socket == null || link.status != 2) {
            link.lastError = "107";
            pause();
            return new byte[0];
        }
        try {
            final byte[] buffer = new byte[1024];
            final int read = socket.getInputStream().read(buffer);
            if (read < 0) {
                link.fail("107");
                return new byte[0];
            }
            link.lastError = "0";
            return Arrays.copyOf(buffer, read);
        } catch (final SocketTimeoutException e) {
            return new byte[0];
        } catch (final IOException e) {
            link.fail("107");
            return new byte[0];
        }
    }

    public int write(final int handle, final byte[] data) {
        final Link link = link(handle);
        final Socket socket = link.socket;
        if (socket == null || link.status != 2) {
            link.lastError = "107";
            return 0;
        }
        try {
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            link.lastError = "0";
            return data.length;
        } catch (final IOException e) {
            link.fail("107");
            return 0;
        }
    }

    public int close(final int handle) {
        final Link link = link(handle);
        link.closeSocket();
        link.status = 1;
        return 1;
    }

    public int clear(final int handle) {
        final Link link = LINKS.remove(handle);
        if (link != null) {
            link.closeSocket();
        }
        return 1;
    }

    /**
     * Ends an open that is still connecting.
     */
    public void stopOpen(final int handle) {
        link(handle).closeSocket();
    }

    public List<String> searchBTR(final int handle) {
        return devices(RECEIVERS);
    }

    public List<String> searchBTOH(final int handle) {
        return devices(OPTICAL_HEADS);
    }

    private static Link link(final int handle) {
        // A cleared or unknown handle gets a fresh, closed link, as a native handle would report.
        return LINKS.computeIfAbsent(handle, h -> new Link());
    }

    private static List<String> devices(final String setting) {
        final List<String> found = new ArrayList<>();
        for (final String entry : System.getProperty(setting, "").split(",")) {
            final int equals = entry.indexOf('=');
            if (equals > 0) {
                found.add("btspp://" + entry.substring(0, equals).trim());
            }
        }
        return found;
    }

    private static String endpoint(final String address) {
        if (address == null) {
            return null;
        }
        final String wanted = normalize(address);
        for (final String setting : new String[] {RECEIVERS, OPTICAL_HEADS}) {
            for (final String entry : System.getProperty(setting, "").split(",")) {
                final int equals = entry.indexOf('=');
                if (equals > 0 && normalize(entry.substring(0, equals)).equals(wanted)) {
                    return entry.substring(equals + 1).trim();
                }
            }
        }
        return null;
    }

    private static String normalize(final String address) {
        return address.replace("btspp://", "").replace(":", "").trim().toUpperCase(Locale.ENGLISH);
    }

    private static void pause() {
        try {
            Thread.sleep(READ_WAIT);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
