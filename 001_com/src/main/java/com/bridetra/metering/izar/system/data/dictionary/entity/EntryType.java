package com.bridetra.metering.izar.system.data.dictionary.entity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * This enum contains the possible values for the entry type.
 */
@ApiBeanMarker
public enum EntryType
{
    /**
     * Simple XML matches the entryType attribute to these names, so renaming a constant breaks
     * existing files.
     */
    NORMAL,
    SEMANTIC,
    ALARM,
    LEAKAGEDETECTION,
    MOBILE;
}
