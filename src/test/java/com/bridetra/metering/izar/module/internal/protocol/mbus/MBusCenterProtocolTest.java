package com.bridetra.metering.izar.module.internal.protocol.mbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.MBusCenterDevice;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.SlaveDevice;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.wired.MBusCenterStandIn;
import stubs.wired.MBusMasterStandIn;
import stubs.wired.MBusMeterStandIn;

/**
 * A wired M-Bus center administered over the bus.
 */
public class MBusCenterProtocolTest {

	/** The caller's progress monitor, never interrupted. */
	private static final ITaskController TASK = (ITaskController) Proxy.newProxyInstance(ITaskController.class.getClassLoader(),
			new Class<?>[] {ITaskController.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);

	/**
	 * A null secondary address leaves the slave without one. The primary is narrowed to a byte, so
	 * values above 127 wrap: 200 becomes -56.
	 */
	private static SlaveDevice slave(final MbusSecondaryAddress secondary, final int primary, final String description, final int baudrate) {
		final SlaveDevice device = new SlaveDevice();
		if (secondary != null) {
			device.setSecondaryAddress(new MbusAddress(secondary));
		}
		device.setPrimaryAddress(new PrimaryAddress((byte) primary));
		device.setDescription(description);
		device.setMBusReadoutBaudrate(baudrate);
		return device;
	}

	private static MBusCenterProtocol selectedCenter(final MBusMasterStandIn master) throws IOException {
		final MBusCenterProtocol center = MBusApplicationLayerTest.connect(new MBusCenterProtocol(WiredDecoder.INSTANCE),
				MBusApplicationLayerTest.settings(master));
		// The center is always reached by secondary address, never by the primary 5 it was created
		// with.
		center.sendSelect(new MbusAddress(new MbusSecondaryAddress("HYD-90-0E-00004711")));
		return center;
	}

	@Test
	public void identifiesLogsInAndChangesTheDeviceList() throws Exception {
		try (MBusMasterStandIn master = new MBusMasterStandIn(new MBusCenterStandIn(5, "00004711", 1234, 5678),
				new MBusMeterStandIn(1, "12345678", "ABC", 1, 7, 12345))) {
			final MBusCenterProtocol center = selectedCenter(master);
			final MBusCenterDevice identity = center.identifyCenter();
			assertEquals("UHYD900E00004711000", identity.getDeviceId().getUid());
			// 2400 is the center's baud rate before setICBaudrate changes it further down.
			assertEquals(2400, identity.getMBusBaudrate());
			assertTrue(identity.isMemory());
			assertFalse(identity.isMaintenanceModeActive());
			assertEquals("1.2", identity.getFirmware());

			center.login("1234", "5678");
			// A freshly created center holds no slave entries.
			assertTrue(center.readDeviceList().isEmpty());
			center.writeDeviceList(Arrays.asList(slave(new MbusSecondaryAddress("ABC-01-07-12345678"), 1, "flat 1", 2400),
					slave(null, 2, "flat 2 " + "0123456789".repeat(7) + "abcde", 9600)), TASK);
			final List<SlaveDevice> devices = center.readDeviceList();
			assertEquals(2, devices.size());
			assertEquals("UABC010712345678000", devices.get(0).getSecondaryAddress().getUid());
			// the whole 82 characters of a description come back
			assertEquals("flat 2 " + "0123456789".repeat(7) + "abcde", devices.get(1).getDescription());
			assertEquals(9600, devices.get(1).getMBusReadoutBaudrate());
			// The address type read back equals the primary number 2 written for the second slave.
			assertEquals(2, ((PrimaryAddress) devices.get(1).getPrimaryAddress()).getAddressType());

			center.setMaintenanceMode(true);
			assertTrue(center.getMaintenanceMode());
			center.setICBaudrate(9600);
			// The baud rate change becomes visible in the next identification.
			assertEquals(9600, center.identifyCenter().getMBusBaudrate());
		}
	}

	@Test
	public void keepsACustomerNumberRecord() throws Exception {
		try (MBusMasterStandIn master = new MBusMasterStandIn(new MBusCenterStandIn(5, "00004711", 1234, 5678))) {
			final MBusCenterProtocol center = selectedCenter(master);
			center.login("1234", "5678");
			final SlaveDevice customer = new SlaveDevice();
			// This record carries only customer fields and a baud rate, with no meter addresses.
			customer.setCustomerAddress("4711");
			customer.setCustomerNumber("815");
			customer.setMBusReadoutBaudrate(2400);
			center.writeDeviceList(Arrays.asList(customer), TASK);
			final SlaveDevice back = center.readDeviceList().get(0);
			// The customer number comes back zero-padded to twelve digits: "815" becomes nine
			// zeros followed by 815.
			assertEquals("000000000815", back.getCustomerNumber());
			assertEquals(2400, back.getMBusReadoutBaudrate());
		}
	}

	@Test
	public void refusesAWrongLogin() throws Exception {
		try (MBusMasterStandIn master = new MBusMasterStandIn(new MBusCenterStandIn(5, "00004711", 1234, 5678))) {
			final MBusCenterProtocol center = selectedCenter(master);
			try {
				// The center stays silent on a wrong password, so the login fails as a timeout
				// rather than as a refusal.
				center.login("1234", "1111");
				fail("wrong password");
			} catch (final IOException expected) {
				assertEquals("Timeout occured", expected.getMessage());
			}
			try {
				// Without a valid login the change is rejected with some IOException, and the mode
				// reads back as still off.
				center.setMaintenanceMode(true);
				fail("not logged in");
			} catch (final IOException expected) {
				assertFalse(center.getMaintenanceMode());
			}
		}
	}
}
