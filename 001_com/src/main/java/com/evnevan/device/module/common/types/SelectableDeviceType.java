/*
 * Wraps device types as selection keys identified by a catalog hex code and its first byte. A
 * static block loads every device-type name from DeviceCatalog except RESERVED and builds each
 * through create(String). It then fills a list sorted by byte value and a map from byte value to
 * type, which getMediumList and getDeviceTypeFromInt read. The three factories each resolve the
 * missing half, hex code or name, through the catalog. Equality, hash and ordering all involve the
 * byte value.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SelectableDeviceType extends AbstractSelectionKey implements Comparable<SelectableDeviceType> {

    /**
     * create(String) and create(HexString) store the first byte of the hex code as 0..255 here;
     * this value keys MEDIUM_MAP and drives compareTo.
     */
    private final int byteValue;

    /** Static initialization */
    private static final List<SelectableDeviceType> MEDIUM_LIST;
    private static final Map<Integer, SelectableDeviceType> MEDIUM_MAP;

    static {
        Set<String> deviceTypeNames = DeviceCatalog.INSTANCE.getDeviceTypeNames();
        MEDIUM_LIST = new ArrayList<SelectableDeviceType>(deviceTypeNames.size());
        MEDIUM_MAP = new HashMap<Integer, SelectableDeviceType>(deviceTypeNames.size());
        for (String key : deviceTypeNames) {
            if (!StringUtils.equals("RESERVED", key)) {
                SelectableDeviceType deviceType = SelectableDeviceType.create(key);
                MEDIUM_LIST.add(deviceType);
                // If two catalog names share a first byte, put keeps the later one in the map
                // while the list holds both.
                MEDIUM_MAP.put(deviceType.getByteValue(), deviceType);
            }
        }
        // Sorting uses compareTo, which gives ascending byte value, e.g. 0x02 before 0x07.
        Collections.sort(MEDIUM_LIST);
    }

    public static List<SelectableDeviceType> getMediumList() {
        // Returns a copy, so callers cannot reorder or change the shared sorted list.
        return new ArrayList<SelectableDeviceType>(MEDIUM_LIST);
    }

    public static SelectableDeviceType getDeviceTypeFromInt(int dev) {
        // Returns null for any byte value that was not loaded, including the skipped RESERVED
        // entry.
        return MEDIUM_MAP.get(dev);
    }

    public static final SelectableDeviceType create(String deviceName) {
        String hexstr = DeviceCatalog.INSTANCE.getHexStringOfDevice(deviceName);
        // Masking with 0xFF turns a signed first byte into 0..255, so a code starting with 0xFF
        // gives 255 rather than -1.
        final int bytevalue = HexString.getByteArray(hexstr)[0] & 0xFF;
        return new SelectableDeviceType(hexstr, bytevalue, deviceName);
    }

    public static final SelectableDeviceType create(int bytevalue) {
        // Only the low eight bits form the hex code, e.g. 263 (0x107) gives the same code as 7;
        // the catalog then maps that code to a name.
        String hexstr = HexString.getString(bytevalue & 0xFF);
        String deviceName = DeviceCatalog.INSTANCE.getNormString(hexstr);
        return new SelectableDeviceType(hexstr, bytevalue, deviceName);
    }

    public static final SelectableDeviceType create(HexString hex) {
        final int bytevalue = hex.getByteArray()[0] & 0xFF;
        String hexstr = hex.getString();
        String deviceName = DeviceCatalog.INSTANCE.getNormString(hexstr);
        return new SelectableDeviceType(hexstr, bytevalue, deviceName);
    }

    /** Constructor */
    private SelectableDeviceType(String hexstr, int bytevalue, String name) {
        super(SelectableDeviceType.class.getSimpleName(), name, hexstr);
        this.byteValue = bytevalue;
    }

    public final int getByteValue() {
        return byteValue;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + byteValue;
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
        if (byteValue != other.byteValue) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(SelectableDeviceType other) {
        if (this == other) {
            return 0;
        }
        // A null argument ranks below any instance, so this returns 1 instead of throwing.
        if (other == null) {
            return 1;
        }
        return Integer.compare(getByteValue(), other.getByteValue());
    }

}
