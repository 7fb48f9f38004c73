package com.evnevan.device.module.util.internal;

/**
 * Battery lifetimes as the device modules show them: years, rounded to semesters (half years).
 */
public final class LifetimeCalculator {

    private static final double DAYS_PER_YEAR = 365d;

    private static final double SEMESTERS_PER_YEAR = 2d;

    private LifetimeCalculator() {
    }

    /**
     * @param days remaining days
     * @return the years they make, rounded to half years, e.g. 1000 days give 2.5
     */
    public static Double roundDaysToSemester(final long days) {
        return Math.round(days / DAYS_PER_YEAR * SEMESTERS_PER_YEAR) / SEMESTERS_PER_YEAR;
    }

    /**
     * @param days remaining days
     * @param min the fewest years shown
     * @param max the most years shown
     * @return the years they make, rounded to half years, within min and max
     */
    public static Double roundDaysToSemester(final double days, final double min, final double max) {
        return checkRange(Math.round(days / DAYS_PER_YEAR * SEMESTERS_PER_YEAR) / SEMESTERS_PER_YEAR, min, max);
    }

    /**
     * @return the value, or the nearer bound if it lies outside min and max
     */
    public static double checkRange(final double value, final double min, final double max) {
        return Math.max(min, Math.min(max, value));
    }
}
