/*
 * Simple XML mapping of one named CSI unit extension, ordered and compared by its name alone so it
 * can live in the sorted sets of CsiUnit.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root
public final class CsiUnitExtension implements Comparable<CsiUnitExtension> {

    @Attribute(name = "name")
    private String name;

    public CsiUnitExtension() {
        // required by simplexml
    }

    public CsiUnitExtension(String name) {
        this.name = name;
    }

    @Override
    public final int compareTo(CsiUnitExtension other) {
        // Needs both names non-null, as String.compareTo throws on null; for non-null names this
        // ordering agrees with equals.
        return this.name.compareTo(other.name);
    }

    @Override
    public final boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }

        CsiUnitExtension rhs = (CsiUnitExtension) obj;

        if (this.name == null) {
            return rhs.name == null;
        }

        return this.name.equals(rhs.name);

    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final int hashCode() {
        // Null names hash to 0, matching equals, which treats two null names as equal.
        if (this.name == null) {
            return 0;
        }
        return this.name.hashCode();
    }

    public final void setName(String name) {
        this.name = name;
    }
}
