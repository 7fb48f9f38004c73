package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A representation of the literals of the enumeration '<em><b>Data Order Type</b></em>'.
 * <!-- begin-user-doc --> <!-- end-user-doc -->
 *
 */
interface InternalDataOrderType extends Enumerator {

}
