package stubs.optical;

import java.util.Arrays;

/**
 * Stand-in for a HyGroup IrDA radio module (g4) behind the optical head: its settings memory, its
 * identification, its password and its pulse counter. Requests begin with the C field:
 * <ul>
 * <li>0x00: the 24 byte setup answer (C field 0x00, identification number, manufacturer,
 * generation, device type, access number, status, signature, version main/sub/patch, fabrication
 * number)</li>
 * <li>0x82 0x02, CI field 0x50 (application reset) and a sub code: 0x00 sets the module to answer
 * with its measurement telegram, which it sends (C field and address 0x02, CI field 0x72, the long
 * header and the records volume in litres, 8 BCD digits, and date and time, type F); 0x03 sets it
 * to command replies and is acknowledged with 0x02 0x02 0x0F 0x03</li>
 * <li>0x82 0x02, CI field 0x51 and a command: 0x0F, command code, version (0x00 read, 0x01 write),
 * the password, then a write's data. The answer is 0x02 0x02 0x0F, code, version and for a read the
 * setting's bytes; a wrong password gets 0x02 0x02 0x70 0x03 (application error 3), an unknown
 * command 0x02 0x02 0x70 0x01. Reading 0x0A (user password) is the login; writing it sets the
 * password that the data give, writing 0x0B (AES key) is acknowledged</li>
 * </ul>
 * Each setting is a range of the memory: 0x07 transmission scheme 200 (10 bytes), 0x01 date and
 * time 700 (5: seconds, minutes, hours, date type G), 0x02 lifetime 800 (2), 0x04 due date 1000
 * (6), 0x08 function profile 1200 (15), 0x09 error state 1500 (2; writing it resets the alarms),
 * 0x06 pulse weight 9700 (7: numerator, denominator, VIF, counter of 4 bytes), 0x05 ownership number
 * 2500 (DIF, VIF, VIFE, length, then the number of that length ending before 2518). Writing command
 * 0xA2 (log reset) sets the counter to zero. Multi-byte values are low byte first.
 * <p>
 * The module also takes the PRIOS requests that read its data logger: 0x04 login with the password
 * (status 0x00, or 0x03 for a wrong one) and the logger reads as {@link PriosMeterStandIn} answers
 * them, from its logger at {@link #LOGGER}.
 */
public final class HygroupMeterStandIn extends MemoryMeterStandIn<HygroupMeterStandIn> {

    private static final int MEMORY_SIZE = 0x2800;

    /** Where the data logger begins in the memory */
    public static final int LOGGER = 3000;
    private static final int PULSE_WEIGHT = 9700;
    private static final int COUNTER = PULSE_WEIGHT + 3;
    private static final int DATE_TIME = 700;
    private static final int ERROR_STATE = 1500;
    private static final int OWNERSHIP = 2500;
    private static final int OWNERSHIP_END = 2518;
    private static final int[][] SETTINGS = { { 0x07, 200, 10 }, { 0x01, DATE_TIME, 5 }, { 0x02, 800, 2 }, { 0x04, 1000, 6 },
            { 0x08, 1200, 15 }, { 0x09, ERROR_STATE, 2 }, { 0x06, PULSE_WEIGHT, 7 } };

    private final byte[] identification;
    private final byte[] manufacturer;
    private final int generation;
    private final int deviceType;
    private final byte[] version;
    private final byte[] fabricationNumber;
    private byte[] password;
    private boolean commandReplies;
    private int accessNumber;

    /**
     * @param identification the identification number, 8 BCD digits, e.g. 0x12345678
     * @param manufacturer the manufacturer code, 2 bytes low byte first
     * @param generation the generation
     * @param deviceType the device type (medium)
     * @param version main, sub and patch version
     * @param fabricationNumber 8 bytes, most significant first
     * @param password the password the commands carry
     */
    public HygroupMeterStandIn(final int identification, final byte[] manufacturer, final int generation, final int deviceType,
            final byte[] version, final byte[] fabricationNumber, final byte[] password) {
        super(MEMORY_SIZE);
        this.identification = new byte[] { (byte) identification, (byte) (identification >> 8), (byte) (identification >> 16),
                (byte) (identification >> 24) };
        this.manufacturer = manufacturer.clone();
        this.generation = generation;
        this.deviceType = deviceType;
        this.version = version.clone();
        this.fabricationNumber = fabricationNumber.clone();
        this.password = password.clone();
    }

