/*
 * Stand-in for a wired M-Bus center (data logger, medium 0Eh) on the bus of MBusMasterStandIn. It
 * answers REQ_UD2 with its identification (clock, error flags, M-Bus baud rate code, maintenance
 * byte, firmware), takes a login of reader id and password, and, once logged in, switches
 * maintenance mode and M-Bus echo, changes its baud rate (CI B8h-BFh) and stores the device list
 * written to it record by record (1F 00 0E + record, closed by 0F 00 0E FF AA 55 00). After the
 * request 60h it sends its device list, one record per REQ_UD2, 1Fh before a record that more
 * records follow, 0Fh before the last.
 */
package stubs.wired;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public final class MBusCenterStandIn extends MBusSlaveStandIn {

    private static final byte[] LIST_END = {0x0F, 0x00, 0x0E, (byte) 0xFF, (byte) 0xAA, 0x55, 0x00};

    private final long readerId;
    private final long password;
    private boolean loggedIn;
    private int maintenance = 1;
    private int baudCode = 0xBB;
    private List<byte[]> deviceList = new ArrayList<>();
    private final List<byte[]> written = new ArrayList<>();
    private Deque<byte[]> reading;

    public MBusCenterStandIn(int primary, String identNumber, long readerId, long password) {
        super(primary, identNumber, "HYD", 0x90, 0x0E);
        this.readerId = readerId;
        this.password = password;
    }

    @Override
    protected boolean sendUserData(int ci, byte[] data) {
        if (ci == 0x50 && data.length == 1 && data[0] == 0x60) {
            reading = new ArrayDeque<>(deviceList);
            return true;
        }
        if (ci >= 0xB8 && ci <= 0xBF && data.length == 0 && loggedIn) {
            baudCode = ci;
            return true;
        }
        if (ci != 0x51 || data.length < 4) {
            return false;
        }
        if (startsWith(data, 0x04, 0xFD, 0x20)) {
            // time synchronisation
            return true;
        }
        if (data.length == 14 && startsWith(data, 0x04, 0xFD, 0x12) && (data[7] & 0xFF) == 0x04 && (data[8] & 0xFF) == 0xFD
                && data[9] == 0x16) {
            loggedIn = value(data, 3) == readerId && value(data, 10) == password;
            return loggedIn;
        }
        if (!loggedIn) {
            return false;
        }
        if (startsWith(data, 0x0F, 0x00, 0x11)) {
            maintenance = data[3];
        } else if (startsWith(data, 0x0F, 0x00, 0x10)) {
            // M-Bus echo on or off: nothing on this bus depends on it
            return true;
        } else if (startsWith(data, 0x1F, 0x00, 0x0E)) {
            written.add(Arrays.copyOfRange(data, 3, data.length));
        } else if (Arrays.equals(data, LIST_END)) {
            deviceList = new ArrayList<>(written);
            written.clear();
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected byte[] respond() {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        if (reading != null) {
            byte[] record = reading.poll();
            records.write(reading.isEmpty() ? 0x0F : 0x1F);
            if (record != null) {
                records.write(record, 0, record.length);
            }
            if (reading.isEmpty()) {
                reading = null;
            }
            return rspUd(records.toByteArray());
        }
        records.write(dateTimeRecord(LocalDateTime.now()), 0, 6);
        // error flags: bit 6 tells that the center has a memory
        records.write(new byte[] {0x01, (byte) 0xFD, 0x17, 0x40, 0x01, (byte) 0xFD, 0x1C, (byte) baudCode}, 0, 8);
        records.write(new byte[] {0x01, 0x7E, (byte) maintenance}, 0, 3);
        records.write(new byte[] {0x09, (byte) 0xFD, 0x0E, 0x12}, 0, 4);
        return rspUd(records.toByteArray());
    }

    private static boolean startsWith(byte[] data, int... prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if ((data[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static long value(byte[] data, int offset) {
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16 | (data[offset + 3] & 0xFFL) << 24;
    }
}
