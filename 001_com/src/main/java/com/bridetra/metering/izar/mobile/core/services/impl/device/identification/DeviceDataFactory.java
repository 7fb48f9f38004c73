/*
 * Turns a device's runtime data into an identification record: createDeviceData fills an EnumMap
 * keyed by EnumDeviceDataKey through a series of helpers and wraps it in DeviceIdentification.
 * Each helper writes its own keys, so their order does not matter. Keys whose source is missing
 * are left out, except FIRMWARE and GENERATION_HEX, which are always written. The manufacturer
 * letter code SAP switches the address to the SPDE number and skips the medium entirely.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.identification;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceIdentificationFactoryService;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;
import com.bridetra.metering.izar.module.internal.utils.resources.LocalizedTexts;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.EnumMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Creates device identification data from device runtime data.
 *
 */
public final class DeviceDataFactory implements IDeviceIdentificationFactoryService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceDataFactory.class);
    public static final DeviceDataFactory INSTANCE = new DeviceDataFactory();

    private DeviceDataFactory() {
        super();
    }

    @Override
    public final IDeviceIdentification createDeviceData(final IDeviceRuntimeData<?, ?> runtimeData) {

        // EnumMap keeps keys in enum order, which also fixes the order shown by toString. It
        // accepts null values, so a null name or production number is stored rather than omitted.
        final Map<EnumDeviceDataKey, String> values = new EnumMap<EnumDeviceDataKey, String>(EnumDeviceDataKey.class);

        // device-type
        values.put(EnumDeviceDataKey.DEVICE_TYPE_KEY, runtimeData.getStaticData().getEnumDeviceModule().name());
        values.put(EnumDeviceDataKey.DEVICE_NAME, runtimeData.getStaticData().getName());

        // software version
        putFirmware(values, runtimeData);

        // generation
        putGeneration(values, runtimeData);

        // manufacturer
        putManufacturer(values, runtimeData);

        // medium
        putMedium(values, runtimeData);

        // production number
        values.put(EnumDeviceDataKey.PRODUCTION_NUMBER, runtimeData.getDeviceFabricationNumber());
        // address
        putAddress(values, runtimeData);

        return new DeviceDataFactory.DeviceIdentification(values);
    }

    /**
     * Joins the known version parts with dots and records each part under its own key; main 2, a
     * missing sub and patch 5 give FIRMWARE "2.5" and no FIRMWARE_SUB key.
     */
    private static void putFirmware(final Map<EnumDeviceDataKey, String> map, final IDeviceRuntimeData<?, ?> runtimeData) {
        Integer tmp;
        final StringBuilder build = new StringBuilder();
        tmp = runtimeData.getDeviceFirmwareVersionMain();
        if (tmp != null) {
            build.append(tmp);
            map.put(EnumDeviceDataKey.FIRMWARE_MAIN, tmp.toString());
        }
        tmp = runtimeData.getDeviceFirmwareVersionSub();
        if (tmp != null) {
            if (build.length() > 0) {
                build.append('.');
            }
            build.append(tmp);
            map.put(EnumDeviceDataKey.FIRMWARE_SUB, tmp.toString());
        }
        tmp = runtimeData.getDeviceFirmwareVersionPatch();
        if (tmp != null) {
            if (build.length() > 0) {
                build.append('.');
            }
            build.append(tmp);
            map.put(EnumDeviceDataKey.FIRMWARE_PATCH, tmp.toString());
        }
        map.put(EnumDeviceDataKey.FIRMWARE, build.toString());
    }

    private static void putGeneration(final Map<EnumDeviceDataKey, String> map, final IDeviceRuntimeData<?, ?> runtimeData) {
        final Integer deviceGeneration = runtimeData.getDeviceGeneration();
        final Integer radioModuleTypeId = runtimeData.getDeviceRadioModuleType();
        final StringBuilder generationBuilder = new StringBuilder();

        LOG.info("Create generation/radiomoduletype on static data.");
        // The radio module type takes precedence over the generation, and only the low byte of the
        // chosen value is formatted as hex.
        if (radioModuleTypeId != null) {
            generationBuilder.append(HexString.getString(new byte[] {(byte)(radioModuleTypeId.intValue() & 0xFF)}));
        }
        else if (deviceGeneration != null) {
            generationBuilder.append(HexString.getString(new byte[] {(byte)(deviceGeneration.intValue() & 0xFF)}));
        }

        // add leading zero if necessary
        while (generationBuilder.length() < 2) {
            generationBuilder.insert(0, '0');
        }

        map.put(EnumDeviceDataKey.GENERATION_HEX, generationBuilder.toString());
    }

    private static void putManufacturer(final Map<EnumDeviceDataKey, String> map, final IDeviceRuntimeData<?, ?> runtimeData) {
        // manufacturer
        final String mfrHex = runtimeData.getDeviceManufacturerBytes().getString();
        final String mfrText = runtimeData.getDeviceManufacturerLetterCode();

        map.put(EnumDeviceDataKey.MANUFACTURER_HEX, mfrHex);
        map.put(EnumDeviceDataKey.MANUFACTURER_LETTERCODE, mfrText);
        // manufacturer name from the letter code
        final String tmpTxt = DeviceCatalog.INSTANCE.getDeviceAttribute(mfrText);
        if (StringUtils.isNotBlank(tmpTxt)) {
            map.put(EnumDeviceDataKey.MANUFACTURER_NAME, tmpTxt);
        }
    }

    private static void putMedium(final Map<EnumDeviceDataKey, String> map, final IDeviceRuntimeData<?, ?> runtimeData) {
        if (!isSap(runtimeData)) {
            final Object scan = runtimeData.getCreationItem();
            final String normString;
            String hexRepresentation = "";
            // A ScanResult already supplies the medium as a hex string and is the only source of
            // MEDIUM_HEX. Otherwise a positive numeric medium is turned into hex, for example 21
            // into "15".
            if (scan instanceof ScanResult) {
                hexRepresentation = ((ScanResult)scan).getMedium();
                map.put(EnumDeviceDataKey.MEDIUM_HEX, hexRepresentation);

            }
            else if (runtimeData.getDeviceMedium() != null && runtimeData.getDeviceMedium().intValue() > 0) {
                hexRepresentation = Integer.toHexString(runtimeData.getDeviceMedium());
            }
            else {
                LOG.warn("Medium could not be determined from given data item: {}", scan.getClass().getName());
            }
            if (StringUtils.isNotBlank(hexRepresentation)) {
                // The hex text is parsed back to a number to look up the catalog norm string. A
                // ScanResult medium that is not valid hex makes Integer.valueOf throw
                // NumberFormatException, which is not caught here.
                normString = DeviceCatalog.INSTANCE.getNormStringByCode(Integer.valueOf(hexRepresentation, 16));

                if (StringUtils.isNotBlank(normString)) {
                    // prefer the localized medium name if one exists
                    final String tmpTxt = LocalizedTexts.INSTANCE.getPropertyText("/i18n/deviceTypeDefinitions/deviceTypeDefinitions", normString);
                    if (StringUtils.isBlank(tmpTxt)) {
                        map.put(EnumDeviceDataKey.MEDIUM_NAME, normString);
                    }
                    else {
                        map.put(EnumDeviceDataKey.MEDIUM_NAME, tmpTxt);
                    }
                }
            }
        }
    }

    private static void putAddress(final Map<EnumDeviceDataKey, String> map, final IDeviceRuntimeData<?, ?> runtimeData) {
        // SAP devices use the SPDE address, all others the serial number
        if (isSap(runtimeData)) {
            map.put(EnumDeviceDataKey.SPDE_ADDRESS, runtimeData.getDeviceSpdeNumber());
        }
        else {
            map.put(EnumDeviceDataKey.SERIAL_NUMBER, runtimeData.getDeviceSerialNumber());
        }
    }

    private static boolean isSap(final IDeviceRuntimeData<?, ?> runtimeData) {
        // StringUtils.equals is null-safe, so a missing letter code counts as not SAP.
        return StringUtils.equals(runtimeData.getDeviceManufacturerLetterCode(), "SAP");
    }

    // === implementation

    /**
     * Device identification backed by a map of device data values.
     *
     */
    @AllArgsConstructor
    @EqualsAndHashCode
    public final static class DeviceIdentification implements IDeviceIdentification {

        /** The values. */
        @Getter(AccessLevel.PRIVATE)
        private final Map<EnumDeviceDataKey, String> values;

        @Override
        public final String get(final EnumDeviceDataKey key) {
            return this.values.get(key);
        }

        @Override
        public final boolean contains(final EnumDeviceDataKey key) {
            // Returns true for a key stored with a null value, so contains can be true while get
            // returns null.
            return this.values.containsKey(key);
        }

        @Override
        public final String toString() {
            // The private Lombok getter exists for this call, and the Lombok equals and hashCode
            // compare only the values map.
            return "DeviceDataFactoryImpl.DeviceIdentification(values=" + this.getValues() + ")";
        }
    }

}
