package com.bridetra.metering.izar.module.osintegration.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerRdcMotion;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.readout.text.impl.Receiver;
import com.bridetra.metering.izar.module.readout.text.impl.ReceiverStatic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import stubs.btr.BtrStandIn;

/**
 * The Bluetooth receiver jobs on the PC path: PrimaryModuleService, the connection factory, the PC
 * Bluetooth writer/reader and the JWCL binding's stand-in, against a stand-in receiver.
 */
public class PcBluetoothJobsTest {

    public static final String[] FRAMES = { "1E44A511785634121B077A2A0000002F2F0413E8030000426C1F3C", "1E44A511785634121B077A2B0000002F2F0413F0030000426C1F3C",
            "1E44A511795634121B077A010000002F2F0413A0860100426C1F3C" };

    private static BtrStandIn standIn(final String address, final BtrStandIn.Mode mode) throws IOException {
        final BtrStandIn standIn = new BtrStandIn(address, mode, 0x23, "B07");
        System.setProperty("wcl.bluetooth.btr", standIn.listen());
        return standIn;
    }

    public static ConfigurationCommunicationSettings btrSettings(final String address) {
        final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
        settings.setPhysicalAddress(address);
        settings.setProtocolLayer(EnumProtocolLayer.BTR);
        settings.setCommunicationLayer(EnumCommunicationLayer.NONE);
        return settings;
    }

    public static PrimaryModule module(final String address) {
        final PrimaryModule module = new PrimaryModule();
        module.setAddress(address);
        module.setType(EnumPrimaryModuleType.RECEIVER_DM_BTR);
        return module;
    }

    @After
    public void forgetReceivers() {
        System.clearProperty("wcl.bluetooth.btr");
    }

    /**
     * Polls the layer as Receiver does until the frames are there.
     */
    public static List<String> poll(final IApplicationLayerBtr btr, final int count) throws Exception {
        final List<String> frames = new ArrayList<>();
        for (int i = 0; i < 50 && frames.size() < count; i++) {
            Thread.sleep(100);
            for (final RawMessage message : btr.getTelegrams()) {
                frames.add(HexString.getString(message.getRawFrame()));
            }
        }
        return frames;
    }

    @Test
    public void btrLayerReadsVersionThenThreeFramesInOrder() throws Exception {
        try (BtrStandIn receiver = standIn("00:12:6F:00:01:01", BtrStandIn.Mode.BTR).hold(FRAMES)) {
            assertEquals("2.3 B07", PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleMngService().getFirmwareVersion(module("00126F000101")));

            final ConfigurationCommunicationSettings settings = btrSettings("00126F000101");
            final IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayer(IApplicationLayerBtr.class, null, settings);
            btr.reserve(settings);
            assertEquals(IApplicationLayerBtr.EnumReceiverType.DM_BTR, btr.getDeviceType());
            assertEquals(Arrays.asList(FRAMES), poll(btr, 3));
            assertTrue(btr.getTelegrams().isEmpty());
            btr.release();
            assertEquals(0, receiver.heldFrames());
        }
    }

    @Test
    public void searchListsTheReceiverThatResetsAndSwitchesOff() throws Exception {
        try (BtrStandIn receiver = new BtrStandIn("00:12:6F:00:01:02", BtrStandIn.Mode.BTR, 0x23, "B07");
                BtrStandIn other = new BtrStandIn("00:12:6F:00:01:06", BtrStandIn.Mode.BTR, 0x23, "B07")) {
            System.setProperty("wcl.bluetooth.btr", receiver.listen() + "," + other.listen());
            final List<PrimaryModule> heard = new ArrayList<>();
            final List<PrimaryModule> modules = PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleSearchService().searchReceiverOverBt(null,
                    heard::add);
            assertEquals(2, modules.size());
            final PrimaryModule found = modules.get(0);
            assertEquals("00:12:6F:00:01:02", found.getAddress());
            assertEquals(EnumPrimaryModuleType.RECEIVER_DM_BTR, found.getType());
            assertEquals(modules, heard);
            assertTrue(PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleSearchService().searchConfigOverBt(null, null).isEmpty());
            // a fresh factory: no BTR layer left by an earlier test
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().deleteBtrService();
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().reset(found);
            // each call reaches the receiver it names, not the one reset before
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().switchOff(modules.get(1));
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().reset(found);
            Thread.sleep(200);
            assertEquals(2, receiver.getResets());
            assertFalse(receiver.isSwitchedOff());
            assertEquals(0, other.getResets());
            assertTrue(other.isSwitchedOff());
        }
    }

