package com.evnevan.device.module.common.message;

/**
 * The Enum EnumMessageProgress.
 */
public enum EnumMessageProgress {

	/** The read error log */
	READ_ERROR_LOG,

	/** The read log */
	READ_LOG,

	/** The read log x */
	READ_LOG_X,

	/** The read legal log */
	READ_LEGAL_LOG,

	/** The read log periodical */
	READ_LOG_PERIODICAL;
}
