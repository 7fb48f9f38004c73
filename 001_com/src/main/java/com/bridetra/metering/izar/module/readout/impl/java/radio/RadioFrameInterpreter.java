/*
 * Interprets wireless and wired M-Bus frames from raw messages into measurement readings. A single
 * shared instance checks the license once when it is built and again on each call. interpretFrame
 * works out the CRC mode and frame format from the L-field and the frame length, and removes block
 * CRC bytes when needed. It then reads the fixed header fields and hands the frame to a parser
 * chosen by the CI byte. interpret and interpretWithKey wrap interpretFrame and handle a null
 * message, and a decryption flag on the instance decides how CI 0x9f frames are routed.
 */
package com.bridetra.metering.izar.module.readout.impl.java.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Interpreter for Logical Wired & Radio M-Bus messages.
 */
public final class RadioFrameInterpreter
{
    /**
     * SLF4J logger.
     */
    private static final Logger logger = LoggerFactory.getLogger (RadioFrameInterpreter.class.getName ());

    /**
     * Status interpreter.
     */
    public static final DevicePluginRegistry.DefaultStatusInterpreter statusInterpreter = new DevicePluginRegistry.DefaultStatusInterpreter();

    /**
     * true: frames with CI 0x9f are interpreted with decryption.
     */
    private boolean decryptEnabled = false;

    /**
     * Default constructor.
     *
     */
    private RadioFrameInterpreter()
    {
        // The four interpretation features are checked only here, once per instance; since
        // INSTANCE is built when the class loads, the license service must be usable by then, and
        // later license changes do not update this final flag.
        this.hasInterpretFeature = checkInterpretFeature();
    }

    /**
     * This variable indicate a valid feature.
     */
    private final boolean hasInterpretFeature;

    /**
     * Check if interpret feature is valid.
     */
    private boolean checkInterpretFeature()
    {
        // True when any of the four interpretation features is licensed; INTERPRET_HEAD is not
        // among them and is checked on each call in interpretFrame instead.
        boolean ret;
        final LicenseService licenseService = LicenseService.getInstance();
        licenseService.validate();

        // Check whether interpretation is enabled
        ret = licenseService.hasFeature(Feature.INTERPRET_OMS) || licenseService.hasFeature(Feature.INTERPRET_PRIOS)
                   || licenseService.hasFeature(Feature.INTERPRET_PRIOS_SCR) || licenseService.hasFeature(Feature.INTERPRET_REALDATA);

        return ret;
    }

    /**
     * Singleton instance.
     */
    public static final RadioFrameInterpreter INSTANCE = new RadioFrameInterpreter();

    /**
     * Interpret M-Bus wireless frames
     *
     * @param message raw message
     * @return measurement with reading formed either "frame is broken" or "frame type is unknown".
     */
    public final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpret(final RawMessage message)
    {
        // A null message never reaches interpretFrame, which reads the raw frame without a null
        // check; it gets a measurement flagged as a format error with an UNKNOWN descriptor
        // instead.
        MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurement;

        if (null == message)
        {
            measurement = new MeasurementReadingData<>();
            measurement.setFrameFormatError(true);

            final MbusWiredRadioFrameDesc frameDesc;
            frameDesc = new MbusWiredRadioFrameDesc();
            frameDesc.setFrameType(EnumTelegramType.UNKNOWN);
            measurement.setFrameDescription(frameDesc);
        }
        else
        {
            // An empty array means no callbacks, so the parsers receive an array rather than null.
            final IInterpretCallable[] callbacks = {};
            // Header-only interpretation with no decryption service; the result is null when
            // neither the head feature nor any interpretation feature is licensed.
            measurement = interpretFrame(message, false, null, callbacks);
        }

        return measurement;
    }