    @Test
    public void receiverRefusesInvalidAddressAndReportsUnreachableOne() throws Exception {
        try {
            Receiver.start("00:12:6F:00:01", new Callback());
            fail("a five-byte address is refused");
        } catch (final IllegalArgumentException expected) {
            assertEquals("The bluetooth address is not valid!", expected.getMessage());
        }
        ReceiverStatic.start("00:12:6F:00:01");
        assertEquals(ReceiverStatic.STATUS_WRONG_BT_ADDRESS, ReceiverStatic.getStatus());
        final Callback callback = new Callback();
        Receiver.start("00:12:6F:00:01:99", callback);
        assertTrue(callback.closed.await(5, TimeUnit.SECONDS));
        assertTrue(callback.error instanceof IOException);
    }

    @Test
    public void receiverStaticForgetsAReceiverThatFailed() throws Exception {
        ReceiverStatic.start("00:12:6F:00:01:98");
        for (int i = 0; i < 50 && ReceiverStatic.STATUS_RECEIVER_NOT_ENABLED.equals(ReceiverStatic.getStatus()); i++) {
            Thread.sleep(100);
        }
        try {
            assertFalse(ReceiverStatic.STATUS_RECEIVER_NOT_ENABLED.equals(ReceiverStatic.getStatus()));
        } finally {
            ReceiverStatic.stop();
        }
    }

    @Test
    public void receiverKeepsAliveWhileNoFrameArrives() throws Exception {
        try (BtrStandIn receiver = standIn("00:12:6F:00:01:03", BtrStandIn.Mode.BTR)) {
            final Callback callback = new Callback();
            final Receiver running = Receiver.start(receiver.getAddress(), callback);
            assertTrue(callback.keptAlive.await(5, TimeUnit.SECONDS));
            running.stop();
            assertTrue(callback.closed.await(5, TimeUnit.SECONDS));
            assertEquals(null, callback.error);
        }
    }

    @Test
    public void rdcMotionStreamsItsXmlFrames() throws Exception {
        try (BtrStandIn motion = standIn("00:12:6F:00:01:04", BtrStandIn.Mode.RDC_MOTION_POC).hold(FRAMES)) {
            final ConfigurationCommunicationSettings settings = btrSettings(motion.getAddress());
            final IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayer(IApplicationLayerBtr.class, null, settings);
            btr.reserve(settings);
            assertEquals(IApplicationLayerBtr.EnumReceiverType.DM_RDCMOTION, btr.getDeviceType());
            assertTrue(btr.isStreamSupported());
            final List<String> frames = new ArrayList<>();
            final CountDownLatch three = new CountDownLatch(3);
            btr.setStreamEventHandler(message -> {
                frames.add(HexString.getString(message.getRawFrame()));
                three.countDown();
            });
            assertTrue(three.await(5, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(FRAMES), frames);
            btr.release();
        }
    }

    @Test
    public void rdcMotionLayerStreamsFramesAfterToggle() throws Exception {
        try (BtrStandIn motion = standIn("00:12:6F:00:01:05", BtrStandIn.Mode.RDC_MOTION).hold(FRAMES)) {
            final ConfigurationCommunicationSettings settings = btrSettings(motion.getAddress());
            final IApplicationLayerRdcMotion layer = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayer(IApplicationLayerRdcMotion.class, null, settings);
            layer.reserve(settings);
            assertTrue(layer.startStream());
            final List<String> frames = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                frames.add(HexString.getString(layer.getTelegramFromStream().getRawFrame()));
            }
            assertEquals(Arrays.asList(FRAMES), frames);
            layer.stopStream();
            layer.release();
        }
    }

    public static final class Callback implements Receiver.IReceiverCallback {
        public final CountDownLatch keptAlive = new CountDownLatch(1);
        public final CountDownLatch closed = new CountDownLatch(1);
        public volatile Exception error;

        @Override
        public void onFrame(final String meterId, final String frame) {
        }

        @Override
        public void onKeepAlive() {
            keptAlive.countDown();
        }

        @Override
        public void onError(final Exception e) {
            error = e;
        }

        @Override
        public void onConnectionClosed() {
            closed.countDown();
        }
    }
}
