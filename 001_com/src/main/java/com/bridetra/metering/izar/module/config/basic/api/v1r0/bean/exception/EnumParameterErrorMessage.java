/*
 * Codes stating why a parameter or the value given for it was rejected. ParameterException and
 * ParameterRuntimeException each pair one of these with the IParameter concerned.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;

/**
 * Parameter specific error messages
 */
@ApiBeanMarker
public enum EnumParameterErrorMessage implements IEnumErrorCode<EnumParameterErrorMessage> {
    /**
     * The constants fall into prefix groups: PARAMETER_ codes describe the parameter itself,
     * VALUE_ codes the value supplied for it, and OSN_ codes the OSN value.
     */
    PARAMETER_ATTRIBUTE_NOT_SUPPORTED,
    PARAMETER_INACTIVE,
    PARAMETER_INVISIBLE,
    PARAMETER_MULTIPLICITY_MISMATCH,
    PARAMETER_READONLY,
    PARAMETER_TYPE_MISMATCH,
    PARAMETER_TYPE_NULL,
    PARAMETER_UNKNOWN,
    PARAMETER_NULL,
    UNKNOWN_ERROR,
    VALUE_DUE_DATE_BEFORE_CURRENT_DATE,
    VALUE_EMPTY,
    VALUE_ENERGY_NOT_ON_FIRST_POSITION,
    VALUE_OUT_OF_RANGE,
    VALUE_OVERFLOW_LOWER_THAN_UNDERFLOW,
    VALUE_SPDE_NUMBER_INVALID,
    VALUE_TARIFF_CLEAR_NECESSARY,
    VALUE_TELEGRAM_EMPTY,
    VALUE_TELEGRAM_TOO_LONG,
    VALUE_UNDERFLOW_HIGHER_THAN_OVERFLOW,
    VALUE_UNKNOWN,
    VALUE_VOLUME_NOT_ON_FIRST_POSITION,
    VALUE_DISPLAYTEST_MISSING,
    VALUE_FIRMWARE_MISSING,
    VALUE_LIFETIME_MISSING,
    VALUE_ERRORS_MISSING,
    OSN_TOO_LONG,
    OSN_NOT_ASCII,
    VALUE_INVALID_LENGTH;
}
