/*
 * Maps a function field constant to a number: INSTANT 0, MAX 1, MIN 2, ERROR 3, and any other
 * constant -1.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public final class FunctionFieldWrapper {

    /**
     * @return the number of the function field or -1.
     */
    public static int getIntegerFromEnum(SemanticValueMBus.EnumFunctionField functionField) {
        // A null argument makes this switch throw NullPointerException.
        switch (functionField) {
            case INSTANT:
                return 0;
            case MAX:
                return 1;
            case MIN:
                return 2;
            case ERROR:
                return 3;
            default:
                return -1;
        }
    }
}
