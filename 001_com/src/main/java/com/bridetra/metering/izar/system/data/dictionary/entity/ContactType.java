/*
 * Maps a contact type code to a ContactType by case-insensitive name match, so "billing" gives
 * BILLING; a null or unknown code falls back to CONSUMER.
 */
package com.bridetra.metering.izar.system.data.dictionary.entity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum ContactType
{
    BILLING, CONSUMER, LOCATION;
    public static ContactType getFromCode(String contactType)
    {
        ContactType contactTypeResult = ContactType.CONSUMER;
        for (ContactType c : values())
        {
            if (c.name().equalsIgnoreCase(contactType))
            {
                contactTypeResult = c;
                break;
            }
        }
        return contactTypeResult;
    }
}
