/*
 * Two selection-key constants, each with an optional HexString configuration exposed by
 * getTelegramConfig; key and toString follow the pattern simple class name, double underscore,
 * constant name.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumWiredTelegramm  implements ISelectionKey {
    /**
     * CUSTOM carries no configuration, so getTelegramConfig returns null for it and callers must
     * check before use.
     */
    CUSTOM(null),
    /**
     * Built once when the enum loads, by passing the fixed hex sequence through
     * HexString.getReverted.
     */
    MEAN(HexString.getReverted(new HexString("01 04 03 08 09 0C 0D 0A 19 1B 1A 1E 18 00 00 00 00 00 00 00")));

    private static final List<String> ARGS = Collections.unmodifiableList( new ArrayList<String>(0));

    @Override
    public final List<String> getArgs(){
        return ARGS;
    }

    private HexString telegramConfig;

    private EnumWiredTelegramm(HexString telegramConfig){
        this.telegramConfig = telegramConfig;
    }

    @Override
    public final String getContext() {
        return this.getClass().getSimpleName();
    }

    @Override
    public final String getKey() {
        return getContext() + "__" + getName();
    }

    @Override
    public final String getName() {
        return this.name();
    }


    @Override
    public final String toString() {
        return getKey();
    }

    public final HexString getTelegramConfig() {
        return telegramConfig;
    }

}
