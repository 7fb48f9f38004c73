/*
 * Builds the read-command telegrams for the datalogger. Each method starts a new HexString from
 * the manufacturer command header, then appends a command code, the read version and the caller's
 * identifier. It returns the telegram for the caller to send. Only the single-block request
 * appends further bytes after the identifier.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.common.g4.EnumCommandVersionConstant;

public final class ReadLogTelegramCreator {

	/**
	 * 
	 * <b>prepareLogHeaderData</b><br>
	 * <br>
	 * 
	 * @param identifier
	 * @return
	 */
	public final HexString prepareLogHeader(final HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.LOG_HEADER.getHexValue());
		// The read version follows the command code in each of these requests.
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_READ
				.getHexValue());
		telegram.append(identifier);
		return telegram;
	}

	/**
	 * 
	 * <b>prepareSingleDatablock</b><br>
	 * <br>
	 * 
	 * @param blockIndex
	 * @param identifier
	 * @return
	 */
	public final HexString prepareSingleDatablock(final int blockIndex,
			final HexString identifier) {
		HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
		telegram.append(EnumCommandConstant.LOG_SINGLEDATABLOCK.getHexValue());
		telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_READ
				.getHexValue());
		telegram.append(identifier);
		// A zero byte and then blockIndex end the request, so the requested block number is always
		// the last item.
		telegram.append(new int[] { 0x00 });
		telegram.append(new HexString(new int[] { blockIndex }));
		return telegram;
	}
	
    /**
     * <b>Prepares data for Datalogging period</b><br>
     * Method to prepare data for datalogging period
     *
     * @param identifier
     * @return {@link HexString}
     */
    public final HexString prepareDataloggingPeriod(final HexString identifier) {
        // This has the same layout as prepareLogHeader except for the command code, and nothing
        // follows the identifier.
        HexString telegram = new HexString(HeaderConstants.COMMAND_HEADER);
        telegram.append(EnumCommandConstant.LOG_DATALOGGINGPERIOD.getHexValue());
        telegram.append(EnumCommandVersionConstant.COMMAND_VERSION_READ
                .getHexValue());
        telegram.append(identifier);
        return telegram;
    }


}
