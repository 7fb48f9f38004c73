/*
 * Checks that the connection factory builds the serial-port receiver layer for a BTR application
 * layer on a SERIAL physical layer, and the Bluetooth one on BLUETOOTH. The stick object is loaded
 * with two frames, a run of noise and one long frame, and listens on a local host and port that
 * the settings point the socket writer/reader at. Reserving starts reception, getTelegrams is
 * polled until three frames arrive, and release ends it. The frames must come back whole and in
 * order, with the noise bytes gone.
 */
package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.pc.socket.SocketWriterReaderImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubs.amber.AmberStickStandIn;

/**
 * Radio frames received through an Amber wM-Bus stick on a serial port (the stand-in, bridged to
 * TCP on 127.0.0.1).
 */
public class ApplicationLayerAmberImplTest {

	private static final String FRAME_1 = "1A44A511785634121B077A2A0000002F2F0413E8030000426C1F3C";
	private static final String FRAME_2 = "1A44A511795634121B077A010000002F2F0413A0860100426C1F3C";

	/**
	 * Builds factory settings with no communication layer on top, addressed to the host and port
	 * the stick object exposes; only the physical layer differs between the two factory calls.
	 */
	private static ConfigurationCommunicationSettings settings(final EnumPhysicalLayer physicalLayer, final AmberStickStandIn stick) {
		final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
		settings.setPhysicalLayer(physicalLayer);
		settings.setCommunicationLayer(EnumCommunicationLayer.NONE);
		settings.setIpAdress(stick.getHost());
		settings.setPort(stick.getPort());
		return settings;
	}

	/** A frame of 145 bytes (L-field 90h), longer than a signed byte counts. */
	private static byte[] longFrame() {
		// 0x91 is 145 bytes: the L-field 0x90 (144) counts the bytes after itself, and the L-field
		// byte is added to that.
		final byte[] frame = new byte[0x91];
		frame[0] = (byte) 0x90;
		frame[1] = 0x44;
		// Each byte from index 2 on has its top bit set, e.g. index 2 gives 0x82, so the content
		// is full of values that read as negative when taken as signed bytes.
		for (int i = 2; i < frame.length; i++) {
			frame[i] = (byte) (0x80 | i);
		}
		return frame;
	}

	@Test
	public void aReceiverOnASerialPortIsTheAmberStick() throws IOException {
		try (AmberStickStandIn stick = new AmberStickStandIn(20)) {
			stick.hear(HexString.getByteArray(FRAME_1));
			// Three bytes that do not form a frame; none of them may show up in the result.
			stick.hear(HexString.getByteArray("00AA55"));
			stick.hear(longFrame());
			stick.hear(HexString.getByteArray(FRAME_2));

			final ConfigurationCommunicationSettings settings = settings(EnumPhysicalLayer.SERIAL, stick);
			final IApplicationLayerBtr receiver = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
					.createAppLayer(IApplicationLayerBtr.class, new SocketWriterReaderImpl(), settings);
			assertTrue(receiver instanceof ApplicationLayerAmberImpl);
			receiver.reserve(settings);
			assertEquals(EnumConnectionServiceStatus.RESERVED, receiver.getStatus());

			// each frame reaches the host in chunks of 20 bytes; the noise between them is dropped
			final List<RawMessage> frames = new ArrayList<>();
			// Polling stops at three frames or after five seconds, so a lost frame fails the count
			// below instead of hanging the test.
			final long end = System.currentTimeMillis() + 5000;
			while (frames.size() < 3 && System.currentTimeMillis() < end) {
				frames.addAll(receiver.getTelegrams());
			}
			receiver.release();

			assertEquals(3, frames.size());
			assertEquals(FRAME_1, HexString.getString(frames.get(0).getRawFrame()));
			// The long frame has no hex constant, so it is compared byte for byte.
			assertArrayEquals(longFrame(), frames.get(1).getRawFrame());
			assertEquals(FRAME_2, HexString.getString(frames.get(2).getRawFrame()));
			assertEquals(EnumModuleType.R3, frames.get(2).getModuleType());
			assertEquals(EnumConnectionServiceStatus.NOT_RESERVED, receiver.getStatus());

			// on Bluetooth the receiver is the BTR
			assertTrue(PrimaryModuleService.INSTANCE.getConnectionFactoryService().createAppLayer(IApplicationLayerBtr.class,
					new SocketWriterReaderImpl(), settings(EnumPhysicalLayer.BLUETOOTH, stick)) instanceof BtrReceiver);
		}
	}
}
