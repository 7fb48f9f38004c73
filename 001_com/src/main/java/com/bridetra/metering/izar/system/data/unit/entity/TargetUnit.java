/*
 * Simple XML mapping of one target unit: its name, the CSI units that feed it, and optional from,
 * to and offset attributes that define the conversion. UnitConverter.getFactor turns from or to
 * into a multiplier and applies the offset around it, while toFormulaString renders the same
 * attributes as text. The CSI unit list is held as a private copy and handed out read-only. equals
 * and hashCode cover all five fields.
 */
package com.bridetra.metering.izar.system.data.unit.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 
 * Zieleinheit mit Umrechnungsangaben (from, to, offset).
 * 
 */

@Root
public final class TargetUnit {

    public static final String ROOT_ELEMENT_NAME = "targetUnit";

    /**
     * Name der Targeteinheit.
     */
    @Attribute(name = "name")
    private String name;

    /**
     * Liste von CSI-Einheiten, die dieser Zieleinheit zugeordnet sind.
     */
    @ElementList(entry = "csiUnit", required = false, inline = true)
    private List<CsiUnit> csiUnit;

    /**
     * When non-null and non-zero, getFactor uses 1/from as the multiplier and ignores to.
     */
    @Attribute(name = "from", required = false)
    private Double from;

    /**
     * Used by getFactor as the multiplier only when from is null or 0.
     */
    @Attribute(name = "to", required = false)
    private Double to;

    /**
     * In UnitConverter.convert, subtracted before scaling from a source unit and added after
     * scaling to a target unit; scale only subtracts it.
     */
    @Attribute(name = "offset", required = false)
    private Double offset;

    @SuppressWarnings("unused")
    protected TargetUnit() {
        // simplexml - protected sichtbar
    }

    /**
     * from, to and offset are stored as given; the CSI unit list is copied by setCsiUnit.
     */
    public TargetUnit(String name, List<CsiUnit> csiUnit, Double from, Double to, Double offset) {
        this.name = name;
        setCsiUnit(csiUnit);
        this.from = from;
        this.to = to;
        this.offset = offset;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * @return the csiUnit
     */
    public final List<CsiUnit> getCsiUnit() {
        // Never returns null: a missing list yields an empty list, otherwise a read-only view of
        // the private copy.
        if (csiUnit == null) {
            return Collections.emptyList();
        }
        else {
            return Collections.unmodifiableList(this.csiUnit);
        }
    }

    /**
     * @param csiUnit the csiUnit to set
     */
    public final void setCsiUnit(List<CsiUnit> csiUnit) {
        // wichtig: tue nicht "this.csiUnit = csiUnit", sondern benutze eine neue Instanz von ArrayList
        List<CsiUnit> units = new ArrayList<CsiUnit>();
        if (csiUnit != null) {
            units.addAll(csiUnit);
        }
        // Storing a fresh copy keeps later changes to the caller's list out of this unit; null
        // becomes an empty list.
        this.csiUnit = units;
    }

    /**
     * @return the from
     */
    public final Double getFrom() {
        return from;
    }

    /**
     * @param from the from to set
     */
    public final void setFrom(Double from) {
        this.from = from;
    }

    /**
     * @return the to
     */
    public final Double getTo() {
        return to;
    }

    /**
     * @param to the to to set
     */
    public final void setTo(Double to) {
        this.to = to;
    }

    /**
     * @return the offset
     */
    public final Double getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public final void setOffset(Double offset) {
        this.offset = offset;
    }

    /**
     * Erzeugt eine Formel, um den Konvertierungszusammenhang darzustellen.
     */
    public final String toFormulaString() {
        // The formula shows from itself, or 1/to, which are the reciprocals of the multiplier
        // getFactor returns. Example: from=1000 and offset=5 give "x*1000.0+5.0"; from null and
        // to=4 give "x*0.25". With no from, to or offset the result is just "x".
        StringBuilder buf = new StringBuilder();
        buf.append('x');

        if (from == null || from == 0) {
            if (to != null) {
                buf.append('*');
                buf.append(1.0 / to);
            }
        }
        else {
            buf.append('*');
            buf.append(from);
        }

        if (offset != null) {
            buf.append('+');
            buf.append(offset);
        }

        return buf.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        // instanceof acts like an exact class check here because the class is final.
        if (!(other instanceof TargetUnit)) {
            return false;
        }

        TargetUnit other1 = (TargetUnit) other;

        String this$name = this.getName();
        String other$name = other1.getName();

        if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
            return false;
        }

        List<CsiUnit> this$csiUnit = this.getCsiUnit();
        List<CsiUnit> other$csiUnit = other1.getCsiUnit();

        // getCsiUnit never returns null, so this compares the lists element by element in order
        // using CsiUnit.equals.
        if (this$csiUnit == null ? other$csiUnit != null : !this$csiUnit.equals(other$csiUnit)) {
            return false;
        }

        Double this$from = this.getFrom();
        Double other$from = other1.getFrom();

        if (this$from == null ? other$from != null : !this$from.equals(other$from)) {
            return false;
        }

        Double this$to = this.getTo();
        Double other$to = other1.getTo();

        if (this$to == null ? other$to != null : !this$to.equals(other$to)) {
            return false;
        }

        Double this$offset = this.getOffset();
        Double other$offset = other1.getOffset();

        if (this$offset == null ? other$offset != null : !this$offset.equals(other$offset)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Uses 59 as the multiplier and 43 for null fields; it reads the same five values as
        // equals, so equal units hash alike.
        final int PRIME = 59;
        int result = 1;

        String $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());

        List<CsiUnit> $csiUnit = this.getCsiUnit();
        result = result * PRIME + ($csiUnit == null ? 43 : $csiUnit.hashCode());

        Double $from = this.getFrom();
        result = result * PRIME + ($from == null ? 43 : $from.hashCode());

        Double $to = this.getTo();
        result = result * PRIME + ($to == null ? 43 : $to.hashCode());

        Double $offset = this.getOffset();
        result = result * PRIME + ($offset == null ? 43 : $offset.hashCode());

        return result;
    }

}
