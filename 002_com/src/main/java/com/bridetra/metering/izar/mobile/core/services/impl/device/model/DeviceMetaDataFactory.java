package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.mobile.core.services.impl.device.matcher.DeviceMatcherService;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceContext;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.internal.util.codec.ManufacturerCodec;
import com.bridetra.metering.izar.module.internal.util.codec.SapSerialCalculator;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceDescriptor;
import com.bridetra.metering.izar.module.internal.iface.device.descriptor.DeviceMetadata;
import com.bridetra.metering.izar.module.internal.iface.device.operation.DeviceMatcher;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.units.format.DeviceDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Factory creating device runtime data for an object of the type
 * {@link com.bridetra.metering.izar.module.internal.units.format.DeviceDataSource}.
 * 
 */
public final class DeviceMetaDataFactory {
    
    /**
     * Local Log object
     */
    private final static Logger LOG = LoggerFactory.getLogger(DeviceMetaDataFactory.class);
    
    /*
     * static members
     */
    /**
     * The one and only instance of this singleton class.
     */
    public final static DeviceMetaDataFactory INSTANCE = new DeviceMetaDataFactory();

    /**
     * The matcher service
     */
    public static final DeviceMatcher matcherService = DeviceMatcherService.INSTANCE;
    
    /**
     * Base 16 (hexadecimal).
     */
    private static final int BASE_HEX = 16;
	
    /**
     * features for testlabs.
     */
    private static final Feature[] TESTLAB_FEATURES = { Feature.MOBILE_TESTLAB_HYDRUS,
            Feature.MOBILE_TESTLAB_SHARKY, Feature.MOBILE_TESTLAB_RAY6 };


