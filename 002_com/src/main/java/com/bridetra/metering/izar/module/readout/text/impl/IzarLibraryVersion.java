/*
 * Reads a bundled properties resource when the singleton INSTANCE is built and exposes the
 * application version and the per-module versions stored in it. Both getters read the shared
 * Properties filled by readVersion, so they reflect the most recent load.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class IzarLibraryVersion {
    private static final Logger LOG = Logger.getLogger(IzarLibraryVersion.class.getName());

    private static final String MODULE_PREFIX = "module.";

    public static final IzarLibraryVersion INSTANCE = new IzarLibraryVersion();

    private final Properties props;

    private IzarLibraryVersion() {
        props = new Properties();
        readVersion();
    }

    /**
     * Clears the properties before loading, so a missing resource or a failed read leaves them
     * empty and getVersion then returns null. The failure is only logged as a warning. Calling
     * this again reloads the resource.
     */
    public void readVersion() {
        try (final InputStream input = getClass().getResourceAsStream("/com/bridetra/metering/izar/module/IZAR@Library-versions.properties")) {
            props.clear();
            if (input == null) {
                throw new IOException("Version resource not found");
            }
            props.load(input);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, "Unable to read the version file", ex);
        }
    }

    public String getVersion() {
        return props.getProperty("app.version");
    }

    /**
     * Builds a new list on each call from keys starting with "module.", with that prefix stripped:
     * "module.core=abc" gives name "core" and version "abc". Order follows the property-name set
     * and is not defined.
     */
    public List<ModuleVersion> getModules() {
        final List<ModuleVersion> result = new LinkedList<>();

        for (final String key : props.stringPropertyNames()) {
            if (key.startsWith(MODULE_PREFIX)) {
                result.add(new ModuleVersion(key.substring(MODULE_PREFIX.length()), props.getProperty(key)));
            }
        }

        return result;
    }

    public static final class ModuleVersion {
        private final String name;
        private final String version;

        public ModuleVersion(String name, String version) {
            this.name = name;
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
