/*
 * Abstract base for computing SHA-RKY telegram lengths from generic RAM data and a data
 * information block. Subclasses implement calculate. match pairs a subclass with a telegram
 * contents enumeration value. calculateDif is a static helper that maps three codes to a length
 * from 1 to 3.
 */
package com.evnevan.device.module.common.sharky.telegram;

import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.evnevan.device.module.common.IDataInformationBlock;

/**
 * Abstract functionality to calculate the lengths of each type of telegram in SHA-RKY.
 */
public abstract class AbstractLengthCalculator<E extends IEnumParameters> {

    protected static final String CALCULATION_ERROR = "Calculation error: ";

    public abstract int calculate(final IGenericRamData<E> genericRamData, final IDataInformationBlock dib);

    public boolean match(final CommunicationTelegramContentsEnumeration telegramLengthType) {
        // Compares exact runtime classes, so a subclass of the registered calculator class does
        // not match.
        return this.getClass().equals(telegramLengthType.getLengthCalculatorClass());
    }

    /**
     * Examples: dib 0, tab 0, rab 1 gives 1; dib 0, tab 2 gives 2; dib 0, tab 5 gives 3.
     */
    public static final int calculateDif(final int dib, final int tab, final int rab) {

        int resultLength;

        switch (dib) {
            case 0x00:
                if (tab == 0x00) {
                    if (rab < 2) {
                        resultLength = 1;
                    } else {
                        resultLength = 2;
                    }
                } else {
                    if (tab < 0x04) {
                        resultLength = 2;
                    } else {
                        resultLength = 3;
                    }
                }
                break;
            case 0x01:
                // For dib 1, rab has no effect; only tab below 4 gives 2.
                if (tab < 0x04) {
                    resultLength = 2;
                } else {
                    resultLength = 3;
                }
                break;
            case 0x02:
                resultLength = 3;
                break;
            default:
                // Any dib other than 0, 1 or 2 throws, passing all three inputs to the exception.
                throw new ParameterUnknownValueException(CALCULATION_ERROR, dib, tab, rab);
        }
        return resultLength;
    }
}
