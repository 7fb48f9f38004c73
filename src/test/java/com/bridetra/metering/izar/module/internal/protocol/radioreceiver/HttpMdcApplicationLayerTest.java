/*
 * Checks the MDC application layer that the connection factory builds from an IP address alone.
 * The layer is RESERVED on creation and registers devices by EUI. After reserve it returns the
 * concentrator's logged telegrams in the order they were heard, with the device EUI as end point
 * and the port and frame counter as metadata. The second test opens two layers on one concentrator
 * address: the later layer adopts the open session, the earlier one fails once that session is
 * released, and it reports ERROR after the concentrator closes.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc.IApplicationlayerMdc;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc.MdcRegisterInfo;
import com.bridetra.metering.izar.module.internal.protocol.utils.ConnectionFactoryService;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.wired.MdcStandIn;

/**
 * Frames collected by a Mobile Data Concentrator (the stand-in on 127.0.0.1) over HTTP.
 */
public class HttpMdcApplicationLayerTest {

	/**
	 * The device address is "26011F" plus the last two EUI characters, e.g.
	 * "70B3D5E75E000001".substring(14) is "01", giving "26011F01"; all devices share the same
	 * session key.
	 */
	private static MdcRegisterInfo device(final String eui) {
		final MdcRegisterInfo info = new MdcRegisterInfo();
		info.setDevEUI(eui);
		info.setDevAddress("26011F" + eui.substring(14));
		info.setNetworkSessionKey("000102030405060708090A0B0C0D0E0F");
		return info;
	}

	private static IApplicationlayerMdc mdcLayer(final String address) {
		final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
		settings.setIpAdress(address);
		// No writer/reader is passed; only the address is set.
		return new ConnectionFactoryService().createAppLayer(IApplicationlayerMdc.class, null, settings);
	}

	@Test
	public void registersDevicesAndCollectsTheirTelegrams() throws IOException {
		try (MdcStandIn mdc = new MdcStandIn()) {
			final IApplicationlayerMdc layer = mdcLayer(mdc.getAddress());
			assertEquals(EnumConnectionServiceStatus.RESERVED, layer.getStatus());

			layer.registerDevices(Arrays.asList(device("70B3D5E75E000001"), device("70B3D5E75E000002")));
			// The MdcStandIn logs telegrams only from registered EUIs, so registerDevices has to
			// run before these calls; hear returns whether the telegram was logged.
			mdc.hear("70B3D5E75E000001", 2, new byte[] {0x40, 0x01, 0x02});
			mdc.hear("70B3D5E75E000002", 3, new byte[] {0x40, 0x05});
			mdc.hear("70B3D5E75E000001", 2, new byte[] {0x40, 0x03});
			assertFalse("an unregistered device is not logged", mdc.hear("70B3D5E75E000009", 2, new byte[] {0x40}));

			layer.reserve(layer.getParams());
			final List<RawMessage> telegrams = layer.getTelegrams();
			assertEquals(3, telegrams.size());
			assertArrayEquals(new byte[] {0x40, 0x05}, telegrams.get(1).getRawFrame());
			assertEquals("70B3D5E75E000002", telegrams.get(1).getEndPoint().getUid());
			assertEquals("3", telegrams.get(1).getMetaData("framePort"));
			// The third telegram is the second one heard from device ...01 and carries frame
			// counter 1.
			assertEquals("1", telegrams.get(2).getMetaData("frameCounter"));
			layer.release();
		}
	}

	@Test
	public void adoptsTheOpenSessionAndReportsAGoneConcentrator() throws IOException {
		// Not in try-with-resources, because the concentrator is closed by hand at the end, after
		// the session checks.
		final MdcStandIn mdc = new MdcStandIn();
		final String address = mdc.getAddress();
		final IApplicationlayerMdc first = mdcLayer(address);
		first.reserve(first.getParams());
		// the MDC answers 400 with the open session, which the second layer takes over
		final IApplicationlayerMdc second = mdcLayer(address);
		second.reserve(second.getParams());
		assertEquals(0, second.getTelegrams().size());
		second.release();
		try {
			first.getTelegrams();
			fail("the session was closed");
		} catch (final IOException expected) {
			// the MDC no longer knows the session
		}
		mdc.close();
		// Asked only after the concentrator is gone; the earlier layer then reports ERROR.
		assertEquals(EnumConnectionServiceStatus.ERROR, first.getStatus());
	}
}
