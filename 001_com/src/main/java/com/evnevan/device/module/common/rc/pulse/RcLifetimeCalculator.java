package com.evnevan.device.module.common.rc.pulse;

/**
 * Battery lifetime of a radio module. The mean current draw Im (µA) is the standby current, the
 * sensor current and the charge of the radio telegrams spread over the time between them; the
 * remaining charge Cr follows from the current draw and the remaining days the device reports, so
 * a changed radio setting changes the remaining days in the ratio of the current draws. S is the
 * module's correction factor of the current draw. The formula is chosen here, from the names of
 * the values the contexts pass in.
 */
public final class RcLifetimeCalculator {

    private static final double HOURS_PER_DAY = 24d;

    /** The repetition value that switches the radio off */
    private static final long RADIO_OFF = 15L;

    /**
     * @param iv standby current, µA
     * @param qn charge of a normal telegram, µAs
     * @param ql charge of a long telegram (with history), µAs
     * @param n repetition value: telegrams every (n + 1) times the average delay; 15 is radio off
     * @param ic sensor current, µA
     * @param average average delay between telegrams, s
     * @param history whether the history is sent, which makes the telegrams long
     * @param historySupported whether the device can send the history at all
     * @return the mean current draw, µA
     */
    public double calculateIm(final double iv, final double qn, final double ql, final long n, final double ic, final double average,
            final boolean history, final boolean historySupported) {
        double im = iv + ic;
        if (n < RADIO_OFF && average > 0) {
            final double charge = (history && historySupported) ? ql : qn;
            im += charge / ((n + 1) * average);
        }
        return im;
    }

    /**
     * @param s correction factor of the current draw
     * @param im mean current draw, µA
     * @param days remaining days at that draw
     * @return the remaining charge, µAh
     */
    public double calculateCr(final double s, final double im, final double days) {
        return s * im * days * HOURS_PER_DAY;
    }

    /**
     * @param cr remaining charge, µAh
     * @param im mean current draw, µA
     * @param s correction factor of the current draw
     * @return the days the charge lasts at that draw
     */
    public long calculateDays(final double cr, final double im, final double s) {
        return Math.round(cr / (s * im * HOURS_PER_DAY));
    }
}
