package com.bridetra.metering.izar.module.config.basic.impl.device;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeListValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelListener;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Dispatches parameter changes of the device model to the registered listeners.
 * Listeners registered for the null parameter receive the changes of any parameter.
 */
public class ParameterChangeDispatcher implements IDeviceModelListener {

    private static final Logger LOG = LoggerFactory.getLogger(ParameterChangeDispatcher.class);

    /**
     * The handle that is using this instance.
     */
    private final DeviceHandle deviceHandle;

    /**
     * Listeners by parameter. Listeners for any parameter are keyed by null.
     */
    private final Map<IParameter, List<Registration>> listenersByParameter =
        new HashMap<IParameter, List<Registration>>();

    /**
     * Registers at the model of the given handle; dispose() removes that registration with the
     * same null argument.
     */
    ParameterChangeDispatcher(final DeviceHandle oiHandle) {
        this.deviceHandle = oiHandle;
        // register this dispatcher at the device model
        oiHandle.getDeviceModel().addListener(this, null);
    }

    /**
     * Register an <code>IParameterListener</code> to a given parameter.
     * 
     * @param parameter The parameter which shall be observed.
     * @param listener The listener to register.
     * @param attributes optional attributes that specifies (may empty, for all) attributes
     *        of interest for notification.
     * @return True if the listener could be added to the parameter. False if the parameter
     *         value could not be resolved.
     */
    public final boolean addListener(final IParameter parameter,
                                      final IParameterListener listener,
                                      final ParameterAttribute<?>... attributes) {
        final IParameterValue pv;
        List<ParameterChangeDispatcher.Registration> registrations;

        if (parameter == null) {
            // observe changes of any parameter
            pv = null;
            // The null key collects listeners for every parameter; HashMap accepts null keys.
            registrations = listenersByParameter.get(null);
        } else {
            try {
                // A parameter that cannot be resolved is logged and not registered, and the method
                // returns false.
                pv = ParameterConverter.INSTANCE.findParameterValue(deviceHandle, parameter);
            } catch (final ParameterRuntimeException e) {
                LOG.error(e.getMessage(), e);
                return false;
            }
            registrations = listenersByParameter.get(parameter);
        }

        // The first registration for a key creates its list. Duplicates are not checked, so a
        // listener registered twice is notified twice.
        if (registrations == null) {
            registrations = new LinkedList<Registration>();
            if (pv == null) {
                listenersByParameter.put(null, registrations);
            } else {
                listenersByParameter.put(parameter, registrations);
            }
        }

        final Registration registration;
        if (pv == null) {
            registration = new Registration(null, listener, attributes);
        } else {
            // Records the unique id of the resolved value's enum; a null id stands for any
            // parameter.
            registration = new Registration(pv.getEnum().getUniqueId(), listener, attributes);
        }
        // LinkedList.add always returns true, so true means the registration was stored.
        return registrations.add(registration);
    }

    /**
     * Unregister an IListener instance from all parameters.
     * 
     * @param listener The listener to unregister.
     * @return True if at least one registration of the listener was removed.
     */
    public final boolean removeListener(final IParameterListener listener) {

        boolean removed = false;

        for (final Map.Entry<IParameter, List<Registration>> entry : listenersByParameter
            .entrySet()) {
            // collect those of current entry to be removed
            final List<Registration> toRemove = new LinkedList<Registration>();
            // Matching is by identity, not equals. Matches are collected first because removing
            // from the list while iterating it would throw ConcurrentModificationException.
            for (final Registration registration : entry.getValue()) {
                if (registration.getListener() == listener) {
                    toRemove.add(registration);
                }
            }
            // now remove the collected ones
            removed |= entry.getValue().removeAll(toRemove);
        }
        return removed;
    }

