/*
 * Calls the library's public entry points in order: it prints the version and tries to interpret
 * one radio frame. It then starts a local receiver, points the Bluetooth binding at it through a
 * system property and searches for receivers. For each receiver found it reads the firmware and
 * polls an application layer for frames, and last it tries to create a MeterConfig. The interpret
 * and MeterConfig calls catch Error, the form in which a refusal arrives.
 */
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.config.basic.text.impl.MeterConfig;
import com.bridetra.metering.izar.module.readout.text.impl.IzarLibraryVersion;
import com.bridetra.metering.izar.module.readout.text.impl.RadioInterpret;

import stubs.btr.BtrStandIn;

/**
 * README example, as a caller of the library would write it: the version, a frame interpreted
 * (refused without a licence), a Bluetooth receiver's firmware and frames, and MeterConfig
 * (refused without a licence). The receiver is the stand-in of stubs/ on 127.0.0.1; the setting
 * wcl.bluetooth.btr tells the Bluetooth binding where.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        System.out.println("library " + IzarLibraryVersion.INSTANCE.getVersion());
        try {
            System.out.println(RadioInterpret.INSTANCE.interpret("18 44 43 04 78 56 34 12 01 07 7A 01 00 00 00 0C 13 45 23 01 00 02 59 E8 00"));
        } catch (Error e) {
            System.out.println("RadioInterpret refuses: " + e.getMessage());
        }

        // The try-with-resources closes the receiver after search and polling, so the frames given
        // to hold are served only while this block runs.
        try (BtrStandIn standIn = new BtrStandIn("00:12:6F:00:00:01", BtrStandIn.Mode.BTR, 0x23, "B07")) {
            standIn.hold("1E44A511785634121B077A2A0000002F2F0413E8030000426C1F3C", "1E80F7D296618A9A8BA8BE6C2E01CE744C28144A63563AF858A365");
            // The property must be set before the search, which uses it to find the receiver;
            // listen gives the address to use.
            System.setProperty("wcl.bluetooth.btr", standIn.listen());
            // Null context and listener are accepted: the PC search ignores the context and skips
            // listener callbacks when the listener is null.
            for (PrimaryModule module : PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleSearchService().searchReceiverOverBt(null, null)) {
                System.out.println("found " + module.getType() + " " + module);
                System.out.println("firmware " + PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleMngService().getFirmwareVersion(module));
                ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
                settings.setPhysicalAddress(module.getAddress());
                // The application layer is built for the found module's address, with the BTR
                // protocol and no communication layer.
                settings.setProtocolLayer(EnumProtocolLayer.BTR);
                settings.setCommunicationLayer(EnumCommunicationLayer.NONE);
                IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                        .createAppLayer(IApplicationLayerBtr.class, null, settings);
                // reserve comes before the polling and release after it, bracketing the time the
                // receiver is held.
                btr.reserve(settings);
                // Ten polls 100 ms apart give the receiver about one second to deliver frames.
                for (int poll = 0; poll < 10; poll++) {
                    Thread.sleep(100);
                    for (RawMessage message : btr.getTelegrams()) {
                        System.out.println("frame " + HexString.getString(message.getRawFrame()));
                    }
                }
                btr.release();
            }
        }

        try {
            MeterConfig.create("00:12:6F:0F:00:01");
        } catch (Error e) {
            // Prints the refusal message together with the message of its cause.
            System.out.println("MeterConfig refuses: " + e.getMessage() + " (" + e.getCause().getMessage() + ")");
        }
    }
}