    /*
     * constructors (private)
     */
    /**
     * Creates a single instance of this class.<br>
     * <br>
     * Declared {@code private} to prevent instantiation from outside the singleton parent class,
     * {@link DeviceMetaDataFactory}.
     */
    private DeviceMetaDataFactory() {
    	// private constructor
    }


    
    /*
     * private methods
     */
    /**
     * Sets the private members of the given device runtime data object. It uses the specified
     * {@code source} object to get the device factory data.
     * 
     * @param deviceInfo
     *            runtime device data
     * @param source
     *            value read from device
     */
    private static <T extends IApplicationLayer> void setDeviceData(
            final DeviceContext<T, DeviceDataSource<T>> deviceInfo,
            final DeviceDataSource<T> source) {
        // Holds the static metadata that setStaticData stored. It is used here only as the
        // fallback meterKey source, so setStaticData must run before this method.
        final DeviceMetadata info;
        info = deviceInfo.deviceInfo;

        deviceInfo.name = source.getFabricationNumber();
        if(StringUtils.isNotBlank(source.getSubVersion())){
            deviceInfo.subVersion =     Integer.valueOf(source.getSubVersion(), BASE_HEX);
        }
        if(StringUtils.isNotBlank(source.getMainVersion())){
            deviceInfo.mainVersion = Integer.valueOf(source.getMainVersion(), BASE_HEX);
        } else {
            deviceInfo.mainVersion = null;
        }
        if(StringUtils.isNotBlank(source.getPatchVersion())){
         deviceInfo.patchVersion    = Integer.valueOf(source.getPatchVersion(), BASE_HEX) ;
        } else {
            deviceInfo.patchVersion = null;
        }
        // Blank manufacturer or generation strings become null. Non-blank values must be valid
        // hex, or Integer.valueOf throws NumberFormatException.
        if (StringUtils.isNotBlank(source.manufacturer)) {
            deviceInfo.manufacturer = Integer.valueOf(source.manufacturer, BASE_HEX);
        } else {
            deviceInfo.manufacturer = null;
        }

        if (StringUtils.isNotBlank(source.generation)) {
            deviceInfo.generation = Integer.valueOf(source.generation, BASE_HEX);
        } else {
            deviceInfo.generation = null;
        }

        // If the manufacturer string is not valid hex, the hex address from the static metadata is
        // used as meterKey instead.
        try {
            deviceInfo.meterKey = new HexString(source.getManufacturer());
        } catch (final HexStringException e) {
            LOG.error("Could not parse manufacturer " + source.getManufacturer()
                    + ". Using manufacturer from static data.j", e);
            deviceInfo.meterKey = info.getHexAddress();
        }

        // The medium is parsed without a blank check, so a blank or non-hex medium throws
        // NumberFormatException here.
        deviceInfo.radioModuleType = Integer.valueOf(source.getMedium(), BASE_HEX);

        // The manufacturer name is decoded from meterKey bytes starting at offset 0, so meterKey
        // must be set above on every path.
        deviceInfo.meterName = ManufacturerCodec.decode(deviceInfo.meterKey.getByteArray(), 0);
        // SAP devices get an SPDE address calculated from generation, medium and serial number
        if (StringUtils.equals(deviceInfo.meterName, "SAP")) {
            // This stays empty if the serial number is not valid hex. The SAP path then still
            // returns with an empty packageName.
            String spdeAddress = "";

            try {
                // The raw address is generation, then medium, then the byte-reversed serial. For
                // example, "01" + "07" + serial "12345678" gives "010778563412".
                final String rawAddress = new StringBuilder().append(source.generation).append(source.getMedium())
                        .append(HexString.getReverted(new HexString(source.getSerialNumber())))
                        .toString();
                if (StringUtils.isNotBlank(rawAddress)) {
                    final SapSerialCalculator sspCalculator = new SapSerialCalculator(
                            HexString.getByteArray("304c"), HexString.getByteArray(rawAddress));
                    spdeAddress = sspCalculator.calculate();
                }

            } catch (HexStringException kme) {
                LOG.error("Could not parse serial number " + source.getSerialNumber(), kme);
            }

            // SAP devices carry the SPDE address in packageName and have no deviceKey. The early
            // return skips the serial-number assignment below.
            deviceInfo.packageName = spdeAddress;
            deviceInfo.deviceKey = null;
            return;
        }

        // Non-SAP devices use the serial number as deviceKey and have no packageName.
        deviceInfo.deviceKey = source.getSerialNumber();
        deviceInfo.packageName = null;
    }

