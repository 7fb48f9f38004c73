package com.evnevan.device.module.common.types;

/**
 * A pulse weight as the fraction numerator / denominator of a volume unit per pulse, selectable by
 * the key "PulseWeight__numerator/denominator".
 */
public final class PulseWeight extends AbstractSelectionKey {

    private final long numerator;

    private final long denominator;

    public PulseWeight(final long numerator, final long denominator) {
        super(PulseWeight.class.getSimpleName(), numerator + "/" + denominator);
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public long getNumerator() {
        return numerator;
    }

    public long getDenominator() {
        return denominator;
    }
}
