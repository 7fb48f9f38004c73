package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class contains all informations which are provides by the hygroup IRDA setup telegram
 *
 *
 */
@ApiBeanMarker
public final class SetupAnswer extends AbstractHygroupIrdaTelegram {

    /** The logger */
    private static final Logger LOG = LoggerFactory.getLogger(SetupAnswer.class);

    /** The size of a setup telegram */
    public static final byte SETUPTELEGRAMLENGTH = 24;

    /** The length of the field which represents the signature */
    private static final int SIGNATURESIZE = 2;

    /** The length of the field which represents the identification number */
    private static final int IDENTIFICATIONNUMBERSIZE = 4;

    /** The length of the field which represents the manufacturer */
    private static final int MANUFACTURERIDSIZE = 2;

    /** The length of the field which represents the fabrication number */
    private static final int FABRICATIONNUMBERSIZE = 8;

    /** The meter generation */
    private byte generationOfMeter;

    /** The device type */
    private byte deviceType;

    /** The access number */
    private byte accessNumber;

    /** The Meter status */
    private byte status;

    /** The software main version */
    private byte softwareMainVersion;

    /** The software sub version */
    private byte softwareSubVersion;

    /** The software patch version */
    private byte softwarePatchVersion;

    /** The identification field */
    private byte[] identificationNumber = new byte[IDENTIFICATIONNUMBERSIZE];

    /** The manufacturer ID */
    private byte[] manufacturerID = new byte[MANUFACTURERIDSIZE];

    /** the signature */
    private byte[] signature = new byte[SIGNATURESIZE];

    /** The fabrication number */
    private byte[] fabricationNumber = new byte[FABRICATIONNUMBERSIZE];

    /**
     * Create a complete setup telegram. All parameters have to be set.
     *
     * @param data
     *            an array with a length of 24 bytes
     * @throws IOException
     *             if the length of data isn't valid or C field of the telegram (first data byte, first byte of param <code>data</code>) is neither 0x00 nor the old format 0x20.
     */
    public SetupAnswer(byte[] data) throws IOException {

        // The super constructor reads byte 0 before any check here. A null array therefore throws
        // NullPointerException, and an empty one throws ArrayIndexOutOfBoundsException, instead of
        // the StreamCorruptedException below.
        super(data);

        // only the setup telegram in the current and the old format is accepted
        if (getCField() != CFIELDSETUP && getCField() != CFIELDSETUP_OLD) {
            // Logs the whole received array in readable form before rejecting it.
            LOG.error(HexString.getHumanReadableString(data));
            throw new StreamCorruptedException("Wrong C-Field " + getCField() + " but awaited 0");
        }
        // Index 0 is the C-field, already taken by the super constructor, so field parsing starts
        // at 1.
        int j = 1;

        // The C-field is checked before the length, so a short telegram with a wrong C-field
        // reports the C-field. Exactly 24 bytes are required: 1 C-field + 4 identification + 2
        // manufacturer + 4 single bytes + 2 signature + 3 version + 8 fabrication.
        if (SETUPTELEGRAMLENGTH != data.length) {
            throw new StreamCorruptedException("Wrong message length " + data.length + " awaited " + SETUPTELEGRAMLENGTH);
        }
        // The identification number is stored in reverse wire order, e.g. wire bytes 0x78 0x56
        // 0x34 0x12 become {0x12, 0x34, 0x56, 0x78}.
        identificationNumber[3] = data[j++];
        identificationNumber[2] = data[j++];
        identificationNumber[1] = data[j++];
        identificationNumber[0] = data[j++];
        // Unlike the fields around it, the manufacturer ID keeps wire order.
        manufacturerID[0] = data[j++];
        manufacturerID[1] = data[j++];
        generationOfMeter = data[j++];
        deviceType = data[j++];
        accessNumber = data[j++];
        status = data[j++];
        // The signature is reversed, like the identification number.
        signature[1] = data[j++];
        signature[0] = data[j++];
        softwareMainVersion = data[j++];
        softwareSubVersion = data[j++];
        softwarePatchVersion = data[j++];
        // The last eight bytes, at indexes 16 to 23, are stored reversed: data[16] goes to index 7
        // and data[23] goes to index 0. The fixed length checked above keeps j inside the array.
        for (int i = fabricationNumber.length; i > 0; i--) {
            fabricationNumber[i - 1] = data[j++];
        }
    }

    /** The meter generation
     * @return the generationOfMeter
     */
    public final byte getGenerationOfMeter() {
        return generationOfMeter;
    }

    /** The meter generation
     * @param generationOfMeter
     *            the generationOfMeter to set
     */
    public final void setGenerationOfMeter(byte generationOfMeter) {
        this.generationOfMeter = generationOfMeter;
    }

