package com.bridetra.metering.izar.module.readout.api.v1r0;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;

import java.util.List;

/**
 * Service provider interface found through ServiceLoader by IzarInterpretationService and
 * IzarReadoutService. Only the first provider found is used.
 */
@MarkerTag
public interface IReadoutDecryptSPI 
{
    /**
     * Passed as the method argument to the decryptLsfr and decryptLsfrAll overloads.
     */
    enum EnumLsfrCheckMethod
    {
        CHECKSUM_AND_0XEF,
        HEADER_1_BYTE;
    }

    /**
     * Decrypt the cipherData at offset using the given keys with AES/CBC.
     * 
     * @param cipherData : the ciphered data
     * @param offset : the offset in the ciphered data
     * @param keysToTry : A list of AES128 keys to try
     * @param IV : the AES initial vector
     * @return plain data
     */
    byte[] decryptAes128CBC(byte[] cipherData, int offset, List<byte[]> keysToTry, byte[] IV);

    /**
     * Overload taking an Identifiable in place of the explicit key list.
     */
    byte[] decryptAes128CBC(byte[] cipherData, int offset, Identifiable identifiable, byte[] IV);

    /**
     * The KDF variant takes the header config field, AFL, access id and manufacturer id in
     * addition to the IV and identifier vector.
     */
    byte[] decryptAes128CBC_KDF(byte[] cipherData, int offset, List<byte[]> keysToTry, byte[] IV, byte[] identifierVec, AbstractConfigField hdr, Afl afl, byte[] accessId, int manufacturerId);

    byte[] decryptAes128CBC_KDF(byte[] cipherData, int offset, Identifiable identifiable, byte[] IV, byte[] identifierVec, AbstractConfigField hdr, Afl afl, byte[] accessId, int manufacturerId);

    byte[] decryptAes128CTR(byte[] cipherData, List<byte[]> keysToTry, byte[] startCounter);

    byte[] decryptAes128CTR(byte[] cipherData, Identifiable identifiable, byte[] startCounter);

    ISitpData decryptSitp(byte[] data, byte[] vec, int counter, int keyId);

    ISitpData decryptSitp(byte[] data, int sceneId, int counter);

    byte[] decryptLsfr(byte[] cipherData, List<byte[]> keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset);

    /**
     * Here keysToTry is an Identifiable, like the Identifiable overloads of the AES methods.
     */
    byte[] decryptLsfr(byte[] cipherData, Identifiable keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset);

    /**
     * The All variants return a List of byte arrays instead of one array.
     */
    List<byte[]> decryptLsfrAll(byte[] cipherData, Identifiable keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset);

    List<byte[]> decryptLsfrAll(byte[] cipherData, List<byte[]> keysToTry, long initialState, long clockCycles, long midStatus, EnumLsfrCheckMethod method, int offset);

    /**
     * Creates a new instance of IReadoutDecryptSPI for the given AES128 key.
     * 
     * @param keysToTry - the AES128 key
     * @return new instance of readout decryptSPI
     */
    IReadoutDecryptSPI createInstanceForKey(byte[] keysToTry);

}
