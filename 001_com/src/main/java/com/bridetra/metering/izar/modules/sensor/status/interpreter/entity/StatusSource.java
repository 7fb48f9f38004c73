package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * The raw data being the source for an actual status readout. It contains information directly located in the raw
 * data of the protocol.
 *
 * EXAMPLES:
 * <ul>
 * <li> M-Bus long frame's status byte, suitable for readout of e.g. diagnosis or battery/electricity status</li>
 * <li> PrioS frame data area readout / status update service response
 * frame's status byte, suitable for readout of e.g. diagnosis or battery/electricity status</li>
 * </ul>
 *
 */
public final class StatusSource {

    private static String STATUS_SOURCE_TAG = "statusSource";

    @Attribute(name = "name")
    private final String name;

    @Element(name = "interpretationInformation", required = false, type = StatusAttributes.class)
    private StatusAttributes interpretationInformation;

    @ElementList(name = "parallel", entry = "statusDefinition",
            type = StatusDefinition.class, required = false, inline = false)
    private List<StatusDefinition> parallelDefinitions;

    @ElementList(name = "exclusive", entry = "statusDefinition",
            type = StatusDefinition.class, required = false, inline = false)
    private List<StatusDefinition> exclusiveDefinitions;

    /**
     * The annotated parameter lets Simple XML pass the name attribute in, keeping the field final.
     * Both lists start empty, so the add and get methods need no null checks when no definitions
     * are given.
     */
    public StatusSource(@Attribute(name = "name") String name) {
        this.name = name;

        parallelDefinitions = new ArrayList<>();
        exclusiveDefinitions = new ArrayList<>();
    }

    public String getName() {
        return name;
    }

    public StatusAttributes getInterpretationInformation() {
        return this.interpretationInformation;
    }

    public void setInterpretationInformation(StatusAttributes interpretationInformation) {
        this.interpretationInformation = interpretationInformation;
    }

    /**
     * Get the list of all status definitions.
     *
     * @return  the unmodifiable list of all status definitions
     */
    public List<StatusDefinition> getAllDefinitions() {
        // This is a fresh copy, parallel definitions first, then exclusive. Later additions do not
        // appear in it, and a definition held in both lists appears twice.
        List<StatusDefinition> result = new ArrayList<>();

        result.addAll(this.parallelDefinitions);
        result.addAll(this.exclusiveDefinitions);

        return Collections.unmodifiableList(result);
    }

    /**
     * Get the list of exclusive status definitions.
     *
     * @return  the unmodifiable list of exclusive status definitions
     */
    public List<StatusDefinition> getExclusiveDefinitions() {
        // This is a read-only view rather than a copy, so definitions added later show up in it.
        return Collections.unmodifiableList(this.exclusiveDefinitions);
    }

    /**
     * Get the list of parallel status definitions.
     *
     * @return  the unmodifiable list of parallel status definitions
     */
    public List<StatusDefinition> getParallelDefinitions() {
        return Collections.unmodifiableList(this.parallelDefinitions);
    }

    /**
     * Adds a parallel status definition to this status source.
     *
     * @param parallelDefinition    the parallel status definition to be added.
     */
    public void addParallelDefinition(StatusDefinition parallelDefinition) {
        this.parallelDefinitions.add(parallelDefinition);
    }

    /**
     * Adds an exclusive status definition to this status source.
     *
     * @param exclusiveDefinition   the exclusive status definition to be added.
     */
    public void addExclusiveDefinition(StatusDefinition exclusiveDefinition) {
        this.exclusiveDefinitions.add(exclusiveDefinition);
    }

    /**
     * Removes a status definition from this status source.
     *
     * @param statusDefinition  the status definition to be removed
     */
    final void removeDefinition(StatusDefinition statusDefinition) {
        // List.remove matches by equals and drops only the first occurrence, so one equal entry is
        // removed from each list.
        this.parallelDefinitions.remove(statusDefinition);
        this.exclusiveDefinitions.remove(statusDefinition);
    }

