package com.bridetra.metering.izar.module.common.api.v1r0.service;

/**
 * Translates message keys into the user's language. Keys are grouped by the name of the class
 * they belong to.
 */
public interface ITranslationSPI {

    /**
     * @param className the name of the class the key belongs to
     * @param key the message key
     * @return the translated text
     */
    String translate(String className, String key);

    /**
     * @param className the name of the class the key belongs to
     * @param key the message key
     * @param argument the value inserted into the text
     * @return the translated text
     */
    String translate(String className, String key, String argument);
}
