package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

/**
 * Automatic deletion of profile snapshots.
 */
public enum EnumControlSnaphsotAutoDeletion
{
    OFF
}
