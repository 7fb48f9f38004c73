/*
 * Wraps one Dictionary passed to the constructor; because the field is final, the holder can never
 * point to another dictionary.
 */
package com.bridetra.metering.izar.system.data.dictionary.loader;

import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;

public final class DictionaryHolder
{
    private final Dictionary dictionary;

    public DictionaryHolder(Dictionary dictionary)
    {
        this.dictionary = dictionary;
    }

    private Dictionary getDictionary()
    {
        return dictionary;
    }
}
