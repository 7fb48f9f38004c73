/*
 * Converts a device type between three forms: a symbolic name, a hex code string and an integer
 * byte value. It fills in the missing forms through the shared DataAccess instance. Each of the
 * three factories starts from one form and hands all three to a private constructor. That
 * constructor keeps the byte locally and passes the context, name and hex string to
 * AbstractSelectionKey. Equality combines the base key with the byte, while ordering uses only the
 * byte.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.system.data.access.DataAccess;
import com.bridetra.metering.izar.system.data.devicetype.entity.DeviceTypeDefinition;

import org.apache.commons.lang3.StringUtils;

public class SelectableDeviceType extends AbstractSelectionKey implements Comparable<SelectableDeviceType> {

    /**
     * Creates key object for given symbolic device type name.
     *
     * @param key
     *            symbolic device type name
     * @return type key
     */
    public static final SelectableDeviceType create(String key) {
        DataAccess dataAccess = DataAccess.INSTANCE;
        String hexString = null;
        // For an empty key, or for a name the device type lookup does not find, hexString stays
        // null. That null is still passed to HexString.getByteArray below.
        if (StringUtils.isNotEmpty(key)) {
            DeviceTypeDefinition deviceTypeDefinition = dataAccess.deviceTypes.findByName(key);
            if (deviceTypeDefinition != null) {
                hexString = deviceTypeDefinition.getHexString();
            }
        }
        // Only the first byte of the code is used. The mask turns the signed Java byte into 0 to
        // 255, so a byte of 0xFF becomes 255 rather than -1.
        int intdeviceType = 0xff & HexString.getByteArray(hexString)[0];
        return new SelectableDeviceType(hexString, intdeviceType, key);
    }

    /**
     * Creates key object for given byte device type code, e.g. 22 -> 0x16.
     *
     * @param byteCode
     *            byte device type code
     * @return type key
     */
    public static final SelectableDeviceType create(int byteCode) {
        // The code string is built from the low 8 bits only. The stored byteValue, however, is the
        // argument exactly as given.
        String code = HexString.getString(byteCode & 0xff);
        String key = DataAccess.INSTANCE.getDeviceTypeName(code);
        return new SelectableDeviceType(code, byteCode, key);
    }

    /**
     * Creates key object for given hex device type code.
     *
     * @param hexString
     *            byte device type code
     * @return type key
     */
    public static final SelectableDeviceType create(HexString hexString) {
        // Only the first byte of the hex value sets the byte code, masked to the range 0 to 255.
        // The full hex string is kept as the code.
        int byteCode = 0xff & hexString.getByteArray()[0];
        String code = hexString.getString();
        String key = DataAccess.INSTANCE.getDeviceTypeName(code);
        return new SelectableDeviceType(code, byteCode, key);
    }

    private final int byteValue;

    private SelectableDeviceType(String hexString, int byteValue, String name) {
        super(SelectableDeviceType.class.getSimpleName(), name, hexString);
        this.byteValue = byteValue;
    }

    /**
     * @return the byteValue
     */
    public final int getByteValue() {
        return this.byteValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The hash mixes the base key hash with byteValue, matching the fields that equals
        // compares.
        result = prime * result + this.byteValue;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SelectableDeviceType other = (SelectableDeviceType) obj;
        if (this.byteValue != other.byteValue) {
            return false;
        }
        return true;
    }

    /**
     * Ordering uses only the byte value. A null argument sorts before this instance because the
     * method returns 1.
     */
    @Override
    public int compareTo(SelectableDeviceType that) {
        if (this == that) {
            return 0;
        }
        return that == null ? 1 : Integer.compare(this.getByteValue(), that.getByteValue());
    }
}