    /**
     * Returns the first definition whose name equals the argument, or null if none matches.
     */
    private StatusDefinition findExclusiveDefinition(String statusDefinitionName) {
        for (StatusDefinition statusDefinition : exclusiveDefinitions) {
            if (statusDefinition.getName().equals(statusDefinitionName)) {
                return statusDefinition;
            }
        }

        return null;
    }

    private StatusDefinition findParallelDefinition(String statusDefinitionName) {
        for (StatusDefinition statusDefinition : parallelDefinitions) {
            if (statusDefinition.getName().equals(statusDefinitionName)) {
                return statusDefinition;
            }
        }

        return null;
    }

    /**
     * Get a set of all category names used by the parallel and
     * exclusive status definitions.
     *
     * @return  the set of category names
     */
    public final Set<String> getCategoryNames() {
        // The HashSet merges category names shared by several definitions or by both lists, and
        // keeps no order.
        Set<String> result = new HashSet<>();

        for (StatusDefinition statusDefinition : parallelDefinitions) {
            for (Category category : statusDefinition.getCategories()) {
                result.add(category.getName());
            }
        }

        for (StatusDefinition statusDefinition : exclusiveDefinitions) {
            for (Category category : statusDefinition.getCategories()) {
                result.add(category.getName());
            }
        }


        return result;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares. List hashes depend on element order,
        // which keeps this consistent with equals.
        int hash = 7;
        hash = 89 * hash + Objects.hashCode(this.name);
        hash = 89 * hash + Objects.hashCode(this.interpretationInformation);
        hash = 89 * hash + Objects.hashCode(this.parallelDefinitions);
        hash = 89 * hash + Objects.hashCode(this.exclusiveDefinitions);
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
        final StatusSource other = (StatusSource) obj;

        if (!Objects.equals(this.name, other.name)) {
            return false;
        }

        if (!Objects.equals(this.interpretationInformation, other.interpretationInformation)) {
            return false;
        }

        // The size comparisons reject unequal lists early. List.equals then compares element by
        // element in order, so the same definitions in a different order are not equal.
        if (this.parallelDefinitions.size() != other.parallelDefinitions.size()) {
            return false;
        }

        if (this.exclusiveDefinitions.size() != other.exclusiveDefinitions.size()) {
            return false;
        }

        if (!this.parallelDefinitions.equals(other.parallelDefinitions)) {
            return false;
        }

        if (!this.exclusiveDefinitions.equals(other.exclusiveDefinitions)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusSource{");
        sb.append("name=").append(name);
        sb.append(", interpretationInformation=").append(interpretationInformation);
        sb.append(", parallelStatusDefinitions=").append(parallelDefinitions);
        sb.append(", exclusiveStatusDefinitions=").append(exclusiveDefinitions);
        sb.append('}');
        return sb.toString();
    }

    public enum StatusDefinitionType {
        PARALLEL, EXCLUSIVE
    }

    public enum Name {
        MBUS_STATUS_BYTE("mbus_status_byte"),
        MBUS_ERROR_FLAGS("mbus_error_flags"),
        MBUS_ERROR_REPORT("mbus_error_report"),
        IZAR_USA_LORA_MIU_ALARM_FLAGS("izar_usa_lora_miu_alarm_flags"),
        IZAR_USA_LORA_METER_ALARM_FLAGS("izar_usa_lora_meter_alarm_flags"),
        PRIOS_FRAME("prios_frame"),
        PRIOS_SCR_FRAME("prios_scr_frame"),
        REAL_DATA_ERROR_REPORT_FRAME_STATUS("real_data_error_report_frame_status"),
        MANUFACTURER_SPECIFIC("manufacturer_specific"),
        UNKNOWN("unknown");

        private final String value;

        private Name(String value) {
            // Locale.ENGLISH keeps the lower-casing independent of the default locale, for example
            // the Turkish dotless i. The given values are already lower case, so this only affects
            // values added later.
            this.value = value.toLowerCase(Locale.ENGLISH);
        }

        public String getValue() {
            return value;
        }

    }
}
