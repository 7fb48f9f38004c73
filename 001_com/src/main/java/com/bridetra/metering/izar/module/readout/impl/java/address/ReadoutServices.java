package com.bridetra.metering.izar.module.readout.impl.java.address;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.DinAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusManufacturerSpecificAddress;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;
import com.bridetra.metering.izar.system.data.device.lookup.DeviceLookup;
import com.bridetra.metering.izar.system.data.device.entity.DeviceDefinitions;
import com.bridetra.metering.izar.system.data.devicetype.loader.DeviceTypeIndex;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinitions;
import com.bridetra.metering.izar.system.data.dictionary.loader.DictionaryHolder;
import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;
import com.bridetra.metering.izar.system.data.semantic.lookup.DictionarySemantics;
import com.bridetra.metering.izar.system.data.unit.conversion.UnitConverter;
import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinitions;

/**
 * Services for data of izar-system-data used by the readout implementation,
 * together with helper functions to apply meter addresses to frame descriptions.
 */
public class ReadoutServices {

	/**
	 * Holder device content information
	 */
	public DeviceLookup deviceService;

	/**
	 * Holder for device type information
	 */
	public DeviceTypeIndex deviceTypeService;

	/**
	 * Holder for unit information
	 */
	public UnitConverter unitService;

	/**
	 * Holder for semantic mapping
	 */
	public DictionarySemantics semanticService;

	/**
	 * Holder for dictionary information
	 */
	public DictionaryHolder dictionaryService;

	/**
	 * Instances are only made through the four-argument constructor below, which sets all five
	 * services; the static address helpers need no instance.
	 */
	private ReadoutServices() {}

	/**
	 * Parse meter address info from the M-field and A-field of the frame and sets
	 * MediumByte, Version, MeterDeviceNumber, MeterDinAddr and MeterName, then sets the MeterId into the bean
	 * @param frame frame description to update
	 */
	public static void applyMbusAddress ( AbstractFrameDescMBus frame ) {
		byte[] mField = frame.getMField();
		byte[] aField = frame.getAFieldSecondaryAddress();
		// The A-field must hold at least six bytes: bytes 0 to 3 are the serial number and bytes 4
		// and 5 the manufacturer. A shorter array throws ArrayIndexOutOfBoundsException.
		byte[] serialNumberByteOrdered = new byte[] { aField[0], aField[1], aField[2], aField[3] };
		// The manufacturer bytes are passed swapped: aField[5] goes as the first byte and
		// aField[4] as the second.
		byte manufacturerByte0 = aField[5];
		byte manufacturerByte1 = aField[4];

		// When the manufacturer-specific bit is set in the M-field, the raw fields go unparsed
		// into the address. Medium, version, device number, DIN address and meter name of the
		// frame are then left untouched.
		SensorAddress meterAddress =
		        Manufacturer.isManufacturerSpecificBitSet(mField)
		                ? new MbusManufacturerSpecificAddress(mField, aField)
		                : initMbusAddress(frame, mField, serialNumberByteOrdered, manufacturerByte0,
		                        manufacturerByte1);

		// An existing meter id becomes the parent of the new address, so the earlier identity is
		// chained rather than dropped.
		Identifiable ii = frame.getMeterId();
		if (ii != null) {
			meterAddress.setParent(ii);
		}

		frame.setMeterId(meterAddress);
	}

