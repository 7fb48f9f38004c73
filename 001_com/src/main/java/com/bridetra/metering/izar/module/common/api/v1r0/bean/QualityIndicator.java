package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import org.apache.commons.lang3.StringUtils;

/**
 * Value of a quality indicator of a received frame.
 */
@ApiBeanMarker
public class QualityIndicator
{
    /**
     * isRssi, isSnr and isDqr compare the type against these strings exactly, so case must match.
     */
    public static final String RSSI = "RSSI";

    public static final String SNR = "SNR";

    public static final String DQR = "DQR";

    /**
     * The quality indicator value.
     */
    private int value;

    /**
     * The quality indicator type.
     */
    private String type;

    /**
     * Default constructor. Sets no quality indicator by default.
     */
    public QualityIndicator()
    {
        // Integer.MIN_VALUE marks "no indicator"; toString relies on it, so a real reading of that
        // value prints as none.
        this.value = Integer.MIN_VALUE;
    }

    /**
     * Constructor.
     *
     * @param value The quality indicator value.
     * @param type  The type of the quality indicator.
     */
    public QualityIndicator(final int value, final String type)
    {
        this.value = value;
        this.type = type;
    }

    public final int getValue()
    {
        return value;
    }

    public final void setValue(final int value)
    {
        this.value = value;
    }

    public final String getType()
    {
        return type;
    }

    public final void setType(final String type)
    {
        this.type = type;
    }

    public final boolean isRssi()
    {
        return RSSI.equals(this.type);
    }

    public final boolean isSnr()
    {
        return SNR.equals(this.type);
    }

    public final boolean isDqr()
    {
        return DQR.equals(this.type);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        if (value == Integer.MIN_VALUE)
        {
            sb.append("No quality indicator");
        } else
        {
            // Without a type the generic label is used: -85 prints as "Signal quality: -85", or as
            // "RSSI: -85" with type RSSI.
            if (StringUtils.isEmpty(this.type))
            {
                sb.append("Signal quality: ");
            } else
            {
                sb.append(this.type).append(": ");
            }
            sb.append(this.value);
        }

        return sb.toString();
    }
}