    /**
     * Sets the private members of the given device runtime data object. It uses the specified
     * {@code source} object to get the device factory data.
     * 
     * @param deviceInfo
     *            runtime device data
     * @param source
     *            value read from device
     */
    private static <L extends IApplicationLayer, T> void setDeviceData(
            final DeviceContext<L, T> deviceInfo, final IDeviceIdentification source) {

        // An absent key leaves its field untouched, except mainVersion and patchVersion, which are
        // reset to null.
        deviceInfo.name = source.get(EnumDeviceDataKey.PRODUCTION_NUMBER);
        if (source.contains(EnumDeviceDataKey.FIRMWARE_SUB)) {
            deviceInfo.subVersion = Integer.valueOf(
                    source.get(EnumDeviceDataKey.FIRMWARE_SUB), BASE_HEX);
        }
        if (source.contains(EnumDeviceDataKey.FIRMWARE_MAIN)) {
            deviceInfo.mainVersion = Integer.valueOf(
                    source.get(EnumDeviceDataKey.FIRMWARE_MAIN), BASE_HEX);
        } else {
            deviceInfo.mainVersion = null;
        }
        if (source.contains(EnumDeviceDataKey.FIRMWARE_PATCH)) {
            deviceInfo.patchVersion = Integer.valueOf(
                    source.get(EnumDeviceDataKey.FIRMWARE_PATCH), BASE_HEX);
        } else {
            deviceInfo.patchVersion = null;
        }
        // meterKey is replaced only when MANUFACTURER_HEX is present. Otherwise the meterKey
        // already on the context is decoded below.
        if (source.contains(EnumDeviceDataKey.MANUFACTURER_HEX)) {
            deviceInfo.meterKey = new HexString(source.get(EnumDeviceDataKey.MANUFACTURER_HEX));
        }

        deviceInfo.meterName = ManufacturerCodec.decode(deviceInfo.meterKey.getByteArray(), 0);
        // For SAP devices only the SPDE address and GENERATION_HEX are read. Serial number and
        // medium are left unset.
        if (StringUtils.equals(deviceInfo.meterName, "SAP")) {
            if (source.contains(EnumDeviceDataKey.SPDE_ADDRESS)) {
                deviceInfo.packageName = source.get(EnumDeviceDataKey.SPDE_ADDRESS);
            }
            if (source.contains(EnumDeviceDataKey.GENERATION_HEX)) {
                deviceInfo.generation = Integer.valueOf(
                        source.get(EnumDeviceDataKey.GENERATION_HEX), BASE_HEX);
            }
            return;
        }

        if (source.contains(EnumDeviceDataKey.SERIAL_NUMBER)) {
            deviceInfo.deviceKey = source.get(EnumDeviceDataKey.SERIAL_NUMBER);
        }
        if (source.contains(EnumDeviceDataKey.MEDIUM_HEX)) {
            deviceInfo.radioModuleType = Integer.valueOf(
                    source.get(EnumDeviceDataKey.MEDIUM_HEX), BASE_HEX);
        }
        if (source.contains(EnumDeviceDataKey.GENERATION_HEX)) {
            deviceInfo.generation = Integer.valueOf(source.get(EnumDeviceDataKey.GENERATION_HEX),
                    BASE_HEX);
        }
    }
    
    /**
     * Sets the private members of the given device runtime data object. It uses the static device
     * metadata to get the device factory data.
     * 
     * @param deviceInfo
     *            runtime device data
     * @param source
     *            value read from device
     */
    private static <T extends IApplicationLayer> void setStaticData(
            final DeviceContext<T, DeviceDataSource<T>> deviceInfo,
            final DeviceDataSource<T> source) {
        // The matcher result is stored as is. setLicense treats a null deviceInfo as a device
        // without a model code.
        if (matcherService != null) {
            final DeviceMetadata info;
            info = matcherService.searchDeviceProperties(source);
            deviceInfo.deviceInfo = info;
        } else {
            LOG.error("No match found for device");
        }
    }

    /**
     * Sets the private members of the given device runtime data object. It uses the static device
     * metadata to get the device factory data.
     * 
     * @param deviceInfo
     *            runtime device data
     * @param source
     *            value read from device
     */
    private static <L extends IApplicationLayer, T> void setStaticData(
            final DeviceContext<L, T> deviceInfo, final IDeviceIdentification source) {
        // Same lookup as the DeviceDataSource variant, keyed by the identification data instead.
        if (matcherService != null) {
            final DeviceMetadata info;
            info = matcherService.searchDeviceProperties(source);
            deviceInfo.deviceInfo = info;
        } else {
            LOG.error("No match found for device");
        }
    }
    
