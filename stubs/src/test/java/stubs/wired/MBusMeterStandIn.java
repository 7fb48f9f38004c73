/*
 * Stand-in for a wired M-Bus meter (see MBusMasterStandIn). It answers REQ_UD2 with its volume
 * and clock, acknowledges application resets and data, and holds a table of AES keys that it
 * manages over SITP (CI C3h): it lists its active keys with their counters, and sets, resets the
 * version of and deletes keys, each wrapped (RFC 5649) with a key it holds. The SITP answer is
 * fetched with the next REQ_UD2.
 */
package stubs.wired;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESWrapPadEngine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class MBusMeterStandIn extends MBusSlaveStandIn {

    /** SITP status codes the meter sends. */
    static final int SUCCESS = 0x00;
    static final int UNKNOWN_KEY = 0x21;
    static final int UNWRAPPING = 0x25;
    static final int UNKNOWN_WRAPPER_KEY = 0x18;

    private static final class Key {
        int version;
        byte[] value;
        long counter;

        Key(int version, byte[] value) {
            this.version = version;
            this.value = value;
        }
    }

    private final long volumeLitres;
    private final Map<Integer, Key> keys = new TreeMap<>();
    private byte[] sitpAnswer;

    public MBusMeterStandIn(int primary, String identNumber, String manufacturer, int version, int medium, long volumeLitres) {
        super(primary, identNumber, manufacturer, version, medium);
        this.volumeLitres = volumeLitres;
    }

    /** Stores a key in the meter's table. */
    public MBusMeterStandIn withKey(int keyId, int keyVersion, byte[] key) {
        keys.put(keyId, new Key(keyVersion, key.clone()));
        return this;
    }

    /** @return the key the meter holds under the id, or null */
    public synchronized byte[] getKey(int keyId) {
        Key key = keys.get(keyId);
        return key == null ? null : key.value.clone();
    }

    @Override
    protected boolean sendUserData(int ci, byte[] data) {
        if (ci == 0xC3) {
            // long transport header (10 bytes, with the addressed meter) and configuration word
            // (2 bytes) before the container
            sitpAnswer = data.length > 12 && isOwnAddress(data) ? sitp(Arrays.copyOfRange(data, 12, data.length)) : null;
            return sitpAnswer != null;
        }
        return ci == 0x50 || ci == 0x51;
    }

    @Override
    protected byte[] respond() {
        if (sitpAnswer != null) {
            byte[] answer = shortHeaderAnswer(0xC4, sitpAnswer);
            sitpAnswer = null;
            return answer;
        }
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        records.write(0x0C);
        records.write(0x13);
        records.write(bcd(volumeLitres, 4), 0, 4);
        records.write(dateTimeRecord(LocalDateTime.now()), 0, 6);
        return rspUd(records.toByteArray());
    }

    /** Handles one SITP container: 2 length bytes, reserved, BCF, flags, DSI, key id, key version. */
    private byte[] sitp(byte[] container) {
        if (container.length < 8 || (container[0] & 0xFF | (container[1] & 0xFF) << 8) != container.length - 2) {
            return null;
        }
        int bcf = container[3] & 0xFF;
        int keyId = container[6] & 0xFF;
        int keyVersion = container[7] & 0xFF;
        byte[] content = Arrays.copyOfRange(container, 8, container.length);
        if (bcf == 0x08 || bcf == 0x09) {
            ByteArrayOutputStream list = new ByteArrayOutputStream();
            for (Map.Entry<Integer, Key> e : keys.entrySet()) {
                list.write(e.getKey());
                list.write(e.getValue().version);
                if (bcf == 0x09) {
                    long c = e.getValue().counter;
                    list.write(new byte[] {(byte) c, (byte) (c >> 8), (byte) (c >> 16), (byte) (c >> 24)}, 0, 4);
                }
            }
            return container(bcf | 0x80, bcf == 0x08 ? 0x21 : 0x23, list.toByteArray());
        }
        if (bcf != 0x00 && bcf != 0x70 && bcf != 0x71) {
            return null;
        }
        return container(bcf | 0x80, 0x22, new byte[] {(byte) manageKey(bcf, keyId, keyVersion, content)});
    }

    /** Sets (00h), resets the version of (70h) or deletes (71h) a key. */
    private int manageKey(int bcf, int wrapperId, int wrapperVersion, byte[] wrapped) {
        Key wrapper = keys.get(wrapperId);
        if (wrapper == null || wrapper.version != wrapperVersion) {
            return UNKNOWN_WRAPPER_KEY;
        }
        wrapper.counter++;
        byte[] plain;
        try {
            AESWrapPadEngine engine = new AESWrapPadEngine();
            engine.init(false, new KeyParameter(wrapper.value));
            plain = engine.unwrap(wrapped, 0, wrapped.length);
        } catch (InvalidCipherTextException e) {
            return UNWRAPPING;
        }
        int id = plain[21] & 0xFF;
        int version = plain[22] & 0xFF;
        if (bcf == 0x00) {
            keys.put(id, new Key(version, Arrays.copyOfRange(plain, 0, 16)));
            return SUCCESS;
        }
        Key key = keys.get(id);
        if (key == null || bcf == 0x71 && key.version != version) {
            return UNKNOWN_KEY;
        }
        if (bcf == 0x70) {
            key.version = 0;
        } else {
            keys.remove(id);
        }
        return SUCCESS;
    }

    private static byte[] container(int bcf, int dsi, byte[] content) {
        int length = content.length + 6;
        byte[] c = new byte[content.length + 8];
        c[0] = (byte) length;
        c[1] = (byte) (length >> 8);
        c[3] = (byte) bcf;
        c[5] = (byte) dsi;
        c[6] = (byte) 0xFF;
        c[7] = (byte) 0xFF;
        System.arraycopy(content, 0, c, 8, content.length);
        return c;
    }
}
