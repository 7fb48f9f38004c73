import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.readout.text.impl.Receiver;

import stubs.btr.BtrStandIn;

/**
 * README example: finds a Bluetooth receiver, reads its firmware version and the frames it has
 * received, as a caller of the library would on a PC. The receiver is the stand-in of stubs/,
 * listening on 127.0.0.1; the setting wcl.bluetooth.btr tells the Bluetooth binding where.
 */
public class ReceiverExample {

    public static void main(String[] args) throws Exception {
        try (BtrStandIn standIn = new BtrStandIn("00:12:6F:00:00:01", BtrStandIn.Mode.BTR, 0x23, "B07")) {
            standIn.hold("1E44A511785634121B077A2A0000002F2F0413E8030000426C1F3C", "1E44A511785634121B077A2B0000002F2F0413F0030000426C1F3C",
                    "1E44A511795634121B077A010000002F2F0413A0860100426C1F3C");
            System.setProperty("wcl.bluetooth.btr", standIn.listen());

            for (PrimaryModule module : PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleSearchService().searchReceiverOverBt(null, null)) {
                System.out.println("found " + module.getType() + " " + module);
                System.out.println("firmware " + PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleMngService().getFirmwareVersion(module));

                ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
                settings.setPhysicalAddress(module.getAddress());
                settings.setProtocolLayer(EnumProtocolLayer.BTR);
                settings.setCommunicationLayer(EnumCommunicationLayer.NONE);
                IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                        .createAppLayer(IApplicationLayerBtr.class, null, settings);
                btr.reserve(settings);
                for (int poll = 0; poll < 10; poll++) {
                    Thread.sleep(100);
                    for (RawMessage message : btr.getTelegrams()) {
                        System.out.println("frame " + HexString.getString(message.getRawFrame()));
                    }
                }
                btr.release();
            }

            Receiver.IReceiverCallback callback = new Receiver.IReceiverCallback() {
                public void onFrame(String meterId, String frame) {
                    System.out.println("Receiver frame " + meterId + " " + frame);
                }

                public void onKeepAlive() {
                }

                public void onError(Exception e) {
                    System.out.println("Receiver error " + e);
                }

                public void onConnectionClosed() {
                    System.out.println("Receiver closed");
                }
            };
            try {
                Receiver.start("00:12:6F:00:00", callback);
            } catch (IllegalArgumentException e) {
                System.out.println("Receiver refuses 00:12:6F:00:00: " + e.getMessage());
            }
            Receiver.start("00:12:6F:00:00:99", callback);
            Thread.sleep(500);
            standIn.hold("1E44A511785634121B077A2C0000002F2F0413F8030000426C1F3C");
            Receiver receiver = Receiver.start(standIn.getAddress(), callback);
            Thread.sleep(3000);
            System.out.println("Receiver running " + receiver.isRunning() + ", frames left in the receiver " + standIn.heldFrames());
            receiver.stop();
        }
    }
}
