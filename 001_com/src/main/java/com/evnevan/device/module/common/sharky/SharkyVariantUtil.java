/*
 * Sorts a Sharky device into a firmware variant and wraps the result in an immutable value object.
 * createVariant reads the firmware sub-version and sets exactly one of r3, r4, facelift2 or
 * facelift3. It then sets the 774 flag separately from the device key. SharkyVariant stores the
 * five flags and answers cumulative "OrMore" questions, treating the versions as the ordered
 * levels r3, r4, facelift2 and facelift3. Its equals and hashCode are built from the same five
 * flags, so instances can serve as map keys.
 */
package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;

import org.apache.commons.lang3.StringUtils;

/**
 * Util class for the detection of the sharky variant.
 *
 */
public final class SharkyVariantUtil {

    /** Version R4 */
    private static final int VERSION_775_R4 = 2;

    /** Version FL2 */
    private static final int VERSION_FL2 = 3;

    /** Version FL3 */
    private static final int VERSION_FL3 = 4;

    /**
     * Creates a new variant object for the given {@link IDeviceRuntimeData}.
     * 
     * @param deviceRunTimeData device runtime data
     * @return new object
     */
    public final ISharkyVariant createVariant(final IDeviceRuntimeData<?, ?> deviceRunTimeData) {

        // Exactly one of the four version flags ends up true, because the if-chain below covers
        // every sub-version; sh774 is decided on its own, so a 774 device also carries one version
        // flag.
        boolean r3 = false;
        boolean r4 = false;
        boolean facelift2 = false;
        boolean facelift3 = false;
        boolean sh774 = false;

        // The sub-version is checked against 4, then 3, then 2, and any other value, such as 0 or
        // 5, falls through to r3.
        if (deviceRunTimeData.getDeviceFirmwareVersionSub().intValue() == VERSION_FL3) {
            facelift3 = true;
        } else if (deviceRunTimeData.getDeviceFirmwareVersionSub().intValue() == VERSION_FL2) {
            facelift2 = true;
        } else if (deviceRunTimeData.getDeviceFirmwareVersionSub().intValue() == VERSION_775_R4) {
            r4 = true;
        } else {
            r3 = true;
        }

        // Sharky 774 is detected by its device key
        if (StringUtils.startsWith(deviceRunTimeData.getStaticData().getDeviceKey(),
                "sharkytyp774")) { //$NON-NLS-1$
            // StringUtils.startsWith returns false for a null device key, so a device without a
            // key stays non-774.
            sh774 = true;
        }

        // Arguments are passed by position in the field order, so reordering them here would
        // silently mislabel the variant.
        return new SharkyVariant(r3, r4, facelift2, facelift3, sh774);
    }

    /**
     * Sharky variant.
     */
    static final class SharkyVariant implements ISharkyVariant {

        /** R3 variant detected. */
        private final boolean r3;
        /** R4 variant detected. */
        private final boolean r4;
        /** Facelift 2 variant detected. */
        private final boolean facelift2;
        /** Facelift 3 variant detected. */
        private final boolean facelift3;
        /** Sharky774 detected. */
        private final boolean sharky774;

        @Override
        public final boolean isR4OrMore() {
            final boolean ret;

            // The levels are cumulative: a facelift2 or facelift3 device also counts as R4 or
            // more, while an r3 device answers false.
            if (r4 || facelift2 || facelift3) {
                ret = true;
            } else {
                ret = false;
            }

            return ret;
        }

        @Override
        public final boolean isFacelift2OrMore() {
            final boolean ret;

            if (facelift2 || facelift3) {
                ret = true;
            } else {
                ret = false;
            }

            return ret;
        }

        @Override
        public final boolean isFacelift3OrMore() {
            // Facelift 3 is the highest level, so the flag alone answers the question.
            return facelift3;
        }

        /**
         * Create a new SharkyVariant.
         * 
         * @param r3 {@link #r3}
         * @param r4 {@link #r4}
         * @param facelift2 {@link #facelift2}
         * @param facelift3 {@link #facelift3}
         * @param sh774 {@link #sharky774}
         */
        public SharkyVariant(final boolean r3, final boolean r4, final boolean facelift2,
                final boolean facelift3, final boolean sh774) {
            // The constructor only copies the flags and does not check that exactly one version
            // flag is set; createVariant guarantees that for the objects it builds.
            this.r3 = r3;
            this.r4 = r4;
            this.facelift2 = facelift2;
            this.facelift3 = facelift3;
            this.sharky774 = sh774;
        }

        /**
         * @see #r3
         * @return the r3
         */
        @Override
        public final boolean isR3() {
            return r3;
        }

        /**
         * @see #r4
         * @return the r4
         */
        @Override
        public final boolean isR4() {
            return r4;
        }

        /**
         * @see #facelift2
         * @return the facelift2
         */
        @Override
        public final boolean isFacelift2() {
            return facelift2;
        }

        /**
         * @see #facelift3
         * @return the facelift3
         */
        @Override
        public final boolean isFacelift3() {
            return facelift3;
        }

        /**
         * @see #sharky774
         * @return the sharky774
         */
        @Override
        public final boolean isSharky774() {
            return sharky774;
        }

        /**
         * The class is final, so the instanceof check matches only other SharkyVariant instances,
         * which are then compared flag by flag.
         */
        @Override
        public final boolean equals(final Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof SharkyVariant)) {
                return false;
            }
            final SharkyVariant other = (SharkyVariant) o;
            if (this.isR3() != other.isR3()) {
                return false;
            }
            if (this.isR4() != other.isR4()) {
                return false;
            }
            if (this.isFacelift2() != other.isFacelift2()) {
                return false;
            }
            if (this.isFacelift3() != other.isFacelift3()) {
                return false;
            }
            if (this.isSharky774() != other.isSharky774()) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // Each flag adds 79 when true or 97 when false, with the running total multiplied by
            // 59. For example, r3 false gives 1*59+97 = 156 after the first step. Because this
            // uses the same five flags as equals, equal objects get equal hashes.
            final int prime = 59;
            int result = 1;
            result = result * prime + (this.isR3() ? 79 : 97);
            result = result * prime + (this.isR4() ? 79 : 97);
            result = result * prime + (this.isFacelift2() ? 79 : 97);
            result = result * prime + (this.isFacelift3() ? 79 : 97);
            result = result * prime + (this.isSharky774() ? 79 : 97);
            return result;
        }

        @Override
        public final String toString() {
            // The output lists the flags in the order the constructor takes them.
            return "SharkyVariantUtil.SharkyVariant(r3=" + this.isR3() + ", r4=" + this.isR4()
                    + ", facelift2=" + this.isFacelift2() + ", facelift3=" + this.isFacelift3()
                    + ", sharky774=" + this.isSharky774() + ")";
        }
    }
}
