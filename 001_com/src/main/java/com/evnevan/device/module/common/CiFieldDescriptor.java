package com.evnevan.device.module.common;

import com.evnevan.device.module.common.types.EnumDueDateReadingInterval;

/**
 * The CI fields of the PRIOS radio telegram and the due date reading interval each one stands for.
 * The three byte values are chosen here; the module keeps the one in use in its RAM ("CI Field").
 */
public enum CiFieldDescriptor {
    PRIOS_WEEKLY((byte) 0x41, EnumDueDateReadingInterval.WEEK),
    PRIOS_MONTHLY((byte) 0x42, EnumDueDateReadingInterval.MONTH),
    PRIOS_YEARLY((byte) 0x43, EnumDueDateReadingInterval.YEAR);

    private final byte byteValue;

    private final EnumDueDateReadingInterval readingInterval;

    CiFieldDescriptor(final byte byteValue, final EnumDueDateReadingInterval readingInterval) {
        this.byteValue = byteValue;
        this.readingInterval = readingInterval;
    }

    /**
     * @param ciField the CI field
     * @return its descriptor, null for an unknown CI field
     */
    public static CiFieldDescriptor getByByte(final byte ciField) {
        for (final CiFieldDescriptor descriptor : values()) {
            if (descriptor.byteValue == ciField) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * @param interval the reading interval
     * @return the descriptor of its CI field, null if no CI field stands for it
     */
    public static CiFieldDescriptor getByReadingInterval(final EnumDueDateReadingInterval interval) {
        for (final CiFieldDescriptor descriptor : values()) {
            if (descriptor.readingInterval == interval) {
                return descriptor;
            }
        }
        return null;
    }

    public byte getByteValue() {
        return byteValue;
    }

    public EnumDueDateReadingInterval getReadingInterval() {
        return readingInterval;
    }
}
