/*
 * Lists nine fixed context constants, six with the ADDR_ prefix and three with HISTORIC_, and has
 * no fields or methods.
 */
package com.bridetra.metering.izar.system.data.dictionary.entity;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumDictionaryContext
{
    ADDR_CONTACT,
    ADDR_BILLINGCONTACT,
    ADDR_CONSUMERCONTACT,
    ADDR_LOCATIONCONTACT,
    ADDR_LOCATIONDEVICE,
    ADDR_LOCATION,
    HISTORIC_1,
    HISTORIC_2,
    HISTORIC_X,
}
