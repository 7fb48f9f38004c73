/*
 * Category holds one name, which the Simple XML framework reads from a "name" attribute. Equality,
 * hashing and the string form all depend on that name alone, so two instances with equal names,
 * including both null, compare equal and hash alike.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.Objects;

import org.simpleframework.xml.Attribute;

/**
 * This represents one category belonging to a StatusDefinition.
 *
 *
 */
public final class Category {

    private static String CATEGORY_TAG = "category";

    @Attribute(name = "name")
    private final String name;

    /**
     * The parameter carries the same attribute annotation as the field so that Simple XML can
     * supply the value through this constructor, since the field is final.
     */
    public Category(@Attribute(name = "name") String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.name);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Category other = (Category) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Returns the bare name, which may be null.
        return name;
    }
}
