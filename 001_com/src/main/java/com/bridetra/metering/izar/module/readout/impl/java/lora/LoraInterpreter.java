package com.bridetra.metering.izar.module.readout.impl.java.lora;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.bean.LoraFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretLora;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.system.data.device.entity.Manufacturer;
import com.bridetra.metering.izar.system.data.oui.ManufacturerLookup;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interprets data received from LoRa devices and parses the resulting telegrams. The telegram parser is called by this class if the
 * necessary information could be obtained:
 * <ol>
 * <li>device EUI: taken from the end point of the raw telegram</li>
 * <li>decryptor: for decrypting the telegram using AES 128 CTR algorithm</li>
 * <li>frameCounter: needed for creating the initialization vector. Must be part of the meta-data of the raw telegram (see
 * {@link IInterpretLora}).</li>
 * </ol>
 * The parser
 * will be called in two different modes:
 * <ol>
 * <li><b>interpretHead</b> (Only head):
 * <ul>
 * <li>only needs the device EUI</li>
 * <li>will primarily fill the DeviceDescription</li>
 * </ul>
 * </li>
 * <li><b>interpretFull</b> (Head and Data):
 * <ul>
 * <li>needs the device EUI, the decryptor and the frame counter</li>
 * <li>will primarily fill the Data</li>
 * </ul>
 * </li>
 * </ol>
 */
public final class LoraInterpreter implements IInterpretLora {

    /**
     * The slf4j logging instance for {@link LoraInterpreter}.
     */
    private static final Logger logger = LoggerFactory.getLogger(LoraInterpreter.class);