    /**
     * Detect frame format and CRC mode of frame
     *
     * 0 - length  1 - c-field   2-3 - manufacturer   4-9 - A-field/secondary
     * 10 - ci 11..... M-Bus app layer n-1 - CRC16 high n - CRC 16 low
     */
    private static void detectCrcAndFormat(final AbstractFrameDescMBusRadio msgRadio, final RawMessage message, final EnumCrcMode crcMode,
                                           final EnumFrameFormat fmtMode)
    {
        // The caller only reaches here with a non-null frame longer than ten bytes, so index 0
        // exists; the method compares the received L-field with the value each layout would give
        // for this length and writes both CRC mode and format to msgRadio.
        final byte[] fullFrame = message.getRawFrame();

        // The full length is used here. Each expected value below is cut to its low byte so it
        // compares like the one-byte L-field.
        final int fullFrameLength = fullFrame.length;

        // Expected L-field for format A with CRC. Each block carries two CRC bytes. The first
        // block holds ten data bytes and each later block up to sixteen, so there are
        // 1 + ceil((n - 12) / 18) pairs. For a 35-byte frame, ceil(23 / 18) = 2, plus 1 gives 3 CRC
        // pairs, so L = 35 - 6 - 1 = 28.
        final int crcFormatAShouldBe = (fullFrameLength - ((fullFrameLength - 12 + 17) / 18 + 1) * 2 - 1) & 0xff;
        // L-field when the frame holds exactly L + 1 bytes, tested as format B with CRC or as a
        // frame without CRC; a 30-byte frame expects 29.
        final int crcFormatBShouldBe = (fullFrameLength - 1) & 0xff;
        // L-field tested for format B without CRC, two more than the with-CRC value for the same
        // length; a 30-byte frame expects 31.
        final int crcFormatBShouldBePlus = (fullFrameLength + 2 - 1) & 0xff;
        // Masked so an L-field of 0x80 or more compares as 128 to 255 rather than as a negative
        // byte.
        final int actual = fullFrame[0] & 0xff;

        // The message's own CRC mode and format only choose which layouts are tested; every branch
        // sets both fields from the length check, falling back to UNKNOWN when nothing fits.
        switch (crcMode)
        {
            case WITH:
                switch (fmtMode)
                {
                    case A:
                        // Example: a 35-byte frame with L = 28 is accepted as format A with CRC,
                        // while L = 34 makes both values UNKNOWN.
                        if (crcFormatAShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITH);
                            msgRadio.setFrameFormat(EnumFrameFormat.A);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                    case B:
                        // Format B with CRC: a 30-byte frame needs L = 29.
                        if (crcFormatBShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITH);
                            msgRadio.setFrameFormat(EnumFrameFormat.B);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                    default:
                        // Format not given: format A with CRC is tested before format B.
                        if (crcFormatAShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITH);
                            msgRadio.setFrameFormat(EnumFrameFormat.A);
                        }
                        else
                        if (crcFormatBShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITH);
                            msgRadio.setFrameFormat(EnumFrameFormat.B);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                }
            break;
            case WITHOUT:
                switch (fmtMode)
                {
                    case A:
                        // Without CRC, format A must satisfy L = length - 1.
                        if (crcFormatBShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITHOUT);
                            msgRadio.setFrameFormat(EnumFrameFormat.A);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                    case B:
                        // Example: a 30-byte frame with L = 31 is taken as format B without CRC.
                        if (crcFormatBShouldBePlus == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITHOUT);
                            msgRadio.setFrameFormat(EnumFrameFormat.B);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                    default:
                        // Format not given: L = length - 1 is taken as format A and L = length + 1
                        // as format B.
                        if (crcFormatBShouldBe == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITHOUT);
                            msgRadio.setFrameFormat(EnumFrameFormat.A);
                        }
                        else
                        if (crcFormatBShouldBePlus == actual)
                        {
                            msgRadio.setCrc(EnumCrcMode.WITHOUT);
                            msgRadio.setFrameFormat(EnumFrameFormat.B);
                        }
                        else
                        {
                            msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                            msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                        }
                    break;
                }
            break;
            default:
                // CRC mode not given: tested in order format A with CRC, format B without CRC,
                // then L = length - 1 as format A without CRC; the order decides which layout wins
                // if two expected values coincide.
                if (crcFormatAShouldBe == actual)
                {
                    msgRadio.setCrc(EnumCrcMode.WITH);
                    msgRadio.setFrameFormat(EnumFrameFormat.A);
                }
                else
                if (crcFormatBShouldBePlus == actual)
                {
                    msgRadio.setCrc(EnumCrcMode.WITHOUT);
                    msgRadio.setFrameFormat(EnumFrameFormat.B);
                }
                else
                if (crcFormatBShouldBe == actual)
                {
                    msgRadio.setCrc(EnumCrcMode.WITHOUT);
                    msgRadio.setFrameFormat(EnumFrameFormat.A);
                }
                else
                if (crcFormatBShouldBe == actual)
                {
                    msgRadio.setCrc(EnumCrcMode.WITH);
                    msgRadio.setFrameFormat(EnumFrameFormat.B);
                }
                else
                {
                    // No layout fits; an UNKNOWN CRC mode later leaves the frame unstripped.
                    msgRadio.setCrc(EnumCrcMode.UNKNOWN);
                    msgRadio.setFrameFormat(EnumFrameFormat.UNKNOWN);
                }
            break;
        }
    }

    /**
     * Interpret {@link RawMessage} with M-Bus wireless frames
     *
     * @param message raw message
     * @param interpretFully true: interpret message fully, false: interpret application header only
     * @param dns decryption service provider
     * @param callables list of interpretation callbacks to be executed by instance, can be empty
     * @return {@link MeasurementReadingData} of parsed frame, null if no interpret feature is licensed
     */
    public final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFrame(final RawMessage message,
            final boolean interpretFully, IReadoutDecryptSPI dns,final IInterpretCallable... callables)
    {
        // Stays null when nothing is licensed and is returned as such.
        MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurement = null;

        final LicenseService ls = LicenseService.getInstance();
        // INTERPRET_HEAD is looked up on every call, while the other interpretation features were
        // fixed when the instance was built.
        if (ls.hasFeature(Feature.INTERPRET_HEAD) || hasInterpretFeature)
        {
            // message must not be null here; getRawFrame is called without a check, and the public
            // wrappers filter null first.
            final byte[] fullFrame = message.getRawFrame();

            measurement = new MeasurementReadingData<>();
            // The raw message is attached first so it comes back even with rejected frames.
            measurement.setRawMessage(message);

            // Valid frame descriptor has to produced even for broken frames.
            final AbstractFrameDescMBusRadio msgRadio = new MbusWiredRadioFrameDesc();
            // Set before any parsing so a broken or rejected frame still returns a descriptor of
            // type UNKNOWN.
            msgRadio.setFrameType(EnumTelegramType.UNKNOWN);
            measurement.setFrameDescription(msgRadio);

            // Eleven bytes are the minimum to reach the CI byte at index 10; a null or shorter raw
            // frame is only flagged as a format error.
            if (null != fullFrame && fullFrame.length > 10)
            {
                // Format A frame structure shall be:                                L C M M A A A A Ci          Data ... Data CS16H CS16L
                // Format B frame structure shall be:                                          L C M M A A A A Ci Data ... Data Data       CS16H CS16L

                msgRadio.setLField(fullFrame[0]);

                // These values from the message act only as hints for the detection below.
                final EnumCrcMode crcMode = message.getCrcMode();
                final EnumFrameFormat fmtMode = message.getFrameFormat();
                // Must run before stripping, which switches on the CRC mode and format written
                // here.
                detectCrcAndFormat(msgRadio, message, crcMode, fmtMode);

                // Prepare stripped of CRC16 frames for further processing, either format.
                final byte[] tmpFrame;
                // Only CRC mode WITH builds a new array; WITHOUT and UNKNOWN pass the received
                // bytes on unchanged, so an unrecognised layout is still parsed as if it carried
                // no CRC.
                switch (msgRadio.getCrc())
                {
                    case WITH:
                        switch (msgRadio.getFrameFormat())
                        {
                            default:
                            {
                                // Format A, or any format other than B: the L-field counts the
                                // bytes after itself without CRC, so the result holds L + 1 bytes.
                                final byte[] strippedFrame = new byte[(msgRadio.getLField() & 0xff) + 1];
                                int fullFrameStartPos = 0;
                                int strippedFrameStartPos = 0;
                                // Both remaining counters shrink per block, and copying ends when
                                // either reaches zero.
                                int restFullFrameLen = fullFrame.length;
                                int restStrippedLen = strippedFrame.length;
                                int blockLen;

                                // Copy L-, C- fields and manufacturer code
                                blockLen = Math.min (10, Math.min (restStrippedLen, restFullFrameLen));
                                // First block: ten header bytes, index 0 to 9, followed by two CRC
                                // bytes.
                                System.arraycopy (fullFrame, 0, strippedFrame, strippedFrameStartPos, blockLen);
                                strippedFrameStartPos += blockLen;
                                restStrippedLen -= blockLen;

                                // Copy data blocks and omit CRC16 bytes
                                fullFrameStartPos += blockLen + 2;
                                // Skip the first block's CRC pair; the remaining input length
                                // counts from that point. Trace for 35 bytes with L = 28: ten
                                // bytes are copied and reading resumes at index 12 with 23 bytes
                                // left.
                                restFullFrameLen -= fullFrameStartPos;
                                // Each pass copies up to 16 data bytes and skips the two CRC bytes
                                // after them. Continuing the trace: 16 bytes from 12 to 27, then 3
                                // bytes from 30 to 32, filling all 29 bytes; bytes 33 and 34 are
                                // the last CRC pair.
                                while ((restStrippedLen > 0) && (restFullFrameLen > 0))
                                {
                                    // The last block may hold fewer than 16 bytes, limited by
                                    // whichever side has less left.
                                    blockLen = Math.min (16, Math.min (restStrippedLen, restFullFrameLen));
                                    System.arraycopy (fullFrame, fullFrameStartPos, strippedFrame, strippedFrameStartPos, blockLen);
                                    strippedFrameStartPos += blockLen;
                                    restStrippedLen -= blockLen;
                                    fullFrameStartPos += blockLen + 2;
                                    restFullFrameLen -= blockLen + 2;
                                }

                                tmpFrame = strippedFrame;
                            }
                            break;
                            case B:
                            {
                                // Format B with CRC: L counts the trailing CRC pair, so the first
                                // L - 1 bytes are kept and the last two dropped; a 30-byte frame
                                // with L = 29 gives 28 bytes. Math.max keeps the size non-negative
                                // for an L-field of 0.
                                final byte[] strippedFrame = new byte[Math.max (0, (msgRadio.getLField() & 0xff) - 1)];
                                System.arraycopy (fullFrame, 0, strippedFrame, 0, strippedFrame.length);

                                tmpFrame = strippedFrame;
                            }
                            break;
                        }
                    break;
                    case WITHOUT:
                    case UNKNOWN:
                        tmpFrame = fullFrame;
                    break;
                    default:
                        tmpFrame = fullFrame;
                    break;
                }

                // Stripping can shorten the frame below the header size: an 11-byte frame read as
                // format A with CRC has L = 8, becomes 9 bytes, and is flagged here without being
                // parsed.
                if (tmpFrame.length <= 10)
                {
                    // Frame too short to hold the header fields
                    measurement.setFrameFormatError(true);
                }
                else
                {
                    // Extract frame fields
                    final byte cField = tmpFrame[1];
                    // Header offsets in the stripped frame: C-field at 1, manufacturer at 2 and 3,
                    // address at 4 to 9, CI at 10.
                    msgRadio.setCField (cField);
                    msgRadio.setMField (tmpFrame, 2, 2);
                    msgRadio.setAFieldSecondaryAddress (tmpFrame, 4, 6);

                    // Extract CI byte
                    final int ci = tmpFrame[10] & 0xff;

                    msgRadio.setCiField(tmpFrame[10]);

                    // Set manufacturer code
                    final String manufacturer = Manufacturer.extractManufacturer(tmpFrame, 2);
                    // The manufacturer is set on the descriptor before dispatch, so the
                    // manufacturer support checks below run with it already present in the
                    // measurement they receive.
                    msgRadio.setManufacturer(manufacturer);
                    // The display name is looked up in the device catalog with the extracted code
                    // as key.
                    msgRadio.setManufacturerName(DeviceCatalog.INSTANCE.getDeviceAttribute(manufacturer));

                    // Plausibility check for C-Field
                    if (cField != 0x44 && cField != 0x46 && cField != 0x53)
                    {
                        // Any other C-field flags the frame and skips all CI parsing; the header
                        // fields set above are still returned.
                        measurement.setFrameFormatError(true);
                    }
                    else
                    {

                        // Only MBusParseException is caught; it is logged at debug level and the
                        // measurement keeps whatever the parser had filled in, without the format
                        // error flag being set.
                        try
                        {
                            // The CI is masked to 0 to 255 so the hex case labels match bytes of
                            // 0x80 and above.
                            switch (ci)
                            {
                                // CI 0x71 always goes to the radio frame parser, which receives no
                                // callbacks.
                                case 0x71:
                                    RadioFrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns);
                                break;
                                case 0x7a:
                                    // Byte 14 is the fourth byte after the CI; frames of at most
                                    // 14 bytes are left unparsed and are not flagged as errors.
                                    if (tmpFrame.length > 14)
                                    {
                                        // Bit 0x10 of that byte selects the radio frame parser;
                                        // otherwise the standard parser runs with the callbacks.
                                        if ((tmpFrame[14] & 0x10) == 0x10)
                                        {
                                            RadioFrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns);
                                        }
                                        else
                                        {
                                            FrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns, callables);
                                        }
                                    }
                                break;
                                case 0x9f:
                                    // Reads the instance-wide flag, so a call to setDecryptEnabled
                                    // affects every later 0x9f frame from any caller of INSTANCE.
                                    if (decryptEnabled)
                                    {
                                        FrameInterpreter.INSTANCE.interpret(tmpFrame, measurement, interpretFully, dns);
                                    }
                                    else
                                    {
                                        // Standard frame
                                        FrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns, callables);
                                    }
                                break;
                                // Manufacturer specific frames
                                case 0xa0:
                                case 0xa1:
                                case 0xa2:
                                case 0xa3:
                                case 0xa4:
                                case 0xa5:
                                case 0xa6:
                                case 0xa7:
                                    // CI 0xa0 to 0xa7: the frame interpreter handles manufacturers
                                    // it supports, and the others fall back to the
                                    // manufacturer-specific parser, the only one of the two that
                                    // gets callbacks.
                                    if (FrameInterpreter.INSTANCE.isManufacturerSupported(measurement))
                                    {
                                        FrameInterpreter.INSTANCE.interpret(tmpFrame, measurement, interpretFully, dns);
                                    }
                                    else
                                    {
                                        ManSpecialFrameParser.parseManSpecial(tmpFrame, measurement, interpretFully, dns, callables);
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
                                    // CI 0xa8 to 0xaf and 0xb4 to 0xb7 always go to the
                                    // manufacturer-specific parser.
                                    ManSpecialFrameParser.parseManSpecial(tmpFrame, measurement, interpretFully, dns, callables);
                                break;
                                case 0xb0:
                                    // CI 0xb0 uses the extended interpreter for the manufacturers
                                    // it supports, else the manufacturer-specific parser.
                                    if (ExtendedFrameInterpreter.isManufacturerSupported(measurement))
                                    {
                                        ExtendedFrameInterpreter.interpret(tmpFrame, measurement, interpretFully, dns);
                                    }
                                    else
                                    {
                                        ManSpecialFrameParser.parseManSpecial(tmpFrame, measurement, interpretFully, dns, callables);
                                    }
                                break;
                                case 0xb1:
                                case 0xb2:
                                case 0xb3:
                                    // CI 0xb1 to 0xb3 go to the prefixed frame handler, without
                                    // callbacks.
                                    PrefixedFrameHandler.INSTANCE.interpret(tmpFrame, measurement, interpretFully, dns);
                                break;
                                case 0xc3:
                                case 0xc4:
                                case 0xc5:
                                    // CI 0xc3 to 0xc5 take the same standard parser as the default
                                    // case.
                                    FrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns, callables);
                                break;
                                default:
                                    // Standard frame
                                    FrameParser.INSTANCE.parseFrame(tmpFrame, measurement, interpretFully, dns, callables);
                                break;
                            }

                        }
                        catch (MBusParseException ex)
                        {
                            // Return measurement with default frame descriptor
                            logger.debug(ex.getMessage(), ex);
                        }
                    }
                }
            }
            else
            {
                // Return measurement with default frame descriptor and error
                // flag to mark this situation
                measurement.setFrameFormatError(true);
            }
            // Runs on every licensed path after any parsing, broken frames included; only C-field
            // 0x46 marks an installation frame.
            msgRadio.setInstallFrame((msgRadio.getCField() == 0x46));
        }

        // Null when neither the head feature nor any interpretation feature is licensed.
        return measurement;
    }

    /**
     * Interpret M-Bus wireless frames and try to decrypt if necessary
     *
     * @param message the raw message
     * @param dns domain specific decryption support service
     * @param callables list of interpretation callbacks to be executed by instance, can be empty
     * @return measurement with reading formed either "frame is broken" or
     *         "frame type is unknown" in case it is not even possible to
     *         decrypt the message.
     */
    public final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretWithKey(
            final RawMessage message, IReadoutDecryptSPI dns,final IInterpretCallable... callables)
    {
        MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> measurement;

        // Same null handling as interpret; otherwise the frame is interpreted fully with the
        // decryption service and the callbacks.
        if (null == message)
        {
            measurement = new MeasurementReadingData<>();
            measurement.setFrameFormatError(true);

            final MbusWiredRadioFrameDesc frameDesc;
            frameDesc = new MbusWiredRadioFrameDesc();
            frameDesc.setFrameType(EnumTelegramType.UNKNOWN);
            measurement.setFrameDescription(frameDesc);
        }
        else
        {
            measurement = interpretFrame(message, true, dns, callables);

            // interpretFrame returns null when unlicensed, so the descriptor is read only from a
            // non-null result.
            if (null != measurement)
            {
                final AbstractFrameDescMBusRadio msgRadio = measurement.getFrameDescription();
                // A frame type still UNKNOWN after full interpretation gets HEAD_NOKEY as its
                // parsing level; other results are left as the parsers returned them.
                if (msgRadio.getFrameType() == EnumTelegramType.UNKNOWN)
                {
                    measurement.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                }
            }
        }

        return measurement;
    }

    /**
     * Strip CRC16 bytes from frame
     *
     * 0 - length  1 - c-field   2-3 - manufacturer   4-9 - A-field/secondary
     * 10 - ci 11..... M-Bus app layer n-1 - CRC16 high n - CRC 16 low
     *
     * @param crcRaw frame as received
     * @param msgRadio frame descriptor with detected CRC mode and frame format
     * @return frame with removed CRC if CRC mode is WITH, else the given frame
     */
    private static byte[] stripCrc(byte[] crcRaw, final AbstractFrameDescMBusRadio msgRadio)
    {
        // Prepare stripped of CRC16 frames for further processing, either format.
        switch (msgRadio.getCrc())
        {
            // Only mode WITH produces a new array; in every other mode the same array reference is
            // returned.
            case WITH:
                switch (msgRadio.getFrameFormat())
                {
                    default:
                    {
                        // Format A layout: L + 1 bytes taken from a ten-byte first block and
                        // 16-byte later blocks, each followed by two CRC bytes, the same stepping
                        // as the stripping in interpretFrame.
                        final byte[] strippedFrame = new byte[(msgRadio.getLField() & 0xff) + 1];
                        int fullFrameStartPos = 0;
                        int strippedFrameStartPos = 0;
                        int restFullFrameLen = crcRaw.length;
                        int restStrippedLen = strippedFrame.length;
                        int blockLen;

                        // Copy L-, C- fields and manufacturer code
                        blockLen = Math.min (10, Math.min (restStrippedLen, restFullFrameLen));
                        System.arraycopy (crcRaw, 0, strippedFrame, strippedFrameStartPos, blockLen);
                        strippedFrameStartPos += blockLen;
                        restStrippedLen -= blockLen;

                        // Copy data blocks and omit CRC16 bytes
                        fullFrameStartPos += blockLen + 2;
                        // Counts the input left after the first block and its CRC pair, for
                        // example 23 of 35 bytes.
                        restFullFrameLen -= fullFrameStartPos;
                        while ((restStrippedLen > 0) && (restFullFrameLen > 0))
                        {
                            blockLen = Math.min (16, Math.min (restStrippedLen, restFullFrameLen));
                            System.arraycopy (crcRaw, fullFrameStartPos, strippedFrame, strippedFrameStartPos, blockLen);
                            strippedFrameStartPos += blockLen;
                            restStrippedLen -= blockLen;
                            fullFrameStartPos += blockLen + 2;
                            restFullFrameLen -= blockLen + 2;
                        }

                        crcRaw = strippedFrame;
                    }
                    break;
                    case B:
                    {
                        // Format B: the first L - 1 bytes are kept, dropping the trailing CRC
                        // pair.
                        final byte[] strippedFrame = new byte[Math.max (0, (msgRadio.getLField() & 0xff) - 1)];
                        System.arraycopy (crcRaw, 0, strippedFrame, 0, strippedFrame.length);

                        crcRaw = strippedFrame;
                    }
                    break;
                }
            break;
            case WITHOUT:
            case UNKNOWN:
                // Don't change crcRaw
            break;
            default:
                // Don't change crcRaw
            break;
        }

        return crcRaw;
    }

    /**
     * Setter for private decryptEnabled flag; true: decryption enabled
     *
     * @param decryptEnabled
     */
    public final void setDecryptEnabled(final boolean decryptEnabled)
    {
        // Stored on the shared instance and read for each CI 0x9f frame in interpretFrame: true
        // routes it to the frame interpreter, false to the standard parser with callbacks.
        this.decryptEnabled = decryptEnabled;
    }
}
