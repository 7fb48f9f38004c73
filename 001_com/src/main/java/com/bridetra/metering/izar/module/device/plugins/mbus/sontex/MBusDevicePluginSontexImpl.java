/*
 * An M-Bus device plugin selected through a single device filter. It passes status, device
 * description, view and extended link layer work straight to the default interpreters it is given.
 * Only data interpretation adds work: after the default pass it looks for a current date-time
 * measurement. If one is present, it rebuilds each yearly-repeating history date from the same
 * month and day plus the current reading's calendar, and then removes the separate date
 * measurement from every history entry. initialize returns the same unmodifiable filter list on
 * each call.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.sontex;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device implementation.
 */
public final class MBusDevicePluginSontexImpl implements IMBusDevicePluginSPI {

    /** Log Facility */
    private static final Logger logger = LoggerFactory
            .getLogger(MBusDevicePluginSontexImpl.class);

    /** Add all device filters*/
    private static final List<DeviceFilterMBus> deviceFilters;

    static {
        /* manufacturer code 0xEE 0x4D, device medium 0x16 */
        final LinkedList<DeviceFilterMBus> deviceFiltersList = new LinkedList<IMBusDevicePluginSPI.DeviceFilterMBus>();
        // The third filter argument is null, so this filter is given only the manufacturer bytes
        // and the medium byte.
        deviceFiltersList.add(new DeviceFilterMBus(new HexString(new int[]{0xEE, 0x4D}),new HexString(new int[]{0x16}),null));

        // Wrapped as unmodifiable because initialize hands this one static list to every caller.
        deviceFilters = Collections.unmodifiableList(deviceFiltersList);
    }

    /**
     * Interpret the status.
     */
    @Override
    public <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> interpretStatus(
            AbstractReadingData<F, ISemanticValue> readingData,
            IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescMBus, ISemanticValue> defaultIntepreter,
            IInterpretCallable... callables) {
        // Delegates unchanged, passing the callables on as received.
        return defaultIntepreter.interpretStatus(readingData, callables);
    }

    /**
     * Interpret the device description.
     */
    @Override
    public <F extends AbstractFrameDescMBus> DeviceDesc interpretDeviceDesc(
            AbstractReadingData<F, ISemanticValue> readingData,
            IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescMBus, ISemanticValue> defaultIntepreter,
            IInterpretCallable... callables) {
        // The device description comes entirely from the default interpreter.
        return defaultIntepreter.interpretDeviceDesc(readingData, callables);
    }

    /**
     * Provide the view description. In this view description the interpretation service interprets depending on the
     * readout-processors.
     */
    @Override
    public <F extends AbstractFrameDescMBus> DeviceViewDesc getViewDesc(
            AbstractReadingData<F, ISemanticValue> readingData,
            IDevicePluginSPI.IDefaultViewDescGetter<AbstractFrameDescMBus, ISemanticValue> defaultViewDescGetter,
            IInterpretCallable... callables) {
        // No plugin-specific view handling; the default getter's result is returned as is.
        return defaultViewDescGetter.getViewDesc(readingData, callables);
    }

    /**
     * Interpret the mbus data payload.
     */
    @Override
    public <F extends AbstractFrameDescMBus> AbstractReadingData<F, ISemanticValue> interpretData(
            AbstractReadingData<F, ISemanticValue> readingData,
            byte[] readoutData,
            int offset,
            IReadoutDecryptSPI decryptInstance,
            IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMBus, ISemanticValue> defaultIntepreter,
            IInterpretCallable... callables) {

        // default interpretation
        final AbstractReadingData<F, ISemanticValue> interpretedData = defaultIntepreter.interpretData(readingData, readoutData, offset, decryptInstance, callables);

        // Only the main source's series is adjusted; histories of other sources are left as the
        // default interpreter produced them.
        final MeasurementSource source = interpretedData.getMainMeasurementSource();
        // The current readings supply the reference date-time for rebuilding history dates.
        final Measurement current = interpretedData.getMeasurementsCurrent(source);

        // Looks the value up by the uid of a DATE_TIME semantic value; the new SemanticValueMBus
        // is built only to obtain that key.
        final AbstractMeasurementData date = current.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE_TIME).getUid());
        // Without a current date-time, the history is returned exactly as the default pass left
        // it, including any DATE measurements.
        if (date!=null) {
            logger.trace("Changing date for the device {}",source);

            // The cast assumes that whatever is stored under the DATE_TIME uid is a
            // MeasurementDate.
            final DateTimePoint currentDateTime = ((MeasurementDate)date).getValue();

            final List<Measurement<ISemanticValue>> history = interpretedData.getMeasurementsHistory(source);
            // Each history entry is handled on its own. Entries with no time point still have
            // their DATE measurement removed below.
            for (final Measurement historyEntry : history) {
                final DateTimePoint entryTimePoint = historyEntry.getTimePoint();
                if (entryTimePoint!=null) {
                    final DatePoint entryDate = entryTimePoint.getDate();
                    // Only dates flagged as recurring every year are rebuilt. For example, month
                    // 12 day 31 becomes a new DatePoint with year 0, month 12, day 31 and the
                    // current reading's calendar. All other dates stay untouched.
                    if (entryDate.isEveryYear()) {
                        final DatePoint rebuiltDate = new DatePoint(0, entryDate.getMonth(), entryDate.getDay(), true, false, false, currentDateTime.toCalendar());
                        // Changes the existing time point in place, so the history entry itself is
                        // modified and no new entry is created.
                        entryTimePoint.setDate(rebuiltDate);
                    }
                }
                // Removal happens after the time point is adjusted, so afterwards the entry's date
                // lives only in its time point.
                final AbstractMeasurementData dateMeasurement = historyEntry.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE).getUid());
                if (dateMeasurement!=null) {
                    logger.trace("Remove date for the device {}",source);
                    // Removing from the entry does not disturb the loop, because the loop iterates
                    // over the history list, not over the entry's measurements.
                    historyEntry.removeMeasurement(dateMeasurement);
                }
            }
        }

        return interpretedData;
    }

    @Override
    public List<DeviceFilterMBus> initialize() {
        // Returns the same unmodifiable list instance on every call.
        return deviceFilters;
    }

    @Override
    public <F extends AbstractFrameDescMBus, S extends ISemanticValue> int interpretExtendedLinkLayer(
            AbstractReadingData<F, S> readingData,
            byte[] readoutData,
            int offset,
            int modeSwitch,
            IReadoutDecryptSPI decryptInstance,
            IDefaultExtendedLinkLayerInterpreter<S> defaultIntepreter) {

        // Returns the default interpreter's int result unchanged.
        return defaultIntepreter.interpretExtendedLinkLayer(readingData, readoutData, offset, modeSwitch, decryptInstance);
    }

}
