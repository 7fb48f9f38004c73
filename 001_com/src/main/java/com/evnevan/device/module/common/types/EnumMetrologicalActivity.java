/*
 * Thirteen selection-key constants, each tied to one distinct single-bit mask from 1 up to 4096,
 * so a combined int can be split back into constants. searchByMask finds one constant by exact
 * mask, and searchByMaskAll walks the bits and collects every matching constant.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumMetrologicalActivity implements ISelectionKey {
    VOLUME_UNIT(1),
    VOLUME_DECIMAL_PLACE(2),
    DISPLAY_DECIMAL_PLACE(4),
    VOLUME_ACCU_SUM(8),
    VOLUME_ACCU_FORWARD(16),
    VOLUME_ACCU_REVERSE(32),
    OFFSET_CORRECTION(64),
    CALIBRATION_FACTOR_Q3(128),
    PK_OFFSET(256),
    METROLOGICAL_ACCU_SELECTION(512),
    ENTER_REPAIR_MODE(1024),
    RENEW_END_OF_LIFE(2048),
    SET_CALIBRATION_FACTOR_Q2(4096);

    private static final List<String> ARGS = Collections.unmodifiableList( new ArrayList<String>(0));

    /**
     * Linear scan for an exact mask match, so a combined value such as 3 matches no constant and
     * yields null, as does 0.
     */
    public static EnumMetrologicalActivity searchByMask(final int mask){
        for(EnumMetrologicalActivity activity : EnumMetrologicalActivity.values()){
            if(activity.getMask() == mask){
                return activity;
            }
        }
        return null;
    }

    public static List<EnumMetrologicalActivity> searchByMaskAll(final int mask){
        final List<EnumMetrologicalActivity> ret = new ArrayList<EnumMetrologicalActivity>();
        // Tests bits 1, 2, 4 up to 4096 in ascending order, so the result follows bit order and
        // bits above 4096 are ignored; e.g. mask 5 gives VOLUME_UNIT then DISPLAY_DECIMAL_PLACE,
        // and 0 gives an empty list.
        for(long pos = 1; pos < SET_CALIBRATION_FACTOR_Q2.getMask() +1; pos=pos<<1){
            final int orValue = (int) (mask & pos);
            if(orValue != 0){
                final EnumMetrologicalActivity activity = EnumMetrologicalActivity.searchByMask(orValue);
                if(activity != null){
                    ret.add(activity);
                }
            }
        }
        return ret;
    }

    private final int mask;

    private EnumMetrologicalActivity(final int mask) {
        this.mask  = mask;
    }

    @Override
    public final String getContext() {
        return (this.getClass().getSimpleName());
    }

    @Override
    public final String getName() {
        return this.name();
    }

    @Override
    public final List<String> getArgs() {
        return ARGS;
    }

    @Override
    public final String getKey() {
        return getContext() + "__" + getName();
    }

    @Override
    public final String toString() {
        return getKey();
    }

    public final int getMask() {
        return mask;
    }


}
