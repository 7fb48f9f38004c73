/*
 * Gives static, lazily built lookup of default dictionary entries by name. The first getEntry call
 * loads the dictionary through DictionaryLoader, indexes its entries into a read-only map and
 * caches both for later calls.
 */
package com.bridetra.metering.izar.system.data.dictionary.loader;

import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;
import com.bridetra.metering.izar.system.data.dictionary.entity.Entry;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDictionary
{
    private static final Logger log = LoggerFactory.getLogger(DefaultDictionary.class);

    private static Dictionary dictionary;
    private static Map<String, Entry> entryMap;

    private static Dictionary getDictionary() throws IOException
    {
        if (dictionary == null)
        {
            dictionary = DictionaryLoader.loadDictionary();
        }
        return dictionary;
    }

    private static Map<String, Entry> getEntryMap()
    {
        if (entryMap == null)
        {
            Map<String, Entry> map = new HashMap<String, Entry>();
            try
            {
                for (Entry entry : getDictionary().getEntries())
                {
                    // A later entry with the same name replaces an earlier one in the map.
                    map.put(entry.getName(), entry);
                }
            }
            catch (IOException e)
            {
                log.warn("Could not read default dictionary", e);
            }
            // The map is cached even when the load failed. Later calls never retry the load, and
            // getEntry then returns null for every name.
            entryMap = Collections.unmodifiableMap(map);
        }
        return entryMap;
    }

    public static Entry getEntry(String entryName)
    {
        return getEntryMap().get(entryName);
    }
}
