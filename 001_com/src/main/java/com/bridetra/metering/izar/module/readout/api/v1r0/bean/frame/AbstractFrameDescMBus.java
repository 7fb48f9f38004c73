/*
 * Holds the decoded header of an M-Bus frame: the raw length, control, manufacturer, address and
 * CI field bytes, the optional extended link layer and AFL bytes, the configuration field, and
 * derived values such as addresses, medium, version and flags. The plain array setters and getters
 * copy, so a caller's array and the stored one are never the same object. The encryption mode is
 * not stored but read from the configuration field. toString appends all header fields to the
 * common frame text, printing bytes in hex.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;

import org.apache.commons.lang3.StringUtils;

@ApiBeanMarker
public abstract class AbstractFrameDescMBus extends AbstractFrameDesc {

    private String meterDeviceSpdeAddr;

    /**
     * Set independently of the address itself; neither setter updates the other.
     */
    private boolean meterDeviceSpdeAddrValid;

    private String meterDinAddr;

    private String mediumByte;

    private int version;

    private String manufacturer;

    private String errorFlagBytes;

    private EnumFrameContentType telegramContentType;

    private boolean installFrame;

    private boolean synchronizeFrame;

    private boolean hasFollowingFrame;

    /**
     * Stored as signed Java bytes, so values above 0x7F read back negative unless masked with
     * 0xFF, as toString does.
     */
    private byte lField;

    private byte cField;

    private byte[] mField;

    private byte[] aFieldSecondaryAddress;

    private byte ciField;

    private byte accessNo;

    private byte[] ell;

    private byte[] afl;

    /**
     * Offset of the AFL, kept apart from the AFL bytes and combined with them only by
     * getAflAsClass.
     */
    private int aflStart;

    /**
     * Source of the encryption mode; while null, the mode reports UNKNOWN.
     */
    private AbstractConfigField configurationField;

    private byte[] formatSignature;

    private ISitpData sitpContainer;

    public final byte[] getAFieldSecondaryAddress() {
        // Returns a copy, so changes made by the caller cannot alter the stored bytes; null is
        // returned as null.
        if (aFieldSecondaryAddress == null) {
            return null;
        }
        return aFieldSecondaryAddress.clone();
    }

    public final byte[] getAfl() {
        if (afl == null) {
            return null;
        }
        return afl.clone();
    }

    /**
     * Builds a new Afl on each call from the current start offset and the stored bytes, which are
     * null if setAfl was never called.
     */
    public final Afl getAflAsClass() {
        return new Afl(aflStart, afl);
    }

    public final int getAflStart() {
        return aflStart;
    }

    public final byte getCField() {
        return cField;
    }

    public final byte getCiField() {
        return ciField;
    }

    public final AbstractConfigField getConfigurationField() {
        return configurationField;
    }

    public final byte[] getEll() {
        if (ell == null) {
            return null;
        }
        return ell.clone();
    }

    public final EnumEncryptionMode getEncryptionMode() {
        // Without a configuration field the mode is reported as UNKNOWN instead of failing.
        if (configurationField == null) {
            return EnumEncryptionMode.UNKNOWN;
        }
        return configurationField.getEncryptionMode();
    }

    public final String getErrorFlagBytes() {
        return errorFlagBytes;
    }

    public final byte getLField() {
        return lField;
    }

    public final String getManufacturer() {
        return manufacturer;
    }

    public final String getMediumByte() {
        return mediumByte;
    }

    public final String getMeterDeviceSpdeAddr() {
        return meterDeviceSpdeAddr;
    }

    public final String getMeterDinAddr() {
        return meterDinAddr;
    }

    public final byte[] getMField() {
        if (mField == null) {
            return null;
        }
        return mField.clone();
    }

    public final EnumFrameContentType getTelegramContentType() {
        return telegramContentType;
    }

    /**
     * Gets the mbus version.
     *
     * @return the mbus version
     */
    public final int getVersion() {
        return this.version;
    }

    public boolean isHasFollowingFrame() {
        return hasFollowingFrame;
    }

    public final boolean isInstallFrame() {
        return installFrame;
    }

    public final boolean isMeterDeviceSpdeAddrValid() {
        return meterDeviceSpdeAddrValid;
    }

    public final boolean isSynchronizeFrame() {
        return synchronizeFrame;
    }

    public final void setAFieldSecondaryAddress(byte[] aFieldSecondaryAddress) {
        // Copies the array so that later changes by the caller do not reach the stored bytes; null
        // clears the field.
        this.aFieldSecondaryAddress = (aFieldSecondaryAddress == null ? null : aFieldSecondaryAddress.clone());
    }

    public final void setAFieldSecondaryAddress(byte[] aFieldSecondaryAddress, int start, int length) {
        // Copies length bytes from start, so start 4 and length 8 takes bytes 4 through 11. A null
        // source leaves the previous value in place, and a range past the end of the source makes
        // System.arraycopy throw.
        if (aFieldSecondaryAddress != null) {
            this.aFieldSecondaryAddress = new byte[length];
            System.arraycopy(aFieldSecondaryAddress, start, this.aFieldSecondaryAddress, 0, length);
        }
    }

    /**
     * The parameter is stored as the AFL and copied like the other arrays.
     */
    public final void setAfl(byte[] apl) {
        this.afl = (apl == null ? null : apl.clone());
    }

    public final void setAflStart(int aflStart) {
        this.aflStart = aflStart;
    }

    public final void setCField(byte cField) {
        this.cField = cField;
    }

    public final void setCiField(byte ciField) {
        this.ciField = ciField;
    }

    public final void setConfigurationField(AbstractConfigField configuration) {
        this.configurationField = configuration;
    }

    public final void setEll(byte[] ell) {
        this.ell = (ell == null ? null : ell.clone());
    }

    /**
     * Same slice rule as for the secondary address: a null source keeps the old value, and an
     * out-of-range slice throws.
     */
    public final void setEll(byte[] ell, int start, int length) {
        if (ell != null) {
            this.ell = new byte[length];
            System.arraycopy(ell, start, this.ell, 0, length);
        }
    }

    public final void setErrorFlagBytes(String errorFlagBytes) {
        this.errorFlagBytes = errorFlagBytes;
    }

    public void setHasFollowingFrame(boolean hasFollowingFrame) {
        this.hasFollowingFrame = hasFollowingFrame;
    }

    public final void setInstallFrame(boolean installFrame) {
        this.installFrame = installFrame;
    }

    public final void setLField(byte lField) {
        this.lField = lField;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setMediumByte(String mediumByte) {
        this.mediumByte = mediumByte;
    }

    public final void setMeterDeviceSpdeAddr(String meterDeviceSpdeAddr) {
        this.meterDeviceSpdeAddr = meterDeviceSpdeAddr;
    }

    public final void setMeterDeviceSpdeAddrValid(boolean meterDeviceSpdeAddrValid) {
        this.meterDeviceSpdeAddrValid = meterDeviceSpdeAddrValid;
    }

    public final void setMeterDinAddr(String meterDinAddr) {
        this.meterDinAddr = meterDinAddr;
    }

    public final void setMField(byte[] mField) {
        this.mField = (mField == null ? null : mField.clone());
    }

    /**
     * Same slice copy; unlike setMField(byte[]), a null source does not clear the field.
     */
    public final void setMField(byte[] mField, int start, int length) {
        if (mField != null) {
            this.mField = new byte[length];
            System.arraycopy(mField, start, this.mField, 0, length);
        }
    }

    public final void setSynchronizeFrame(boolean synchronizeFrame) {
        this.synchronizeFrame = synchronizeFrame;
    }

    public final void setTelegramContentType(EnumFrameContentType telegramContentType) {
        this.telegramContentType = telegramContentType;
    }

    public final void setVersion(int version) {
        this.version = version;
    }

    public final byte[] getFormatSignature() {
        if (formatSignature == null) {
            return null;
        }
        return formatSignature.clone();
    }

    public final void setFormatSignature(byte[] formatSignature) {
        this.formatSignature = (formatSignature == null ? null : formatSignature.clone());
    }

    public final byte getAccessNo() {
        return accessNo;
    }

    public final void setAccessNo(byte accessNo) {
        this.accessNo = accessNo;
    }

    /**
     * Stored as the given reference, without the copying used for the byte arrays.
     */
    final public void setSitpContainer(ISitpData sitpContainer) {
        this.sitpContainer = sitpContainer;
    }

    final public ISitpData getSitpContainer() {
        return sitpContainer;
    }

    @Override
    public String toString() {
        // Bytes are masked with 0xFF before hex conversion so they print unsigned; for example, an
        // L-field of (byte) 0x9A is -102 as a byte and prints as "9a". mediumByte and
        // errorFlagBytes are strings and only get the "0x" prefix. The ELL and AFL sections appear
        // only when those arrays are set.
        return super.toString() +
                (StringUtils.isNotEmpty(meterDeviceSpdeAddr) ?
                        ", meterDeviceSpdeAddr=" + meterDeviceSpdeAddr : "") +
                ", mediumByte=0x" + mediumByte + ", version=" + version + ", manufacturer=" + manufacturer +
                ", errorFlagBytes=0x" + errorFlagBytes +
                ", telegramContentType=" + telegramContentType +
                ", installFrame=" + installFrame +
                ", synchronizeFrame=" + synchronizeFrame +
                ", lField=0x" + Integer.toHexString((int) lField & 0xFF) +
                ", cField=0x" + Integer.toHexString((int) cField & 0xFF) +
                ", mField=[" + HexString.getHumanReadableString(',', mField) + ']' +
                ", aFieldSecondaryAddress=[" +
                HexString.getHumanReadableString(',', aFieldSecondaryAddress) + ']' +
                ", ciField=0x" + Integer.toHexString((int) ciField & 0xFF) +
                (ell == null ? "" : ", omsEll=[" + HexString.getHumanReadableString(',', ell) + ']') +
                (afl == null ? "" : ", omsAfl=[" + HexString.getHumanReadableString(',', afl) + ']') +
                ", encMode=" + getEncryptionMode();
    }
}
