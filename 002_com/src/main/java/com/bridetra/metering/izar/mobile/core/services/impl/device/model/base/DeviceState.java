/*
 * Holds the per-device runtime state that DeviceAccessor delegates to, together with static M-Bus
 * helpers. The helpers decode a data block from raw bytes, decode every accepted single leading
 * byte into a block, find the leading byte that reproduces a given block, and fill a frame's meter
 * identity from its M and A fields. Each decode path calls normalizeUnit, so volumes are returned
 * in litres and comparisons between blocks see the same unit.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.base;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands.CommandStackFactory;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.access.DeviceModelAccess;
import com.bridetra.metering.izar.module.internal.iface.device.common.DeviceModelExtension;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.mbus.datablock.BlockParser;
import com.bridetra.metering.izar.module.internal.mbus.datablock.DataBlock;
import com.bridetra.metering.izar.module.internal.mbus.datablock.DecodeException;
import com.bridetra.metering.izar.module.internal.mbus.id.AbstractMeterId;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.AbstractIdentifiable;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.impl.mbus.id.LinkedMeterId;
import com.bridetra.metering.izar.module.readout.impl.mbus.id.address.DinAddress;
import com.bridetra.metering.izar.module.readout.impl.mbus.id.address.RawMeterId;
import com.bridetra.metering.izar.module.readout.impl.mbus.id.address.SecondaryAddress;
import com.bridetra.metering.izar.module.readout.impl.mbus.id.address.SecondaryAddressMeterId;
import com.bridetra.metering.izar.system.data.meter.MeterNameCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;

import tec.units.ri.unit.Units;

import org.apache.commons.lang3.ArrayUtils;

public class DeviceState {

	/**
	 * ConcurrentHashMap rejects null keys and values, so a put through getClassMap with null
	 * throws instead of storing it.
	 */
	final Map<Class<?>, Object> classMap = new ConcurrentHashMap<>();
	public DeviceModelAccess deviceModelAccess;
	DeviceModelExtension commonDevice;
	EditingDomain editingDomain;
	CommandStack commandStack;
	CommandStackFactory commandStackFactory;
	public Class<?> enumClass;
	public Class<? extends IEnumParameters> enumParametersClass;
	public Class<? extends IEnumParameters> enumClassType;
	public Class<Enum<? extends Enum<?>>> stateClass;
	public Object stateValue;
	public Object stateObject;
	public Object commonState;

	/**
	 * For null or empty input the parse is skipped, and a fresh DataBlock is normalized and
	 * returned.
	 */
	public static DataBlock decodeBlock(final byte[] raw) throws DecodeException {
		DataBlock res = new DataBlock();
		if (ArrayUtils.isNotEmpty(raw)) {
			// The parser fills res in place, reading from offset 0 of raw.
			BlockParser.parser.parse(raw, res, 0, null);
		}
		normalizeUnit(res);
		return res;
	}

	/**
	 * Each candidate is two bytes, a leading byte i and a zero byte; with the exclusions below,
	 * 248 of the 255 values from 0 to 254 are decoded, in ascending order.
	 */
	public static List<DataBlock> decodeAllBlocks() throws DecodeException {
		List<DataBlock> res = new ArrayList<>();
		HexString plusScheme, plusMode;
		plusScheme = new HexString(new int[] {0});
		for (int i = 0; i < 255; i++) {
			DataBlock db = new DataBlock();
			plusMode = new HexString(new int[] {i});
			// Skips 0xef, 0xfb and 0xfd, and every value whose low seven bits are 0x7c or 0x7e,
			// which are 0x7c, 0xfc, 0x7e and 0xfe.
			if (i != 0xef && i != 0xfb && i != 0xfd && (i & 0x7f) != 0x7c && (i & 0x7f) != 0x7e) {
				BlockParser.parser.parse(HexString.concatenate(plusMode, plusScheme).getByteArray(), db, 0, null);
				normalizeUnit(db);
				res.add(db);
			}
		}
		return res;
	}

	/**
	 * Repeats the same enumeration as decodeAllBlocks and returns the first leading byte whose
	 * decoded block equals db by DataBlock.equals. The candidates are normalized, so a db still
	 * holding cubic metres will not match a litre candidate.
	 */
	public static HexString matchBlock(final DataBlock db) throws DecodeException {
		HexString plusScheme, plusMode;
		plusScheme = new HexString(new int[] {0});
		for (int i = 0; i < 255; i++) {
			DataBlock dbtest = new DataBlock();
			plusMode = new HexString(new int[] {i});
			if (i != 0xef && i != 0xfb && i != 0xfd && (i & 0x7f) != 0x7c && (i & 0x7f) != 0x7e) {
				BlockParser.parser.parse(HexString.concatenate(plusMode, plusScheme).getByteArray(), dbtest, 0, null);
				normalizeUnit(dbtest);
				if (db.equals(dbtest)) {
					return plusMode;
				}
			}
		}
		// Reached only when none of the 248 candidates equals db.
		throw new DecodeException("Could not match data block");
	}

	// expresses cubic metres as litres by shifting the exponent
	public static void normalizeUnit(final DataBlock db) {
		if (Units.CUBIC_METRE.equals(db.unit)) {
			db.unit = Units.LITRE;
			db.exponent += 3;
		}
	}

	/**
	 * aField must have at least six bytes: 0 to 3 are the device number, 4 the DIN address, 5 the
	 * version. mField needs at least two bytes.
	 */
	public static void fillMBusFrame(final AbstractFrameDescMBus mBus) {
		byte[] mField = mBus.getMField();
		byte[] aField = mBus.getAFieldSecondaryAddress();
		byte[] deviceNumber = new byte[] {aField[0], aField[1], aField[2], aField[3]};
		byte verison = aField[5];
		byte dinAddress = aField[4];
		// The M field is read little-endian, so mField {0x34, 0x12} gives 0x1234.
		int manufacturerNumber = ((mField[1] & 0xff) << 8) + (mField[0] & 0xff);
		boolean bToM;
		AbstractMeterId id;
		// For example, 0x8001 takes the raw path, while 0x1234 and 0xffff both take the secondary
		// address path.
		bToM =
				manufacturerNumber != 0xffff
						&& (manufacturerNumber & 0x8000) != 0x0000;
		if (bToM) {
			// The raw path keeps both fields as given and sets none of the medium, version,
			// number, DIN address or name values on the frame.
			id = new RawMeterId(mField, aField);
		} else {
			SecondaryAddress data = new SecondaryAddress(mField, deviceNumber, verison, dinAddress);
			DinAddress mAddress = new DinAddress(data);
			byte[] medium = new byte[1];
			medium[0] = data.medium;
			mBus.setMediumByte(HexString.getString(medium));
			// Masking with 0xff reads the version byte as unsigned, so 0x80 is set as 128, not
			// -128.
			mBus.setVersion(data.version & 0xff);
			mBus.setMeterDeviceNumber(HexString.getString(data.getDeviceNumber()));
			mBus.setMeterDinAddr(mAddress.dinAddress);
			id = new SecondaryAddressMeterId(data);
			mBus.setMeterName(MeterNameCatalog.INSTANCE.getMeterName(data.manufacturer.code, data.version));
		}
		// A meter id already on the frame becomes the linked id of the new one, so replacing it
		// below does not drop it.
		AbstractIdentifiable sib = mBus.getMeterId();
		if (sib != null) {
			((LinkedMeterId) id).linkedId = sib;
		}
		// Always replaces the frame's meter id, on both paths.
		mBus.setMeterId(id);
	}
}