    /** The device type
     * @return the deviceType
     */
    public final byte getDeviceType() {
        return deviceType;
    }

    /** The device type
     * @param deviceType
     *            the deviceType to set
     */
    public final void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    /** The access number
     * @return the accessNumber
     */
    public final byte getAccessNumber() {
        return accessNumber;
    }

    /** The access number
     * @param accessNumber
     *            the accessNumber to set
     */
    public final void setAccessNumber(byte accessNumber) {
        this.accessNumber = accessNumber;
    }

    /** The Meter status
     * @return the status of meter
     */
    public final byte getStatus() {
        return status;
    }

    /** The Meter status
     * @param status
     *            the status to set
     */
    public final void setStatus(byte status) {
        this.status = status;
    }

    /** The software main version
     * @return the softwareMainVersion
     */
    public final byte getSoftwareMainVersion() {
        return softwareMainVersion;
    }

    /** The software main version
     * @param softwareMainVersion
     *            the softwareMainVersion to set
     */
    public final void setSoftwareMainVersion(byte softwareMainVersion) {
        this.softwareMainVersion = softwareMainVersion;
    }

    /** The software sub version
     * @return the softwareSubVersion
     */
    public final byte getSoftwareSubVersion() {
        return softwareSubVersion;
    }

    /** The software sub version
     * @param softwareSubVersion
     *            the softwareSubVersion to set
     */
    public final void setSoftwareSubVersion(byte softwareSubVersion) {
        this.softwareSubVersion = softwareSubVersion;
    }

    /** The software patch version
     * @return the softwarePatchVersion
     */
    public final byte getSoftwarePatchVersion() {
        return softwarePatchVersion;
    }

    /** The software patch version
     * @param softwarePatchVersion
     *            the softwarePatchVersion to set
     */
    public final void setSoftwarePatchVersion(byte softwarePatchVersion) {
        this.softwarePatchVersion = softwarePatchVersion;
    }

    /** The identification field
     * @return the identificationNumber
     */
    public final byte[] getIdentificationNumber() {
        // Returns a copy, so the stored array cannot be changed through the result.
        return null == identificationNumber ? null : identificationNumber.clone();
    }

    /** The manufacturer ID
     * @return the manufactureID
     */
    public final byte[] getManufacturerID() {
        return null == manufacturerID ? null : manufacturerID.clone();
    }

    /** the signature
     * @return the signature
     */
    public final byte[] getSignature() {
        return null == signature ? null : signature.clone();
    }

    /** The fabrication number
     * @return the fabricationNumber
     */
    public final byte[] getFabricationNumber() {
        return null == fabricationNumber ? null : fabricationNumber.clone();
    }

    /** The identification field
     * @param identificationNumber
     *            the identificationNumber to set
     * @throws ParseException
     */
    public final void setIdentificationNumber(byte[] identificationNumber) throws ParseException {
        // The array must be exactly 4 bytes; any other size throws ParseException with offset 0. A
        // null array throws NullPointerException. The stored value is a copy of the caller's
        // array.
        if (IDENTIFICATIONNUMBERSIZE != identificationNumber.length) {
            throw new ParseException("Wrong size for the identification number", 0);
        }
        this.identificationNumber = identificationNumber.clone();
    }

    /** The manufacturer ID
     * @param manufactureID
     *            the manufactureID to set
     */
    public final void setManufacturerID(byte[] manufactureID) throws ParseException {
        // Exactly 2 bytes are accepted; the same size, null and copy rules apply as for the
        // identification number.
        if (MANUFACTURERIDSIZE != manufactureID.length) {
            throw new ParseException("Wrong size for the manufacturer", 0);
        }
        this.manufacturerID = manufactureID.clone();
    }

    /** the signature
     * @param signature
     *            the signature to set
     */
    public final void setSignature(byte[] signature) throws ParseException {
        // Exactly 2 bytes are accepted; the same size, null and copy rules apply as for the
        // identification number.
        if (SIGNATURESIZE != signature.length) {
            throw new ParseException("Wrong size for the signature", 0);
        }

        this.signature = signature.clone();
    }

    /** The fabrication number
     * @param fabricationNumber
     *            the fabricationNumber to set
     */
    public final void setFabricationNumber(byte[] fabricationNumber) throws ParseException {
        // Exactly 8 bytes are accepted; the same size, null and copy rules apply as for the
        // identification number.
        if (FABRICATIONNUMBERSIZE != fabricationNumber.length) {
            throw new ParseException("Wrong size for the fabrication number", 0);
        }

        this.fabricationNumber = fabricationNumber.clone();
    }
}
