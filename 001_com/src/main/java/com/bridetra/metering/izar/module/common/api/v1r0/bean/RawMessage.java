package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * A raw message holds low layer informations about a received frame.
 */
@ApiBeanMarker
public class RawMessage
{
    private static final Logger LOG = LoggerFactory.getLogger(RawMessage.class);
    /**
     * The raw received frame.
     */
    private final byte[] rawFrame;
    /**
     * The instant of the frame reception.
     */
    private final long receptionInstant;
    /**
     * The microsecond part (relative to {@link #receptionInstant}) of the reception instant of the frame, kept below 1000.
     */
    private final int receptionInstantMicro;
    /**
     * The ID of the module that received the frame.
     */
    private int moduleId;
    /**
     * The type of the module that received the frame.
     */
    private EnumModuleType moduleType;
    /**
     * The coordinate from which the frame was received.
     */
    private Wgs84Coordinate receptionCoordinate;
    /**
     * The quality indicator value for the frame.
     */
    private QualityIndicator receptionQualityIndicator;
    /**
     * The CRC mode of the frame.
     */
    private EnumCrcMode crcMode = EnumCrcMode.AUTO;
    /**
     * The format of the frame.
     */
    private EnumFrameFormat frameFormat = EnumFrameFormat.AUTO;
    /**
     * The receive timestamp of the related frame if any or 0.
     */
    private long relatedRecTs;
    /**
     * The endpoint of the frame.
     */
    private Identifiable endPoint;
    /**
     * The metadata map.
     */
    private final Map<String, String> metaData = new HashMap<>();
    /**
     * The transmission encoding.
     */
    private EnumTransmissionEncoding transmissionEncoding;

    /**
     * Builds a raw message for a given frame and timestamp.
     *
     * @param frame             the raw frame (may be null).
     * @param receptionInstant the instant of frame reception.
     */
    public RawMessage(final byte[] frame, final long receptionInstant)
    {
        // No microsecond part, stored as 0.
        this(frame, receptionInstant, 0);
    }

    /**
     * Constructor.
     *
     * @param frame                 The raw frame (may be null).
     * @param receptionInstant      The instant of frame reception.
     * @param receptionInstantMicro The microsecond part (relative to {@code receptionInstant}) of the reception instant of the frame; only the
     *                              remainder modulo 1000 is kept.
     */
    public RawMessage(final byte[] frame, final long receptionInstant, final int receptionInstantMicro)
    {
        // Copied so later changes to the caller's array do not alter the message; getRawFrame
        // copies again for the same reason.
        this.rawFrame = (frame == null) ? null : frame.clone();
        this.receptionInstant = receptionInstant;
        // Only the remainder is kept: 1234 becomes 234. Java's remainder keeps the sign, so -5
        // stays -5.
        this.receptionInstantMicro = receptionInstantMicro % 1000;
    }

    public final int getReceptionInstantMicro()
    {
        return receptionInstantMicro;
    }

    public final long getReceptionInstant()
    {
        return receptionInstant;
    }

    public final byte[] getRawFrame()
    {
        return (rawFrame == null) ? null : this.rawFrame.clone();
    }

    public final int getModuleId()
    {
        return moduleId;
    }

    public final void setModuleId(final int moduleId)
    {
        this.moduleId = moduleId;
    }

    public final EnumModuleType getModuleType()
    {
        return moduleType;
    }

    public final void setModuleType(final EnumModuleType moduleType)
    {
        this.moduleType = moduleType;
    }

    public final Wgs84Coordinate getReceptionCoordinate()
    {
        return receptionCoordinate;
    }

    public final void setReceptionCoordinate(final Wgs84Coordinate receptionCoordinate)
    {
        this.receptionCoordinate = receptionCoordinate;
    }

    public final QualityIndicator getReceptionQualityIndicator()
    {
        return receptionQualityIndicator;
    }

    public final void setReceptionQualityIndicator(final QualityIndicator receptionQualityIndicator)
    {
        this.receptionQualityIndicator = receptionQualityIndicator;
    }

    public final EnumCrcMode getCrcMode()
    {
        return crcMode;
    }

    public final void setCrcMode(final EnumCrcMode scrambled)
    {
        this.crcMode = scrambled;
    }

    public final EnumFrameFormat getFrameFormat()
    {
        return frameFormat;
    }

    public final void setFrameFormat(EnumFrameFormat frameFormat)
    {
        this.frameFormat = frameFormat;
    }

    public final long getRelatedRecTs()
    {
        return relatedRecTs;
    }

    public final void setRelatedRecTs(final long relatedRecTs)
    {
        this.relatedRecTs = relatedRecTs;
    }

    public final Identifiable getEndPoint()
    {
        return endPoint;
    }

    public final void setEndPoint(final Identifiable endPoint)
    {
        this.endPoint = endPoint;
    }

    /**
     * Returns null for an absent key.
     */
    public final String getMetaData(final String key)
    {
        return metaData.get(key);
    }

    /**
     * Returns null when the entry is missing, empty or not a double; a parse failure is only
     * logged at trace level. Double.valueOf trims whitespace and accepts exponents, so " 1e3"
     * gives 1000.0.
     */
    public final Double getMetaDataAsDouble(final String key)
    {
        final String value;
        if (StringUtils.isNotEmpty(value = this.metaData.get(key)))
        {
            try
            {
                return Double.valueOf(value);
            } catch (NumberFormatException e)
            {
                LOG.trace("cannot parse meta data", e);
            }
        }
        return null;
    }

    public final void setMetaData(final String key, final String value)
    {
        // A repeated key replaces the earlier value.
        metaData.put(key, value);
    }

    public final EnumTransmissionEncoding getTransmissionEncoding()
    {
        return transmissionEncoding;
    }

    public final void setTransmissionEncoding(final EnumTransmissionEncoding transmissionEncoding)
    {
        this.transmissionEncoding = transmissionEncoding;
    }

    @SuppressWarnings("PMD.ConsecutiveLiteralAppends")
    @Override
    public final String toString()
    {
        // Optional parts are left out when null. The timestamp appends the micro part padded to
        // three digits, so instant 1000 with micro 7 prints 1000.007.
        return (endPoint == null ? "" : "EndPoint=" + endPoint.getUid() + ", ") +
            "frame=[" + HexString.getHumanReadableString(',', rawFrame) + ']' +
            (receptionQualityIndicator == null ? "" : ", " + receptionQualityIndicator.toString()) + ", timestamp=" +
            receptionInstant + "." + StringUtils.leftPad(Integer.toString(receptionInstantMicro), 3, '0') +
            ", moduleId=" + moduleId + (moduleType == null ? "" : ", moduleType=" + moduleType);
    }

}
