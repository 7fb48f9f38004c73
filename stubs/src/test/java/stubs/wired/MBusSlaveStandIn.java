/*
 * Stand-in base for a device on the wired M-Bus (see MBusMasterStandIn): its primary address, its
 * secondary address and its selection state, as EN 13757-2/-3 define them. A device is addressed
 * by its primary address, or by FDh while it is selected by secondary address.
 */
package stubs.wired;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;

public abstract class MBusSlaveStandIn implements MBusMasterStandIn.Slave {

    private final int primary;
    /** Ident number (LSB first), manufacturer (LSB first), version, medium. */
    private final byte[] secondary;
    private boolean selected;
    private int accessNumber;

    protected MBusSlaveStandIn(int primary, String identNumber, String manufacturer, int version, int medium) {
        this.primary = primary;
        int man = ((manufacturer.charAt(0) - 64) << 10) | ((manufacturer.charAt(1) - 64) << 5) | (manufacturer.charAt(2) - 64);
        long ident = Long.parseLong(identNumber, 16);
        secondary = new byte[] {(byte) ident, (byte) (ident >> 8), (byte) (ident >> 16), (byte) (ident >> 24),
            (byte) man, (byte) (man >> 8), (byte) version, (byte) medium};
    }

    @Override
    public final synchronized byte[] receive(MBusMasterStandIn.Frame frame) {
        if (frame.c == MBusMasterStandIn.SND_UD && frame.a == 0xFD && frame.ci == 0x52 && frame.data.length == 8) {
            selected = MBusMasterStandIn.matches(frame.data, secondary);
            return selected ? MBusMasterStandIn.ACK : null;
        }
        boolean addressed = frame.a == primary || frame.a == 0xFD && selected;
        if (!addressed) {
            return null;
        }
        if (frame.c == MBusMasterStandIn.SND_NKE) {
            // SND_NKE to FDh ends the selection
            selected = false;
            return MBusMasterStandIn.ACK;
        }
        if (frame.c == MBusMasterStandIn.SND_UD) {
            return sendUserData(frame.ci, frame.data) ? MBusMasterStandIn.ACK : null;
        }
        if (frame.c == MBusMasterStandIn.REQ_UD2) {
            return respond();
        }
        return null;
    }

    /** @return whether the data start with this device's secondary address */
    protected final boolean isOwnAddress(byte[] data) {
        return Arrays.equals(Arrays.copyOf(data, 8), secondary);
    }

    /** @return true to acknowledge the user data */
    protected abstract boolean sendUserData(int ci, byte[] data);

    /** @return the RSP_UD frame */
    protected abstract byte[] respond();

    /** RSP_UD with the long header (CI 72h) followed by the records. */
    protected final byte[] rspUd(byte[] records) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(secondary, 0, 8);
        data.write(accessNumber++ & 0xFF);
        data.write(0);
        data.write(0);
        data.write(0);
        data.write(records, 0, records.length);
        return MBusMasterStandIn.longFrame(primary, 0x72, data.toByteArray());
    }

    /** An answer with another CI and a short header (access number, status, two zero bytes). */
    protected final byte[] shortHeaderAnswer(int ci, byte[] payload) {
        byte[] data = new byte[payload.length + 4];
        data[0] = (byte) accessNumber++;
        System.arraycopy(payload, 0, data, 4, payload.length);
        return MBusMasterStandIn.longFrame(primary, ci, data);
    }

    /** Date and time record, 04 6D with a type F value (hundred years 1 = 2000-2099). */
    protected static byte[] dateTimeRecord(LocalDateTime t) {
        int year = t.getYear() % 100;
        return new byte[] {0x04, 0x6D, (byte) t.getMinute(), (byte) (t.getHour() | (t.getYear() / 100 - 19) << 5),
            (byte) (t.getDayOfMonth() | (year & 0x07) << 5), (byte) (t.getMonthValue() | (year & 0x78) << 1)};
    }

    /** Value as BCD, least significant byte first. */
    protected static byte[] bcd(long value, int bytes) {
        byte[] b = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            b[i] = (byte) (value % 10 | (value / 10 % 10) << 4);
            value /= 100;
        }
        return b;
    }
}
