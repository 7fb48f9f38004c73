/*
 * Lists six radio modes, each bound to a fixed communication direction at construction: the modes
 * ending in 1 are unidirectional and the modes ending in 2 are bidirectional.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com;

/** Communication mode for an MBus module.    */
public enum CommunicationMode {

	S1(CommunicationDirection.UNIDIRECTIONAL),
	S2(CommunicationDirection.BIDIRECTIONAL),
	T1(CommunicationDirection.UNIDIRECTIONAL),
	T2(CommunicationDirection.BIDIRECTIONAL),
	C1(CommunicationDirection.UNIDIRECTIONAL),
	C2(CommunicationDirection.BIDIRECTIONAL);
	
	private final CommunicationDirection direction;
	
	private CommunicationMode(CommunicationDirection direction) {
		this.direction = direction;
	}

	private CommunicationDirection getDirection() {
		return direction;
	}
}
