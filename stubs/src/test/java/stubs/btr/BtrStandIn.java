package stubs.btr;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BluetoothDeviceStandIn;

/**
 * Stand-in for the maker's Bluetooth radio receiver (BTR) and for an RDC Motion drive-by receiver,
 * for tests and tries. It holds wireless M-Bus frames, as a receiver holds what it has heard, and
 * answers the receiver protocol that the library writes and reads. Mode {@link Mode#BTR} answers
 * two-byte commands:
 * <ul>
 * <li>0x15 0x00 version: 0x15, length, version byte (major, minor nibble), revision text, two-byte
 * sum of the content (low byte first)</li>
 * <li>0x78 0x00 up to five frames, 0x45 0x00 one frame, each as 0x11, length, frame, sum of the frame,
 * quality (2), time since power-on in 1/512 s (4, low byte first), sum of frame, quality and time;
 * then 0x11 0x00 once no frame is left (this is also the whole answer to a keep-alive poll)</li>
 * <li>0x14 0x00 switch off: no more answers; 0x16 0x00 reset: counted</li>
 * </ul>
 * Mode {@link Mode#RDC_MOTION} streams its frames after the toggle-stream command in the frame
 * format that BtrMotionApplicationLayer reads; mode {@link Mode#RDC_MOTION_POC} announces
 * "DM-RDCMOTION-POC" on connect and streams each frame as XML (pcpcUp with meterData) behind a
 * four-byte length. On the PC {@link #listen()} serves on 127.0.0.1 at a free port and gives the
 * setting for the Bluetooth binding's stand-in ({@code wcl.bluetooth.btr}); under Robolectric the
 * shadow Bluetooth device hands it the streams of the shadow socket ({@link #serve}).
 */
public final class BtrStandIn extends BluetoothDeviceStandIn {

    /** The protocol the stand-in speaks */
    public enum Mode {
        BTR, RDC_MOTION, RDC_MOTION_POC
    }

    private static final Map<String, BtrStandIn> DEVICES = new ConcurrentHashMap<>();

    private static final byte[] TOGGLE_STREAM = { 0x00, (byte) 0xbf, 0x05, 0x00, 0x13, 0x12, (byte) 0xe3, 0x1e, (byte) 0xef };

    private final String name;
    private final Mode mode;
    private final int version;
    private final String revision;
    private final Queue<byte[]> frames = new ConcurrentLinkedQueue<>();
    private final AtomicInteger resets = new AtomicInteger();
    private final long powerOn = System.currentTimeMillis();
    private volatile boolean switchedOff;
    private volatile boolean streaming;
    private int frameCounter;

    /**
     * @param address the Bluetooth address, e.g. 00:12:6F:AA:BB:01
     * @param mode the protocol
     * @param version version byte, e.g. 0x23 for 2.3
     * @param revision revision text of the firmware
     */
    public BtrStandIn(final String address, final Mode mode, final int version, final String revision) {
        super(address);
        this.name = mode == Mode.BTR ? "Bluetooth Receiver " + address : "MBWBLUE RDC " + address;
        this.mode = mode;
        this.version = version;
        this.revision = revision;
        DEVICES.put(key(address), this);
    }

