package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

/** Interval whose last full period a due date value belongs to.    */
public enum DueDateInterval {
	DAILY,
	MONTHLY,
	YEARLY;
}
