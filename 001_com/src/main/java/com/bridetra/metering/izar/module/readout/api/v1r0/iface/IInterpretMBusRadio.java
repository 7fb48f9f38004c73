package com.bridetra.metering.izar.module.readout.api.v1r0.iface;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

/**
 * API for radio interpreters.
 * 
 *
 */
@ApiBeanMarker
public interface IInterpretMBusRadio
{

    /**
     * full interpretation of message without decrypting.
     * 
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull( RawMessage message,
            IInterpretCallable... callables );

    /**
     * full interpretation of message including decrypting.
     * 
     * @param decrypt
     *            interface for data decryption; may be 'null' depending on data object.
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull( RawMessage message,
            IReadoutDecryptSPI decrypt, IInterpretCallable... callables );

    /**
     * full interpretation of message including decrypting.
     * 
     * @param bytes
     *            key for ciphering(s).
     * @param callables
     *            optional, null allowed; vendor dependent for interpreting vendor dependent fields
     */
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretFull( RawMessage message,
            List<byte[]> bytes, IInterpretCallable... callables );

    /**
     * interpretation of the message head only.
     */
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretHead( byte[] data );

    /**
     * interpretation of the message head only.
     */
    public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpretHead( RawMessage message );

    /**
     * change the CI-field mode: WinCE or EN13757 standard
     * 
     * @param enabled
     *            if true then WinCE mode else standard mode
     */
    public void setWinCeCiFieldMode( boolean enabled );
}
