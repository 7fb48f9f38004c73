package com.bridetra.metering.izar.module.readout.api.v1r0.iface;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

/**
 * API for mioty interpreter.
 * 
 *
 */
@ApiBeanMarker
public interface IInterpretMioty
{

    /**
     * interpretation of the message head only.
     */
    public AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretHead( byte[] message );

    /**
     * interpretation of the message head only.
     */
    public AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretHead( RawMessage message );

    /**
     * full interpretation of message without decrypting.
     * 
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull( RawMessage message,
            IInterpretCallable... callables );

    /**
     * full interpretation of message with decrypting.
     * 
     * @param bytes
     *            key for ciphering(s).
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull( RawMessage message,
            List<byte[]> bytes, IInterpretCallable... callables );

    /**
     * full interpretation of message with decrypting.
     * 
     * @param decrypt
     *            the decrypt SPI
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull( RawMessage message,
            IReadoutDecryptSPI decrypt, IInterpretCallable... callables );

}
