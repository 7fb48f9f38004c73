package com.bridetra.metering.izar.module.readout.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;
import java.util.Map;

/**
 * Result of parsing one telegram. F is the frame description type and S the semantic value type of
 * the measurements. It can carry one further reading through the wrapped field.
 */
@ApiBeanMarker
public abstract class AbstractReadingData<F extends AbstractFrameDesc, S extends ISemanticValue>
{
    /**
     * Null when nothing is wrapped. The wildcards let the wrapped reading use other frame and
     * value types than this one. Follow a chain of readings by calling getWrapped repeatedly.
     */
    private AbstractReadingData<? extends AbstractFrameDesc, ? extends ISemanticValue> wrapped;
    
    /**
     * The frame format error flag and the parsing level are separate settable properties.
     * Subclasses decide where to store them.
     */
    public abstract boolean isFrameFormatError();
    
    public abstract void setFrameFormatError(boolean value);
    
    /**
     * Use isHead and isError on the returned level to tell a head-only or failed parse from a full
     * one.
     */
    public abstract EnumParsingLevel getFrameParsingLevel();
    
    public abstract void setFrameParsingLevel(EnumParsingLevel level);

    /**
     * Returns the original RawMessage of the parsed telegram.
     */
    public abstract RawMessage getRawMessage();

    /**
     * Returns the FrameDescription of the parsed telegram.
     */
    public abstract F getFrameDescription();

    /**
     * @return a list of the contained sources with values
     */
    public abstract List<MeasurementSource> getMeasurementSources();
    
    public abstract MeasurementSource getMainMeasurementSource();

    /**
     * Returns the current measurement of the given source.
     */
    public abstract Measurement<S> getMeasurementsCurrent(String pathToSource);

    /**
     * Returns the current measurement of the given source.
     */
    public abstract Measurement<S> getMeasurementsCurrent(MeasurementSource source);
    
    /**
     * Returns a list with the historic measurements of the given source.
     */
    public abstract List<Measurement<S>> getMeasurementsHistory(MeasurementSource source);
    
    /**
     * @see #getMeasurementsHistory(MeasurementSource)
     */
    public abstract List<Measurement<S>> getMeasurementsHistory(String pathToSource);
    
    /**
     * Returns a map with all measurements of the given source. Map key is the timepoint.
     */
    public abstract Map<Integer, Measurement<S>> getMeasurementsMap(MeasurementSource source);
    
    /**
     * @see #getMeasurementsMap(MeasurementSource)
     */
    public abstract Map<Integer, Measurement<S>> getMeasurementsMap(String pathToSource);

    /**
     * Will create a new measurement if the timepoint not exists in the history.
     */
    public abstract Measurement<S> getOrCreateTimePoint(int timePoint);

    /**
     * Will create a new measurement if the timepoint not exists in the history.
     */
    public abstract Measurement<S> getOrCreateTimePoint(int timePoint, int stoargeNumber);

    /**
     * Returns a human readable string with significant values
     */
    public abstract String toStringHumanReadable();

    /**
     * Whether a AbstractReadingData has wrapped values
     * @return false if nothing is wrapped
     */
    public final boolean hasWrapped()
    {
        // True exactly when getWrapped returns non-null. Calling setWrapped with null makes it
        // false again.
        boolean mayHasWrapped=false;
        if (this.wrapped != null)
        {
            mayHasWrapped=true;
        }
        return mayHasWrapped;
    }

    /**
     * Getting a wrapped AbstractReadingData.
     * May be null
     * 
     * @return the wrapped information
     * @see #hasWrapped()
     */
    public final AbstractReadingData<? extends AbstractFrameDesc, ? extends ISemanticValue> getWrapped()
    {
        // Returns the stored reference, so changes made through it affect this reading's wrapped
        // data.
        return wrapped;
    }

    /**
     * Sets the wrapped reading information.
     * @param wrapped the wrapped reading data
     */
    public final void setWrapped(AbstractReadingData<? extends AbstractFrameDesc, ? extends ISemanticValue> wrapped)
    {
        // Replaces any earlier wrapped reading. Passing null clears it.
        this.wrapped = wrapped;
    }
}
