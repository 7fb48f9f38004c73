/*
 * Builds the physical reader/writer for a connection from its settings: Bluetooth gets a Bluetooth
 * writer-reader, NFC gets NfcWriterReaderDroidImpl and any other layer gets null. The object
 * stored by setContext is cast to Activity and handed to each Bluetooth writer-reader so it can
 * ask for the adapter to be enabled. setContext must therefore receive an Activity, or null,
 * before any Bluetooth factory method is called.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;
import android.util.Log;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IPhysicalConnectionFactoryService;

/**
 * BTR gets the Bluetooth implementation for the BTR protocol; Hygroup IRDA, Prios and the other
 * Bluetooth protocols get the general one. The Amber stick and USB HID methods return null.
 */
@ApiBeanMarker
public class ConnectionFactoryServiceImpl implements IPhysicalConnectionFactoryService {
    /**
     * Accepts any object, but every Bluetooth factory method casts it to Activity.
     */
    private Object context;

    @Override
    public IPhysicalWriterReader createPhysicalAmberStickService() {
        return null;
    }

    @Override
    public IPhysicalWriterReader createPhysicalBtrService() {
        BtWriterReaderDroidBTRImpl btrWriterReader = new BtWriterReaderDroidBTRImpl();
        // Throws ClassCastException when the stored context is not an Activity; null passes
        // through.
        btrWriterReader.setCurrentActivity((Activity) context);
        return btrWriterReader;
    }

    private IPhysicalWriterReader createPhysicalBtService() {
        BtWriterReaderDroidImpl myObj =  new BtWriterReaderDroidImpl();
        myObj.setCurrentActivity((Activity) context);
        return myObj;
    }

    @Override
    public IPhysicalWriterReader createPhysicalHygroupIrdaService() { return createPhysicalBtService(); }

    @Override
    public IPhysicalWriterReader createPhysicalPriosService() {
        return createPhysicalBtService();
    }

    @Override
    public IPhysicalWriterReader createPhysicalService(ConfigurationCommunicationSettings comSettings) {

        IPhysicalWriterReader connection = null;

        if (comSettings.getPhysicalLayer() == EnumPhysicalLayer.BLUETOOTH) {
            // Only the BTR protocol gets the BTR class; every other Bluetooth protocol gets the
            // general one.
            connection = comSettings.getProtocolLayer() == EnumProtocolLayer.BTR ? createPhysicalBtrService() : createPhysicalBtService();
        } else if (comSettings.getPhysicalLayer() == EnumPhysicalLayer.NFC) {
            // Built without a context, since setCurrentActivity is not called for it.
            connection = new NfcWriterReaderDroidImpl();
        } else {
            // connection stays null here, so callers must handle a null result for unsupported
            // layers.
            Log.e("BT", "Did not create a physical layer");
        }

        return connection;
    }

    @Override
    public IPhysicalWriterReader createPhysicalUsbHidService() {
        return null;
    }

    @Override
    public void setContext(Object arg) {
        context = arg;
    }
}
