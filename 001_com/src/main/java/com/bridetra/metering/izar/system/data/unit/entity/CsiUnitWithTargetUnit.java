/*
 * Lookup key for a CSI unit name plus a sorted set of extension names, optionally carrying the
 * target unit it resolves to. Equality and hashing use only the name and extensions, never the
 * target unit. The static hashCode lets UnitConverter compute the same key value from raw parts
 * without building an object.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import java.util.Collections;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.simpleframework.xml.Root;

@Root
public final class CsiUnitWithTargetUnit {

    private final String name;

    private final NavigableSet<String> csiUnitExtensions;

    private final TargetUnit targetUnit;

    public CsiUnitWithTargetUnit(final String name, final NavigableSet<String> csiUnitExtensions) {
        this.name = name;
        // Copies the set so later changes by the caller cannot alter this key's equality or hash;
        // null stays null.
        this.csiUnitExtensions = csiUnitExtensions == null ? null : new TreeSet<String>(csiUnitExtensions);
        this.targetUnit = null;
    }

    public CsiUnitWithTargetUnit(final String name, final NavigableSet<String> csiUnitExtensions, final TargetUnit targetUnit) {
        this.name = name;
        this.csiUnitExtensions = csiUnitExtensions == null ? null : new TreeSet<String>(csiUnitExtensions);
        this.targetUnit = targetUnit;
    }

    public final String getName() {
        return this.name;
    }

    public final Set<String> getCsiUnitExtensions() {
        return Collections.unmodifiableSet(this.csiUnitExtensions);
    }

    public final TargetUnit getTargetUnit() {
        return targetUnit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        // targetUnit is left out, so keys that differ only in their target unit are equal.
        final CsiUnitWithTargetUnit other = (CsiUnitWithTargetUnit) obj;
        if (csiUnitExtensions == null) {
            if (other.csiUnitExtensions != null) {
                return false;
            }
        }
        else if (!csiUnitExtensions.equals(other.csiUnitExtensions)) {
            return false;
        }
        if (name == null) {
            if (other.name != null)
                return false;
        }
        else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return hashCode(this.name, this.csiUnitExtensions);
    }

    /**
     * Null parts count as 0, and an empty set also hashes to 0, so null and empty extensions give
     * the same value. Example: name "a" with no extensions yields 31*31+97=1058.
     */
    public static int hashCode(final String name, final NavigableSet<String> csiUnitExtensions) {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((csiUnitExtensions == null) ? 0 : csiUnitExtensions.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }
}
