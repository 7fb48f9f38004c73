package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.LoginException;

import java.io.IOException;

/**
 * Every request reports a communication error or a detected timeout as IOException; sendLogin can
 * also fail with LoginException. Reads come in two forms: by parameter id, or by caller-built
 * request bytes, each with the length to read. Writes also come in two forms: one request, or the
 * same data spread over multiple frames. The byte arrays are passed through as payload; nothing in
 * this contract limits their size.
 */
@MarkerTag
public interface IApplicationPrios extends IApplicationLayer {
    /** send a plain acknowledge
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendStandardReply() throws IOException;

    /** Send a start radio sending
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendStartRadioSending() throws IOException;

    /** send a login message with the data from the payload
     * @param data the login data
     * @throws LoginException
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendLogin(byte[] data) throws IOException, LoginException;

    /** send read production number
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendReadProductionNumber() throws IOException;

    /** send a test function message with the data from the payload
     * @param data the test data
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendTestFunction(byte[] data) throws IOException;

    /** send a reading request of parameters
     * @param id identifier representing the parameters to be read
     * @param length the length to be read
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendReadingData(int id, int length) throws IOException;

    /** send a custom reading request of parameters
     * @param data the request data representing the parameters to be read
     * @param length the length to be read
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendCustomReadingData(byte[] data, int length) throws IOException;

    /** send a writing request of parameters
     * @param id the address where would be written
     * @param data the data which would be written
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendWritingData(int id, byte[] data) throws IOException;

    /** send a writing request of parameters spread over multiple frames
     * @param id the address where would be written
     * @param data the data which would be written
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendWritingDataMultiframe(int id, byte[] data) throws IOException;

    /** send the radio telegram
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendRadioTelegram() throws IOException;

    /** read the decoder components
     * @throws IOException in case of a communication error or if there is a timeout detected
     */
    void sendReadDecoder() throws IOException;

}
