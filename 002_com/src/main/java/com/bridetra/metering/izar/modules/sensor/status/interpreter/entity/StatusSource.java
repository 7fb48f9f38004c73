/*
 * Holds one named status source: its optional interpretation information and two ordered lists of
 * status definitions, parallel and exclusive, read from and written to XML through Simple
 * framework annotations. The name is fixed when the object is built, and the lists change only
 * through the add and remove methods, since their getters hand out read-only views. StatusMappings
 * uses this class to look up, add, replace and remove definitions by name. Both getStatusDefs and
 * getCategoryNames read the two lists together.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class StatusSource {
	/**
	 * Kind of a status definition within a status source.
	 */
	public enum StatusDefinitionType {
		/**
		 * StatusMappings puts a definition into the parallel list for PARALLEL and into the
		 * exclusive list for any other value.
		 */
		PARALLEL,
		EXCLUSIVE;
	}

	public enum Name {
		MBUS_STATUS_BYTE,
		MBUS_ERROR_FLAGS,
		PRIOS_FRAME,
		PRIOS_SCR_FRAME,
		REAL_DATA_ERROR_REPORT_FRAME_STATUS
	}
	
	public static final String ROOT_ELEMENT_NAME = "statusSource";

	@Attribute(name = "name")
	private final String name;

	@Element(name = "interpretationInformation", required = false, type = InterpretationInformation.class)
	private InterpretationInformation interpretationInfo;

	/**
	 * Since inline is false, the definitions sit inside a wrapping "parallel" element in the XML.
	 */
	@ElementList(name = "parallel", entry = "statusDefinition", type = StatusDefinition.class, required = false, inline = false)
	protected List<StatusDefinition> parallelStatusDefs = new ArrayList<>();

	@ElementList(name = "exclusive", entry = "statusDefinition", type = StatusDefinition.class, required = false, inline = false)
	protected List<StatusDefinition> exclusiveStatusDefs = new ArrayList<>();

	/**
	 * The annotated parameter lets Simple pass the name attribute into the constructor, because
	 * the final field cannot be set after the object is built.
	 */
	public StatusSource(@Attribute(name = "name") String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public InterpretationInformation getInterpretationInfo() {
		return interpretationInfo;
	}

	public void setInterpretationInfo(InterpretationInformation interpretationInfo) {
		this.interpretationInfo = interpretationInfo;
	}

	/**
	 * Builds a new snapshot on each call, so later adds do not show up in it. Parallel entries
	 * come first: two parallel and one exclusive give three entries, with the exclusive one last.
	 */
	public List<StatusDefinition> getStatusDefs() {
		List<StatusDefinition> result = new ArrayList<>();

		result.addAll(this.parallelStatusDefs);
		result.addAll(this.exclusiveStatusDefs);

		return Collections.unmodifiableList(result);
	}

	public List<StatusDefinition> getExclusiveStatusDefs() {
		return Collections.unmodifiableList(this.exclusiveStatusDefs);
	}

	public List<StatusDefinition> getParallelStatusDefs() {
		return Collections.unmodifiableList(this.parallelStatusDefs);
	}

	public void addParallelStatusDef(StatusDefinition statusDef) {
		this.parallelStatusDefs.add(statusDef);
	}

	public void addExclusiveStatusDef(StatusDefinition statusDef) {
		this.exclusiveStatusDefs.add(statusDef);
	}

	/**
	 * Removes the first equal element from each list and does nothing where there is none.
	 * StatusMappings calls this before it adds a replacement definition.
	 */
	void removeStatusDef(StatusDefinition statusDef) {
		this.parallelStatusDefs.remove(statusDef);
		this.exclusiveStatusDefs.remove(statusDef);
	}

	/**
	 * The HashSet drops repeated names, so a category used by several definitions appears once.
	 * Each call returns a new, modifiable set.
	 */
	public Set<String> getCategoryNames() {
		Set<String> allSourceCategories = new HashSet<>();

		for (StatusDefinition statusDefinition : parallelStatusDefs) {
			for (Category category : statusDefinition.getCategories()) {
				allSourceCategories.add(category.getName());
			}
		}

		for (StatusDefinition statusDefinition : exclusiveStatusDefs) {
			for (Category category : statusDefinition.getCategories()) {
				allSourceCategories.add(category.getName());
			}
		}

		return allSourceCategories;
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 89 * hash + Objects.hashCode(this.name);
		hash = 89 * hash + Objects.hashCode(this.interpretationInfo);
		// List hashes depend on order, so the same definitions in a different order give a
		// different hash.
		hash = 89 * hash + Objects.hashCode(this.parallelStatusDefs);
		hash = 89 * hash + Objects.hashCode(this.exclusiveStatusDefs);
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
        if (!Objects.equals(this.interpretationInfo, other.interpretationInfo)) {
            return false;
        }
        if (!Objects.equals(this.parallelStatusDefs, other.parallelStatusDefs)) {
            return false;
        }
        if (!Objects.equals(this.exclusiveStatusDefs, other.exclusiveStatusDefs)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StatusSource{");
        sb.append("name=").append(name);
        sb.append(", interpretationInformation=").append(interpretationInfo);
        sb.append(", parallelStatusDefinitions=").append(parallelStatusDefs);
        sb.append(", exclusiveStatusDefinitions=").append(exclusiveStatusDefs);
        sb.append('}');
        return sb.toString();
    }
    
}
