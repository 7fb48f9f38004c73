package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.module.internal.units.constants.UiMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration for the ui.
 */
public class UiSettings {

    /**
     * Local Log object.
     */
    public static final Logger LOG = LoggerFactory.getLogger(UiSettings.class);

    /**
     * The instance.
     */
    public static final UiSettings INSTANCE = new UiSettings();

    /**
     * Current ui mode.
     */
    public UiMode mode = UiMode.FULL_UI;

    /**
     * Private constructor.
     */
    private UiSettings() {
    }

}
