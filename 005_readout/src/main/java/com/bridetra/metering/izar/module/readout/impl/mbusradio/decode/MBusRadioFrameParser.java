/*
 * Decodes a raw wireless M-Bus radio frame into a ParsedMessage through a single shared instance.
 * parse guards against a null message and then calls decode. decode matches the L-field against
 * lengths derived from the buffer size to settle the CRC mode and frame format, and strips CRC
 * bytes where needed. It reads the fixed header, then picks an interpreter by C-field and
 * CI-field, gated by license features. Finally it interprets any packet data blocks the message
 * holds and sets the install-frame flag from C-field 0x46.
 */
package com.bridetra.metering.izar.module.readout.impl.mbusradio.decode;

import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.base.mbus.decode.DataBlockInterpreter;
import com.bridetra.metering.izar.module.base.mbus.decode.DecodingException;
import com.bridetra.metering.izar.module.base.mbus.frame.FrameDescMBusRadio;
import com.bridetra.metering.izar.module.base.mbus.frame.ParsedMessage;
import com.bridetra.metering.izar.module.base.mbus.util.ManufacturerUtil;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for MBus Radio frames.
 */
public final class MBusRadioFrameParser {

	private static final Logger logger = LoggerFactory.getLogger(MBusRadioFrameParser.class.getName());

	/**
	 * Shared singleton, so the license check in the constructor runs once, when this class is
	 * initialised.
	 */
	public static final MBusRadioFrameParser INSTANCE = new MBusRadioFrameParser();

	private MBusRadioFrameParser() {
		License.getInstance().validate();
	}

	/**
	 * Parses an MBus radio frame.
	 *
	 * @param a_msg
	 *            needs to contain the rawframe as byte array; if null, an invalid result is returned
	 * @param readoutDecryptSpi
	 *            passed on to the protocol interpreters
	 * @return a ParsedMessage with the frame description and the interpreted data
	 */
	public final ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus> parse(
			final RawMessage a_msg,
			final IReadoutDecryptSPI readoutDecryptSpi) {
		final ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus> l_mfh;
		// decode reads the raw frame without a null check, so a null message is answered here with
		// an invalid result whose frame type is UNKNOWN.
		if (a_msg == null) {
			l_mfh = new ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus>();
			l_mfh.invalid = true;
			final AbstractFrameDescMBusRadio l_frameDescription = new FrameDescMBusRadio();
			l_frameDescription.setFrameType(EnumTelegramType.UNKNOWN);
			l_mfh.frameDescription = l_frameDescription;
		} else {
			// Always asks for a copy. If no interpreter changed the frame type from its initial
			// UNKNOWN, the result is marked HEAD_NOKEY.
			l_mfh = decode(a_msg, true, readoutDecryptSpi);
			if (((AbstractFrameDescMBusRadio) l_mfh.getFrameDescription()).getFrameType() == EnumTelegramType.UNKNOWN) {
				l_mfh.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
			}
		}
		return l_mfh;
	}

