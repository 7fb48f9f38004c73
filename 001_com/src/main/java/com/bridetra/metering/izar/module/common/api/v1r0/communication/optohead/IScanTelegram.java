package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead;

import com.bridetra.metering.izar.annotation.MarkerTag;

/** Generic telegram interface
 */
@MarkerTag
public interface IScanTelegram {
}
