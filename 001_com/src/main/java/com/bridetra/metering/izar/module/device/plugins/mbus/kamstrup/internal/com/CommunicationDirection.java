package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

/** Direction of a communication mode: send only, or send and receive.    */
public enum CommunicationDirection {
	UNIDIRECTIONAL,
	BIDIRECTIONAL;
}
