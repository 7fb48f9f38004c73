/*
 * Extends the application layer status listener with callbacks for connect and disconnect.
 */
package com.bridetra.metering.izar.module.internal.utils.telegram;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;

public interface TelegramListener extends IApplicationLayerStatusListener {

	void onConnected();

	void onDisconnected();
}
