package com.bridetra.metering.izar.module.internal.protocol.mbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.MbusFrameBuilder;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.DelegatingWriterReader;
import com.bridetra.metering.izar.module.internal.protocol.utils.ConnectionFactoryService;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.osintegration.pc.socket.SocketWriterReaderImpl;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceConfigurationError;

import org.junit.Test;

import tec.uom.se.unit.Units;

import stubs.wired.MBusMasterStandIn;
import stubs.wired.MBusMeterStandIn;

/**
 * Two meters on a wired M-Bus, reached through an M-Bus master over TCP.
 */
public class MBusApplicationLayerTest {

	/** Settings of an M-Bus master reached over Ethernet: short answer timeout, no retries. */
	public static ConfigurationCommunicationSettings settings(final MBusMasterStandIn master) {
		// With no retries, an address that never answers fails on its first wait with an
		// IOException reading "Timeout occured", which the timeout tests compare exactly.
		final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
		settings.setPhysicalLayer(EnumPhysicalLayer.ETHERNET);
		settings.setIpAdress(master.getHost());
		settings.setPort(master.getPort());
		settings.setMbusBaudrate(9600);
		settings.setTimeoutNoAnswer(100);
		settings.setRetries(0);
		return settings;
	}

	/** Joins the layer to the socket as the connection factory does, and reserves it. */
	public static <T extends MBusApplicationLayer> T connect(final T layer, final ConfigurationCommunicationSettings settings)
			throws IOException {
		// The layer talks to the socket through a delegating writer-reader, and that writer-reader
		// is in place before reserve is handed the master's host and port.
		final DelegatingWriterReader writerReader = new DelegatingWriterReader();
		writerReader.setPhysicalWriterReader(new SocketWriterReaderImpl());
		layer.setCommunicationWriterReader(writerReader);
		layer.reserve(settings);
		// The generic return lets callers keep the concrete type, such as MBusCenterProtocol,
		// without a cast.
		return layer;
	}

	/**
	 * The two meters sit at primary addresses 1 and 2 and share the manufacturer ABC and the id
	 * prefix 123456, which the wildcard search test depends on. Their last arguments come back as
	 * thousandths of a cubic metre: 12345 decodes as 12.345 m3 and 777 as 0.777 m3.
	 */
	public static MBusMasterStandIn twoMeters() throws IOException {
		return new MBusMasterStandIn(new MBusMeterStandIn(1, "12345678", "ABC", 1, 7, 12345),
				new MBusMeterStandIn(2, "12345699", "ABC", 1, 7, 777));
	}

	/** Meter id and volume of a decoded answer. */
	public static String decoded(final RawMessage answer) {
		// The answer is decoded by the same WiredDecoder the layer was built with.
		final MeasurementReadingData<?, ?> reading = (MeasurementReadingData<?, ?>) WiredDecoder.INSTANCE.interpretFull(answer);
		String volume = null;
		// If several quantities are present, the last one wins. With none, volume stays null and
		// the result ends in "null".
		for (final AbstractMeasurementData<?> value : reading.getMainMeasurement()) {
			if (value instanceof MeasurementQuantity) {
				final MeasurementQuantity<?, ?> quantity = (MeasurementQuantity<?, ?>) value;
				// Cubic metres print as " m3". Any other unit prints through its own toString.
				volume = quantity.getVal() + (Units.CUBIC_METRE.equals(quantity.getUnit()) ? " m3" : " " + quantity.getUnit());
			}
		}
		return reading.getFrameDescription().getMeterId().getUid() + " " + volume;
	}

	@Test
	public void readsBothMetersByPrimaryAndSecondaryAddress() throws Exception {
		try (MBusMasterStandIn master = twoMeters()) {
			final MBusApplicationLayer layer = connect(new MBusApplicationLayer(WiredDecoder.INSTANCE), settings(master));
			// A one-byte primary address selects meter 1. The secondary address on the next select
			// instead picks meter 2 by manufacturer, version, medium and id.
			layer.sendSelect(new PrimaryAddress((byte) 1));
			assertEquals("UABC010712345678000 12.345 m3", decoded(layer.sendReqUd2()));
			layer.sendSelect(new MbusAddress(new MbusSecondaryAddress("ABC-01-07-12345699")));
			assertEquals("UABC010712345699000 0.777 m3", decoded(layer.sendReqUd2()));
			// identification: an application reset, then the data
			assertEquals("UABC010712345699000 0.777 m3", decoded(layer.identifyDevice()));
			// After the deselect, no meter is selected, so the following request must time out.
			layer.deselectDevice();
			// deselected, no meter answers at FDh any more
			try {
				layer.sendReqUd2();
				fail("nothing is selected");
			} catch (final IOException expected) {
				assertEquals("Timeout occured", expected.getMessage());
			}
		}
	}

	@Test
	public void theFactoryRefusesTheMeterLayerWithoutALicence() throws IOException {
		try (MBusMasterStandIn master = twoMeters()) {
			// The factory builds the layer with its licensed interpreter rather than WiredDecoder.
			// It refuses with a ServiceConfigurationError whose cause carries the licence message.
			new ConnectionFactoryService().createAppLayer(IApplicationLayerMBus.class, new SocketWriterReaderImpl(), settings(master));
			fail("the wired interpreter needs a licence");
		} catch (final ServiceConfigurationError expected) {
			assertEquals("Invalid license", expected.getCause().getMessage());
		}
	}

	@Test
	public void anAddressNoMeterHasTimesOut() throws Exception {
		try (MBusMasterStandIn master = twoMeters()) {
			final MBusApplicationLayer layer = connect(new MBusApplicationLayer(WiredDecoder.INSTANCE), settings(master));
			try {
				// A secondary select waits for an acknowledge, so an unknown id fails at the
				// select itself.
				layer.sendSelect(new MbusAddress(new MbusSecondaryAddress("ABC-01-07-99999999")));
				fail("no meter has the address");
			} catch (final IOException expected) {
				assertEquals("Timeout occured", expected.getMessage());
			}
			// A primary select raises nothing even for an absent address; the failure only shows
			// up at the data request.
			layer.sendSelect(new PrimaryAddress((byte) 9));
			try {
				layer.sendReqUd2();
				fail("no meter has primary address 9");
			} catch (final IOException expected) {
				assertEquals("Timeout occured", expected.getMessage());
			}
		}
	}

	@Test
	public void wildcardSearchFindsBothMeters() throws Exception {
		try (MBusMasterStandIn master = twoMeters()) {
			final MBusCenterProtocol layer = connect(new MBusCenterProtocol(WiredDecoder.INSTANCE), settings(master));
			// both meters answer a wildcard select: the search sees the collision, one meter its acknowledge
			final byte[] both = layer.sendSelectDeviceSearch(new MbusAddress(new MbusSecondaryAddress("ABC-01-07-123456FF"))).getRawFrame();
			assertFalse(MbusFrameBuilder.isAckFrame(both));
			// "1234567F" matches only 12345678, so a single acknowledge comes back.
			assertTrue(MbusFrameBuilder.isAckFrame(layer.sendSelectDeviceSearch(new MbusAddress(new MbusSecondaryAddress("ABC-01-07-1234567F"))).getRawFrame()));

			final List<String> found = new ArrayList<>();
			for (final MbusAddress address : DeviceSearch.search(layer, WiredDecoder.INSTANCE)) {
				found.add(address.getUid());
			}
			// The order in which the search finds meters is not asserted, so the uids are sorted
			// naturally before they are compared.
			found.sort(null);
			assertEquals("[UABC010712345678000, UABC010712345699000]", found.toString());
		}
	}
}
