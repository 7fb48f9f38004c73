/*
 * Five constants for the creation setting in ProfileConfig, which defaults to EVERY_READOUT.
 */
package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

public enum EnumControlSnaphsotCreation
{
    NEVER,
    EVERY_READOUT,
    EVERY_WRITE,
    READ_AFTER_WRITE,
    READ_AFTER_WRITE_AND_SHOW
}
