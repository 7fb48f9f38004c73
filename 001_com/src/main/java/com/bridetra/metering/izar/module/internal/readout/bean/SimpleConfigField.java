/*
 * Config field with a fixed encryption mode given at construction and no parsed payload: the size
 * is always 2, and the KDF and block count are always null.
 */
package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;

public final class SimpleConfigField extends AbstractConfigField {

    private final EnumEncryptionMode encryptionMode;

    public SimpleConfigField(final EnumEncryptionMode encryptionMode) {
        this.encryptionMode = encryptionMode;
    }

    @Override
    public final EnumEncryptionMode getEncryptionMode() {
        return encryptionMode;
    }

    @Override
    public final Integer getKdf() {
        // No KDF or block count is known without a payload, so callers must allow null here.
        return null;
    }

    @Override
    public final Integer getEncryptionBlockCount() {
        return null;
    }

    @Override
    public final Integer getSize() {
        return 2;
    }

}
