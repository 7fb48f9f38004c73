package com.bridetra.metering.izar.module.common.api.v1r0.hw;

import com.bridetra.metering.izar.annotation.MarkerTag;

import java.io.IOException;

/**
 * Reading requires a connected module; communication failures surface as IOException.
 */
@MarkerTag
public interface IPrimaryModuleMngService {
    /**
     * Asks the connected primary module for its firmware version string
     *
     * @param primaryModule the primary module to read from
     * @return the module firmware version string
     * @throws IOException
     */
    String getFirmwareVersion(PrimaryModule primaryModule) throws IOException;
}
