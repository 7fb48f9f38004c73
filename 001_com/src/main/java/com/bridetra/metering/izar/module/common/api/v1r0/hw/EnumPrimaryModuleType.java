package com.bridetra.metering.izar.module.common.api.v1r0.hw;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * The enum Module Type. Describes which kind of primary module is connected over the {@link EnumPrimaryPhysicalLayer}.
 *
 */
@ApiBeanMarker
public enum EnumPrimaryModuleType {
    /** DM-BT-R receiver module */
    RECEIVER_DM_BTR,
    /** DM-MB-R receiver module */
    RECEIVER_DM_MBR,
    /** Amber stick receiver module */
    RECEIVER_AMBER_STICK,
    /** BTOH configuration optical head */
    CONFIG_DM_BTOH,
    /** Techem optical head */
    TECHEM_OPTO_HEAD,
    /** IZAR Center MBus module */
    IZAR_CENTER;
}
