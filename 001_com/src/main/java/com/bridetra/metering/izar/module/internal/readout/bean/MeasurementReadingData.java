/*
 * Collects the results of parsing one frame: the frame description, the parsing level, a
 * format-error flag, the raw message and the measurements grouped by source. Sources and
 * measurement maps are both keyed by the source uid in TreeMaps, so they iterate in uid string
 * order. Each source holds a TreeMap from time point number to Measurement, where point 0 is the
 * current value and every other number belongs to the history. registerIdentifiable creates a
 * source and its point map together, and the create methods call it on first use.
 * getOrCreateTimePoint takes its uid from the frame description's meter id, so setFrameDescription
 * must be called before it, or points are filed under the fallback uid "000".
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public final class MeasurementReadingData<F extends AbstractFrameDesc, S extends ISemanticValue> extends
        AbstractReadingData<F, S> {

    /**
     * Time point number that holds the current measurement; history getters skip it.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * One MeasurementSource per registered uid; keys match those of measurements whenever both are
     * filled through registerIdentifiable.
     */
    private final Map<String, MeasurementSource> sources;
    /**
     * Per uid, a sorted map from time point number to measurement, for example "12000" -> {0 ->
     * current, 1 -> previous}.
     */
    private final Map<String, Map<Integer, Measurement<S>>> measurements;
    private F frameDescription;
    private EnumParsingLevel frameParsingLevel;
    private boolean frameFormatError;

    private RawMessage rawMessage;

    /**
     * Without a raw message, getRawMessage returns null until setRawMessage is called.
     */
    public MeasurementReadingData() {
        this.sources = new TreeMap<>();
        this.measurements = new TreeMap<>();
    }

    public MeasurementReadingData(RawMessage rawMessage) {
        this.sources = new TreeMap<>();
        this.measurements = new TreeMap<>();

        this.rawMessage = rawMessage;
    }

    /**
     * Only sources and measurements are emptied; the frame description, parsing level, format flag
     * and raw message are kept.
     */
    public final void clear() {
        this.measurements.clear();
        this.sources.clear();
    }

    @Override
    public final F getFrameDescription() {
        return frameDescription;
    }

    @Override
    public final EnumParsingLevel getFrameParsingLevel() {
        return frameParsingLevel;
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsCurrent(MeasurementSource)}
     */
    @Override
    public final Measurement<S> getMeasurementsCurrent(final MeasurementSource source) {
        // A null source or a source without a uid yields null instead of a lookup.
        return source == null || source.getUid() == null ? null : this.getMeasurementsCurrent(source.getUid().getUid());
    }

    /**
     * Get the current measurement of the main measurement source.
     */
    public final Measurement<S> getMainMeasurement() {
        // Gives null when no source is registered, since the main source is then null.
        return this.getMeasurementsCurrent(this.getMainMeasurementSource());
    }

    /**
     * Move measurements of one source to another
     *
     * @param sourceUid Source identifier
     * @param targetId Target identifier
     */
    public final void moveMeasurements(final String sourceUid, final Identifiable targetId) {
        // sourceUid must already have a measurement map, because its entries are copied and then
        // cleared.
        Map<Integer, Measurement<S>> source = this.measurements.get(sourceUid);
        Map<Integer, Measurement<S>> target;
        // registerIdentifiable always installs a fresh map for the target uid, so the target ends
        // with exactly the moved entries; a null targetId skips the move and leaves the source
        // untouched.
        if ((target = this.registerIdentifiable(targetId)) != null) {
            target.putAll(source);
            source.clear();
        }
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsCurrent(String)}
     */
    @Override
    public final Measurement<S> getMeasurementsCurrent(final String uid) {
        Map<Integer, Measurement<S>> measurements;
        // Null when the uid is unknown or has no point 0.
        return (measurements = this.measurements.get(uid)) == null ? null : measurements.get(DEFAULT_INDEX);
    }

    /**
     * Get a measurement at a specific time.
     *
     * @param num Time point number
     * @param uid Identifiable UID
     * @return Measurement
     */
    public final Measurement<S> getMeasurementAt(int num, final String uid) {
        Map<Integer, Measurement<S>> measurements;
        return (measurements = this.measurements.get(uid)) == null ? null : measurements.get(num);
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsHistory(MeasurementSource)}
     */
    @Override
    public final List<Measurement<S>> getMeasurementsHistory(final MeasurementSource source) {
        // An empty list instead of null, so callers can iterate without a check.
        return source == null || source.getUid() == null ? new LinkedList<Measurement<S>>() : this
                .getMeasurementsHistory(source.getUid().getUid());
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsHistory(String)}
     */
    @Override
    public final List<Measurement<S>> getMeasurementsHistory(final String uid) {

        // Only nonzero keys are collected, so both positive and negative time points count as
        // history, in ascending key order.
        List<Measurement<S>> result = new LinkedList<>();
        Map<Integer, Measurement<S>> measurements;
        if ((measurements = this.measurements.get(uid)) != null) {
            for (Map.Entry<Integer, Measurement<S>> e : measurements.entrySet()) {
                if (e.getKey() > 0 || e.getKey() < 0) {
                    result.add(e.getValue());
                }
            }
        }
        return result;
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsMap(MeasurementSource)}
     */
    @Override
    public final Map<Integer, Measurement<S>> getMeasurementsMap(final MeasurementSource source) {
        // This is the stored map itself, so changes made through it change this object.
        return source == null || source.getUid() == null ? null :
                this.measurements.get(source.getUid().getUid());
    }

    /**
     * See {@link AbstractReadingData#getMeasurementsMap(String)}
     */
    @Override
    public final Map<Integer, Measurement<S>> getMeasurementsMap(final String uid) {
        return this.measurements.get(uid);
    }

    /**
     * See {@link AbstractReadingData#getMeasurementSources()}
     */
    @Override
    public final List<MeasurementSource> getMeasurementSources() {
        // A new list in uid order; adding to or removing from it does not change the registered
        // sources.
        return new ArrayList<>(this.sources.values());
    }

    /**
     * See {@link AbstractReadingData#getMainMeasurementSource()}
     */
    @Override
    public final MeasurementSource getMainMeasurementSource() {
        // The source with the smallest uid is the fallback; only the later entries are checked for
        // a "000" ending. For uids "11005" and "12000", "12000" is chosen; for "12000" and
        // "12001", "12000" stays as the fallback.
        MeasurementSource mainSource = null;
        if (!this.sources.isEmpty()) {
            Iterator<Map.Entry<String, MeasurementSource>> iterator = this.sources.entrySet().iterator();
            Map.Entry<String, MeasurementSource> e = iterator.next();
            mainSource = e.getValue();
            while (iterator.hasNext()) {
                e = iterator.next();
                if (e.getKey().endsWith("000")) {
                    mainSource = e.getValue();
                    break;
                }
            }
        }
        return mainSource;
    }

    /**
     * Retrieve time points of an uid.
     *
     * @param uid Uid
     * @return Points collection
     */
    public final List<Integer> getTimePoints(final String uid) {
        Map<Integer, Measurement<S>> m;
        // The keys are copied into a new list in ascending order; an unknown uid gives null rather
        // than an empty list.
        return (m = this.measurements.get(uid)) == null ? null : new ArrayList<>(m.keySet());
    }

    /**
     * See {@link AbstractReadingData#getOrCreateTimePoint(int)}.
     */
    @Override
    public final Measurement<S> getOrCreateTimePoint(int num) {
        // Sub-device 0 stands for the meter itself.
        return this.getOrCreateTimePoint(num, 0);
    }

    /**
     * See {@link AbstractReadingData#getOrCreateTimePoint(int,int)}.
     */
    @Override
    public final Measurement<S> getOrCreateTimePoint(int num, int subDevice) {
        Identifiable id = null;
        // Without a frame description or meter id, a new SENSOR identifier "000" is created on
        // each call; its uid matches earlier ones, so all such points share one source.
        if (this.frameDescription != null && this.frameDescription.getMeterId() != null) {
            id = this.frameDescription.getMeterId();
        } else {
            id = new MeterIdentifier(EnumIdentifiableGroup.SENSOR, "000");
        }
        // Checked first because registerIdentifiable would replace an existing point map with an
        // empty one.
        if (!this.measurements.containsKey(id.getUid())) {
            this.registerIdentifiable(id);
        }
        Identifiable source = null;
        if (subDevice == 0) {
            source = id;
        } else {
            // The sub-device uid swaps the last three characters of the meter uid for the index,
            // for example "12345000" with sub-device 2 gives "12345002".
            source = id.createSubDeviceIdentifiable(subDevice);
            if (!this.measurements.containsKey(source.getUid())) {
                this.registerIdentifiable(source);
            }
        }
        // registerIdentifiable on the meter uid also makes the parent appear as a source even when
        // only sub-device points are created.
        return this.getOrCreateMeasurement(num, source);
    }

    /**
     * Retrieve a measurement, create it if it does not exists.
     *
     * @param num Time point number
     * @param id Meter Identifier
     * @return Measurement
     */
    public final Measurement<S> getOrCreateMeasurement(int num, Identifiable id) {
        // id must not be null: when registerIdentifiable is skipped for null, points would be null
        // and the next lookup fails.
        if (!this.measurements.containsKey(id.getUid())) {
            this.registerIdentifiable(id);
        }

        String uid = id.getUid();
        Map<Integer, Measurement<S>> points = this.measurements.get(uid);
        // An existing measurement is returned as is, so repeated calls for the same point fill one
        // shared object.
        Measurement<S> measurement = points.get(num);
        if (measurement == null) {
            measurement = new Measurement<>();
            points.put(num, measurement);
        }

        return measurement;
    }

    /**
     * Returns null for a null id; otherwise it keeps any existing source but always puts a new,
     * empty point map under the uid.
     */
    private Map<Integer, Measurement<S>> registerIdentifiable(Identifiable id) {
        Map<Integer, Measurement<S>> result = null;
        if (id == null) {
            return result;
        }
        // create a source
        if (!this.sources.containsKey(id.getUid())) {
            MeasurementSource source = new MeasurementSource();
            source.setUid(id);
            this.sources.put(id.getUid(), source);
        }
        // create a measurement list
        result = new TreeMap<Integer, Measurement<S>>();
        this.measurements.put(id.getUid(), result);
        return result;
    }

    @Override
    public final RawMessage getRawMessage() {
        return rawMessage;
    }

    @Override
    public final boolean isFrameFormatError() {
        return frameFormatError;
    }

    public final void setFrameDescription(final F telegramDescription) {
        this.frameDescription = telegramDescription;
    }

    @Override
    public final void setFrameFormatError(final boolean telegramFormatError) {
        this.frameFormatError = telegramFormatError;
    }

    @Override
    public final void setFrameParsingLevel(final EnumParsingLevel parsingLevel) {
        this.frameParsingLevel = parsingLevel;
    }

    public final void setRawMessage(final RawMessage rawMessage) {
        this.rawMessage = rawMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {
        // Single-line form: each source is printed as "uid -> { num -> measurement, ... }" in uid
        // order and, inside each source, in point order.
        StringBuilder out = new StringBuilder("ReadingData={")
                .append("  rawMessage={ ").append(this.rawMessage).append(" }");
        if (frameDescription != null) {
            out.append(", frameDescription=").append(frameDescription);
        }
        out.append(", telegramFormatError=").append(frameFormatError).append(", measurements={");
        List<String> sources = new LinkedList<>();
        for (Map.Entry<String, Map<Integer, Measurement<S>>> e : this.measurements.entrySet()) {
            List<String> measurements = new LinkedList<>();
            for (Map.Entry<Integer, Measurement<S>> mit : e.getValue().entrySet()) {
                measurements.add(mit.getKey().toString() + " -> " + mit.getValue());
            }
            sources.add(e.getKey() + " -> { " + StringUtils.join(measurements, ", ") + " }");
        }
        out.append(StringUtils.join(sources, ", "));
        out.append("}, parsingLevel=").append(frameParsingLevel).append(" }");
        return out.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toStringHumanReadable() {
        StringBuilder out =
                new StringBuilder("ReadingData={\n").append("\trawMessage={\n").append("\t\t")
                        .append(this.rawMessage).append("\n\t},\n");
        if (frameDescription != null) {
            String value = frameDescription.toString();
            // Breaks the description's "a=1, b=2" pairs onto tab-indented lines and moves its "{ "
            // and " }" braces onto their own lines.
            value = value.replaceAll("(=[^=]*), ", "$1,\n\t\t").replaceAll("\\{ ", "{\n\t\t").replaceAll(" \\}", "\n\t}");
            out.append("\tframeDescription=").append(value);
        }
        out.append(",\n\ttelegramFormatError=").append(frameFormatError)
                .append(",\n\tparsingLevel=").append(frameParsingLevel)
                .append(",\n\tmeasurements={\n");
        List<String> sources = new LinkedList<>();
        for (Map.Entry<String, Map<Integer, Measurement<S>>> e : this.measurements.entrySet()) {
            List<String> measurements = new LinkedList<>();
            for (Map.Entry<Integer, Measurement<S>> mit : e.getValue().entrySet()) {
                // Each measurement prints itself with a four-tab indent, one level below its "num
                // -> {" line.
                measurements.add(new StringBuilder("\t\t\t").append(mit.getKey()).append(" -> {\n")
                        .append(mit.getValue().toStringHumanReadable("\t\t\t\t"))
                        .append("\t\t\t}").toString());
            }
            sources.add(new StringBuilder("\t\t").append(e.getKey()).append(" -> {\n ")
                    .append(StringUtils.join(measurements, ",\n")).append("\n\t\t}\n").toString());
        }
        out.append(StringUtils.join(sources, ",\n"));
        out.append("\t}\n}");
        return out.toString();
    }

}
