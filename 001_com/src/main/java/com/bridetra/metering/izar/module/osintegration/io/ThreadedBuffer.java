package com.bridetra.metering.izar.module.osintegration.io;

/**
 * Buffer between the thread that receives bytes from a device and the thread that consumes them.
 * The receiving thread hands its data to {@link #manageReceivedData(byte[], int, int)}; the consumer
 * takes one byte or a block, waiting for data if needed, or drains all that is there. Single bytes
 * come back as 0..255, and -1 stands for "no byte": the wait timed out, or the input was closed.
 */
public class ThreadedBuffer {

    private byte[] data = new byte[1024];

    /** index of the first unread byte */
    private int head;

    /** number of unread bytes */
    private int count;

    /** set by closeInputStream until new data arrives, so waiting readers return at once */
    private boolean closed;

    /**
     * Appends received bytes and wakes the waiting readers. New data also reopens a closed buffer.
     *
     * @param received the receive buffer
     * @param offset first byte to take
     * @param length number of bytes to take
     */
    public synchronized void manageReceivedData(final byte[] received, final int offset, final int length) {
        if (head + count + length > data.length) {
            final byte[] larger = new byte[Math.max(data.length, (count + length) * 2)];
            System.arraycopy(data, head, larger, 0, count);
            data = larger;
            head = 0;
        }
        System.arraycopy(received, offset, data, head + count, length);
        count += length;
        closed = false;
        notifyAll();
    }

    /**
     * @return all buffered bytes, an empty array if there are none; does not wait
     */
    public synchronized byte[] drain() {
        final byte[] result = new byte[count];
        System.arraycopy(data, head, result, 0, count);
        clear();
        return result;
    }

    /**
     * Drops all buffered bytes.
     */
    public synchronized void clear() {
        head = 0;
        count = 0;
    }

    /**
     * Drops the buffered bytes and releases the waiting readers with -1.
     */
    public synchronized void closeInputStream() {
        clear();
        closed = true;
        notifyAll();
    }

    /**
     * Waits until a byte is there or the input is closed.
     *
     * @return the next byte, or -1 if the input was closed
     */
    public synchronized int readNext() {
        while (count == 0 && !closed) {
            try {
                wait();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return take();
    }

    /**
     * Waits at most the given time for the next byte.
     *
     * @param timeout the time to wait in ms
     * @return the next byte, or -1 if none came in time or the input was closed
     */
    public synchronized int readNext(final long timeout) {
        final long end = System.currentTimeMillis() + timeout;
        long left = timeout;
        while (count == 0 && !closed && left > 0) {
            try {
                wait(left);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
            left = end - System.currentTimeMillis();
        }
        return take();
    }

    /**
     * Waits until at least one byte is there, then copies what is there, up to length bytes.
     *
     * @param buffer the target
     * @param offset the first index to fill
     * @param length the maximum number of bytes
     * @return the number of bytes copied, or -1 if the input was closed
     */
    public synchronized int readNext(final byte[] buffer, final int offset, final int length) {
        if (length <= 0) {
            return 0;
        }
        final int first = readNext();
        if (first < 0) {
            return -1;
        }
        buffer[offset] = (byte) first;
        final int more = Math.min(count, length - 1);
        System.arraycopy(data, head, buffer, offset + 1, more);
        head += more;
        count -= more;
        return 1 + more;
    }

    /**
     * Copies up to length bytes, waiting at most the given time for each of them, so a block that
     * arrives in pieces is read whole while its bytes keep coming.
     *
     * @param buffer the target
     * @param offset the first index to fill
     * @param length the number of bytes wanted
     * @param timeout the time to wait for each byte in ms
     * @return the number of bytes copied, 0 if none came
     */
    public synchronized int readNext(final byte[] buffer, final int offset, final int length, final long timeout) {
        int read = 0;
        while (read < length) {
            final int next = readNext(timeout);
            if (next < 0) {
                break;
            }
            buffer[offset + read] = (byte) next;
            read++;
        }
        return read;
    }

    private int take() {
        if (count == 0) {
            return -1;
        }
        final int result = data[head] & 0xFF;
        head++;
        count--;
        if (count == 0) {
            head = 0;
        }
        return result;
    }
}
