/*
 * Drives the optical head application layers through the module's connection factory, over a fake
 * physical layer. ScriptedHead records each frame written and strips its framing to get the
 * payload. It asks a script for the answer, frames that answer the way
 * AbstractOpticalApplicationLayer does, and keeps it until the next read. One test covers the
 * PRIOS layer, one covers IrDA framing, timeout and damaged frames, and one covers
 * EscapedFrameReaderWriter splitting two escaped frames delivered in a single read. Tests also set
 * the pending bytes directly to inject frames without a write.
 */
package com.bridetra.metering.izar.module.internal.protocol.optical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.writerreader.EscapedFrameReaderWriter;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;

/**
 * The optical head layers as the connection factory joins them, over a physical layer that answers
 * from a script.
 */
public class OpticalLayersTest {

    /** Answers each frame written with what the script gives for its payload (null: nothing). */
    private static final class ScriptedHead extends AbstractPhysicalWriterReader {
        /**
         * Maps a request payload to an answer payload. A null answer means the head stays silent.
         */
        private final Function<byte[], byte[]> script;
        /**
         * Keeps every full frame written, so a test can check the bytes the layer produced.
         */
        private final List<byte[]> written = new ArrayList<>();
        /**
         * Holds the framed answer to the last write. A test can also overwrite it directly to feed
         * arbitrary bytes.
         */
        private byte[] pending = new byte[0];

        ScriptedHead(final Function<byte[], byte[]> script) {
            this.script = script;
        }

        @Override
        public void write(final HexString frame) {
            final byte[] bytes = frame.getByteArray();
            written.add(bytes);
            // This assumes the layer puts 6 bytes before the payload and 3 after it. A frame under
            // 9 bytes would make copyOfRange throw.
            final byte[] answer = script.apply(Arrays.copyOfRange(bytes, 6, bytes.length - 3));
            pending = answer == null ? new byte[0] : AbstractOpticalApplicationLayer.frame(answer);
        }

        @Override
        public byte[] read() {
            final byte[] data = pending;
            // Each answer can be read only once, so a later read sees nothing unless a new write
            // or a test fills the buffer again.
            pending = new byte[0];
            return data;
        }

        @Override
        public boolean open() {
            // The fake channel reports being open and reserved without any hardware behind it.
            return true;
        }

        @Override
        public EnumConnectionServiceStatus getStatus() {
            return EnumConnectionServiceStatus.RESERVED;
        }

        @Override
        public void close() {
        }

        @Override
        public void emptyBuffer() {
        }

        @Override
        public int readOne() {
            // The single-byte and buffer reads always report nothing, so data reaches the layers
            // only through read().
            return -1;
        }

        @Override
        public int read(final byte[] buffer, final int offset, final int length) {
            return 0;
        }

        @Override
        public void shutDown() {
        }

        @Override
        public void stopOpen() {
        }
    }

    private static <T extends com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer> T layer(final Class<T> type,
            final IPhysicalWriterReader head) throws IOException {
        final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
        // The layer type alone decides what the factory builds. No communication layer is stacked
        // in between, and an answer has 200 to arrive.
        settings.setCommunicationLayer(EnumCommunicationLayer.NONE);
        settings.setTimeoutNoAnswer(200);
        final T layer = PrimaryModuleService.INSTANCE.getConnectionFactoryService().createAppLayer(type, head, settings);
        layer.reserve(settings);
        return layer;
    }

    @Test
    public void priosRefusedRequestThrows() throws Exception {
        // Every request is answered with the single byte 0x01, which the PRIOS layer takes as a
        // refusal.
        final IApplicationPrios prios = layer(IApplicationPrios.class, new ScriptedHead(payload -> new byte[] { 0x01 }));
        try {
            prios.sendReadDecoder();
            fail("a refused request throws");
        } catch (final IOException expected) {
            // refused with error 1
        }
    }

    @Test
    public void hygroupIrdaFramesTheCiFieldAndChecksTheAnswer() throws Exception {
        // The list is copied into an ArrayList because remove(0) is unsupported on the fixed-size
        // list returned by Arrays.asList. The answers are used in order: the first write gets 02
        // 02 70 03, the second gets silence.
        final List<byte[]> answers = new ArrayList<>(Arrays.asList(new byte[] { 0x02, 0x02, 0x70, 0x03 }, null));
        final ScriptedHead head = new ScriptedHead(payload -> answers.remove(0));
        final IApplicationHygroupIrda irda = layer(IApplicationHygroupIrda.class, head);

        irda.write(new byte[] { 0x0F, 0x21 }, 0x50);
        // Only the first nine written bytes are compared, so the rest of the frame goes unchecked.
        assertEquals("00BF05000500820250", HexString.getString(Arrays.copyOf(head.written.get(0), 9)));
        assertArrayEquals(new byte[] { 0x02, 0x02, 0x70, 0x03 }, ((ReceiveData) irda.read()).getData());

        irda.write(new byte[] { 0x0F });
        try {
            // The second scripted answer is null, so nothing is pending and the read runs into the
            // 200 timeout.
            irda.read();
            fail("no answer is a timeout");
        } catch (final IOException expected) {
            // timed out
        }

        head.pending = AbstractOpticalApplicationLayer.frame(new byte[] { 0x02, 0x02, 0x78 });
        // Flipping one bit of the framed answer spoils it, and the layer then returns null instead
        // of throwing.
        head.pending[9] ^= 0x01;
        assertNull("a damaged frame reads as null", irda.read());
    }

    @Test
    public void techemHeadFramesComeBackWholeAndInTurn() throws Exception {
        final ScriptedHead head = new ScriptedHead(payload -> null);
        final EscapedFrameReaderWriter techem = new EscapedFrameReaderWriter();
        techem.setPhysicalWriterReader(head);
        // two frames in one read: 01 02, then 03 and an escaped BC
        head.pending = HexString.getByteArray("BD0102EFBD03EC43EF");
        assertArrayEquals(new byte[] { 0x01, 0x02 }, techem.read());
        // The head is already empty at this point, so this frame must come from what the reader
        // kept over from its previous read. The escape sequence comes back as the single byte BC.
        assertArrayEquals(new byte[] { 0x03, (byte) 0xBC }, techem.read());
    }
}
