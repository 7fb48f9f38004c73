/*
 * Simple XML mapping of one unit definition: a normalized unit name and the ordered list of target
 * units belonging to it. UnitConverter reads both to index target units by name and by normalized
 * unit. The list is changed only through addTargetUnit or replaced by a copy, and the getter hands
 * out a read-only view.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class UnitDefinition {

    public static final String ROOT_ELEMENT_NAME = "unitDefinition";

    @Attribute(name = "normalizedUnit")
    private String normalizedUnit;

    /**
     * Starts as an empty list so addTargetUnit works on a newly built definition; order is kept
     * and matters to equals.
     */
    @ElementList(entry = "targetUnit", inline = true)
    private List<TargetUnit> targetUnits = new ArrayList<TargetUnit>();

    public UnitDefinition() {
        // required by simplexml
    }

    public UnitDefinition(final String normalizedUnit) {
        this.normalizedUnit = normalizedUnit;
    }

    public final void addTargetUnit(TargetUnit targetUnit) {
        this.targetUnits.add(targetUnit);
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
        final UnitDefinition other = (UnitDefinition) obj;
        if (normalizedUnit == null) {
            if (other.normalizedUnit != null) {
                return false;
            }
        }
        else if (!normalizedUnit.equals(other.normalizedUnit)) {
            return false;
        }
        if (!targetUnits.equals(other.targetUnits)) {
            return false;
        }
        return true;
    }

    public final String getNormalizedUnit() {
        return this.normalizedUnit;
    }

    public final List<TargetUnit> getTargetUnits() {
        // A read-only view of the live list, so later addTargetUnit calls show through it;
        // UnitConverter keeps such views in its map.
        return Collections.unmodifiableList(this.targetUnits);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((normalizedUnit == null) ? 0 : normalizedUnit.hashCode());
        // List hashing depends on order and on TargetUnit.hashCode, in step with the
        // order-sensitive list comparison in equals.
        result = prime * result + targetUnits.hashCode();
        return result;
    }

    public final void setNormalizedUnit(String normalizedUnit) {
        this.normalizedUnit = normalizedUnit;
    }

    @Deprecated
    public final void setTargetUnits(List<TargetUnit> targetUnits) {
        // Copies the given list so later changes by the caller are not seen; null leaves an empty
        // list.
        List<TargetUnit> units = new ArrayList<TargetUnit>();
        if (targetUnits != null) {
            units.addAll(targetUnits);
        }
        this.targetUnits = units;
    }
}
