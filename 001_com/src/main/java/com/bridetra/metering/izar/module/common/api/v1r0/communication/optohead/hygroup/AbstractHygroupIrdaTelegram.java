package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IScanTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This class represents the data part of a Hygroup-IRDA telegram
 */
@ApiBeanMarker
public abstract class AbstractHygroupIrdaTelegram implements IScanTelegram {
    /** The data of the telegram */
    private byte[] data;

    /** The C-Field */
    private byte cField;

    /**
     * Constructor.
     *
     * @param bytes
     *            It contains the data (without the delimiting frames). It must not be <code>null</code>. The caller must make sure the length of the array is large enough.
     */
    public AbstractHygroupIrdaTelegram(byte[] bytes) {
        // The first byte is always the C-field, so a null array fails here with
        // NullPointerException and an empty one with ArrayIndexOutOfBoundsException.
        setCField(bytes[0]);
        // Everything after the C-field becomes data, e.g. {0x00, 0x11, 0x22} gives C-field 0x00
        // and data {0x11, 0x22}; a single byte leaves empty data.
        setData(ArrayUtils.subarray(bytes, 1, bytes.length));
    }

    /**
     * @return A <em>copy</em> of the data of the telegram; can be <code>null</code>
     */
    public byte[] getData() {
        // Returns a copy, so callers cannot change the stored bytes through the result.
        return null == data ? null : data.clone();
    }

    /**
     * @param data
     *            the data to set; can be <code>null</code>
     */
    public void setData(byte[] data) {
        // Stores a copy, so later changes to the caller's array do not reach this telegram.
        this.data = null == data ? null : data.clone();
    }

    /**
     * @return The C-Field
     */
    public byte getCField() {
        return cField;
    }

    /**
     * @param cField
     *            The C-FIeld to set
     */
    public void setCField(byte cField) {
        this.cField = cField;
    }

    /**
     * @return data as a string
     */
    @Override
    public final String toString() {
        return new StringBuilder().append("CField: ").append(HexString.getString(new byte[] {getCField()})).append("\nData: ").append(HexString.getString(getData())).toString();
    }

    /** Constant for Set-Up Telegram */
    public static final byte CFIELDSETUP = 0x00;

    /** Constant for old Set-Up Telegram */
    public static final byte CFIELDSETUP_OLD = 0x20;

    /** Constant for SendDataPrim Telegram */
    public static final byte CFIELD_SENDDATA_PRIM = (byte) 0x82;

    /** Constant for SendDatasSec Telegram */
    public static final byte CFIELD_SENDDATA_SEC = 0x02;

    /** Constant for Reset Telegram */
    public static final byte CFIELD_RESET = (byte) 0x80;

}
