/*
 * Holds a 64-bit device identifier as a 16-character hex string inside a HexString and exposes it
 * as an Identifiable in the SENSOR group. String and number inputs are normalized by left-padding
 * with '0' and keeping the last 16 characters. The key "EUI" maps to the formatted identifier,
 * other id targets go to a free map, and the manufacturer is a prefix whose length follows the
 * MA-L, MA-M or MA-S sizes.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@ApiBeanMarker
public final class EUI64 implements Identifiable
{
    public static final int MANUFACTURER_PREFIX_SIZE_MA_L = 6;
    public static final int MANUFACTURER_PREFIX_SIZE_MA_M = 7;
    public static final int MANUFACTURER_PREFIX_SIZE_MA_S = 9;

    private Identifiable parent;

    private final HexString data;
    private final Map<String, String> ids = new HashMap<>();

    /**
     * Prefix length in characters of the uid string; it defaults to 6 and the setter keeps it at
     * 6, 7 or 9.
     */
    private int manufacturerPrefixSize = MANUFACTURER_PREFIX_SIZE_MA_L;
    
    public static final String EUI = "EUI";

    public EUI64()
    {
        this.data = new HexString(new byte[8]);
    }

    public EUI64(String deviceId)
    {
        this();
        setUid(deviceId);
    }

    public EUI64(BigInteger deviceIdB)
    {
        // The BigInteger's bytes go through HexString and are then cut to the last 16 characters,
        // so only the lowest-order digits survive.
        this(StringUtils.substring(StringUtils.leftPad(HexString.getString(deviceIdB.toByteArray()), 16, '0'), -16));
    }

    public EUI64(HexString deviceIdX)
    {
        // Unlike the String constructor, this path sets data directly without setUid, so non-hex
        // characters are not stripped; null gives all zeros.
        super();

        String id;
        if (deviceIdX == null)
        {
            id = "0000000000000000";
        }
        else
        {
            id = StringUtils.substring(StringUtils
                    .leftPad(deviceIdX.getString(), 16, '0'), -16);
        }

        data = new HexString(id);
    }

    @Override
    public final String getUid()
    {
        return data.getString();
    }

    @Override
    public final void setUid(String newUid)
    {
        // Null becomes empty, each run of non-hex characters is removed, then the result is
        // zero-padded or cut to its last 16 characters. For example, "00-11-22" becomes "001122"
        // and then "0000000000001122", while an 18-digit input loses its first two digits.
        final String tmp = StringUtils.trimToEmpty(newUid).replaceAll("[^0-9a-fA-F]+", "");
        data.setString(StringUtils.substring(StringUtils.leftPad(tmp, 16, '0'), -16));
    }

    @Override
    public final Identifiable getParent()
    {
        return parent;
    }

    @Override
    public final void setParent(Identifiable parent)
    {
        this.parent = parent;
    }

    @Override
    public final String getId(String idTarget)
    {
        String r;

        if (EUI.equals(idTarget))
        {
            // The "EUI" target always reads from data, so a value stored under "EUI" by setId is
            // never returned; other unknown targets give null.
            r = data.getHumanReadableString('-');
        }
        else
        {
            r = ids.get(idTarget);
        }

        return r;
    }

    @Override
    public final void setId(String idTarget, String newUidTmp)
    {
        if(idTarget !=  null)
        {
            ids.put(idTarget, newUidTmp);
        }
    }

    public final HexString getAsHexString()
    {
        return new HexString(data);
    }

    public final BigInteger toBigInteger()
    {       
        // prepend a zero byte when the highest bit is set, so the value stays positive
        byte[] eui64Bytes = data.getByteArray();
        // Example: uid FFFFFFFFFFFFFFFF would otherwise read as -1, but with the extra zero byte
        // it yields 18446744073709551615.
        if ((eui64Bytes[0] & 0x80) == 0x80)
        {
            byte[] xEui64Bytes = new byte[eui64Bytes.length + 1];
            System.arraycopy(eui64Bytes, 0, xEui64Bytes, 1, eui64Bytes.length);
            eui64Bytes = xEui64Bytes;
        }
        
        return new BigInteger(eui64Bytes);
    }

    public final String getDeviceId()
    {
        return data.getString();
    }

    public final String getManufacturer()
    {
        return StringUtils.substring(data.getString(), 0, manufacturerPrefixSize);
    }

    @Override
    public final Identifiable duplicate()
    {
        // Only the uid is carried over; parent, the id map and the manufacturer prefix size start
        // at their defaults in the copy.
        return new EUI64(this.data);
    }

    public final int getManufacturerPrefixSize()
    {
        return manufacturerPrefixSize;
    }

    public final void setManufacturerPrefixSize(int manufacturerPrefixSize)
    {
        if (manufacturerPrefixSize == MANUFACTURER_PREFIX_SIZE_MA_S || manufacturerPrefixSize == MANUFACTURER_PREFIX_SIZE_MA_M
                || manufacturerPrefixSize == MANUFACTURER_PREFIX_SIZE_MA_L)
        {
            this.manufacturerPrefixSize = manufacturerPrefixSize;
        }
        else
        {
            // Any other size, for example 8, silently falls back to 6 instead of throwing.
            this.manufacturerPrefixSize = MANUFACTURER_PREFIX_SIZE_MA_L;
        }
    }

    @Override
    public final Identifiable createSubDeviceIdentifiable(int index)
    {
        throw new UnsupportedOperationException("Not supported for EUI64.");
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("EUI64[");
        sb.append(data.getHumanReadableString('-'));
        sb.append("]");

        return sb.toString();
    }

    @Override
    public final EnumIdentifiableGroup getIdentifiableGroup()
    {
        return EnumIdentifiableGroup.SENSOR;
    }
}