	// builds the standard MBus address and fills the address related fields of the frame
	private static MbusAddress initMbusAddress(AbstractFrameDescMBus frame, byte[] mField, byte[] serialNumberByteOrdered,
			byte manufacturerByte0, byte manufacturerByte1) {
		MbusAddress meterAddress;
		MbusSecondaryAddress sa =
		        new MbusSecondaryAddress(mField, serialNumberByteOrdered, manufacturerByte0, manufacturerByte1);
		DinAddress da = new DinAddress(sa);
		frame.setMediumByte(HexString.getString(new byte[] { sa.getType() }));
		// Masking turns the signed byte into 0..255; a version byte 0x9A (-102) is stored as 154.
		frame.setVersion(sa.getVersion() & 0xFF);
		frame.setMeterDeviceNumber(HexString.getString(sa.getSerialNumberMsbFirst()));
		frame.setMeterDinAddr(da.getAddressType());
		meterAddress = new MbusAddress(sa);
		// The catalog lookup uses the same unsigned version as the frame field, so name and
		// version stay consistent.
		frame.setMeterName(DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(sa.getManufacturer().getManufacturerId(), sa.getVersion() & 0xFF));
		return meterAddress;
	}

	/**
	 * Parse meter address info from the given M-field and A-field, sets MeterName
	 * and sets the MeterId into the bean
	 * @param head frame description to update
	 * @param mField manufacturer field
	 * @param aField address field
	 */
	public static void applyAddress ( AbstractFrameDesc head, byte[] mField, byte[] aField ) {
		// Same A-field layout and six-byte minimum as applyMbusAddress, with the manufacturer
		// bytes swapped the same way.
		byte[] serialNumberByteOrdered = new byte[] { aField[0], aField[1], aField[2], aField[3] };
		byte manufacturerByte0 = aField[5];
		byte manufacturerByte1 = aField[4];

		SensorAddress meterAddress =
		        Manufacturer.isManufacturerSpecificBitSet(mField)
		                ? new MbusManufacturerSpecificAddress(mField, aField)
		                : initMbusAddress(head, mField, serialNumberByteOrdered, manufacturerByte0,
		                        manufacturerByte1);

		Identifiable header = head.getMeterId();
		if (header != null) {
			meterAddress.setParent(header);
		}
		head.setMeterId(meterAddress);
	}

	// builds the standard MBus address and sets the meter name of the frame
	private static MbusAddress initMbusAddress(AbstractFrameDesc head, byte[] mField, byte[] serialNumberByteOrdered,
			byte manufacturerByte0, byte manufacturerByte1) {
		// Unlike the overload for MBus frames, only the meter name is set on the frame here.
		MbusSecondaryAddress sa =
		        new MbusSecondaryAddress(mField, serialNumberByteOrdered, manufacturerByte0, manufacturerByte1);
		MbusAddress meterAddress = new MbusAddress(sa);
		head.setMeterName(
		        DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(sa.getManufacturer().getManufacturerId(), sa.getVersion() & 0xFF));
		return meterAddress;
	}

	/**
	 * initialize services with repository data
	 * @param dict dictionary
	 * @param unitDef unit definitions
	 * @param deviceTypeDef device type definitions
	 * @param deviceDef device definitions
	 */
	public ReadoutServices(Dictionary dict, UnitDefinitions unitDef,
			DeviceTypeDefinitions deviceTypeDef, DeviceDefinitions deviceDef) {
		// configure services
		unitService = new UnitConverter(unitDef);
		semanticService = new DictionarySemantics(dict);
		dictionaryService = new DictionaryHolder(dict);
		deviceTypeService = new DeviceTypeIndex(deviceTypeDef);
		deviceService = new DeviceLookup(deviceDef);
	}

	/**
	 * Get the device content information
	 * @return the device service
	 */
	public DeviceLookup getDeviceService() {
		return deviceService;
	}

	/**
	 * Get the device type service
	 * @return the deviceTypeService
	 */
	public DeviceTypeIndex getDeviceTypeService() {
		return deviceTypeService;
	}

	/**
	 * Get the unit service
	 * @return the unitService
	 */
	public UnitConverter getUnitService() {
		return unitService;
	}

	/**
	 * Get the semantic service
	 * @return the semanticService
	 */
	public DictionarySemantics getSemanticService() {
		return semanticService;
	}

	/**
	 * Get the dictionary service
	 * @return the dictionaryService
	 */
	public DictionaryHolder getDictionaryService() {
		return dictionaryService;
	}

}