    /**
     * Creates a new instance of {@link LoraInterpreter}.
     * 
     * @throws IllegalStateException
     * if the license check failed
     */
    public LoraInterpreter() {
        // A failed license check stops construction, so no interpreter instance exists without a
        // valid license.
        if(!LicenseService.getInstance().validate()) {
            throw new IllegalStateException("Invalid license");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpretHead(final RawMessage rawMessage) {
        // Head mode has no decryptor and never reads the frame counter.
        return interpret(rawMessage, false, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpretHead(final byte[] rawMessage) {
        return interpret(new RawMessage(rawMessage, 0), false, null);
    }


    /**
     * @param aesKeys
     * A list of aesKeys for this telegram.
     * @param rawMessage
     * the raw message
     * @param callables
     * a possible list of callbacks that shall modify the parsing process (see {@link IInterpretCallable})
     * @return
     * the interpreted & parsed telegram
     */
    @Override
    public final AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpretFull(final RawMessage rawMessage, List<byte[]> aesKeys, final IInterpretCallable... callables) {
        // The keys are tried as MBusRadioInterpreter tries them, through a decryptor built from the list.
        return interpret(rawMessage, true, new ReadoutDecryptImplV1R0(aesKeys, aesKeys), callables);
    }

    @Override
    public final AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpretFull(final RawMessage rawMessage, final IReadoutDecryptSPI decrypt, final IInterpretCallable... callables) {
        return interpret(rawMessage, true, decrypt, callables);
    }

    /**
     * @param rawMessage
     * the raw message
     * @param callables
     * a possible list of callbacks that shall modify the parsing process (see {@link IInterpretCallable})
     * @return
     * the interpreted & parsed telegram
     */
    @Override
    public final AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpretFull(final RawMessage rawMessage, final IInterpretCallable... callables) {
        return interpret(rawMessage, true, null, callables);
    }

    /**
     * The central function for parsing all LoRa Telegrams.
     * <br>
     * The parser is called in two different modes: interpreter for only the head portion of the telegrams or for the head as well as for the
     * data part of the telegram.
     * 
     * @param rawMessage
     * raw message
     * @param parseData
     * flag to determine whether telegram data shall be parsed
     * @param decrypt
     * decryptor for the payload, may be <code>null</code>
     * @param callables
     * callbacks that may modify the parsing process
     * @return interpreted &amp; parsed telegram
     */
    private AbstractReadingData<AbstractFrameDescLora, ISemanticValue> interpret(final RawMessage rawMessage, final boolean parseData, final IReadoutDecryptSPI decrypt,
                                                                                 final IInterpretCallable... callables) {

        // allocate container for return
        final MeasurementReadingData<AbstractFrameDescLora, ISemanticValue> out = new MeasurementReadingData<AbstractFrameDescLora, ISemanticValue>(rawMessage);
        final LoraFrameDesc desc = new LoraFrameDesc();
        desc.setFrameType(EnumTelegramType.LORA);
        // Set up front for every frame, whether or not a decryptor is given.
        desc.setEncryptionStatus(EnumEncryptionStatus.PARTIAL_ENCRYPTED);
        out.setFrameDescription(desc);
        // Starts at HEAD_ONLY. It is raised to HEAD_NOKEY only after a plugin handled the data and
        // left the level unchanged.
        out.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);

        // get DEV_EUI
        final Identifiable endPoint = rawMessage.getEndPoint();

        // For any other end point type, no plugin is called. The result carries only frame type,
        // encryption status and parsing level.
        if (endPoint instanceof EUI64) {
            final EUI64 eui = (EUI64) endPoint;
            desc.setDevEui(eui);

            // get manufacturer code
            final Manufacturer manuf = ManufacturerLookup.INSTANCE.getManufacturer(eui);
            // Plugins are looked up by manufacturer code, so without a manufacturer no dispatch is
            // possible.
            if (null == manuf) {
                logger.debug("No valid manufacturer found");
                return out;
            }
            final String code = manuf.getCode();
            eui.setManufacturerPrefixSize(code.length());
            // Must be set before dispatch, because the dispatcher finds the plugin by this code.
            desc.setManufacturerCode(code);
            desc.setManufacturerName(manuf.getName());

            if (parseData) {

                // The payload is decrypted before the dispatch. With a decryptor, a missing or
                // non-numeric frameCounter meta data value throws NumberFormatException out of
                // this method.
                final boolean foundInterpreter = LoraPluginDispatcher.INSTANCE.interpretFullData(out, decryptPayload(decrypt, rawMessage, eui), decrypt, callables);

                // The default path returns false, so default-interpreted frames keep HEAD_ONLY and
                // get no time point.
                if (foundInterpreter) {
                    // extract measurement time point from the reception instant
                    if (EnumParsingLevel.HEAD_ONLY == out.getFrameParsingLevel()) {
                        out.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
                    }
                    final Measurement main = out.getMainMeasurement();
                    final long receptionInstant = out.getRawMessage().getReceptionInstant();
                    // A reception instant of 0 or less counts as unknown, and no time point is
                    // set.
                    if (null != main && receptionInstant > 0){
                        main.setTimePoint(new DateTimePoint(receptionInstant), EnumTsPrecision.DATE_TIME);
                    }
                }
            } else {
                // only interpret head

                LoraPluginDispatcher.INSTANCE.interpretHeadData(out, rawMessage.getRawFrame(), callables);
            }

        }
        return out;
    }

    /**
     * decrypt raw payload if necessary
     *
     * @param decrypt
     * the decryptor, or <code>null</code> to use the raw payload
     * @param rawMessage
     * the raw message
     * @param eui
     * the device EUI
     * @return decrypted payload
     */
    private static byte[] decryptPayload(IReadoutDecryptSPI decrypt, RawMessage rawMessage, EUI64 eui) {
        // Builds the 16-byte counter block: byte 0 is 1, bytes 1–5 are 0, bytes 6–9 are the EUI
        // slice in reverse order, bytes 10–13 are the frame counter, byte 14 is 0 and byte 15 is
        // 1.
        final byte[] decrpytedPayload;
        if (decrypt == null) {
            // no decryptor: use the raw payload
            decrpytedPayload = rawMessage.getRawFrame();
        } else {
            // create iv
            byte[] iv = new byte[16];
            iv[0] = 1;
            iv[1] = 0;
            iv[2] = 0;
            iv[3] = 0;
            iv[4] = 0;
            iv[5] = 0;
            // Device EUI
            final HexString temp = eui.getAsHexString();
            // Requires at least four bytes in the slice. Slice bytes A B C D end up as iv[6..9] =
            // D C B A.
            final byte[] devEui = new HexString(temp.getSlice(4, 8)).getByteArray();
            iv[6] = devEui[3];
            iv[7] = devEui[2];
            iv[8] = devEui[1];
            iv[9] = devEui[0];
            // Required whenever a decryptor is given. Long.parseLong rejects null and non-numeric
            // text with NumberFormatException.
            final String frmCtrStr = rawMessage.getMetaData("frameCounter");
            // note the long cast is necessary for values larger 0x7FFFFFFF!
            final long frmCtr = Long.parseLong(frmCtrStr);
            // frame counter
            final HexString hexFrmCnt = new HexString("00 00 00 00");
            // setTypeB fixes the byte order of the counter; bytes 10–13 are copied in the order it
            // produces.
            hexFrmCnt.setTypeB(frmCtr);
            byte[] frmCnt = hexFrmCnt.getByteArray();
            iv[10] = frmCnt[0];
            iv[11] = frmCnt[1];
            iv[12] = frmCnt[2];
            iv[13] = frmCnt[3];
            iv[14] = 0;
            iv[15] = 1;
            decrpytedPayload = decrypt.decryptAes128CTR(rawMessage.getRawFrame(), eui, iv);
        }
        return decrpytedPayload;
    }

}
