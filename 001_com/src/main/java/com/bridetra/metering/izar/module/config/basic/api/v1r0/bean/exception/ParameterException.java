/*
 * Checked exception that ties an EnumParameterErrorMessage to the IParameter it concerns, which
 * getParameter returns.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;

@ApiBeanMarker
public class ParameterException extends GeneralException {

	private static final long serialVersionUID = -2931634879139128320L;

	/**
	 * Transient, so after the exception is serialized and read back this field is null and
	 * getParameter returns null.
	 */
	private transient IParameter parameter = null;

	public ParameterException(IParameter parameter, EnumParameterErrorMessage detailMessage) {
		super(detailMessage, parameter);
		this.parameter = parameter;
	}

	public ParameterException(IParameter parameter, EnumParameterErrorMessage detailMessage, Throwable cause) {
		// Unlike the two-argument constructor, this one does not pass the parameter to the
		// superclass as message context; only the cause goes along.
		super(detailMessage, cause, new Object[0]);
		this.parameter = parameter;
	}

	public IParameter getParameter() {
		return this.parameter;
	}
}
