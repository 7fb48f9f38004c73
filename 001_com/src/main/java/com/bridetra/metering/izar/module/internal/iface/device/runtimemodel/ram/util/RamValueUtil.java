package com.bridetra.metering.izar.module.internal.iface.device.runtimemodel.ram.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.DataOrderType;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;

import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Util class to handle {@link IRAMValue} objects.
 */
@SuppressWarnings("PMD.LocalVariableCouldBeFinal")
public final class RamValueUtil {
    /**
     * LOGGER.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RamValueUtil.class);

    /**
     * The singleton instance.
     */
    public static final RamValueUtil INSTANCE = new RamValueUtil();

    /** Definition of the most right bit of a byte. */
    private static final int FIRST_BIT = 1;

    /** Definition of the most left bit of a byte. */
    private static final int LAST_BIT = 144;

    /** Bit to shift by default (and in first byte). */
    private static final int SWITCH_BIT = 128;

    /** The bits per byte. */
    private static final int BITS_PER_BYTE = 8;

    /** Constant for byte bit mask. */
    private static final int FF_BYTE = 0xFF;

    /**
     * Private constructor.
     */
    private RamValueUtil() {
    }

    /**
     * Returns the rams value as byte array. If in ram value is defined to be {@link DataOrderType#LSB_FIRST}, the
     * returned array is swapped.
     * 
     * @param ramValue
     *            the ram value
     * @return the ram value bytes (MSB_FIRST)
     */
    public final byte[] getRamValueBytes(final IRAMValue ramValue) {
        // The container must be an IRamCache, otherwise the cast throws.
        final IRamCache ownerRamCache = (IRamCache) ramValue.eContainer();
        
        final int offset = (int) ramValue.getOffset();
        final long size = ramValue.getCalculatedSize();
        final boolean lsbFirst = ramValue.getByteOrder() == DataOrderType.LSB_FIRST;
        
        final byte[] valueBytes = new byte[(int) size];
        for (int i = 0; i < size; i++) {
            final IRAMByteValue byteValue = ownerRamCache.getOffsetRAMByteValueCache().get(offset + i);
            if (byteValue != null) {
                if (lsbFirst) {
                    valueBytes[(int) (size - 1 - i)] = byteValue.getValue();
                } else {
                    valueBytes[i] = byteValue.getValue();
                }
            } else {
                throw new IndexOutOfBoundsException("No RamByteValue found for offset " + (offset + i));
            }
        }
        
        final byte[] mask = ramValue.getCalculatedMask();
        final byte[] result;
        
        if (mask.length > 0) {
            int bitOfMask = 1;
            result = new byte[(int) size];
            
            int byteCounter = (int) (size - 1);
            int sizeWithoutMaskedBits = 0;
            
            // Pack the masked bits right-aligned. Bytes are walked from the least significant
            // (last, after the byte-order swap) upwards, and bits from bit 0 upwards. mask[i] must
            // line up with valueBytes[i], so the mask is read in MSB-first order.
            for (int i = byteCounter; i >= 0; i--) {
                // j runs 1, 2, ..., 128 and stops at 256, because LAST_BIT only bounds the loop to
                // the eight bits of a byte.
                for (int j = FIRST_BIT; j < LAST_BIT; j = (j << 1)) {
                    if ((j & mask[i]) == j) {
                        sizeWithoutMaskedBits++;
                        if ((mask[i] & valueBytes[i] & j) != 0) {
                            result[byteCounter] |= bitOfMask;
                        }
                        bitOfMask = (bitOfMask << 1);
                        // After the eighth packed bit, bitOfMask reaches 256. It is reset, and
                        // packing continues in the next more significant result byte.
                        if (bitOfMask > SWITCH_BIT) {
                            bitOfMask = 1;
                            byteCounter--;
                        }
                    }
                }
            }
            // Drop the leading bytes that hold no packed bits. Example: size 2 with mask 0x0F 0xF0
            // packs 8 bits, so the slice starts at (16 - 8) / 8 = 1 and a value of 0xAB 0xCD
            // yields the single byte 0xBC. With 12 packed bits, (16 - 12) / 8 = 0, so both bytes
            // are kept.
            return HexString.getSlice(result, (int) (((size * BITS_PER_BYTE) - sizeWithoutMaskedBits) / BITS_PER_BYTE),
                result.length);
        } else {
            result = valueBytes;
        }
        return result;
    }

