/*
 * Reads the unit table from an XML resource on the classpath through XmlSerializerUtil and returns
 * it as UnitDefinitions, falling back to an empty table when reading fails.
 */
package com.bridetra.metering.izar.system.data.unit.conversion;

import com.bridetra.metering.izar.system.data.unit.entity.UnitDefinitions;
import com.bridetra.metering.izar.system.data.utils.DefaultDefinitionPath;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UnitDefinitionLoader {

    /**
     * Loggerinstanz für diese Klasse.
     */
    private static final Logger log = LoggerFactory.getLogger(UnitDefinitionLoader.class);

    private UnitDefinitionLoader() {

    }

    private static UnitDefinitions loadDefinitions() throws IOException {
        UnitDefinitions definitions;
        // try-with-resources closes the stream even when parsing throws.
        try (InputStream inputStream = UnitDefinitionLoader.class.getResourceAsStream(DefaultDefinitionPath.UNIT_DEFINITIONS_DEFAULT_PATH.toString())) {
            definitions = XmlSerializerUtil.read(UnitDefinitions.class, inputStream);

        }
        return definitions;
    }

    public static UnitDefinitions load() {
        try {
            return loadDefinitions();

        }
        catch (Exception ex) {
            // Any Exception is logged and swallowed, so callers get a table, possibly with no
            // definitions. A converter built from an empty table leaves every value unconverted.
            log.error(ex.getMessage(), ex);
            return new UnitDefinitions();

        }
    }

}