    @Override
    public synchronized byte[] answer(final byte[] request) {
        if (request.length == 1 && request[0] == 0x00) {
            return setupAnswer();
        }
        if (request.length > 0 && request[0] == 0x04) {
            return PriosMeterStandIn.status(Arrays.equals(Arrays.copyOfRange(request, 1, request.length), password) ? 0x00 : 0x03);
        }
        if (request.length > 4 && request[0] == 0x01 && request[2] == 0x10) {
            return PriosMeterStandIn.logger(memory, LOGGER, request);
        }
        if (request.length < 4 || request[0] != (byte) 0x82 || request[1] != 0x02) {
            return null;
        }
        accessNumber++;
        if (request[2] == 0x50) {
            commandReplies = request[3] == 0x03;
            return commandReplies ? reply(0x0F, 0x03) : measurementTelegram();
        }
        if (request[2] != 0x51 || request[3] != 0x0F || request.length < 6 + password.length) {
            return reply(0x70, 0x01);
        }
        final int code = request[4] & 0xFF;
        final boolean write = request[5] == 0x01;
        if (!Arrays.equals(Arrays.copyOfRange(request, 6, 6 + password.length), password)) {
            return reply(0x70, 0x03);
        }
        final byte[] data = Arrays.copyOfRange(request, 6 + password.length, request.length);
        if (code == 0xA2 && write) {
            Arrays.fill(memory, COUNTER, COUNTER + 4, (byte) 0);
            return reply(0x0F, code, 0x01);
        }
        if (code == 0x05) {
            return ownershipNumber(write, data);
        }
        if (code == 0x0A || code == 0x0B) {
            if (code == 0x0A && write) {
                password = data.clone();
            }
            return reply(0x0F, code, request[5]);
        }
        for (final int[] setting : SETTINGS) {
            if (setting[0] == code) {
                if (!write) {
                    return join(reply(0x0F, code, 0x00), Arrays.copyOfRange(memory, setting[1], setting[1] + setting[2]));
                }
                if (code == 0x09) {
                    Arrays.fill(memory, ERROR_STATE, ERROR_STATE + 2, (byte) 0);
                } else {
                    System.arraycopy(data, 0, memory, setting[1], Math.min(data.length, setting[2]));
                }
                return reply(0x0F, code, 0x01);
            }
        }
        return reply(0x70, 0x01);
    }

    private byte[] ownershipNumber(final boolean write, final byte[] data) {
        if (write) {
            final int length = data.length > 3 ? Math.min(data[3] & 0xFF, OWNERSHIP_END - OWNERSHIP - 4) : 0;
            System.arraycopy(data, 0, memory, OWNERSHIP, Math.min(4, data.length));
            System.arraycopy(data, 4, memory, OWNERSHIP_END - length, Math.min(length, data.length - 4));
            return reply(0x0F, 0x05, 0x01);
        }
        final int length = memory[OWNERSHIP + 3] & 0xFF;
        return join(reply(0x0F, 0x05, 0x00), join(Arrays.copyOfRange(memory, OWNERSHIP, OWNERSHIP + 4),
                Arrays.copyOfRange(memory, OWNERSHIP_END - length, OWNERSHIP_END)));
    }

    private byte[] setupAnswer() {
        final byte[] answer = new byte[24];
        System.arraycopy(identification, 0, answer, 1, 4);
        System.arraycopy(manufacturer, 0, answer, 5, 2);
        answer[7] = (byte) generation;
        answer[8] = (byte) deviceType;
        answer[9] = (byte) accessNumber;
        answer[10] = memory[ERROR_STATE];
        System.arraycopy(version, 0, answer, 13, 3);
        for (int i = 0; i < 8; i++) {
            answer[16 + i] = fabricationNumber[7 - i];
        }
        return answer;
    }

    /**
     * The long header, the volume (litres, the pulse counter) and the clock.
     */
    private byte[] measurementTelegram() {
        final long litres = (memory[COUNTER] & 0xFFL) + ((memory[COUNTER + 1] & 0xFFL) << 8) + ((memory[COUNTER + 2] & 0xFFL) << 16)
                + ((memory[COUNTER + 3] & 0xFFL) << 24);
        final byte[] volume = new byte[4];
        long rest = litres;
        for (int i = 0; i < 4; i++) {
            volume[i] = (byte) ((rest % 10) + ((rest / 10 % 10) << 4));
            rest /= 100;
        }
        final int minute = memory[DATE_TIME + 1] & 0x3F;
        final int hour = memory[DATE_TIME + 2] & 0x1F;
        final byte[] header = { 0x02, 0x02, 0x72, identification[0], identification[1], identification[2], identification[3], manufacturer[0],
                manufacturer[1], (byte) generation, (byte) deviceType, (byte) accessNumber, memory[ERROR_STATE], 0x00, 0x00, 0x0C, 0x13 };
        final byte[] clock = { 0x04, 0x6D, (byte) minute, (byte) hour, memory[DATE_TIME + 3], memory[DATE_TIME + 4] };
        return join(join(header, volume), clock);
    }

    private static byte[] reply(final int... bytes) {
        final byte[] answer = new byte[bytes.length + 2];
        answer[0] = 0x02;
        answer[1] = 0x02;
        for (int i = 0; i < bytes.length; i++) {
            answer[i + 2] = (byte) bytes[i];
        }
        return answer;
    }

    private static byte[] join(final byte[] head, final byte[] tail) {
        final byte[] joined = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }
}
