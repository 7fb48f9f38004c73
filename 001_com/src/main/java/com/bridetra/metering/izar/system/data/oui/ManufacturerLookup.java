/*
 * Resolves the manufacturer of an EUI64 by matching leading characters of its device id against an
 * OUI table. The table is read once from a classpath properties resource when the singleton is
 * created. getManufacturer tries prefixes of 9, 7 and then 6 characters and returns the first that
 * maps to a non-empty name, so the longest listed prefix wins.
 */
package com.bridetra.metering.izar.system.data.oui;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.system.data.device.entity.Manufacturer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Converter between EUI64 and the Manufacturer.
 */
public final class ManufacturerLookup {

    private static final Logger LOG = LoggerFactory.getLogger(ManufacturerLookup.class);

    /**
     * Prefix lengths tried from longest to shortest when matching a device id.
     */
    private static final int PREFIX_LENGTH_SHORT = 6;
    private static final int PREFIX_LENGTH_MEDIUM = 7;
    private static final int PREFIX_LENGTH_LONG = 9;

    public static final ManufacturerLookup INSTANCE = new ManufacturerLookup();

    /**
     * Keys are id prefixes and values are manufacturer names; the table stays empty if the
     * resource is absent.
     */
    private final Properties ouiProperties = new Properties();

    private ManufacturerLookup() {
        loadOuiTable();
    }

    /**
     * A missing resource leaves the table empty, so every lookup returns null. An IOException is
     * logged and not rethrown, so construction still completes.
     */
    private void loadOuiTable() {
        try (InputStream stream = getClass().getResourceAsStream("/config/default/ieee-oui.properties")) {
            if (stream != null) {
                ouiProperties.clear();
                ouiProperties.load(stream);
            }
        } catch (IOException e) {
            LOG.error("Cannot load the OUI definition", e);
        }
    }

    /**
     * Returns null for a null eui or when no prefix matches. substring returns the whole id when
     * it is shorter than the prefix, so a 6-character id is looked up three times with the same
     * key.
     */
    public final Manufacturer getManufacturer(EUI64 eui) {
        if (eui == null) {
            return null;
        }
        Manufacturer manufacturer = null;
        String key = eui.getDeviceId();
        // Try the longest prefix of the device id first, then the shorter ones.
        String oui;
        oui = StringUtils.substring(key, 0, PREFIX_LENGTH_LONG);
        String name = ouiProperties.getProperty(oui);
        if (StringUtils.isNotEmpty(name)) {
            manufacturer = new Manufacturer(oui, name);
        } else {
            oui = StringUtils.substring(key, 0, PREFIX_LENGTH_MEDIUM);
            name = ouiProperties.getProperty(oui);
            if (StringUtils.isNotEmpty(name)) {
                manufacturer = new Manufacturer(oui, name);
            } else {
                oui = StringUtils.substring(key, 0, PREFIX_LENGTH_SHORT);
                name = ouiProperties.getProperty(oui);
                if (StringUtils.isNotEmpty(name)) {
                    manufacturer = new Manufacturer(oui, name);
                }
            }
        }
        return manufacturer;
    }
}
