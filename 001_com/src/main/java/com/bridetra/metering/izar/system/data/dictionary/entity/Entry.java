/*
 * Models one dictionary entry as an XML element through Simple XML annotations: string attributes,
 * an EntryType, three boolean flags, two child lists and an optional reverse mapping. Attributes
 * marked required = false may be absent, which leaves the field null or false. The list getters
 * hand out read-only views, so the lists change only through addCsiMapping or the deprecated
 * setters, which copy their input. equals and hashCode use twelve of the fifteen fields and leave
 * out hidden, alphanumeric and semanticIdentifiers, so two entries that differ only in those are
 * equal and share a hash.
 */
package com.bridetra.metering.izar.system.data.dictionary.entity;

import com.bridetra.metering.izar.system.data.semantic.entity.Dimension;
import com.bridetra.metering.izar.system.data.semantic.entity.ReverseMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class Entry
{
    /**
     * Required attribute. DefaultDictionary uses it as the lookup key, so a second entry with the
     * same name hides the earlier one there.
     */
    @Attribute(name = "name")
    private String name;

    @Attribute(name = "shortSemanticId", required = false)
    private String shortSemanticId;

    @Attribute(name = "semanticId", required = false)
    private String semanticId;

    /**
     * Attributes without required = false, such as this one and name, filter, path and source,
     * keep the Simple default of required, so reading XML that lacks any of them fails.
     */
    @Attribute(name = "type")
    private String type;

    @Attribute(name = "filter")
    private String filter;

    @Attribute(name = "path")
    private String path;

    @Attribute(name = "normalizedUnit", required = false)
    private String normalizedUnit;

    @Attribute(name = "source")
    private String source;

    /**
     * Parsed from the attribute text into an EntryType constant; when the attribute is absent the
     * field stays null rather than taking any default constant.
     */
    @Attribute(name = "entryType", required = false)
    private EntryType entryType;

    /**
     * The XML name isDate is fixed by the annotation, so the field can be renamed without changing
     * the format; an absent attribute means false.
     */
    @Attribute(name = "isDate", required = false)
    private boolean date;

    /**
     * Like alphanumeric below, this is false when the attribute is absent.
     */
    @Attribute(name = "hidden", required = false)
    private boolean hidden;
    
    @Attribute(name = "alphanumeric", required = false)
    private boolean alphanumeric;

    /**
     * Each Dimension is written as a dimension child inside csiMappings. The list starts empty so
     * addCsiMapping works on a newly built entry.
     */
    @ElementList(name = "csiMappings", entry = "dimension", required = false)
    private List<Dimension> csiMappings = new ArrayList<Dimension>();

    /**
     * Stored under izarModuleMappings with one semantic child per item. There is no add method, so
     * in code only the deprecated setter replaces this list.
     */
    @ElementList(name = "izarModuleMappings", entry = "semantic", required = false)
    private List<SemanticIdentifier> semanticIdentifiers = new ArrayList<SemanticIdentifier>();
    
    /**
     * Optional child element; it is null when the XML has no reverseMapping.
     */
    @Element(name="reverseMapping", required = false)
    private ReverseMapping reverseMapping;

    /**
     * Appends to the internal list itself, so the new dimension also shows through any view
     * already returned by getCsiMappings.
     */
    public final void addCsiMapping(Dimension dimension)
    {
        this.csiMappings.add(dimension);
    }

    public final String getName()
    {
        return this.name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final String getShortSemanticId()
    {
        return this.shortSemanticId;
    }

    public final void setShortSemanticId(String shortSemanticId)
    {
        this.shortSemanticId = shortSemanticId;
    }

    public final String getSemanticId()
    {
        return this.semanticId;
    }

    public final void setSemanticId(String semanticId)
    {
        this.semanticId = semanticId;
    }

    public final String getType()
    {
        return this.type;
    }

    public final void setType(String type)
    {
        this.type = type;
    }

    public final String getFilter()
    {
        return this.filter;
    }

    public final void setFilter(String filter)
    {
        this.filter = filter;
    }

    public final String getPath()
    {
        return this.path;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final String getNormalizedUnit()
    {
        return this.normalizedUnit;
    }

    public final void setNormalizedUnit(String normalizedUnit)
    {
        this.normalizedUnit = normalizedUnit;
    }

    public final String getSource()
    {
        return this.source;
    }

    public final void setSource(String source)
    {
        this.source = source;
    }

    public final EntryType getEntryType()
    {
        return this.entryType;
    }

    public final void setEntryType(EntryType entryType)
    {
        this.entryType = entryType;
    }

    /**
     * Returns a view, not a copy. Adding or removing through it throws
     * UnsupportedOperationException, while later addCsiMapping calls stay visible in it.
     */
    public final List<Dimension> getCsiMappings()
    {
        return Collections.unmodifiableList(this.csiMappings);
    }

    /**
     * The read-only view is backed by the current list. A later setSemanticIdentifiers call swaps
     * in a new list, so an old view does not reflect it and must be fetched again.
     */
    public final List<SemanticIdentifier> getSemanticIdentifiers()
    {
        return Collections.unmodifiableList(this.semanticIdentifiers);
    }

    public final boolean isDate()
    {
        return this.date;
    }

    public final void setDate(boolean date)
    {
        this.date = date;
    }

    public final boolean isHidden()
    {
        return this.hidden;
    }

    public final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    public final boolean isAlphanumeric()
    {
        return this.alphanumeric;
    }

    public final void setAlphanumeric(boolean alphanumeric)
    {
        this.alphanumeric = alphanumeric;
    }

    public final ReverseMapping getReverseMapping()
    {
        return this.reverseMapping;
    }

    public final void setReverseMapping(final ReverseMapping reverseMapping)
    {
        this.reverseMapping = reverseMapping;
    }

    /**
     * Copies the argument into a fresh list, so later changes to the caller's list do not affect
     * this entry; null gives an empty list.
     */
    @Deprecated
    public final void setCsiMappings(List<Dimension> csiMappings)
    {
        List<Dimension> list = new ArrayList<Dimension>();
        if (csiMappings != null)
        {
            list.addAll(csiMappings);
        }
        this.csiMappings = list;
    }

    /**
     * Follows the same copying rule as setCsiMappings: a fresh list detached from the argument,
     * empty for null.
     */
    @Deprecated
    public final void setSemanticIdentifiers(List<SemanticIdentifier> semanticIdentifiers)
    {
        List<SemanticIdentifier> list = new ArrayList<SemanticIdentifier>();
        if (semanticIdentifiers != null)
        {
            list.addAll(semanticIdentifiers);
        }
        this.semanticIdentifiers = list;
    }

    @Override
    public final int hashCode()
    {
        // Uses the usual multiply-by-31 scheme over the same twelve fields that equals compares,
        // in a fixed order. Null fields add 0, and int overflow wraps silently.
        final int prime = 31;
        int result = 1;
        result =
                prime * result
               + ((this.csiMappings == null)
                                            ? 0
                                            : this.csiMappings.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses. Example: an empty csiMappings hashes
        // to 1, so result is 31*1+1 = 32 before this line, and date true then gives 32*31+1231 =
        // 2223.
        result = prime * result
               + (this.date
                           ? 1231
                           : 1237);
        result =
                prime * result
               + ((this.entryType == null)
                                          ? 0
                                          : this.entryType.hashCode());
        result =
                prime * result
               + ((this.filter == null)
                                       ? 0
                                       : this.filter.hashCode());
        result =
                prime * result
               + ((this.name == null)
                                      ? 0
                                      : this.name.hashCode());
        result =
                prime * result
            + ((this.normalizedUnit == null)
                                            ? 0
                                            : this.normalizedUnit.hashCode());
        result =
                prime * result
               + ((this.path == null)
                                      ? 0
                                      : this.path.hashCode());
        result =
                prime * result
            + ((this.reverseMapping == null)
                                            ? 0
                                            : this.reverseMapping.hashCode());
        result =
                prime * result
               + ((this.semanticId == null)
                                           ? 0
                                           : this.semanticId.hashCode());
        result =
                prime * result
               + ((this.shortSemanticId == null)
                                                ? 0
                                                : this.shortSemanticId.hashCode());
        result =
                prime * result
               + ((this.source == null)
                                       ? 0
                                       : this.source.hashCode());
        result =
                prime * result
               + ((this.type == null)
                                      ? 0
                                      : this.type.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Checks identity first, then null and exact class, then compares field by field and
        // returns false at the first mismatch.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        Entry other = (Entry) obj;
        // List equality compares elements pairwise with Dimension.equals and in order, so the same
        // dimensions in a different order make the entries unequal; a null list matches only null.
        if (this.csiMappings == null)
        {
            if (other.csiMappings != null)
            {
                return false;
            }
        }
        else if (!this.csiMappings.equals(other.csiMappings))
        {
            return false;
        }
        if (this.date != other.date)
        {
            return false;
        }
        // Enum constants are single instances, so reference comparison is enough and also covers
        // null on either side.
        if (this.entryType != other.entryType)
        {
            return false;
        }
        // Each remaining object field follows the same pattern: null equals only null, and
        // otherwise String or ReverseMapping equals decides.
        if (this.filter == null)
        {
            if (other.filter != null)
            {
                return false;
            }
        }
        else if (!this.filter.equals(other.filter))
        {
            return false;
        }
        if (this.name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!this.name.equals(other.name))
        {
            return false;
        }
        if (this.normalizedUnit == null)
        {
            if (other.normalizedUnit != null)
            {
                return false;
            }
        }
        else if (!this.normalizedUnit.equals(other.normalizedUnit))
        {
            return false;
        }
        if (this.path == null)
        {
            if (other.path != null)
            {
                return false;
            }
        }
        else if (!this.path.equals(other.path))
        {
            return false;
        }
        if (this.reverseMapping == null)
        {
            if (other.reverseMapping != null)
            {
                return false;
            }
        }
        else if (!this.reverseMapping.equals(other.reverseMapping))
        {
            return false;
        }
        if (this.semanticId == null)
        {
            if (other.semanticId != null)
            {
                return false;
            }
        }
        else if (!this.semanticId.equals(other.semanticId))
        {
            return false;
        }
        if (this.shortSemanticId == null)
        {
            if (other.shortSemanticId != null)
            {
                return false;
            }
        }
        else if (!this.shortSemanticId.equals(other.shortSemanticId))
        {
            return false;
        }
        if (this.source == null)
        {
            if (other.source != null)
            {
                return false;
            }
        }
        else if (!this.source.equals(other.source))
        {
            return false;
        }
        if (this.type == null)
        {
            if (other.type != null)
            {
                return false;
            }
        }
        else if (!this.type.equals(other.type))
        {
            return false;
        }
        // Reached only when all twelve compared fields match.
        return true;
    }
}
