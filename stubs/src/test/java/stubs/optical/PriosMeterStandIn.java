package stubs.optical;

import java.util.Arrays;

/**
 * Stand-in for a PRIOS radio module behind the optical head: its memory, its identification and
 * its password. A request is the request code and its parameters; an answer is a status byte (0x00
 * accepted, else an error: 0x01 unknown request, 0x02 not logged in, 0x03 wrong password, 0x04 out
 * of memory) and the answer's data.
 * <ul>
 * <li>0x01 read M bytes: length, address (low, high): the memory there</li>
 * <li>0x02 standard reply: radio module type, main version, manufacturer (2, low byte first),
 * generation, medium, serial number (4, low byte first), CI field, repetition byte and the two alarm
 * bytes, all taken from the memory at the addresses given to the constructor</li>
 * <li>0x03 production number: 8 bytes, low byte first</li>
 * <li>0x04 login: the password bytes</li>
 * <li>0x05 write N bytes: address (low, high), data; only after a login</li>
 * <li>0x06 start radio sending: accepted</li>
 * </ul>
 * A read of M bytes whose parameters begin with the CI field 0x10 asks the data logger, which lies
 * in the memory at {@link #LOGGER}: 0x10 0xB0 (C field), DIF, VIF, log number and format give the
 * header code 0x10 0xB0 and the header's 8 bytes (logging period in minutes, number of full blocks,
 * low byte first, entries of the last block, start date type F); 0x10, a block number (high byte
 * first), DIF, VIF, log number and format give M bytes of that block (start date type F, index, 4
 * bytes low byte first, then the entries, 2 bytes each), the blocks following the header 62 bytes
 * apart.
 */
public final class PriosMeterStandIn extends MemoryMeterStandIn<PriosMeterStandIn> {

    /** Where the standard reply's fields lie in the memory */
    public static final class Layout {
        final int manufacturer;
        final int generation;
        final int medium;
        final int serial;
        final int ciField;
        final int repetition;
        final int alarms;

        /**
         * @param manufacturer address of the manufacturer (2 bytes), followed by the generation and
         *            the medium (1 byte each) and the serial number (4 bytes)
         * @param ciField address of the CI field
         * @param repetition address of the repetition byte
         * @param alarms address of the two alarm bytes
         */
        public Layout(final int manufacturer, final int ciField, final int repetition, final int alarms) {
            this.manufacturer = manufacturer;
            this.generation = manufacturer + 2;
            this.medium = manufacturer + 3;
            this.serial = manufacturer + 4;
            this.ciField = ciField;
            this.repetition = repetition;
            this.alarms = alarms;
        }
    }

    private static final int MEMORY_SIZE = 0x1000;

    /** Where the data logger begins in the memory */
    public static final int LOGGER = 0x800;

    private static final int LOGGER_BLOCK = 62;

    private final int radioModuleType;
    private final int mainVersion;
    private final byte[] productionNumber;
    private final byte[] password;
    private final Layout layout;
    private boolean loggedIn;

    /**
     * @param radioModuleType the radio module type
     * @param mainVersion the firmware's main version
     * @param productionNumber 8 bytes, most significant first
     * @param password the login password
     * @param layout where the identification lies in the memory
     */
    public PriosMeterStandIn(final int radioModuleType, final int mainVersion, final byte[] productionNumber, final byte[] password,
            final Layout layout) {
        super(MEMORY_SIZE);
        this.radioModuleType = radioModuleType;
        this.mainVersion = mainVersion;
        this.productionNumber = productionNumber.clone();
        this.password = password.clone();
        this.layout = layout;
    }

    @Override
    public synchronized byte[] answer(final byte[] request) {
        if (request.length == 0) {
            return status(0x01);
        }
        switch (request[0]) {
            case 0x01:
                if (request.length > 4 && request[2] == 0x10) {
                    return logger(memory, LOGGER, request);
                }
                return read(request.length > 3 ? (request[1] & 0xFF) : -1, request.length > 3 ? word(request, 2) : 0);
            case 0x02:
                return accepted(new byte[] { (byte) radioModuleType, (byte) mainVersion, memory[layout.manufacturer],
                        memory[layout.manufacturer + 1], memory[layout.generation], memory[layout.medium], memory[layout.serial],
                        memory[layout.serial + 1], memory[layout.serial + 2], memory[layout.serial + 3], memory[layout.ciField],
                        memory[layout.repetition], memory[layout.alarms], memory[layout.alarms + 1] });
            case 0x03:
                final byte[] lsbFirst = new byte[productionNumber.length];
                for (int i = 0; i < lsbFirst.length; i++) {
                    lsbFirst[i] = productionNumber[productionNumber.length - 1 - i];
                }
                return accepted(lsbFirst);
            case 0x04:
                loggedIn = Arrays.equals(Arrays.copyOfRange(request, 1, request.length), password);
                return status(loggedIn ? 0x00 : 0x03);
            case 0x05:
                return write(request);
            case 0x06:
                return status(0x00);
            default:
                return status(0x01);
        }
    }

    private byte[] read(final int length, final int address) {
        if (length < 0 || address + length > MEMORY_SIZE) {
            return status(0x04);
        }
        return accepted(Arrays.copyOfRange(memory, address, address + length));
    }

    private byte[] write(final byte[] request) {
        if (!loggedIn) {
            return status(0x02);
        }
        if (request.length < 3 || word(request, 1) + request.length - 3 > MEMORY_SIZE) {
            return status(0x04);
        }
        System.arraycopy(request, 3, memory, word(request, 1), request.length - 3);
        return status(0x00);
    }

    /**
     * @return the answer to a data logger request from the logger at the address of the memory
     */
    static byte[] logger(final byte[] memory, final int logger, final byte[] request) {
        if (request.length == 8 && request[3] == (byte) 0xB0) {
            final byte[] header = new byte[10];
            header[0] = 0x10;
            header[1] = (byte) 0xB0;
            System.arraycopy(memory, logger, header, 2, 8);
            return accepted(header);
        }
        final int start = logger + 8 + LOGGER_BLOCK * (((request[3] & 0xFF) << 8) + (request[4] & 0xFF));
        final int length = request[1] & 0xFF;
        if (request.length != 9 || start + length > memory.length) {
            return status(0x04);
        }
        return accepted(Arrays.copyOfRange(memory, start, start + length));
    }

    private static int word(final byte[] bytes, final int index) {
        return (bytes[index] & 0xFF) + ((bytes[index + 1] & 0xFF) << 8);
    }

    static byte[] status(final int status) {
        return new byte[] { (byte) status };
    }

    private static byte[] accepted(final byte[] data) {
        final byte[] answer = new byte[data.length + 1];
        System.arraycopy(data, 0, answer, 1, data.length);
        return answer;
    }
}
