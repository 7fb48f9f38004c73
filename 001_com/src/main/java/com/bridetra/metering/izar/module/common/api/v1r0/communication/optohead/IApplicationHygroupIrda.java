package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;

import java.io.IOException;

/**
 * Both setup requests report communication errors and timeouts as IOException. They differ only in
 * whether the further segments are read after the first answer.
 */
@MarkerTag
public interface IApplicationHygroupIrda extends IApplicationLayer {

    /** Used for get a answer, including the reading of the further segments
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendSetupAnswer() throws IOException;

    /**
     * Used for get the answer without the further reading
     * @throws IOException in the case of a communication error or if there is a timeout detected
     */
    void sendSetupAnswerWithoutReading() throws IOException;

    /* (non-Javadoc)
     * @see com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer#shutDown()
     */
    @Override
    void shutDown();

}