    /**
     * Unregisters from the device model and clears all registrations.
     */
    public final void dispose() {
        // Same null argument as the constructor's addListener call, so this undoes that
        // registration.
        deviceHandle.getDeviceModel().removeListener(this, null);
        listenersByParameter.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onParameterChange(final IDeviceModel oiHandle,
                                  final IParameterValue parameterValue,
                                  final Map<EStructuralFeature, Pair<Object, Object>> changeSet) {

        // Quick filter on the raw default parameter before converting; if nobody listens for it or
        // for all parameters, the change is ignored.
        if (listenersByParameter.containsKey(parameterValue.getDefaultParameter())
            || listenersByParameter.containsKey(null)) {
            final IParameter parameter =
                ParameterConverter.INSTANCE.defaultParameterOf(parameterValue);
            // A value without a default parameter notifies nobody, not even the listeners for any
            // parameter.
            if (parameter == null) {
                return;
            }

            // One notification per changed feature, so a change touching three features calls each
            // matching listener three times.
            for (final Map.Entry<EStructuralFeature, Pair<Object, Object>> entry : changeSet
                .entrySet()) {
                final ParameterAttribute parameterAttribute =
                    ParameterConverter.INSTANCE.attributeOf(entry.getKey());
                final Object baseOld;
                final Object baseNew;
                final Object adaptedOld;
                final Object adaptedNew;

                baseOld = entry.getValue().getElt1();
                baseNew = entry.getValue().getElt2();

                // List-valued attributes are wrapped with the parameter type; the cast assumes the
                // model holds a List for these features and fails with ClassCastException
                // otherwise.
                if (parameterAttribute == ParameterAttribute.VALUE_MULTI_SELECTION
                    || parameterAttribute == ParameterAttribute.POSSIBLE_VALUES) {
                    final EnumParameterType enumParameterType = getParameterType(parameterValue);

                    adaptedOld = new AttributeListValue(enumParameterType,
                        (List<Object>) baseOld);
                    adaptedNew = new AttributeListValue(enumParameterType,
                        (List<Object>) baseNew);
                } else if (parameterAttribute == ParameterAttribute.VALUE_PRIMITIVE
                    || parameterAttribute == ParameterAttribute.VALUE_SINGLE_SELECTION) {
                    // Single values are wrapped with the parameter type as well; all other
                    // attributes pass the raw old and new values.
                    final EnumParameterType enumParameterType = getParameterType(parameterValue);

                    adaptedOld = new AttributeValue(enumParameterType, baseOld);
                    adaptedNew = new AttributeValue(enumParameterType, baseNew);
                } else {
                    adaptedOld = baseOld;
                    adaptedNew = baseNew;
                }

                // 1. listeners for the concrete parameter
                if (listenersByParameter.containsKey(parameter)) {
                    // Listeners for the concrete parameter are called before the listeners for any
                    // parameter. An empty attribute list means every attribute.
                    for (final Registration registration : listenersByParameter.get(parameter)) {
                        if (registration.getAttributes().isEmpty()
                            || registration.getAttributes().contains(parameterAttribute)) {
                            registration.getListener().changedParameter(deviceHandle, parameter,
                                parameterAttribute, adaptedOld, adaptedNew);
                        }
                    }
                }

                // 2. listeners for any parameter
                if (listenersByParameter.containsKey(null)) {
                    for (final Registration registration : listenersByParameter.get(null)) {
                        if (registration.getAttributes().isEmpty()
                            || registration.getAttributes().contains(parameterAttribute)) {
                            registration.getListener().changedParameter(deviceHandle, parameter,
                                parameterAttribute, adaptedOld, adaptedNew);

                        }
                    }
                }
            }
        }
    }

    private static EnumParameterType getParameterType(final IParameterValue parameterValue) {
        // Reads the type feature reflectively through the EMF package; the cast assumes it holds a
        // ParameterType.
        final ParameterType parameterType = (ParameterType) parameterValue
            .eGet(ParameterPackageImpl.eINSTANCE.getParameterValue_Type());
        return ParameterConverter.INSTANCE.toEnumParameterType(parameterType);
    }

    /**
     * Helper class containing the information for registered listeners.
     */
    public static class Registration {

        private String parameterId;

        private IParameterListener listener;

        /**
         * The relevant attributes associated with the parameter.
         */
        private List<ParameterAttribute<?>> attributes;

        /**
         * Constructor.
         * 
         * @param parameterId The concrete IPV parameter id which shall be observed. Use
         *        <code>null</code> for listening on ALL parameters.
         * @param listener The listener to invoke in case of change.
         * @param attributes The attributes to observe, may empty for all.
         */
        public Registration(final String parameterId,
                            final IParameterListener listener,
                            final ParameterAttribute<?>... attributes) {
            this.parameterId = parameterId;
            this.listener = listener;
            // Arrays.asList wraps the varargs array without copying; a call with no attributes
            // gives an empty list, which means all attributes.
            this.attributes = Arrays.asList(attributes);
        }

        /**
         * Get the id of the parameter.
         * 
         * @return The id.
         */
        private String getParameterId() {
            return parameterId;
        }

        /**
         * Get the listener.
         * 
         * @return The listener.
         */
        public final IParameterListener getListener() {
            return listener;
        }

        /**
         * Get the attributes.
         * 
         * @return The attributes.
         */
        private List<ParameterAttribute<?>> getAttributes() {
            // A new read-only view on each call.
            return Collections.unmodifiableList(attributes);
        }

        /**
         * Constructor.
         */
        public Registration() {
            // Leaves id, listener and attributes null.
            super();
        }

        // builds a frame from a fixed header, the access number, the secondary address
        // and the given data block
        private static byte[] buildReadoutFrame(final byte[] dataBlock,
                                                final int accessNumber,
                                                final MbusSecondaryAddress secondary,
                                                final byte decodedTelByte1) {
            final byte[] readoutFrame;
            final byte[] id;

            // id needs at least four bytes and the manufacturer code at least two, or indexing
            // throws ArrayIndexOutOfBoundsException.
            id = secondary.getSerialNumberLsbFirst();

            // The access number goes in four bytes, least significant first: 0x12345678 is written
            // as 78 56 34 12. It is followed by the serial number bytes in the order returned, the
            // two manufacturer code bytes, version, type and decodedTelByte1.
            readoutFrame = new byte[] {
                (byte) 0x90, (byte) 0x0F, (byte) 0x00, (byte) 0x2C, (byte) 0x25,
                (byte) (accessNumber >> 0),
                (byte) (accessNumber >> 8),
                (byte) (accessNumber >> 16),
                (byte) (accessNumber >> 24),
                (byte) 0xE4, (byte) 0x1D, (byte) 0xA1, (byte) 0x23,
                (byte) 0xA7, (byte) 0xD0, (byte) 0xD2, (byte) 0x3A,
                (byte) 0x6D,
                (byte) (id[0] & 0xFF),
                (byte) (id[1] & 0xFF),
                (byte) (id[2] & 0xFF),
                (byte) (id[3] & 0xFF),
                (byte) (secondary.getManufacturer().getManufacturerCode()[0] & 0xFF),
                (byte) (secondary.getManufacturer().getManufacturerCode()[1] & 0xFF),
                secondary.getVersion(),
                secondary.getType(),
                decodedTelByte1,
                (byte) 0x00, (byte) 0x10, (byte) 0x07, (byte) 0x10, (byte) 0xA7, (byte) 0x6A,
            };

            // The data block is appended unchanged after the 33-byte prefix; a null block yields a
            // copy of the prefix alone.
            return ArrayUtils.addAll(readoutFrame, dataBlock);
        }

    }

}
