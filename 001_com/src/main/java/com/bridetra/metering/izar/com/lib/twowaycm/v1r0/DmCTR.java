package com.bridetra.metering.izar.com.lib.twowaycm.v1r0;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Command Transaction Result
 *
 */
@Root(name = "DmCTR")
@Namespace(reference = "http://www.bridetra-metering.com/")
@Order(elements = {"frames"},
        attributes = {"type", "completionTime", "result", "transactionId"})
public class DmCTR {

    /**
     * Elements
     */
    @ElementList(name = "frames", entry = "frames", inline = true, required = true)
    @Namespace(reference = "http://www.bridetra-metering.com/")
    private List<DmFrameSequence> frames;

    /**
     * Attributes
     */
    @Attribute(required = false, name = "type")
    private DmResponseType type;
    // completionTime, result and transactionId must be present. Only type may be missing, and it
    // then reads as null.
    @Attribute(required = true, name = "completionTime")
    private String completionTime;
    // result is matched by constant name, so an unknown name in the XML fails the whole read.
    @Attribute(required = true, name = "result")
    private DmCommandTransactionResult result;
    @Attribute(required = true, name = "transactionId")
    private String transactionId;

    /**
     * Default no-arg constructor
     */
    public DmCTR() {}

    /**
     * Get the {@link DmFrameSequence} property
     * @return list of {@link DmFrameSequence}
     */
    public List<DmFrameSequence> getFrames() {
        // Created on first read so frames can be appended directly. The field stays null until
        // then.
        if (this.frames == null) {
            this.frames = new ArrayList<>();
        }
        return this.frames;
    }

    /**
     * Set the {@link DmFrameSequence} property
     * @param frames list of {@link DmFrameSequence}
     */
    public void setFrames(List<DmFrameSequence> frames) {
        // Keeps the given list as is. A null is replaced by a fresh empty list on the next get.
        this.frames = frames;
    }

    /**
     * Get the type parameter
     * @return {@link DmResponseType}
     */
    public DmResponseType getType() {
        return this.type;
    }

    /**
     * Set the type parameter
     * @param type {@link DmResponseType}
     */
    public void setType(DmResponseType type) {
        this.type = type;
    }

    /**
     * Get the completionTime parameter
     * @return completionTime
     */
    public String getCompletionTime() {
        return this.completionTime;
    }

    /**
     * Set the completionTime parameter
     * @param completionTime completion time
     */
    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    /**
     * Get the result parameter
     * @return {@link DmCommandTransactionResult}
     */
    public DmCommandTransactionResult getResult() {
        return this.result;
    }

    /**
     * Set the result parameter
     * @param result {@link DmCommandTransactionResult}
     */
    public void setResult(DmCommandTransactionResult result) {
        this.result = result;
    }

    /**
     * Get the transactionId parameter
     * @return transactionId
     */
    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Set the transactionId parameter
     * @param transactionId id of the transaction
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
