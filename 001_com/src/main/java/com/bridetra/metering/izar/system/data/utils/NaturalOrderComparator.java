package com.bridetra.metering.izar.system.data.utils;

import java.util.Comparator;

/**
 * <p>
 * This is an implementation that orders string using a natural ordering, one that most humans would find natural.
 * Humans sort strings containing digits by examining the entire number as a whole, not one digit at a time. This is
 * shown in most modern file explorers.
 * </p>
 *
 * <p>
 * The difference between a typical string sorting algorithm and a natural ordering algorithm is more clear with an
 * example. Given a group of strings:"z1.doc", "z1", "z12", "z11", z15", "z7." A normal sort will result in the
 * following order: "z1", "z1.doc", "z11", "z12", "z15", "z7." Note that due to how strings are sorted, Z11 comes after
 * Z1, but before Z7. This is because the sort algorithm processes one character at a time when examining strings.
 * Humans do not think like this (if you ask a human who has never seen a computer before to sort these, they would give
 * you "z1", "z1.doc", "z7", "z11", "z12", "z15."). A Natural ordering algorithm examines an entire number as a unit,
 * the result being that the expected sorting takes place. Below is a comparison of the two algorithms:
 * </p>
 * <h1>
 * Normal:</h1>
 * 
 * <ul>
 * <li>z1</li>
 * <li>z1.doc</li>
 * <li>z11</li>
 * <li>z12</li>
 * <li>z15</li>
 * <li>z7</li>
 * </ul>
 * <h1>
 * Natural:</h1>
 * <ul>
 * <li>z1</li>
 * <li>z1.doc</li>
 * <li>z7</li>
 * <li>z11</li>
 * <li>z12</li>
 * <li>z15</li>
 * </ul>
 *
 */
public final class NaturalOrderComparator implements Comparator {

    /**
     * Constructor.
     */
    public NaturalOrderComparator() {
        super();
    }

    /**
     * Compare two Strings using a natural order The effect is that not single digits but whole numbers are compared.
     *
     * @param s1
     *            String to compare
     * @param s2
     *            String to compare with
     * @return result of comparison
     */
    private int compareNatural(final String s1, final String s2) {
        // Two nulls are equal; a lone null s1 gives -1, and a lone null s2 gives 1.
        if (s1 == null || s2 == null) {
            return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
        }

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        final int s2Length = s2.length();

        // Chunks are compared pair by pair until either string runs out. Each chunk is never
        // empty, so both markers always advance.
        while (thisMarker < s1Length && thatMarker < s2Length) {
            final String thisChunk = nextChunk(s1, s1Length, thisMarker);
            thisMarker += thisChunk.length();
            final String thatChunk = nextChunk(s2, s2Length, thatMarker);
            thatMarker += thatChunk.length();
            // If both chunks contain numeric characters, sort them numerically
            int result = 0;
            // A numeric comparison is used only when both chunks are digit runs. A digit run
            // against text falls to the string comparison below.
            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                // Simple chunk comparison by length.
                // Strip leading zeros, keeping at least one digit
                String thisNumber = thisChunk;
                // Leading zeros are stripped so "007" and "7" compare as the same number; "000"
                // keeps a single "0".
                while (thisNumber.length() > 1 && thisNumber.charAt(0) == '0') {
                    thisNumber = thisNumber.substring(1);
                }
                String thatNumber = thatChunk;
                while (thatNumber.length() > 1 && thatNumber.charAt(0) == '0') {
                    thatNumber = thatNumber.substring(1);
                }
                final int thisChunkLength = thisNumber.length();
                // With zeros stripped, the longer digit run is the larger number, e.g. "12"
                // against "9" gives 2 - 1 = 1. Digits are never parsed, so runs of any length
                // cannot overflow.
                result = thisChunkLength - thatNumber.length();
                // If strings have the same length, compare corresponding characters
                if (result == 0) {
                    for (int i = 0; i < thisChunkLength; i++) {
                        // For equal lengths, the first differing digit decides, e.g. "15" against
                        // "12" gives '5' - '2' = 3.
                        result = thisNumber.charAt(i) - thatNumber.charAt(i);
                        if (result != 0) {
                            return result;
                        }
                    }
                }
            } else {
                // Text chunks are compared case-sensitively by String.compareTo.
                result = thisChunk.compareTo(thatChunk);
            }

            if (result != 0) {
                return result;
            }
        }

        // When all compared chunks are equal, the shorter string sorts first, so "z1" precedes
        // "z1.doc" and "7" precedes "007".
        return s1Length - s2Length;
    }

    /**
     * Check if character is a numeric digit.
     *
     * @param ch
     *            Character to check
     * @return true if the character is a digit
     */
    private static boolean isDigit(final char ch) {
        // Only ASCII '0'..'9' count as digits; other Unicode digits are treated as text.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Get next character chunk from a String.
     *
     * @param s
     *            String to get chunk from
     * @param slength
     *            Length of String
     * @param marker
     *            Start position in String
     * @return Substring with extracted chunk
     */
    private String nextChunk(final String s, final int slength, final int marker) {
        int start = marker;
        final StringBuilder chunk = new StringBuilder();
        // Callers pass a marker below slength, so this read is in range.
        char c = s.charAt(start);
        chunk.append(c);
        start++;
        // The chunk is the longest run of the same kind, digits or non-digits, starting at marker.
        if (isDigit(c)) {
            while (start < slength) {
                c = s.charAt(start);
                if (!isDigit(c)) {
                    break;
                }
                chunk.append(c);
                start++;
            }
        } else {
            while (start < slength) {
                c = s.charAt(start);
                if (isDigit(c)) {
                    break;
                }
                chunk.append(c);
                start++;
            }
        }
        return chunk.toString();
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        // Arguments are cast to String, so any other type throws ClassCastException.
        return this.compareNatural((String) o1, (String) o2);
    }
}
