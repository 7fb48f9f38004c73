/*
 * Decrypts readout payloads with keys held by the instance. The AES CBC, AES CBC with key
 * derivation, AES CTR and LSFR routines are delegated to the base class, with this instance's key
 * lists passed in. Key choice therefore depends on the lists set at construction, not on the
 * Identifiable desc arguments, which these overrides do not forward. createInstanceForKey produces
 * a new instance bound to one key. decryptSitp decodes SITP frames only when the key information
 * list holds a matching entry.
 */
package com.bridetra.metering.izar.module.readout.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.ISitpData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformationList;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpException;
import com.bridetra.metering.izar.module.internal.readout.sitp.SitpCodec;
import com.bridetra.metering.izar.module.internal.readout.utils.AbstractReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractConfigField;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.Afl;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadoutDecryptImplV1R0 extends AbstractReadoutDecryptImplV1R0 {

	private static final Logger logger = LoggerFactory.getLogger(ReadoutDecryptImplV1R0.class);

	/**
	 * When the constructor receives null for either list, the base class default list takes its
	 * place.
	 */
	private List<byte[]> lsfrKeys;
	private List<byte[]> aesKeys;
	private SitpKeyInformationList keyInformationList;

	public ReadoutDecryptImplV1R0() {
		this(null, null);
	}

	public ReadoutDecryptImplV1R0(List<byte[]> lsfrKeys, List<byte[]> aesKeys) {
		this(lsfrKeys, aesKeys, null);
	}

	private ReadoutDecryptImplV1R0(List<byte[]> lsfrKeys, List<byte[]> aesKeys, SitpKeyInformationList keyInformations) {
		this.lsfrKeys = lsfrKeys == null ? defaultLsfrKeys : lsfrKeys;
		this.aesKeys = aesKeys == null ? defaultAesKeys : aesKeys;
		this.keyInformationList = keyInformations;
	}

	@Override
	public IReadoutDecryptSPI createInstanceForKey(byte[] key) {
		// The single key serves as both the LSFR and the AES key list, so the new instance tries
		// only that key in every decrypt method; its SITP key information stays null.
		List<byte[]> keys = Collections.singletonList(key);
		return new ReadoutDecryptImplV1R0(keys, keys, null);
	}

	@Override
	public byte[] decryptAes128CBC(byte[] iv, int startPos, Identifiable desc, byte[] data) {
		return decryptAes128CBC(iv, startPos, aesKeys, data);
	}

	@Override
	public byte[] decryptAes128CBC_KDF(byte[] key, int startPos, Identifiable desc, byte[] iv, byte[] tag, AbstractConfigField field, Afl afl, byte[] data, int dataCount) {
		return super.decryptAes128CBC_KDF(key, startPos, aesKeys, iv, tag, field, afl, data, dataCount);
	}

	@Override
	public byte[] decryptAes128CTR(byte[] iv, Identifiable desc, byte[] data) {
		return decryptAes128CTR(iv, aesKeys, data);
	}

	@Override
	public byte[] decryptLsfr(byte[] seedKey, Identifiable desc, long serial, long antiplay1, long antiplay2, EnumLsfrCheckMethod checkMethod, int expectedDecodedDataLen) {
		return decryptLsfr(seedKey, lsfrKeys, serial, antiplay1, antiplay2, checkMethod, expectedDecodedDataLen);
	}

	@Override
	public List<byte[]> decryptLsfrAll(byte[] seedKey, Identifiable desc, long serial, long antiplay1, long antiplay2, EnumLsfrCheckMethod checkMethod, int expectedDecodedDataLen) {
		return decryptLsfrAll(seedKey, lsfrKeys, serial, antiplay1, antiplay2, checkMethod, expectedDecodedDataLen);
	}

	@Override
	public ISitpData decryptSitp(byte[] encodedFrame, int manufacturerKey, int elseKey) {
		// The result stays null when there is no key information list, when no entry matches the
		// two ints, or when decoding throws. A SitpException is logged rather than rethrown.
		ISitpData sitpData = null;

		// The two ints are wrapped into a lookup value, and isAvailable is checked first, so
		// getKey is only asked for an entry the list reports as present.
		SitpKeyInformation keyInfos = new SitpKeyInformation(manufacturerKey, elseKey);
		if ((keyInformationList != null) && keyInformationList.isAvailable(keyInfos)) {
			SitpKeyInformation keyInfo = keyInformationList.getKey(keyInfos);
			try {
				sitpData = SitpCodec.INSTANCE.decodeWithKey(new HexString(encodedFrame), keyInfo);
			} catch (SitpException e) {
				logger.error("SITP interpretation failed", e);
			}
		}

		return sitpData;
	}
}
