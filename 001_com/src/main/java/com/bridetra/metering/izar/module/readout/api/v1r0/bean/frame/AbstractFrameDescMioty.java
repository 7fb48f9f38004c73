/*
 * Base for mioty frames: it names the metadata keys for packet counters, bidirectional flag, base
 * station EUI, RSSI, SNR and format. Subclasses supply the endpoint and base station EUIs, the
 * counters, the manufacturer code, the format byte and any embedded M-Bus frame. toString prints
 * both EUIs, or "null" when one is absent, ahead of the shared frame text.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;

@ApiBeanMarker
public abstract class AbstractFrameDescMioty extends AbstractFrameDesc {

    /**
     * Receive packet counter parameter name for device model
     */
    public static final String METADATA_PACKET_CNT_RX = "packetCntRx";

    /**
     * Transmit packet counter parameter name for device model
     */
    public static final String METADATA_PACKET_CNT_TX = "packetCntTx";

    public static final String METADATA_BIDI = "bidi";

    public static final String METADATA_BS_EUI = "bsEui";

    public static final String METADATA_RSSI = "rssi";

    public static final String METADATA_SNR = "snr";

    public static final String METADATA_MPF = "format";

    abstract public EUI64 getEpEui();

    abstract public EUI64 getBsEui();

    abstract public boolean isBiDi();

    abstract public boolean hasEmbeddedMBusFrame();

    /**
     * Paired with hasEmbeddedMBusFrame; the embedded frame is described only by its position, not
     * by its bytes.
     */
    abstract public EmbeddedFrame getEmbeddedMBusFrame();

    abstract public void setEmbeddedMBusFrame(EmbeddedFrame embeddedMBusFrame);

    abstract public int getPacketCntRx();

    abstract public int getPacketCntTx();

    abstract public String getManufacturerCode();

    abstract public Integer getMpfByte();

    @Override
    public String toString() {
        EUI64 epEui = getEpEui();
        EUI64 bsEui = getBsEui();
        return "{ type=FrameDescMioty" +
                ", epEui= " + (epEui == null ? null : epEui.getUid()) +
                ", bsEui= " + (bsEui == null ? null : bsEui.getUid()) +
                ", " + super.toString() + " }";
    }

    /**
     * Immutable start offset and length that locate an embedded M-Bus frame; both are fixed at
     * construction and stored as given, without range checks.
     */
    @ApiBeanMarker
    public static final class EmbeddedFrame {

        private final int embeddedFrameStart;
        private final int embeddedFrameLength;

        public EmbeddedFrame(final int embeddedFrameStart, final int embeddedFrameLength) {
            this.embeddedFrameStart = embeddedFrameStart;
            this.embeddedFrameLength = embeddedFrameLength;
        }

        public final int getEmbeddedFrameStart() {
            return embeddedFrameStart;
        }

        public final int getEmbeddedFrameLength() {
            return embeddedFrameLength;
        }
    }
}
