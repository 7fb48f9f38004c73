/*
 * Holds two byte arrays behind IDibVib, taking dib from a record's value bytes and vib from its
 * raw bytes. Both arrays are cloned on construction and on every get, so neither the caller nor
 * the record shares the stored arrays. A null record or null array becomes an empty array.
 * addRecords appends one block per record to the caller's list.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IDibVib;

import java.util.ArrayList;
import java.util.List;

public final class DibVibBlock implements IDibVib {

	private final byte[] dib;

	private final byte[] vib;

	private DibVibBlock(MBusDataRecord record) {
		if (record == null) {
			dib = new byte[0];
			vib = new byte[0];
			return;
		}
		if (record.getValueBytes() == null) {
			dib = new byte[0];
		} else {
			dib = record.getValueBytes().clone();
		}
		if (record.getRawBytes() == null) {
			vib = new byte[0];
		} else {
			vib = record.getRawBytes().clone();
		}
	}

	private DibVibBlock(byte[] dib, byte[] vib) {
		if (dib == null) {
			this.dib = new byte[0];
		} else {
			this.dib = dib.clone();
		}
		if (vib == null) {
			this.vib = new byte[0];
		} else {
			this.vib = vib.clone();
		}
	}

	@Override
	public final byte[] getDib() {
		return dib.clone();
	}

	@Override
	public final byte[] getVib() {
		return vib.clone();
	}

	private static List<IDibVib> fromRecords(List<MBusDataRecord> records) {
		List<IDibVib> dibVibList = new ArrayList<IDibVib>();
		for (MBusDataRecord record : records) {
			dibVibList.add(new DibVibBlock(record));
		}
		return dibVibList;
	}

	public static void addRecords(List<IDibVib> dibVibList, List<MBusDataRecord> records) {
		for (MBusDataRecord record : records) {
			dibVibList.add(new DibVibBlock(record));
		}
	}

}
