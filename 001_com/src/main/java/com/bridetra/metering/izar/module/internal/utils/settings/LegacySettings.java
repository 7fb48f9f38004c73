/*
 * Empty, deprecated marker interface that gives its implementing settings classes no methods.
 */
package com.bridetra.metering.izar.module.internal.utils.settings;

@Deprecated
public abstract interface LegacySettings {
}
