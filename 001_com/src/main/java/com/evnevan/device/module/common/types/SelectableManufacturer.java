/*
 * Represents a manufacturer as a selection key that pairs its encoded bytes with the letter code
 * ManufacturerCodec gives for them. Each factory fills in the missing form: byte input is decoded
 * to letters, and a letter string is encoded to bytes. The constructor passes the letter code as
 * the key name and the hex text as the third key part.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.utils.telegram.ManufacturerCodec;

public class SelectableManufacturer extends AbstractSelectionKey {

    /** Manufacturer */
    private final HexString bytes;
    private final String lettercode;
    
    /** Factory */
    public static SelectableManufacturer create(HexString hex) {
        String man = ManufacturerCodec.INSTANCE.decodeManufacturer(hex.getByteArray());
        return new SelectableManufacturer(hex, man);
    }
    
    public static SelectableManufacturer create(byte[] bytes) {
        String man = ManufacturerCodec.INSTANCE.decodeManufacturer(bytes);
        // Raw bytes are wrapped in a new HexString, so the stored field and the superclass hex
        // text both come from one HexString.
        return new SelectableManufacturer(new HexString(bytes), man);
    }

    public static SelectableManufacturer create(String manufacturer) {
        // A null manufacturer throws NullPointerException at toCharArray before any encoding
        // happens.
        HexString hex = new HexString(ManufacturerCodec.INSTANCE.encodeManufacturer(manufacturer.toCharArray()));
        return new SelectableManufacturer(hex, manufacturer);
    }

    /** Constructor */
    private SelectableManufacturer(HexString hex, String man) {
        super(SelectableManufacturer.class.getSimpleName(), man, hex.getString());
        this.bytes = hex;
        this.lettercode = man;
    }

    /** Getter */
    public final HexString getBytes() {
        return bytes;
    }
    
    public final String getLettercode() {
        return lettercode;
    }

}
