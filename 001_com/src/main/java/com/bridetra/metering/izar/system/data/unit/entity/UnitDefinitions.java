/*
 * Root of the unit XML: an ordered list of UnitDefinition entries that UnitDefinitionLoader reads
 * and UnitConverter indexes. Equality and hashing rest on that list alone.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "unitDefinitions")
public final class UnitDefinitions implements LegacySettings {

    public static final String ROOT_ELEMENT_NAME = "unitDefinitions";

    /**
     * Initialised empty, so a table built by the no-argument constructor, such as the loader's
     * fallback, has no definitions rather than a null list.
     */
    @ElementList(entry = "unitDefinition", inline = true)
    private List<UnitDefinition> unitDefinitions = new ArrayList<UnitDefinition>();

    public final void addUnitDefinition(UnitDefinition unitDefinition) {
        this.unitDefinitions.add(unitDefinition);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final UnitDefinitions other = (UnitDefinitions) obj;
        if (!unitDefinitions.equals(other.unitDefinitions)) {
            return false;
        }
        return true;
    }

    public final List<UnitDefinition> getUnitDefinitions() {
        // Read-only view of the live list; later additions show through it.
        return Collections.unmodifiableList(this.unitDefinitions);
    }

    @Override
    public final int hashCode() {
        return unitDefinitions.hashCode();
    }

    public final void setUnitDefinitions(List<UnitDefinition> unitDefinitions) {
        // Refills the existing list in place instead of replacing it, so views from
        // getUnitDefinitions see the new contents; a null argument leaves the table empty.
        if (this.unitDefinitions == null) {
            this.unitDefinitions = new ArrayList<UnitDefinition>();
        }
        this.unitDefinitions.clear();
        if (unitDefinitions != null) {
            this.unitDefinitions.addAll(unitDefinitions);
        }
    }
}
