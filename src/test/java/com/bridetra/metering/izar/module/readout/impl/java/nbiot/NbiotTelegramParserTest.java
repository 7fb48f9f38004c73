package com.bridetra.metering.izar.module.readout.impl.java.nbiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;

import org.junit.Test;

/**
 * NB-IoT telegrams: 2F 2F, control byte, meta data size (LSB first), the wrapped wM-Bus telegram
 * with its L-field, 8 trailer bytes and 16.
 */
public class NbiotTelegramParserTest {

	/** wM-Bus telegram of meter ABC-01-07-12345678, 27 bytes with its L-field. */
	private static final String MBUS = "1A44A511785634121B077A2A0000002F2F0413E8030000426C1F3C";

	private static EnumTelegramType head(final String hex) {
		final RawMessage message = new RawMessage(HexString.getByteArray(hex), 0L);
		final AbstractReadingData<?, ?> reading = NbiotTelegramParser.INSTANCE.parseHeadTelegram(message);
		assertSame(message, reading.getRawMessage());
		return reading.getFrameDescription().getFrameType();
	}

	@Test
	public void aTelegramWrappingAnMBusTelegramIsNbiot() {
		assertEquals(EnumTelegramType.NBIOT, head("2F2F021B00" + MBUS + "0000000000000000" + "16"));
		// another control byte carries no telegram; the frame itself is valid
		assertEquals(EnumTelegramType.NBIOT, head("2F2F031B00" + MBUS + "0000000000000000" + "16"));
	}

	@Test
	public void malformedTelegramsGetNoType() {
		assertNull("end byte", head("2F2F021B00" + MBUS + "0000000000000000" + "17"));
		assertNull("start bytes", head("2F30021B00" + MBUS + "0000000000000000" + "16"));
		assertNull("meta size beyond the frame", head("2F2F021C00" + MBUS + "0000000000000000" + "16"));
		assertNull("one byte too many", head("2F2F021B00" + MBUS + "000000000000000000" + "16"));
		assertNull("L-field not the meta size", head("2F2F021B00" + "19" + MBUS.substring(2) + "0000000000000000" + "16"));
		assertNull("too short", head("2F2F02"));
	}
}
