package stubs.optical;

import java.util.Arrays;

/**
 * Base of the meter stand-ins behind the optical head stand-in: the module's memory, which a test
 * fills and reads back.
 *
 * @param <T> the stand-in itself, so that {@link #set} chains
 */
public abstract class MemoryMeterStandIn<T extends MemoryMeterStandIn<T>> implements OpticalHeadStandIn.Meter {

    protected final byte[] memory;

    protected MemoryMeterStandIn(final int memorySize) {
        this.memory = new byte[memorySize];
    }

    /**
     * Puts bytes into the memory.
     *
     * @return this
     */
    @SuppressWarnings("unchecked")
    public synchronized T set(final int address, final int... bytes) {
        for (int i = 0; i < bytes.length; i++) {
            memory[address + i] = (byte) bytes[i];
        }
        return (T) this;
    }

    /**
     * @return a copy of the memory from the address
     */
    public synchronized byte[] get(final int address, final int length) {
        return Arrays.copyOfRange(memory, address, address + length);
    }
}