    private static String key(final String address) {
        return address.replace(":", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * @return the stand-in at this address, null if there is none
     */
    public static BtrStandIn at(final String address) {
        return DEVICES.get(key(address));
    }

    /**
     * @return all stand-ins made so far
     */
    public static Collection<BtrStandIn> all() {
        return DEVICES.values();
    }

    public String getAddress() {
        return address;
    }

    /**
     * @return the Bluetooth name that a discovery reports
     */
    public String getName() {
        return name;
    }

    /**
     * Adds frames that the receiver has heard.
     *
     * @param hexFrames the frames in hex
     * @return this
     */
    public BtrStandIn hold(final String... hexFrames) {
        for (final String hex : hexFrames) {
            final byte[] frame = new byte[hex.length() / 2];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            frames.add(frame);
        }
        return this;
    }

    public int heldFrames() {
        return frames.size();
    }

    public boolean isSwitchedOff() {
        return switchedOff;
    }

    public int getResets() {
        return resets.get();
    }

    /**
     * Serves one connection on its own thread.
     *
     * @param fromLibrary what the library writes
     * @param toLibrary what the library reads
     */
    @Override
    public void serve(final InputStream fromLibrary, final OutputStream toLibrary) {
        final Thread session = new Thread(() -> {
            try {
                session(fromLibrary, toLibrary);
            } catch (final IOException e) {
                // connection ended
            }
        }, "BtrStandIn-session-" + address);
        session.setDaemon(true);
        session.start();
    }

    private void session(final InputStream in, final OutputStream out) throws IOException {
        if (mode == Mode.RDC_MOTION_POC) {
            out.write("DM-RDCMOTION-POC".getBytes(StandardCharsets.US_ASCII));
            for (byte[] frame = frames.poll(); frame != null; frame = frames.poll()) {
                final byte[] xml = xmlFrame(frame);
                out.write(new byte[] { (byte) (xml.length >> 24), (byte) (xml.length >> 16), (byte) (xml.length >> 8), (byte) xml.length });
                out.write(xml);
            }
            out.flush();
        }
        final ByteArrayOutputStream command = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            command.write(b);
            if (mode == Mode.RDC_MOTION) {
                final byte[] sofar = command.toByteArray();
                if (!Arrays.equals(sofar, Arrays.copyOf(TOGGLE_STREAM, sofar.length))) {
                    command.reset();
                } else if (sofar.length == TOGGLE_STREAM.length) {
                    command.reset();
                    streaming = !streaming;
                    for (byte[] frame = streaming ? frames.poll() : null; frame != null; frame = frames.poll()) {
                        out.write(motionFrame(frame));
                    }
                    out.flush();
                }
            } else if (command.size() == 2) {
                final int code = command.toByteArray()[0] & 0xFF;
                command.reset();
                if (!switchedOff) {
                    out.write(answer(code));
                    out.flush();
                }
            }
        }
    }

    private byte[] answer(final int code) {
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        switch (code) {
            case 0x15:
                final byte[] text = revision.getBytes(StandardCharsets.US_ASCII);
                final byte[] content = new byte[text.length + 1];
                content[0] = (byte) version;
                System.arraycopy(text, 0, content, 1, text.length);
                answer.write(0x15);
                answer.write(content.length);
                answer.write(content, 0, content.length);
                answer.write(sum(content), 0, 2);
                break;
            case 0x78:
            case 0x45:
                int count = code == 0x78 ? 5 : 1;
                for (byte[] frame = frames.poll(); frame != null; frame = --count > 0 ? frames.poll() : null) {
                    final byte[] telegram = btrFrame(frame);
                    answer.write(telegram, 0, telegram.length);
                }
                if (frames.isEmpty()) {
                    answer.write(0x11);
                    answer.write(0x00);
                }
                break;
            case 0x14:
                switchedOff = true;
                break;
            case 0x16:
                resets.incrementAndGet();
                break;
            default:
                break;
        }
        return answer.toByteArray();
    }

    private byte[] btrFrame(final byte[] frame) {
        final long ticks = (System.currentTimeMillis() - powerOn) * 512 / 1000;
        final byte[] tail = { (byte) 0xC8, 0x00, (byte) ticks, (byte) (ticks >> 8), (byte) (ticks >> 16), (byte) (ticks >> 24) };
        final byte[] summed = Arrays.copyOf(frame, frame.length + tail.length);
        System.arraycopy(tail, 0, summed, frame.length, tail.length);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x11);
        out.write(frame.length);
        out.write(frame, 0, frame.length);
        out.write(sum(frame), 0, 2);
        out.write(tail, 0, tail.length);
        out.write(sum(summed), 0, 2);
        return out.toByteArray();
    }

    private static byte[] sum(final byte[] data) {
        int sum = 0;
        for (final byte b : data) {
            sum += b & 0xFF;
        }
        return new byte[] { (byte) sum, (byte) (sum >> 8) };
    }

    private static String hex(final byte[] data) {
        final StringBuilder hex = new StringBuilder();
        for (final byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    private byte[] xmlFrame(final byte[] frame) {
        final long nanos = System.currentTimeMillis() * 1_000_000L;
        return ("<pcpcUp xmlns=\"http://www.bridetra-metering.com/\" version=\"1.0\"><meterData ts=\"" + Long.toHexString(nanos)
                + "\" t=\"IM\" mId=\"" + (++frameCounter) + "\">" + hex(frame) + "</meterData></pcpcUp>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 0x00 0xBF, size (low, high), counter, mode (from motion), time (4), related time (4), quality,
     * frame format A, frame, CRC, 0xEF; the CRC covers what BtrMotionApplicationLayer checks.
     */
    private byte[] motionFrame(final byte[] frame) {
        final int size = frame.length + 15;
        final int seconds = (int) (System.currentTimeMillis() / 1000);
        final byte[] time = { (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24) };
        final ByteArrayOutputStream checked = new ByteArrayOutputStream();
        checked.write(size);
        checked.write(size >> 8);
        checked.write(++frameCounter);
        checked.write(0x80);
        checked.write(time, 0, 4);
        checked.write(0xC8);
        checked.write(0x00);
        checked.write(frame, 0, frame.length);
        final byte[] header = checked.toByteArray();
        final byte[] crc = Checksum.getCrcHygroupIrda(header, 0, header.length);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0xBF);
        out.write(header, 0, 8);
        out.write(time, 0, 4);
        out.write(header, 8, header.length - 8);
        out.write(crc, 0, 2);
        out.write(0xEF);
        return out.toByteArray();
    }

    /**
     * Stops serving; the stand-in is no longer found by its address.
     */
    @Override
    public void close() {
        DEVICES.remove(key(address), this);
        super.close();
    }
}
