/*
 * Runs the Bluetooth receiver paths on Android under Robolectric, with shadow Bluetooth device and
 * adapter classes routing connections to BtrStandIn objects. Before each test the context class
 * loader is wrapped so that resource lookups list android-app/ entries ahead of the normal ones,
 * the shadow adapter is enabled, and an activity is handed to the connection factory as its
 * context. After each test the saved loader is put back. The tests read a BTR's firmware version
 * and frames, check the error path for an address nobody answers, stream frames from an RDC motion
 * device, and search for, reset and switch off a receiver. Frames and settings helpers come from
 * PcBluetoothJobsTest.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.osintegration.pc.PcBluetoothJobsTest;
import com.bridetra.metering.izar.module.readout.text.impl.Receiver;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import stubs.btr.BtrStandIn;
import stubs.btr.ShadowStandInBluetoothAdapter;
import stubs.btr.ShadowStandInBluetoothDevice;

/**
 * The Bluetooth receiver jobs on Android under Robolectric: PrimaryModuleService, the connection
 * factory, the Android Bluetooth writer/readers and the shadow socket, fed by a stand-in receiver.
 * The app's class path lists the Android providers first (test resources under android-app/).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowStandInBluetoothDevice.class, ShadowStandInBluetoothAdapter.class })
public class AndroidBluetoothJobsTest {

    // The loader Robolectric set, kept for delegation and for restoring after each test.
    private ClassLoader sandbox;
    private Activity activity;

    @Before
    public void appClassPath() {
        sandbox = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new ClassLoader(sandbox) {
            @Override
            public Enumeration<URL> getResources(final String name) throws IOException {
                // The android-app/ entries come first in the returned list, so a lookup that takes
                // the first match gets the Android provider, and the plain entries remain after
                // them.
                final List<URL> urls = Collections.list(sandbox.getResources("android-app/" + name));
                urls.addAll(Collections.list(sandbox.getResources(name)));
                return Collections.enumeration(urls);
            }
        });
        ((ShadowBluetoothAdapter) Shadow.extract(BluetoothAdapter.getDefaultAdapter())).setEnabled(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrimaryModuleService.INSTANCE.getConnectionFactoryService().setContext(activity);
    }

    @After
    public void restoreClassPath() {
        // Without this, the next test's wrapper would delegate to this one, and each android-app/
        // entry would be listed twice.
        Thread.currentThread().setContextClassLoader(sandbox);
    }

    @Test
    public void btrLayerReadsVersionThenThreeFramesInOrder() throws Exception {
        try (BtrStandIn receiver = new BtrStandIn("00:12:6F:00:02:01", BtrStandIn.Mode.BTR, 0x23, "B07").hold(PcBluetoothJobsTest.FRAMES)) {
            final PrimaryModule module = PcBluetoothJobsTest.module(receiver.getAddress());
            // The 0x23 and "B07" given to BtrStandIn come back as "2.3 B07" through the module
            // management service, before any layer is made.
            assertEquals("2.3 B07", PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleMngService().getFirmwareVersion(module));

            // The same device as the receiver above, written as the address without colons.
            final ConfigurationCommunicationSettings settings = PcBluetoothJobsTest.btrSettings("00126F000201");
            final IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayer(IApplicationLayerBtr.class, null, settings);
            // Shows that the factory placed the Android BTR writer/reader under the communication
            // writer/reader.
            assertTrue(btr.getCommunicationWriterReader().getPhysicalWriterReader() instanceof BtWriterReaderDroidBTRImpl);
            btr.reserve(settings);
            // poll collects three frames, which must equal FRAMES in the order they were held.
            assertEquals(Arrays.asList(PcBluetoothJobsTest.FRAMES), PcBluetoothJobsTest.poll(btr, 3));
            btr.release();
        }
    }

    @Test
    public void receiverReportsAnUnreachableOne() throws Exception {
        final PcBluetoothJobsTest.Callback callback = new PcBluetoothJobsTest.Callback();
        // No BtrStandIn exists for this address; the callback must report the close within five
        // seconds, with an IOException as the error.
        Receiver.start("00:12:6F:00:02:99", callback);
        assertTrue(callback.closed.await(5, TimeUnit.SECONDS));
        assertTrue(callback.error instanceof IOException);
    }

    @Test
    public void rdcMotionStreamsItsXmlFrames() throws Exception {
        try (BtrStandIn motion = new BtrStandIn("00:12:6F:00:02:02", BtrStandIn.Mode.RDC_MOTION_POC, 0x10, "M1").hold(PcBluetoothJobsTest.FRAMES)) {
            final ConfigurationCommunicationSettings settings = PcBluetoothJobsTest.btrSettings(motion.getAddress());
            final IApplicationLayerBtr btr = PrimaryModuleService.INSTANCE.getConnectionFactoryService()
                    .createAppLayer(IApplicationLayerBtr.class, null, settings);
            btr.reserve(settings);
            // The mode given to BtrStandIn decides the type the layer reports after reserve.
            assertEquals(IApplicationLayerBtr.EnumReceiverType.DM_RDCMOTION, btr.getDeviceType());
            // The handler adds frames off the test thread, so a thread-safe list and a latch are
            // used; the test waits on the latch and only then reads the list.
            final List<String> frames = new CopyOnWriteArrayList<>();
            final CountDownLatch three = new CountDownLatch(3);
            btr.setStreamEventHandler(message -> {
                frames.add(HexString.getString(message.getRawFrame()));
                three.countDown();
            });
            assertTrue(three.await(5, TimeUnit.SECONDS));
            assertEquals(Arrays.asList(PcBluetoothJobsTest.FRAMES), frames);
            btr.release();
        }
    }

    @Test(timeout = 60000)
    public void searchListsTheReceiverThatResetsAndSwitchesOff() throws Exception {
        try (BtrStandIn receiver = new BtrStandIn("00:12:6F:00:02:03", BtrStandIn.Mode.BTR, 0x23, "B07")) {
            final List<PrimaryModule> heard = new CopyOnWriteArrayList<>();
            // A plain list is enough: the search thread writes it once, and seeing that thread no
            // longer alive gives the test thread a happens-before on that write.
            final List<List<PrimaryModule>> found = new ArrayList<>();
            // the search waits for the discovery, whose broadcasts the main looper delivers
            final Thread search = new Thread(() -> found.add(
                    PrimaryModuleService.INSTANCE.getDefaultPrimaryModuleSearchService().searchReceiverOverBt(activity, heard::add)));
            search.start();
            // Idles the main looper every 20 ms until the search returns; if discovery never ends,
            // the 60-second timeout stops the test.
            while (search.isAlive()) {
                ShadowLooper.shadowMainLooper().idle();
                Thread.sleep(20);
            }
            assertEquals(1, found.get(0).size());
            assertEquals("00:12:6F:00:02:03", found.get(0).get(0).getAddress());
            assertEquals(EnumPrimaryModuleType.RECEIVER_DM_BTR, found.get(0).get(0).getType());
            // Each module passed to the callback is also in the returned list, in the same order.
            assertEquals(found.get(0), heard);
            // a fresh factory: no BTR layer left by an earlier test
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().deleteBtrService();
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().reset(found.get(0).get(0));
            PrimaryModuleService.INSTANCE.getConnectionFactoryService().switchOff(found.get(0).get(0));
            // Gives the reset and switch-off commands time to reach the receiver before its state
            // is checked.
            Thread.sleep(200);
            assertEquals(1, receiver.getResets());
            assertTrue(receiver.isSwitchedOff());
        }
    }
}
