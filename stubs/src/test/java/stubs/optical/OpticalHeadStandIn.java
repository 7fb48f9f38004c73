package stubs.optical;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import stubs.BluetoothDeviceStandIn;

/**
 * Stand-in for the maker's Bluetooth optical head, for tests and tries, with a meter's radio module
 * behind its IrDA window ({@link Meter}). {@link #listen()} serves on 127.0.0.1 at a free port and
 * gives the setting for the Bluetooth binding's stand-in ({@code wcl.bluetooth.btoh}), so the
 * library reaches it through its own physical layer. The head answers the opening command of a
 * hydrometer head (FE FE FE "BLUE1" and two digits, FF) with those two digits; everything else is
 * taken as frames of the optical protocol
 *
 * <pre>
 * 0x00 0xBF | L (low, high) | L (low, high) | payload (L bytes) | CRC (low, high) | 0xEF
 * </pre>
 *
 * whose payload goes to the meter; its answer goes back in the same frame. A frame with a wrong CRC
 * gets no answer.
 */
public final class OpticalHeadStandIn extends BluetoothDeviceStandIn {

    /** A radio module behind the optical head */
    public interface Meter {

        /**
         * @param payload a request's payload
         * @return the answer's payload, null for none
         */
        byte[] answer(byte[] payload);
    }

    private static final int FRAME_OVERHEAD = 9;

    private static final byte[] HEAD_COMMAND = { (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, 'B', 'L', 'U', 'E', '1' };

    private final Meter meter;

    /**
     * @param address the head's Bluetooth address, e.g. 00:12:6F:0F:00:01
     * @param meter the radio module in front of the head
     */
    public OpticalHeadStandIn(final String address, final Meter meter) {
        super(address);
        this.meter = meter;
    }

    @Override
    public void serve(final InputStream fromLibrary, final OutputStream toLibrary) {
        final Thread session = new Thread(() -> {
            final ByteArrayOutputStream received = new ByteArrayOutputStream();
            final byte[] buffer = new byte[512];
            try {
                int count;
                while ((count = fromLibrary.read(buffer)) >= 0) {
                    received.write(buffer, 0, count);
                    byte[] pending = received.toByteArray();
                    int used;
                    while ((used = handle(pending, toLibrary)) > 0) {
                        pending = Arrays.copyOfRange(pending, used, pending.length);
                    }
                    received.reset();
                    received.write(pending);
                }
            } catch (final IOException e) {
                // the library closed the link
            }
        }, "optical head session " + address);
        session.setDaemon(true);
        session.start();
    }

    /**
     * Answers the first complete command or frame in the bytes.
     *
     * @return the number of bytes used, 0 if none is complete yet
     */
    private int handle(final byte[] bytes, final OutputStream toLibrary) throws IOException {
        if (bytes.length >= HEAD_COMMAND.length && Arrays.equals(Arrays.copyOf(bytes, HEAD_COMMAND.length), HEAD_COMMAND)) {
            for (int end = HEAD_COMMAND.length; end < bytes.length; end++) {
                if (bytes[end] == (byte) 0xFF) {
                    toLibrary.write(Arrays.copyOfRange(bytes, HEAD_COMMAND.length, end));
                    toLibrary.flush();
                    return end + 1;
                }
            }
            return 0;
        }
        int start = 0;
        while (start + 1 < bytes.length && !(bytes[start] == 0x00 && bytes[start + 1] == (byte) 0xBF)) {
            start++;
        }
        if (start + 6 > bytes.length) {
            return start;
        }
        final int length = (bytes[start + 2] & 0xFF) + ((bytes[start + 3] & 0xFF) << 8);
        final int end = start + length + FRAME_OVERHEAD;
        if (end > bytes.length) {
            return start;
        }
        final byte[] crc = Checksum.getCrcHygroupIrda(bytes, start + 2, start + 6 + length);
        if (crc[0] == bytes[end - 3] && crc[1] == bytes[end - 2]) {
            final byte[] answer = meter.answer(Arrays.copyOfRange(bytes, start + 6, start + 6 + length));
            if (answer != null) {
                toLibrary.write(frame(answer));
                toLibrary.flush();
            }
        }
        return end;
    }

    /**
     * @return the payload in a frame of the optical protocol
     */
    public static byte[] frame(final byte[] payload) {
        final byte[] frame = new byte[payload.length + FRAME_OVERHEAD];
        frame[0] = 0x00;
        frame[1] = (byte) 0xBF;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = frame[2];
        frame[5] = frame[3];
        System.arraycopy(payload, 0, frame, 6, payload.length);
        final byte[] crc = Checksum.getCrcHygroupIrda(frame, 2, 6 + payload.length);
        frame[6 + payload.length] = crc[0];
        frame[7 + payload.length] = crc[1];
        frame[8 + payload.length] = (byte) 0xEF;
        return frame;
    }
}