    /**
     * Sets the given byte array as value to the ram value.
     * 
     * @param ramValue
     *            The ram value the bytearray is given for
     * @param value
     *            The value
     */
    public final void setValue(final IRAMValue ramValue, final byte... value) {
        byte[] newValues = value;
        
        if (value == null) {
            throw new NullPointerException("Given value is null");
        }
        
        final long size = ramValue.getCalculatedSize();
        if (value.length < size) {
            newValues = new byte[(int) size];
            // A shorter value is right-aligned with leading zero bytes. Example: size 3 with value
            // 0x12 becomes 0x00 0x00 0x12.
            System.arraycopy(value, 0, newValues, (int) (size - value.length), value.length);
        } else if (value.length > size) {
            throw new IndexOutOfBoundsException("Given values length " + value.length
                 + " is bigger than ram values length " + size);
        }
        
        final int bytecount = (int) size;
        final byte[] mask = ramValue.getCalculatedMask();
        
        if (bytecount > 0) {
            try {
                // Here bitOfMask is a shift count from 0 to 7, not a bit value as in
                // getRamValueBytes.
                int bitOfMask = 0;
                final byte[] ramvalueData = newValues;
                final byte[] bytesMaskedBits = new byte[bytecount];
                
                int byteCounter = bytecount - 1;
                
                // This is the inverse of the packing in getRamValueBytes. Packed bits are taken
                // from the last byte of the value, starting at bit 0, and placed on each set mask
                // bit in turn. Example: mask 0x0F 0xF0 with value 0xBC gives 0x0B 0xC0.
                for (int i = byteCounter; i >= 0; i--) {
                    for (int j = FIRST_BIT; j < LAST_BIT; j = (j << 1)) {
                        if ((mask[i] & j) == j) {
                            final int byteMask = FF_BYTE;
                            final int interValue = ramvalueData[byteCounter] & byteMask;

                            // bit to determine
                            final int maskedBit = (interValue >> bitOfMask) & 1;
                            if (maskedBit != 0) {
                                bytesMaskedBits[i] |= j;
                            }
                            bitOfMask++;
                            if (bitOfMask > (BITS_PER_BYTE - 1)) {
                                bitOfMask = 0;
                                byteCounter--;
                            }
                        }
                    }
                }
                newValues = bytesMaskedBits;
            } catch (final IndexOutOfBoundsException e) {
                LOG.error("Masking parameter {} failed. OldVal={}, Mask={}, NewVal={}", ramValue.getName(),
                    HexString.getString(ramValue.getValue()), HexString.getString(ramValue.getCalculatedMask()),
                    HexString.getString(value));
                throw e;
            }
        }
        
        final IRamCache ownerRamCache = (IRamCache) ramValue.eContainer();
        final boolean lsbFirst = ramValue.getByteOrder() == DataOrderType.LSB_FIRST;
        
        // Set the value byte by byte
        final int offset = (int) ramValue.getOffset();

        for (int i = 0; i < size; i++) {
            final IRAMByteValue byteValue = ownerRamCache.getOffsetRAMByteValueCache().get(offset + i);
            final int oldByteValue = byteValue.getValue() & 0xFF;
            final int oldByteModifiedBits = byteValue.getModifiedBits() & 0xFF;
            
            final byte maskByte;
            final byte newValueByte;
            if (lsbFirst) {
                // For LSB_FIRST, cache byte i pairs with the mirrored index of the MSB-first mask
                // and value.
                maskByte = mask[(int) (size - 1 - i)];
                newValueByte = newValues[(int) (size - 1 - i)];
            } else {
                maskByte = mask[i];
                newValueByte = newValues[i];
            }

            // The & 0xFF removes the sign extension that ~ produces on a byte; only bits outside
            // the mask keep their old value.
            final int maskedOldByte = oldByteValue & ~maskByte & 0xFF;
            // The new byte is not masked again, because whenever size is above zero newValues has
            // been replaced by bytesMaskedBits, which only holds bits inside the mask.
            final int maskedNewByte = newValueByte;
            final int resultByte = maskedOldByte | maskedNewByte;
            // Modified bits only accumulate here and are never cleared; isModified reports any bit
            // that is still set.
            final int modifiedBits = oldByteModifiedBits | maskByte;
            
            // Write the merged byte and mark the masked bits as modified
            byteValue.setValue((byte) (resultByte & 0xFF));
            byteValue.setModifiedBits((byte) (modifiedBits & 0xFF));
        }
    }

    /**
     * Returns the calculated size of the RamValue. This size may be different to size property if a mask is given.
     * 
     * @param ramValue
     *            the ram value
     * 
     * @return the calculated size
     */
    public final int getCalculatedSize(final IRAMValue ramValue) {
        final boolean isByteMask = ramValue.getMask() != null && !ramValue.getMask().isEmpty();
        final boolean isByteSize = ramValue.getSize() > 0;
        // Integer.MIN_VALUE is returned when there is neither a mask nor a positive size, or when
        // the mask string cannot be parsed.
        int size = Integer.MIN_VALUE;
        
        if (isByteMask) {
            try {
                final HexString hexString = new HexString(ramValue.getMask());
                size = hexString.getByteCount();
            } catch (final HexStringException e) {
                LOG.error(e.getMessage());
            }
        } else if (isByteSize) {
            size = (int) ramValue.getSize();
        }
        
        return size;
    }

    /**
     * Returns the calculated mask of the ram value in binary format. If the mask property is not empty the mask will be
     * build from the hex or binary content of the mask string. Otherwise a full mask with the size of ram value will
     * be created. If the ram value has no mask or no size the result will be an empty array.
     * 
     * @param ramValue
     *            the ram value to calculate the mask for
     * @return the calculated mask in binary format
     */
    public final byte[] getCalculatedMask(final IRAMValue ramValue) {
        final String mask = ramValue.getMask();
        // A mask string takes precedence over size. A parse failure yields an empty mask, which
        // getRamValueBytes treats as unmasked.
        if (StringUtils.isNoneEmpty(mask)) {
            try {
                return HexString.getByteArray(mask);
            } catch (final HexStringException e) {
                LOG.error("Could not make byte array of ram value's mask.", e);
                return new byte[0];
            }
        } else if (ramValue.getSize() > 0) {
            final byte[] calcMask = new byte[(int) ramValue.getSize()];
            Arrays.fill(calcMask, (byte) 0xff);
            return calcMask;
        } else {
            return new byte[0];
        }
    }

    /**
     * Indicates whether any of part of the ram value has been modified.
     * 
     * @param ramValue
     *            The ram value to check
     * 
     * @return true, if it is modified
     */
    public final boolean isModified(final IRAMValue ramValue) {
        boolean isModified = false;
        final Iterator<IRAMByteValue> byteValuesIterator = ramValue.getConsistsOf().iterator();
        // Stops at the first byte with any modified bit; returns false when there are no byte
        // values.
        while (!isModified && byteValuesIterator.hasNext()) {
            final byte modifiedBit = byteValuesIterator.next().getModifiedBits();
            isModified = modifiedBit != 0;
        }
        return isModified;
    }
}
