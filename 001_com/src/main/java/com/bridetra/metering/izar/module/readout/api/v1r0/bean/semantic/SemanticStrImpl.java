/*
 * Stores a semantic id and a main descriptor as two strings, set directly or copied from another
 * ISemanticValue.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.Serializable;

@ApiBeanMarker
public final class SemanticStrImpl implements ISemanticValue,Serializable {
	private static final long serialVersionUID = -5167582877111987244L;

	private String uid;

    private String mainIdStr;

    public SemanticStrImpl() {
    };

    /**
     * Copies both values from the source; a null source leaves both fields null instead of
     * throwing.
     */
    public SemanticStrImpl(ISemanticValue semanticValue) {
        if (semanticValue != null) {
            this.uid = semanticValue.getUid();
            this.mainIdStr = semanticValue.getMainIdStr();
        }
    }

    public SemanticStrImpl(String uid, String mainIdStr) {
        this.uid = uid;
        this.mainIdStr = mainIdStr;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public final String getMainIdStr() {
        return this.mainIdStr;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getUid() {
        return this.uid;
    }
}
