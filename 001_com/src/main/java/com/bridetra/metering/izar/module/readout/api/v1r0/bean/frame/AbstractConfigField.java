/*
 * Base for a frame's configuration field: the hop counter is stored here and only subclasses can
 * set it, while each concrete subclass supplies the encryption mode, encryption block count, KDF
 * value and size.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;

@ApiBeanMarker
public abstract class AbstractConfigField {

    private Integer hopCounter;

    public Integer getHopCounter() {
        return hopCounter;
    }

    protected void setHopCounter(Integer hopCounter) {
        this.hopCounter = hopCounter;
    }

    public abstract EnumEncryptionMode getEncryptionMode();

    public abstract Integer getEncryptionBlockCount();

    public abstract Integer getKdf();

    public abstract Integer getSize();
}
