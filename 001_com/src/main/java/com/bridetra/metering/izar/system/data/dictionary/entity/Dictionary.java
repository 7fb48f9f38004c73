/*
 * Holds the root list of dictionary entries for reading and writing XML through Simple XML
 * annotations. Entries are added one at a time through addEntry and read through a read-only view.
 * Two dictionaries are equal only when their entry lists match element by element, in the same
 * order.
 */
package com.bridetra.metering.izar.system.data.dictionary.entity;

import com.bridetra.metering.izar.module.internal.utils.settings.LegacySettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public final class Dictionary implements LegacySettings
{
    /**
     * Each Entry is written as an entry child inside an entries element. The list starts empty, so
     * a Dictionary that was never read is still usable.
     */
    @ElementList(name = "entries", entry = "entry")
    private List<Entry> entries = new ArrayList<Entry>();

    public final void addEntry(Entry entry)
    {
        entries.add(entry);
    }

    /**
     * Returns a view, not a copy, so later addEntry calls show through it.
     */
    public final List<Entry> getEntries()
    {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Copies the argument, so later changes to the caller's list do not leak in; null gives an
     * empty list.
     */
    @Deprecated
    public final void setEntries(List<Entry> entries)
    {
        List<Entry> list = new ArrayList<Entry>();
        if (entries != null)
        {
            list.addAll(entries);
        }
        this.entries = list;
    }

    @Override
    public final int hashCode()
    {
        return entries.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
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
        Dictionary other = (Dictionary) obj;
        return entries.equals(other.entries);
    }
}