	/**
	 * Needs a non-null message. a_copy and readoutDecryptSpi are only passed on to the
	 * interpreters and to UnknownProtocolHandler.
	 */
	public final ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus> decode(final RawMessage a_msg, final boolean a_copy, final IReadoutDecryptSPI readoutDecryptSpi) {
		final byte[] l_inbuf = a_msg.getRawFrame();

		final ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus> l_mfh = new ParsedMessage<AbstractFrameDescMBusRadio, SemanticValueMBus>();
		l_mfh.rawMessage = a_msg;
		final AbstractFrameDescMBusRadio l_frameDescription = new FrameDescMBusRadio();
		l_frameDescription.setFrameType(EnumTelegramType.UNKNOWN);
		l_mfh.frameDescription = l_frameDescription;

		// The header takes bytes 0 to 10, with the CI-field at index 10, so eleven bytes is the
		// minimum. Shorter input stays invalid with frame type UNKNOWN.
		if (l_inbuf.length <= 10) {
			l_mfh.invalid = true;
		} else {
			l_frameDescription.setLField(l_inbuf[0]);

			// preconditions: l_inbuf.length>10
			final EnumCrcMode l_crcMode = a_msg.getCrcMode();
			final EnumFrameFormat l_frameFormat = a_msg.getFrameFormat();

			// Candidate L-field values for each layout. Example for a 30-byte buffer: l_crc =
			// 35/18+1 = 2 CRC pairs, l_nl = 30-4-1 = 25, l_al = 29, l_fo = 32.
			final int l_crc = (l_inbuf.length + 5) / 18 + 1;
			final int l_nl = (l_inbuf.length - (l_crc << 1)) - 1;
			final int l_al = l_inbuf.length - 1;
			final int l_fo = l_inbuf.length + 2;

			// The message's CRC mode and frame format act as hints. Each case only accepts the
			// layout whose expected L-field matches byte 0. A mismatch sets both CRC and format to
			// UNKNOWN, and the buffer is then used unchanged.
			switch (l_crcMode) {
			case WITHOUT:
				switch (l_frameFormat) {
				case A:
					// Masking turns the signed byte into 0..255, so for example byte -1 compares
					// as 255.
					if (l_al == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
						l_frameDescription.setFrameFormat(EnumFrameFormat.A);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				case B:
					if (l_fo == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
						l_frameDescription.setFrameFormat(EnumFrameFormat.B);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				default:
					if (l_al == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
						l_frameDescription.setFrameFormat(EnumFrameFormat.A);
					} else if (l_fo == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
						l_frameDescription.setFrameFormat(EnumFrameFormat.B);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				}
				break;
			case WITH:
				switch (l_frameFormat) {
				case A:
					if (l_nl == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITH);
						l_frameDescription.setFrameFormat(EnumFrameFormat.A);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				case B:
					if (l_al == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITH);
						l_frameDescription.setFrameFormat(EnumFrameFormat.B);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				default:
					if (l_nl == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITH);
						l_frameDescription.setFrameFormat(EnumFrameFormat.A);
					} else if (l_al == (0x00FF & l_inbuf[0])) {
						l_frameDescription.setCrc(EnumCrcMode.WITH);
						l_frameDescription.setFrameFormat(EnumFrameFormat.B);
					} else {
						l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
						l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
					}
					break;
				}
				break;
			// With no CRC hint, the layouts are tried in order: WITH/A, WITHOUT/B, WITHOUT/A. The
			// first match wins when one length fits more than one layout.
			default:
				// determine crc und format
				if (l_nl == (0x00FF & l_inbuf[0])) {
					l_frameDescription.setCrc(EnumCrcMode.WITH);
					l_frameDescription.setFrameFormat(EnumFrameFormat.A);
				} else if (l_fo == (0x00FF & l_inbuf[0])) {
					l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
					l_frameDescription.setFrameFormat(EnumFrameFormat.B);
				} else if (l_al == (0x00FF & l_inbuf[0])) {
					l_frameDescription.setCrc(EnumCrcMode.WITHOUT);
					l_frameDescription.setFrameFormat(EnumFrameFormat.A);
				} else if (l_al == (0x00FF & l_inbuf[0])) {
					l_frameDescription.setCrc(EnumCrcMode.WITH);
					l_frameDescription.setFrameFormat(EnumFrameFormat.B);
				} else {
					l_frameDescription.setCrc(EnumCrcMode.UNKNOWN);
					l_frameDescription.setFrameFormat(EnumFrameFormat.UNKNOWN);
				}
				break;
			}

			final byte[] l_buf;
			switch (l_frameDescription.getCrc()) {
			case WITH:
				switch (l_frameDescription.getFrameFormat()) {
				case B:
					// Keeps the first L-1 bytes, which drops the last two bytes of the input. For
					// L = 29 and a 30-byte input, 28 bytes are kept.
					l_buf = new byte[l_frameDescription.getLField() - 1];// -1 because the l_buf.length=L+1,so there is no crc
					System.arraycopy(l_inbuf, 0, l_buf, 0, l_buf.length);
					break;
				default:
					// strip the two CRC bytes after the first 10-byte block and after each following 16-byte block
					l_buf = new byte[l_frameDescription.getLField() + 1];
					int l_bufPos = 0;
					int l_inbufPos = 0;
					int l_bufByteCount = l_buf.length;
					int l_inbufByteCount = l_inbuf.length;
					final int l_maxByteCount = Math.min(10, Math.min(l_bufByteCount, l_inbufByteCount));
					System.arraycopy(l_inbuf, l_inbufPos, l_buf, l_bufPos, l_maxByteCount);
					l_bufPos += l_maxByteCount;
					l_inbufPos += l_maxByteCount + 2;
					l_bufByteCount -= l_maxByteCount;
					l_inbufByteCount -= l_maxByteCount + 2;
					// The loop stops when either counter runs out, so a short input leaves the
					// tail of l_buf zero-filled.
					while ((l_bufByteCount > 0) && (l_inbufByteCount > 0)) {
						final int l_maxByteCount2 = Math.min(16, Math.min(l_bufByteCount, l_inbufByteCount));
						System.arraycopy(l_inbuf, l_inbufPos, l_buf, l_bufPos, l_maxByteCount2);
						l_bufPos += l_maxByteCount2;
						l_inbufPos += l_maxByteCount2 + 2;
						l_bufByteCount -= l_maxByteCount2;
						l_inbufByteCount -= l_maxByteCount2 + 2;
					}
					break;
				}
				break;
			default:
				// Same array as the raw frame, not a copy, so anything written to l_buf also
				// changes the message's raw frame.
				l_buf = l_inbuf;
				break;
			}

			// Stripping can leave fewer than eleven bytes. The install flag is then read before
			// the C-field has been set from the buffer in this call.
			if (l_buf.length <= 10) {
				l_mfh.invalid = true;
				l_frameDescription.setInstallFrame(l_frameDescription.getCField() == 0x46);
				return l_mfh;
			}

			final int l_cField = 0x00FF & l_buf[1];
			l_frameDescription.setCField(l_buf[1]);
			l_frameDescription.setMField(l_buf, 2, 2);
			l_frameDescription.setAFieldSecondaryAddress(l_buf, 4, 6);
			final int l_ciField = 0x00FF & l_buf[10];
			l_frameDescription.setCiField(l_buf[10]);
			// The manufacturer is decoded from the two M-field bytes at index 2.
			l_frameDescription.setManufacturer(ManufacturerUtil.decodeManufacturer(l_buf, 2));

			// Only C-field 0x44 or 0x46 frames are interpreted. Any other C-field marks the
			// message invalid, but the header fields stay filled in.
			if ((l_cField == 0x44) || (l_cField == 0x46)) {

				try {
					switch (l_ciField) {
						case 0x71:
							// When the license lacks the feature, nothing is interpreted and no
							// error is raised. The same holds for every licensed branch below.
							if (License.getInstance().hasFeature(Feature.INTERPRET_REALDATA)) {
								RealDataInterpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
							}
							break;
						case 0x7a:
							// For CI 0x7a, bit 0x10 of byte 14 selects the real-data interpreter
							// over OMS. Frames of 14 bytes or fewer get no interpretation at all.
							if (l_buf.length > 14) {
								final byte l_cfg = l_buf[14];
								if ((l_cfg & 0x10) == 0x10) {
									if (License.getInstance().hasFeature(Feature.INTERPRET_REALDATA)) {
										RealDataInterpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
									}
								} else {
									if (License.getInstance().hasFeature(Feature.INTERPRET_OMS)) {
										OmsFrameInterpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
									}
								}
							}
							break;
						case 0xa0:
						case 0xa1:
						case 0xa2:
						case 0xa3:
						case 0xa4:
						case 0xa5:
						case 0xa6:
						case 0xa7:
							// The A0 interpreter runs only if isApplicable accepts the message.
							// Otherwise the frame goes to the unknown-protocol handler even
							// without a license check.
							if (PriosA0Interpreter.isApplicable(l_mfh)) {
								if (License.getInstance().hasFeature(Feature.INTERPRET_PRIOS)) {
									PriosA0Interpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
								}
							} else {
								UnknownProtocolHandler.INSTANCE.handle(l_mfh, a_copy);
							}
							break;
						case 0xa8:
						case 0xa9:
						case 0xaa:
						case 0xab:
						case 0xac:
						case 0xad:
						case 0xae:
						case 0xaf:
						case 0xb4:
						case 0xb5:
						case 0xb6:
						case 0xb7:
							// These CI values always go to the unknown-protocol handler.
							UnknownProtocolHandler.INSTANCE.handle(l_mfh, a_copy);
							break;
						case 0xb0:
							if (PriosB0Interpreter.isApplicable(l_mfh)) {
								if (License.getInstance().hasFeature(Feature.INTERPRET_PRIOS)) {
									PriosB0Interpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
								}
							} else {
								UnknownProtocolHandler.INSTANCE.handle(l_mfh, a_copy);
							}
							break;
						case 0xb1:
						case 0xb2:
						case 0xb3:
							if (License.getInstance().hasFeature(Feature.INTERPRET_PRIOS_SCR)) {
								PriosScrInterpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
							}
							break;
						default:
							// Any CI not listed above falls back to OMS interpretation.
							if (License.getInstance().hasFeature(Feature.INTERPRET_OMS)) {
								OmsFrameInterpreter.INSTANCE.interpret(l_buf, l_mfh, a_copy, readoutDecryptSpi);
							}
							break;
					}

					// interpretation of packet data blocks
					for (final byte[] l_data: l_mfh.packetDataBlocks) {
						DataBlockInterpreter.INSTANCE.interpret(l_data, 0, l_mfh);
					}

				} catch (final DecodingException ex) {
					// A DecodingException from dispatch or from a block stops the rest of the
					// processing. It is only logged at debug level, and the partly filled message
					// is still returned without being marked invalid.
					logger.debug(ex.getMessage());
				}

			} else {
				l_mfh.invalid = true;
			}
		}
		// Set on every path that gets past the length checks, including the C-field rejection
		// path.
		l_frameDescription.setInstallFrame(l_frameDescription.getCField() == 0x46);
		return l_mfh;
	}

}
