/*
 * Drives ApplicationLayerWiredMBusImpl and ApplicationLayerCenterImpl straight on an opened socket
 * writer/reader pointed at an MBusMasterStandIn. The first test reads one meter by primary address
 * Y1 and the other by selecting its secondary address and sending REQ_UD2, decoding both to text.
 * It then checks that unknown addresses give an empty list and a failed select. The second test
 * selects a center by secondary address and reads its simple identification.
 */
package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.protocol.mbus.MBusApplicationLayerTest;
import com.bridetra.metering.izar.module.internal.protocol.mbus.WiredDecoder;
import com.bridetra.metering.izar.module.osintegration.pc.socket.SocketWriterReaderImpl;

import java.util.List;

import org.junit.Test;

import stubs.wired.MBusCenterStandIn;
import stubs.wired.MBusMasterStandIn;

/**
 * Two meters on a wired M-Bus through the older transceiver, which works directly on the physical writer/reader.
 */
public class ApplicationLayerWiredMBusImplTest {

	@Test
	public void readsBothMetersByPrimaryAndSecondaryAddress() throws Exception {
		try (MBusMasterStandIn master = MBusApplicationLayerTest.twoMeters()) {
			final SocketWriterReaderImpl socket = new SocketWriterReaderImpl();
			socket.setCommunicationSettings(MBusApplicationLayerTest.settings(master));
			assertTrue(socket.open());
			final ApplicationLayerWiredMBusImpl layer = new ApplicationLayerWiredMBusImpl(null);
			layer.setWriterReader(socket);
			// One try and a 150 no-answer wait mean each absent address is asked only once.
			layer.setReadNoAnswer(150);
			layer.setMaxTries(1);

			// The result is a list of responses; the first one is decoded with its own timestamp.
			final List<Response> first = layer.getStandardTelegram(new MBusPrimaryIdentifier("Y1"), null, true);
			assertEquals("UABC010712345678000 12.345 m3",
					MBusApplicationLayerTest.decoded(new RawMessage(first.get(0).getByteArray(), first.get(0).getTimestamp())));
			// True here because a meter with this secondary address is on the bus; the select
			// below returns false for one that is not.
			assertTrue(layer.sendSelect(new MBusSecondaryIdentifier("ABC-01-07-12345699")));
			// After the select, REQ_UD2 reads the selected meter, which gives its 0.777 m3 rather
			// than the first meter's value.
			final Response second = layer.sendReqUd2();
			assertEquals("UABC010712345699000 0.777 m3", MBusApplicationLayerTest.decoded(new RawMessage(second.getByteArray(), 0L)));

			// no meter has primary address 9 or the secondary address: nothing comes back
			assertTrue(layer.getStandardTelegram(new MBusPrimaryIdentifier("Y9"), null).isEmpty());
			assertFalse(layer.sendSelect(new MBusSecondaryIdentifier("ABC-01-07-99999999")));
		}
	}

	@Test
	public void identifiesACenter() throws Exception {
		// The center's "00004711" is the identification part of the secondary address selected
		// below.
		try (MBusMasterStandIn master = new MBusMasterStandIn(new MBusCenterStandIn(5, "00004711", 1234, 5678))) {
			final SocketWriterReaderImpl socket = new SocketWriterReaderImpl();
			socket.setCommunicationSettings(MBusApplicationLayerTest.settings(master));
			assertTrue(socket.open());
			final ApplicationLayerCenterImpl layer = new ApplicationLayerCenterImpl(WiredDecoder.INSTANCE);
			layer.setWriterReader(socket);
			layer.setReadNoAnswer(150);
			layer.setMaxTries(1);
			final MBusSecondaryIdentifier id = new MBusSecondaryIdentifier("HYD-90-0E-00004711");
			assertTrue(layer.sendSelect(id));
			// identifyCenterSimple runs on the center already selected above.
			final CenterConfiguration center = layer.identifyCenterSimple(id);
			assertEquals(Integer.valueOf(2400), center.getMBusBaudrate());
			assertTrue(center.getHasMemory());
			assertFalse(center.getIsMaintenanceModeActive());
		}
	}
}
