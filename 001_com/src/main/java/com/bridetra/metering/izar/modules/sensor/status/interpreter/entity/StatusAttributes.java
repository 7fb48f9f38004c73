package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.simpleframework.xml.ElementMap;

/**
 * Optionale Struktur für das Hinzufügen von Attributen zu einer {@link StatusSource}, die
 * beim Interpretieren eines Status ausgewertet werden.
 * Beispiel: <code><b>'validBitMask'</b>="0xFF"</code>.
 */
public final class StatusAttributes {

    private static String validBitMaskKey =  "validBitMask";

    /**
     * Simple XML writes each entry directly in the parent as a pair element with the key as an
     * attribute. HashMap order is undefined, so the order of the pairs may vary.
     */
    @ElementMap(entry = "pair", key = "key", attribute = true, inline = true)
    private Map<String, String> attributes = new HashMap<>();

    /**
     * @return Rohdaten
     * */
    public Map<String, String> getAttributes(){
        return attributes;
    }

    /**
     * Setzt ein String-Paar in die Attribut-Hashmap.
     * @param key String
     * @param value String
     * */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    @Override
    public int hashCode() {
        // Like equals, this depends only on the map. getAttributes returns that map itself, so
        // changes made through it alter both results.
        return 51 + Objects.hashCode(this.attributes);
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

        final StatusAttributes other = (StatusAttributes) obj;
        return Objects.equals(this.attributes, other.attributes);
    }
}
