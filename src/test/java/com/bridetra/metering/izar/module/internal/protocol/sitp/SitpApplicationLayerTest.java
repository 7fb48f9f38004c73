/*
 * Checks key management over SITP on a layer that the factory stacks on a wired M-Bus layer. Each
 * test starts a meter holding key 0x30, version 1, behind an MBusMasterStandIn. sitpOn connects an
 * M-Bus layer, selects the meter by secondary address and stacks SITP on it with the given
 * wrapping key. Each test first reads the active keys, then sets, resets or deletes keys, and
 * inspects the meter object directly to confirm what changed. The second test covers two refusals:
 * an error status answered by the meter, and a SitpException raised by the layer itself.
 */
package com.bridetra.metering.izar.module.internal.protocol.sitp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.EnumSitpStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationList;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.MBusApplicationLayer;
import com.bridetra.metering.izar.module.internal.protocol.mbus.MBusApplicationLayerTest;
import com.bridetra.metering.izar.module.internal.protocol.utils.ConnectionFactoryService;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;

import java.io.IOException;

import org.junit.Test;

import stubs.wired.MBusMasterStandIn;
import stubs.wired.MBusMeterStandIn;

/**
 * A meter's keys managed over SITP, stacked on the wired M-Bus layer.
 */
public class SitpApplicationLayerTest {

	/**
	 * Secondary address of the meter, used both as the SITP device address and for the select; it
	 * matches the "12345678" and "ABC" given to the meter below.
	 */
	private static final String METER = "ABC-01-07-12345678";
	private static final HexString MASTER_KEY = new HexString("00CF3BA3E3CC6CC2887CA4115725F521");
	private static final HexString NEW_KEY = new HexString("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF");

	private static MBusMeterStandIn meter() {
		// The meter's key 0x30, version 1, is MASTER_KEY, the same id, version and key the tests
		// give to SitpKeyInformation, so the layer's wrapping key matches what the meter holds.
		return new MBusMeterStandIn(1, "12345678", "ABC", 1, 7, 0).withKey(0x30, 1, MASTER_KEY.getByteArray());
	}

	/** The SITP layer the factory stacks on an M-Bus layer that has selected the meter. */
	private static IApplicationLayerSitp sitpOn(final MBusMasterStandIn master, final SitpKeyInformation key) throws IOException {
		final ConfigurationCommunicationSettings settings = MBusApplicationLayerTest.settings(master);
		settings.setSitpDeviceAddress(new MbusSecondaryAddress(METER));
		settings.setSitpKeyInformation(key);
		// The M-Bus layer is connected and the meter selected before the factory stacks SITP on
		// this layer.
		final MBusApplicationLayer mbus = MBusApplicationLayerTest.connect(new MBusApplicationLayer(null), settings);
		mbus.sendSelect(new MbusAddress(new MbusSecondaryAddress(METER)));
		return new ConnectionFactoryService().createAppLayerOnTop(IApplicationLayerSitp.class, mbus, settings);
	}

	@Test
	public void setsAKeyAndReadsItBack() throws IOException {
		final MBusMeterStandIn meter = meter();
		try (MBusMasterStandIn master = new MBusMasterStandIn(meter)) {
			final IApplicationLayerSitp sitp = sitpOn(master, new SitpKeyInformation(0x30, 1, MASTER_KEY));
			// At first only one key is listed: the 0x30 that meter() installs.
			assertEquals(1, sitp.keyReadActiveWithCounters().getContent().size());

			assertEquals(EnumSitpStatus.SUCCESS, sitp.keySetNew(0x31, 2, NEW_KEY));
			// Read from the meter object, not through SITP, so this shows the key really changed
			// on the meter.
			assertArrayEquals(NEW_KEY.getByteArray(), meter.getKey(0x31));
			final SitpKeyInformationList keys = sitp.keyReadActiveWithCounters();
			assertEquals(2, keys.getKeyById(0x31).getKeyVersion());
			// After the set, key 0x30 shows counter 1.
			assertEquals(1, keys.getKeyById(0x30).getKeyCounter());

			assertEquals(EnumSitpStatus.SUCCESS, sitp.keyResetVersion(0x31));
			// keyResetVersion takes 0x31 from version 2 to 0; the delete below passes that version
			// 0.
			assertEquals(0, sitp.keyReadActiveWithCounters().getKeyById(0x31).getKeyVersion());
			assertEquals(EnumSitpStatus.SUCCESS, sitp.keyDelete(0x31, 0));
			assertNull(meter.getKey(0x31));
		}
	}

	@Test
	public void refusesWrongKeyIds() throws IOException {
		final MBusMeterStandIn meter = meter();
		try (MBusMasterStandIn master = new MBusMasterStandIn(meter)) {
			final IApplicationLayerSitp sitp = sitpOn(master, new SitpKeyInformation(0x30, 1, MASTER_KEY));
			// The meter's active keys are read before the delete.
			sitp.keyReadActiveWithCounters();
			// the meter answers with the status that it holds no key 0x35
			assertEquals(EnumSitpStatus.DATA_ERROR_UNKNOWN_INVALID_KEY_ID_VERSION, sitp.keyDelete(0x35, 1));
			// a wrapping key id the meter does not list is refused before anything is sent
			final IApplicationLayerSitp unknown = sitpOn(master, new SitpKeyInformation(0x33, 1, MASTER_KEY));
			// Reading the list gives this layer the meter's keys, among which 0x33 is absent.
			unknown.keyReadActiveWithCounters();
			try {
				unknown.keySetNew(0x32, 1, NEW_KEY);
				fail("the meter has no key 0x33");
			} catch (final SitpException expected) {
				// The refused set leaves the meter without a key 0x32.
				assertNull(meter.getKey(0x32));
			}
		}
	}
}
