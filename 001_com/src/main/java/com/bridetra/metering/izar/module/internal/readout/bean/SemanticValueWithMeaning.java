package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

/**
 * Semantic value whose meaning can be changed.
 */
public final class SemanticValueWithMeaning extends SemanticValueMBus {

    private EnumDataFieldMeaning meaning;

    /**
     * The meaning is held apart from the superclass fields so setMeaning can change it after
     * construction.
     */
    public SemanticValueWithMeaning(
        final EnumDescription description,
        final EnumFunctionField functionField,
        final int storageNumber,
        final int tariff,
        final EnumDataFieldMeaning meaning,
        final EnumDescriptionExt... descriptionExtensions) {
        super(description, functionField, storageNumber, tariff, descriptionExtensions);
        this.meaning = meaning;
    }

    public EnumDataFieldMeaning getMeaning() {
        return meaning;
    }

    public void setMeaning(final EnumDataFieldMeaning meaning) {
        this.meaning = meaning;
    }

}
