/*
 * Reads the default dictionary from a classpath resource. loadDictionary deserializes it and
 * passes I/O errors on, while loadDefaultDictionary wraps that call and falls back to an empty
 * Dictionary.
 */
package com.bridetra.metering.izar.system.data.dictionary.loader;

import com.bridetra.metering.izar.system.data.dictionary.entity.Dictionary;
import com.bridetra.metering.izar.system.data.utils.DefaultDefinitionPath;
import com.bridetra.metering.izar.system.data.utils.XmlSerializerUtil;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DictionaryLoader
{
    private static final Logger log = LoggerFactory.getLogger(DictionaryLoader.class);

    private DictionaryLoader()
    {}

    /**
     * Loads the default dictionary
     *
     * @return The default dictionary
     * @throws IOException
     */
    public static Dictionary loadDictionary() throws IOException
    {
        // Class.getResourceAsStream resolves the path against this class's package unless it
        // starts with a slash. Try-with-resources closes the stream after reading.
        try (final InputStream inputStream = DictionaryLoader.class.getResourceAsStream(DefaultDefinitionPath.DICTIONARY_DEFAULT_PATH.toString()))
        {
            return XmlSerializerUtil.read(Dictionary.class, inputStream);
        }
    }

    public static Dictionary loadDefaultDictionary()
    {
        Dictionary dictionary;
        try
        {
            dictionary = DictionaryLoader.loadDictionary();
        }
        catch (Exception e)
        {
            // Catches any Exception, not only IOException, logs it and substitutes an empty
            // Dictionary, so callers do not receive the failure.
            log.error(e.getMessage(), e);
            dictionary = new Dictionary();
        }
        return dictionary;
    }
}
