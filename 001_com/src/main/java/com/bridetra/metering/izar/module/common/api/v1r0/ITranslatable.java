package com.bridetra.metering.izar.module.common.api.v1r0;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.service.ITranslationSPI;

/**
 * An object that gives its text in the user's language through a translation service.
 */
@ApiBeanMarker
public interface ITranslatable {

    /**
     * @param service the translation service to ask
     * @return the translated text
     */
    String translate(ITranslationSPI service);
}
