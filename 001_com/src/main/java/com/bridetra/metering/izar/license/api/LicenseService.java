package com.bridetra.metering.izar.license.api;

import com.bridetra.metering.izar.license.lic.License;

import java.io.IOException;
import java.io.InputStream;

/**
 * The license under the name its readout and configuration callers use. Every call goes to
 * {@link License}, so both names share one license state.
 */
public final class LicenseService {
    private static final LicenseService INSTANCE = new LicenseService();

    private LicenseService() {
        // NOP
    }

    public static final LicenseService getInstance() {
        return INSTANCE;
    }

    public final LicenseService readHexStream(final InputStream inputStream) throws IOException {
        License.getInstance().readHexStream(inputStream);
        return this;
    }

    /**
     * @return true if the license is valid, see {@link License#validate()}
     */
    public final boolean validate() {
        return License.getInstance().validate();
    }

    public final boolean hasFeature(final Feature feature) {
        return License.getInstance().hasFeature(feature);
    }
}
