/*
 * Fills the radio frame description of a manufacturer-specific telegram from its header alone. It
 * sets the frame type, then derives medium, version, meter ID and meter name from the six-byte
 * A-field secondary address and the manufacturer code, and finally sets the parsing level. No
 * payload bytes are read, so even a full parse stops at HEAD_NOKEY.
 */
package com.bridetra.metering.izar.module.readout.impl.radio;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.mbus.frame.MBusTelegram;
import com.bridetra.metering.izar.module.internal.mbus.frame.MeterId;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumFrameContentType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.system.data.meter.MeterNameCatalog;

/**
 * Parser for manufacturer-specific radio telegrams (header only).
 */
public final class ManSpecialParser
{
    /** returns our instance */
    public static final ManSpecialParser INSTANCE = new ManSpecialParser();
    
    /**
     * hidden constructor (to follow singleton-pattern)
     */
    private ManSpecialParser()
    {
        // empty, currently
    }

    /**
     * main telegram parsing method
     * @param telegram the MBUS-representation of the telegram to be parsed
     * @param fullParse set to <code>true</code> for parsing measurement-data
     */
    public static void parse(MBusTelegram<AbstractFrameDescMBusRadio, SemanticValueMBus> telegram, boolean fullParse)
    {
        AbstractFrameDescMBusRadio fd = telegram.getFrameDescription();
        fd.setTelegramContentType(EnumFrameContentType.STANDARD);
        fd.setFrameType(EnumTelegramType.MAN_SPECIAL);
        
        byte[] ba = fd.getAFieldSecondaryAddress();
        String m = fd.getManufacturer();
        
        // Byte 5 of the secondary address is the medium and byte 4 the version, read unsigned so
        // that 0xA0 gives 160 rather than -96.
        fd.setMediumByte (HexString.getString(new byte[] { ba[5] }));
        fd.setVersion(ba[4] & 0xff);
        // The ID is "U", then the manufacturer code, then the hex of bytes 4 and 5 followed by
        // bytes 3 down to 0, then a fixed "000"; for bytes 0..5 = 78 56 34 12 01 07 the hex part
        // is built from 01 07 12 34 56 78.
        fd.setMeterId(new MeterId("U" + m + HexString.getString(new byte[] { ba[4] , ba[5] , ba[3] , ba[2] , ba[1] , ba[0] }) + "000"));
        // The version has to be set first, because the catalog lookup reads it back from the frame
        // description.
        fd.setMeterName(MeterNameCatalog.INSTANCE.getMeterName(m, fd.getVersion()));

        // fullParse only changes the reported level here (HEAD_NOKEY instead of HEAD_ONLY), since
        // no measurement data is decoded.
        if (fullParse)
        {
            telegram.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
        }
        else
        {
            telegram.parsingLevel = EnumParsingLevel.HEAD_ONLY;
        }
    }
}