    /**
     * Sets the private users group member of the given device runtime data object.<br>
     * The user group is determined from license and if available from the model code read from
     * device. If the user group has already been set, an error message is written and the
     * method returns without error.
     * 
     * @param deviceInfo
     *            runtime device data
     */
    private static void setLicense(final DeviceContext<?, ?> deviceInfo) {
        // A missing model code counts as blank, which selects the license-only fallback below.
        final String modelCode;
        if (deviceInfo.deviceInfo == null) {
            modelCode = StringUtils.EMPTY;
            LOG.warn("No static data about device available.");
        } else {
            modelCode = deviceInfo.deviceInfo.getModelCode();
        }

        final License license = License.getInstance();

        final UserGroup userGroup;
        // The internal feature overrides every other rule, whatever the model code.
        if (license.hasFeature(Feature.MOBILE_DM_INTERNAL)) {
            userGroup = UserGroup.BRIDETRA_METERING_INTERNAL;
        } else if (StringUtils.isNotBlank(modelCode)) {
            // check testlab feature
            UserGroup tempGroup = null;
            for (final Feature feature : TESTLAB_FEATURES) {
                // The model code must equal the feature's enum name exactly and case-sensitively.
                // The first licensed match wins.
                if (license.hasFeature(feature)
                        && StringUtils.equals(modelCode, feature.name())) {
                    tempGroup = UserGroup.ADJUSTMENT;
                    break;
                }
            }
            // A known model code without a matching testlab feature still gets EXTENDED, even
            // without an expert license.
            if (tempGroup == null) {
                tempGroup = UserGroup.EXTENDED;
            }
            userGroup = tempGroup;

        } else {
            // fallback
            if (license.hasFeature(Feature.MOBILE_EXPERT)
                    || license.hasFeature(Feature.CONFIG_EXPERT)) {
                userGroup = UserGroup.EXTENDED;
            } else {
                userGroup = UserGroup.STANDARD;
            }
        }

        // the user group may only be set once
        if (deviceInfo.userGroupSet) {
            // The group is computed before this guard. A second call logs an error and keeps the
            // first group.
            DeviceContext.LOG.error("Cannot set user group! It has already been set.");
            return;
        }
        deviceInfo.userGroupSet = true;
        deviceInfo.userGroup = userGroup;
    }   
    /*
     * public methods
     */
    /**
     * Creates device runtime data for the given value read from a device.
     * 
     * @param source
     *            value read from device
     * @param communicationSettings
     *            communication settings
     * @return a DeviceDescriptor object containing the value plus all relevant metadata.
     */
    public final <T extends IApplicationLayer> DeviceDescriptor<T, DeviceDataSource<T>> createDeviceRuntimeData(
            final DeviceDataSource<T> source, final ConfigurationCommunicationSettings communicationSettings) {

        // applicationLayer is copied from the source here. The IDeviceIdentification variant does
        // not set it.
        final DeviceContext<T, DeviceDataSource<T>> deviceInfo = new DeviceContext<>();
        deviceInfo.value = source;
        deviceInfo.applicationLayer = source.applicationLayer;

        // The order matters. setDeviceData reads the static metadata for its meterKey fallback,
        // and setLicense reads the model code from it.
        setStaticData(deviceInfo, source);
        setDeviceData(deviceInfo, source);
        setLicense(deviceInfo);

        // Only IrDA devices of this protocol layer with a non-blank key get a key byte. Only the
        // first byte of the hex key is written.
        if (source.getProtocolLayer() == EnumProtocolLayer.HY_GROUP_IRDA) {
            if (StringUtils.isNotBlank(source.irdaKey)) {
                final byte keyByte = HexString.getByteArray(source.irdaKey)[0];
                DeviceModelOperations.INSTANCE.writeByte(deviceInfo, keyByte);
            }
        }

        return deviceInfo;
    }

    /**
     * Creates device runtime data for the given value and device identification.
     * 
     * @param value
     *            value of type T
     * @param sourceIfc
     *            identification of the device
     * @return a DeviceDescriptor object containing the value plus all relevant metadata.
     */
    public final <L extends IApplicationLayer, T> DeviceDescriptor<L, T> createDeviceRuntimeData(
    		final T value, final IDeviceIdentification sourceIfc) {


        final DeviceContext<L, T> deviceInfo;
        deviceInfo = new DeviceContext<>();
        deviceInfo.value = value;

        // Same order as the DeviceDataSource variant: static data first, then device data, then
        // the user group.
        setStaticData(deviceInfo, sourceIfc);
        setDeviceData(deviceInfo, sourceIfc);
        setLicense(deviceInfo);

        return deviceInfo;
    }
    
} // of class DeviceMetaDataFactory
