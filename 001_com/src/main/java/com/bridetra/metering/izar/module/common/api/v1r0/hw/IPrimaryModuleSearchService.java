package com.bridetra.metering.izar.module.common.api.v1r0.hw;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;

import java.util.List;

/**
 * Each search returns its found modules as a list, documented as possibly empty but never null,
 * and also reports each module to the ISearchLister as it is discovered. cancelCurrentSearch stops
 * a discovery that is still running.
 */
@MarkerTag
public interface IPrimaryModuleSearchService {
    /**
     * Searches for a bluetooth primary module.
     *
     *
     * @param referenceBtDevice any bluetooth reference device implementation
     * @param listener the listener to be notified if a primary module is discovered
     * @return the available found primary modules in a list, could be an empty list, but not null
     */
    List<PrimaryModule> searchReceiverOverBt(Object referenceBtDevice, ISearchLister listener);

    /**
     * Searches for a bluetooth primary configuration module.
     *
     * @see #searchReceiverOverBt(Object, ISearchLister)
     */
    List<PrimaryModule> searchConfigOverBt(Object referenceBtDevice, ISearchLister listener);

    /**
     * Cancels the current discovery (it it is running)
     */
    void cancelCurrentSearch();

    /**
     * Searches for connected IZAR Center modules.
     *
     *
     * @param physicalLayer the physical layer
     * @return a list containig the discoveres devices
     */
    List<PrimaryModule> searchWiredMBusCenter(EnumPhysicalLayer physicalLayer, ISearchLister listener);

    /**
     * Interface which can be used to listen on events raised by a search operation.
     */
    @MarkerTag
    public interface ISearchLister {
        /**
         * A primary module has been found
         * @param primaryModule the discovered module
         */
        void onModuleDiscovered(PrimaryModule primaryModule);
    }

}
