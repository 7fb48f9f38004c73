/*
 * Simple XML mapping of one CSI unit: a required name attribute and an optional list of extension
 * elements kept in a sorted set. Equality and hashing cover both the name and the extension set,
 * so two units with the same name but different extensions differ.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import java.util.Collections;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class CsiUnit {

    @Attribute(name = "name")
    private String name;

    /**
     * May stay null when built with the no-argument or one-argument constructor;
     * setCsiUnitExtensions always leaves a non-null sorted copy, ordered by
     * CsiUnitExtension.compareTo.
     */
    @ElementList(entry = "csiUnitExtension", inline = true, required = false)
    private NavigableSet<CsiUnitExtension> csiUnitExtensions;

    public CsiUnit() {
        // required by simplexml
    }

    public CsiUnit(String name) {
        this.name = name;
    }

    public CsiUnit(String name, NavigableSet<CsiUnitExtension> csiUnitExtensions) {
        this.name = name;
        setCsiUnitExtensions(csiUnitExtensions);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        final CsiUnit other = (CsiUnit) obj;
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

    /**
     * Returns the extension with the smallest name; on an empty set, TreeSet.first throws
     * NoSuchElementException.
     */
    public final CsiUnitExtension getFirstCsiUnitExtensions() {
        if (csiUnitExtensions == null) {
            return null;
        }
        else {
            return csiUnitExtensions.first();
        }
    }

    /**
     * Read-only view of the current set; the setter replaces the set, so a view taken earlier
     * keeps the old contents. A null set is passed through as null.
     */
    public final Set<CsiUnitExtension> getCsiUnitExtensions() {
        if (csiUnitExtensions == null) {
            return null;
        }
        else {
            return Collections.unmodifiableSet(csiUnitExtensions);
        }
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // CsiUnitExtension hashes as its name and a set hash sums its elements, so this equals
        // CsiUnitWithTargetUnit.hashCode for the same name and extension names.
        result = prime * result + ((csiUnitExtensions == null) ? 0 : csiUnitExtensions.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public final void setCsiUnitExtensions(NavigableSet<CsiUnitExtension> csiUnitExtensions) {
        // Copies into a fresh TreeSet so later changes to the caller's set are not seen; null
        // becomes an empty set, not null.
        NavigableSet<CsiUnitExtension> exts = new TreeSet<CsiUnitExtension>();
        if (csiUnitExtensions != null) {
            exts.addAll(csiUnitExtensions);
        }
        this.csiUnitExtensions = exts;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
