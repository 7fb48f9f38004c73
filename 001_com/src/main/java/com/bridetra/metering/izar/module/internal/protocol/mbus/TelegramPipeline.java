/*
 * Turns a payload into a finished telegram by passing it through stages that can be replaced:
 * payload building, header creation, security framing, a length prefix and a wrapper. encodeBody
 * runs the inner stages, and encode adds the prefix and the wrapper around that result. A stage
 * whose builder is set to null is skipped, so callers can drop stages through the fluent setters,
 * which return this for chaining. The header and security stages share the blockCreators array,
 * and by default only its last slot is filled, with an AES encryptor.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.AesEncryptor;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.MbusTelegramHeaderBuilder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.PrefixWriter;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.SecurityFrameBuilder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.TelegramEncryptor;
import com.bridetra.metering.izar.module.internal.protocol.mbus.creator.TelegramWrapper;

public final class TelegramPipeline {
    /*- ===========================================================[ VARS ]== */
    private MbusTelegramHeaderBuilder headerCreator  = new MbusTelegramHeaderBuilder();
    private TelegramWrapper trailerCreator = new TelegramWrapper();
    private PrefixWriter lengthCreator = new PrefixWriter();
    private SecurityFrameBuilder blockEncoder = new SecurityFrameBuilder();
    /**
     * Slot 7 holds the encryptor passed to every stage. Slots 0 to 6 stay null here, and
     * setFinalBlockCreator replaces only slot 7.
     */
    private final TelegramEncryptor[] blockCreators = new TelegramEncryptor[] {null, null, null, null, null, null, null, new AesEncryptor()};
    private final EnumTelegramType telegramType  = EnumTelegramType.SECURITY_INFORMATION_TRANSFER;
    private final EnumHeaderType headerType = EnumHeaderType.LONG;

    /*- =======================================================[ METHODS ]== */
    public final byte[] encode(byte[] data) {
        byte[] content = encodeBody(data);
        // The prefix writer receives the header builder as well as the content. A null prefix
        // writer passes the content through unchanged.
        content = lengthCreator == null ? content : lengthCreator.addPrefix(content, headerCreator);
        return trailerCreator == null ? content : trailerCreator.wrapTelegram(telegramType, content);
    }

    public final byte[] encodeBody(byte[] data) {
        byte[] content = data;
        // Order matters, because each step takes the previous result: the authenticated payload
        // first (with -1 as its second argument), then the payload, then the header around it, and
        // the security frame last. A null header builder skips all three header steps.
        content = headerCreator == null ? content : headerCreator.buildAuthenticatedPayload(content, -1, blockCreators);
        content = headerCreator == null ? content : headerCreator.buildPayload(content, blockEncoder, blockCreators);
        content = headerCreator == null ? content : headerCreator.createHeader(headerType, content);
        // The security frame builder also receives the header builder, which is null if it was
        // cleared through setHeaderCreator.
        content = blockEncoder == null ? content : blockEncoder.buildSecuredFrame(content, headerCreator, blockCreators);
        return content;
    }

    public final MbusTelegramHeaderBuilder getHeaderCreator() {
        return headerCreator;
    }

    public final TelegramPipeline setHeaderCreator(MbusTelegramHeaderBuilder headerCreator) {
        this.headerCreator = headerCreator;
        return this;
    }

    public final TelegramPipeline setTrailerCreator(TelegramWrapper trailerCreator) {
        this.trailerCreator = trailerCreator;
        return this;
    }

    public final TelegramPipeline setLengthCreator(PrefixWriter lengthCreator) {
        this.lengthCreator = lengthCreator;
        return this;
    }

    public final TelegramPipeline setBlockEncoder(SecurityFrameBuilder blockEncoder) {
        this.blockEncoder = blockEncoder;
        return this;
    }

    /**
     * Replaces the encryptor in slot 7 of the shared array. Passing null leaves that slot empty
     * for both the header and the security stages.
     */
    public final TelegramPipeline setFinalBlockCreator(TelegramEncryptor blockCreator) {
        blockCreators[7] = blockCreator;
        return this;
    }
}
