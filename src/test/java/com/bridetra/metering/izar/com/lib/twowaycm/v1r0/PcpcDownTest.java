/*
 * Builds a downlink document holding a command transaction order and a lurk request, writes it to
 * XML with simple-xml's Persister and reads it back. The helpers assemble the object tree from the
 * bottom up: commands go into sequences, sequences and radio information into the order, and
 * entries into the lurk request. order() then joins them under one root. The round trip must keep
 * attributes, element text and list order. A second test writes the cancel and state requests on
 * their own. A third checks that a missing required member fails both writing and reading, with a
 * message naming that member.
 */
package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/**
 * Two-way downlink: a pcpcDown document with a command transaction order and a lurk request,
 * written with simple-xml and read back.
 */
public class PcpcDownTest {

	/**
	 * Each command carries its message type as the type attribute and its hex data as element
	 * text, as the assertion on the written XML shows.
	 */
	private static DmCommandData command(final DmDownLinkMessageType type, final String data) {
		final DmCommandData command = new DmCommandData();
		command.setType(type);
		command.setValue(data);
		return command;
	}

	private static DmCommandSequence sequence(final DmCommandData... commands) {
		final DmCommandSequence sequence = new DmCommandSequence();
		// The list is copied into an ArrayList because Arrays.asList gives a fixed-size list. The
		// varargs order is the order in which the commands are written and read back.
		sequence.setCommand(new ArrayList<>(Arrays.asList(commands)));
		return sequence;
	}

	private static DmPTLEntry lurk(final String meterAddress, final int duration) {
		final DmPTLEntry entry = new DmPTLEntry();
		entry.setMeterAddress(meterAddress);
		entry.setDuration(duration);
		// Every lurk entry gets the same MIdTx of 5, so only the address and the duration tell the
		// entries apart.
		entry.setMIdTx(5);
		return entry;
	}

	private static PcpcDown order() {
		final DmRadioInformation radio = new DmRadioInformation();
		radio.setMId(5L);
		radio.setType(DmDownLinkRadioType.AUTO);
		final DmCommandSequences sequences = new DmCommandSequences();
		// There are two sequences: the first holds two commands and the second holds one. The
		// round-trip test reads back the second command of the first sequence.
		sequences.setSequence(new ArrayList<>(Arrays.asList(
				sequence(command(DmDownLinkMessageType.SND_UD, "0A0B0C"), command(DmDownLinkMessageType.REQ_UD2, "7B")),
				sequence(command(DmDownLinkMessageType.SND_NKE, "00")))));
		final DmCTO order = new DmCTO();
		order.setRadioInformation(radio);
		order.setSequences(sequences);
		order.setMeterAddress("A511785634121B07");
		order.setTransactionId("42");
		order.setValidityTime("2026-12-31T23:59:59Z");
		order.setPriority(DmPriority.NORMAL);
		final DmPTLReq lurkRequest = new DmPTLReq();
		lurkRequest.setLurkEntry(new ArrayList<>(Arrays.asList(lurk("A511785634121B07", 60), lurk("A511795634121B07", 30))));
		final PcpcDown down = new PcpcDown();
		down.setVersion("1.0");
		down.setCtObject(order);
		down.setLurkRequest(lurkRequest);
		return down;
	}

	@Test
	public void aCommandTransactionOrderIsWrittenAndReadBack() throws Exception {
		final StringWriter xml = new StringWriter();
		new Persister().write(order(), xml);
		// The expected text is the whole opening tag, so the root must be written with its version
		// attribute followed by its namespace.
		assertTrue(xml.toString(), xml.toString().startsWith("<pcpcDown version=\"1.0\" xmlns=\"http://www.bridetra-metering.com/\">"));
		assertTrue(xml.toString(), xml.toString().contains("<command type=\"SND_UD\">0A0B0C</command>"));

		final PcpcDown read = new Persister().read(PcpcDown.class, xml.toString());
		final DmCTO order = read.getCtObject();
		assertEquals("A511785634121B07", order.getMeterAddress());
		assertEquals("42", order.getTransactionId());
		assertEquals(DmPriority.NORMAL, order.getPriority());
		assertEquals(Long.valueOf(5), order.getRadioInformation().getMId());
		assertEquals(2, order.getSequences().getSequence().size());
		// Sequence index 0 and then command index 1 must give REQ_UD2 with 7B, which proves that
		// both the sequence order and the command order survive the round trip.
		final DmCommandData second = order.getSequences().getSequence().get(0).getCommand().get(1);
		assertEquals(DmDownLinkMessageType.REQ_UD2, second.getType());
		assertEquals("7B", second.getValue());
		// Entry 1 is the second lurk entry, the one built with duration 30.
		assertEquals(Integer.valueOf(30), read.getLurkRequest().getLurkEntry().get(1).getDuration());
	}

	@Test
	public void cancelAndStateRequestsNameTheirTransaction() throws Exception {
		final DmCTC cancel = new DmCTC();
		cancel.setTransactionId("42");
		final DmCTSReq state = new DmCTSReq();
		state.setTransactionId("43");
		final PcpcDown down = new PcpcDown();
		down.setCtCancelReq(cancel);
		down.setCtStateReq(state);
		final StringWriter xml = new StringWriter();
		new Persister().write(down, xml);
		// A request that holds only its transactionId is written as a self-closing element with
		// that one attribute.
		assertTrue(xml.toString(), xml.toString().contains("<ctCancelReq transactionId=\"42\"/>"));
		final PcpcDown read = new Persister().read(PcpcDown.class, xml.toString());
		assertEquals("42", read.getCtCancelReq().getTransactionId());
		assertEquals("43", read.getCtStateReq().getTransactionId());
	}

	@Test
	public void requiredPartsAreEnforced() throws Exception {
		final PcpcDown down = order();
		// Only one attribute of an otherwise complete order is cleared, so the failure on write
		// can only come from meterAddress.
		down.getCtObject().setMeterAddress(null);
		try {
			new Persister().write(down, new StringWriter());
			fail("an order needs the meter address");
		} catch (final Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("meterAddress"));
		}
		try {
			// This hand-written document carries everything the order needs except
			// radioInformation, so the read must fail on that element alone.
			new Persister().read(PcpcDown.class, "<pcpcDown xmlns=\"http://www.bridetra-metering.com/\"><ctObject validityTime=\"t\""
					+ " meterAddress=\"A511785634121B07\" transactionId=\"1\"><sequences><sequence><command type=\"SND_NKE\">00</command>"
					+ "</sequence></sequences></ctObject></pcpcDown>");
			fail("an order needs its radio information");
		} catch (final Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("radioInformation"));
		}
	}
}
