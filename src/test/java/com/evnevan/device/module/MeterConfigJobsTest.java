package com.evnevan.device.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.mobile.core.services.impl.device.exception.DeviceMatcher;
import com.bridetra.metering.izar.mobile.core.services.impl.device.identification.DeviceInterpreter;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceMetaDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModelFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IMeasurementEntry;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.DeviceLoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.basic.text.impl.MeterConfig;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceServicesImpl;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.utils.format.ReadingTextFormatter;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.DevicePluginRegistry;
import com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.hygroup.RawMessageInterpreter;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import sun.reflect.ReflectionFactory;

import stubs.optical.HygroupMeterStandIn;
import stubs.optical.OpticalHeadStandIn;
import stubs.optical.PriosMeterStandIn;

/**
 * The configuration jobs on the device modules rc.pulse, rc.pulse.g4 and re.st.rd, from
 * behind the licence check: a meter behind the stand-in optical head, reached through the
 * Bluetooth writer/reader and the binding's stand-in, is scanned by DeviceInterpreter, recognised
 * by its module's matcher file, modelled by DeviceModelFactory from the module's model file, and
 * read and written by the module's operations as DeviceUtilImplV1R0 runs them.
 */
public class MeterConfigJobsTest {

    /** What DeviceMatcher.initialize does after its licence check: register each module's matchers. */
    @BeforeClass
    public static void registerModules() throws Exception {
        final Method register = DeviceMatcher.class.getDeclaredMethod("registerModels", IDeviceModelSPI.class);
        register.setAccessible(true);
        for (final IDeviceModelSPI module : ServiceLoader.load(IDeviceModelSPI.class)) {
            register.invoke(DeviceMatcher.INSTANCE, module);
        }
    }

    /**
     * A PRIOS radio module (type 0x87, HYD) on a pulse meter: serial 12345678, count 12345, pulse
     * weight 1/10, due date 31.12.2024 (monthly), hold time 30 d, clock 15.06.2024 12:30, 3650 days
     * of battery, alarm bits set.
     */
    public static PriosMeterStandIn pulseModule() {
        return new PriosMeterStandIn(0x87, 0x14, new byte[] { 0, 0, 0, 0, 0, 0x12, 0x34, 0x56 }, new byte[] { 0x12, 0x34, 0x56, 0x78 },
                new PriosMeterStandIn.Layout(512, 527, 529, 549))
                .set(512, 0x24, 0x23, 0x04, 0x07, 0x78, 0x56, 0x34, 0x12, 0x13, 0x39, 0x30, 0x00, 0x00, 0x1F, 0x3C, 0x42, 0x01, 0x01)
                .set(530, 0x1E, 0x00, 7, 10, 60, 0x78, 0x00, 0x1E, 0x00, 0x00, 0x00, 1, 10, 0x0F, 0x36, 30, 12, 0x42, 0x0E, 0x34, 0x05)
                .set(551, 20, 40, 50, 90, 2, 0xB0, 0x04, 60, 60, 60, 60, 60, 60, 60, 60);
    }

    @After
    public void forgetHeads() {
        System.clearProperty("wcl.bluetooth.btoh");
    }

    /** A HyGroup IrDA radio module (g4, generation 0x7C) with counter 12345, ownership number OSN-0042 and an error state. */
    static HygroupMeterStandIn g4Module() {
        return new HygroupMeterStandIn(0x12345678, new byte[] { 0x24, 0x23 }, 0x7C, 0x07, new byte[] { 0x02, 0x01, 0x00 },
                new byte[] { 0, 0, 0, 0, 0, 0x65, 0x43, 0x21 }, new byte[] { 0x11, 0x22, 0x33, 0x44 })
                .set(200, 0x01, 0x2D, 0x00, 0x10, 0x20, 0x30, 2, 5, 1, 3)
                .set(700, 0, 30, 12, 0x0F, 0x36).set(800, 0x42, 0x0E).set(1000, 0x1F, 0x3C, 0, 0, 0x00, 0x13)
                .set(1200, 0x1E, 0x00, 10, 7, 0x1E, 0x00, 0xF4, 0x01, 60, 0x05, 0x00, 0x78, 0x00, 0x00, 0x00)
                .set(1500, 0x04, 0x00).set(2500, 0x0D, 0x78, 0x00, 8).set(2510, 'O', 'S', 'N', '-', '0', '0', '4', '2')
                .set(9700, 1, 10, 0x13, 0x39, 0x30, 0x00, 0x00);
    }

    /** A PRIOS sensor module (type 0x88, version 0x20): 21.5 °C now, 20 °C average, 5 to 30 °C, a sensor alarm, radio on. */
    static PriosMeterStandIn sensorModule() {
        return new PriosMeterStandIn(0x88, 0x20, new byte[] { 0, 0, 0, 0, 0, 0x12, 0x34, 0x57 }, new byte[] { 0x12, 0x34, 0x56, 0x78 },
                new PriosMeterStandIn.Layout(700, 708, 525, 524))
                .set(512, 0x0F, 0x36, 30, 12, 0x66, 0x08, 0xD0, 0x07, 0xF4, 0x01, 0xB8, 0x0B, 0x02, 0x01, 0x42, 0x0E, 20, 40, 50, 90, 2)
                .set(533, 60, 60, 60, 60, 60, 60, 60, 60).set(700, 0x24, 0x23, 0x01, 0x07, 0x79, 0x56, 0x34, 0x12);
    }

    /** The head at the address, listening for the Bluetooth binding's stand-in. */
    public static OpticalHeadStandIn head(final String address, final OpticalHeadStandIn.Meter meter) throws Exception {
        final OpticalHeadStandIn head = new OpticalHeadStandIn(address, meter);
        System.setProperty("wcl.bluetooth.btoh", head.listen() + "," + System.getProperty("wcl.bluetooth.btoh", ""));
        return head;
    }

    /** The settings DeviceConfigImplV1R0 makes for a Bluetooth optical head. */
    static ConfigurationCommunicationSettings settings(final String address, final EnumProtocolLayer protocol) {
        final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
        settings.setPhysicalLayer(EnumPhysicalLayer.BLUETOOTH);
        settings.setPhysicalAddress(address);
        settings.setProtocolLayer(protocol);
        return settings;
    }

    /** Scans as DeviceScanImplV1R0 does, matches as DeviceFactoryImplV1R0 does and builds the model. */
    public static DeviceModelImpl connect(final String address, final EnumProtocolLayer protocol, final String password) throws Exception {
        final ConfigurationCommunicationSettings settings = settings(address, protocol);
        final ScanResult<?> scan = (ScanResult<?>) new DeviceInterpreter(PrimaryModuleService.INSTANCE.getConnectionFactoryService())
                .scan(new DefaultOperationListener(), settings, EnumScanTimingSelection.FAST);
        final DeviceRuntimeDataImpl<?, ?> runtime = DeviceMetaDataFactory.buildRuntimeData(scan, settings);
        runtime.setCommunicationPassword(new HexString(password));
        return (DeviceModelImpl) DeviceModelFactory.INSTANCE.createDeviceModel(runtime);
    }

    /** READ_CONFIGURATION as DeviceUtilImplV1R0 runs it: the operation, then changes dropped and values refreshed. */
    public static void read(final DeviceModelImpl model) throws DeviceException {
        DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.READ_CONFIGURATION, new DefaultOperationListener());
        DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
        DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
    }

    static void run(final DeviceModelImpl model, final EnumDeviceDefaultOperation operation) throws DeviceException {
        DeviceServiceUtilImpl.INSTANCE.executeOperation(model, operation, new DefaultOperationListener());
    }

    static IParameterValue parameter(final DeviceModelImpl model, final String id) {
        for (final IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
            if (value.getEnum().getUniqueId().equals(id)) {
                return value;
            }
        }
        throw new AssertionError(id);
    }

    /**
     * The parameters as MeterConfig.readConfiguration prints them, by MeterConfig's own
     * generateStringCfg on an instance made without its constructor, which asks the licensed service.
     */
    public static String text(final DeviceModelImpl model) throws Exception {
        final MeterConfig meterConfig = (MeterConfig) ReflectionFactory.getReflectionFactory()
                .newConstructorForSerialization(MeterConfig.class, Object.class.getDeclaredConstructor()).newInstance();
        final Field parameterTypes = MeterConfig.class.getDeclaredField("parameterTypes");
        parameterTypes.setAccessible(true);
        parameterTypes.set(meterConfig, new HashMap<>());
        final List<ConfigParamOut<?>> cfg = new ArrayList<>();
        for (final IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
            cfg.add(ParameterConverter.toConfigParam(value));
        }
        final Method generate = MeterConfig.class.getDeclaredMethod("generateStringCfg", Collection.class);
        generate.setAccessible(true);
        return (String) generate.invoke(meterConfig, cfg);
    }

    @Test
    public void pulseModuleIsIdentifiedReadWrittenSynchronisedAndReset() throws Exception {
        final PriosMeterStandIn meter = pulseModule();
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:01", meter)) {
            final DeviceModelImpl model = connect("00126F0F0001", EnumProtocolLayer.PRIOS, "12345678");
            assertEquals("RCI", model.getDeviceRuntimeData().getStaticData().getName());
            assertSame(EnumDeviceModule.IZAR_RADIO_RC_PULSE, model.getDeviceModule());
            assertEquals("HYD", model.getDeviceRuntimeData().getDeviceManufacturerLetterCode());

            run(model, EnumDeviceDefaultOperation.LOGIN);
            read(model);
            final String text = text(model);
            assertTrue(text, text.contains("ALARM.HOLD_TIME\tINTEGER_NUMBER\t30\t"));
            assertTrue(text, text.contains("DUE_DATE.DATE_1\tDATE\t20241231\t"));
            assertTrue(text, text.contains("PULSE.INPUT_1_PULSEWEIGHT\tSELECTION\t1/10\t[1/100,5/100,1/10,"));
            assertTrue(text, text.contains("TIME.CURRENT_TIME\tTIME\t12:30:00\t"));
            assertTrue(text, text.contains("MEASUREMENT.VOLUME\tINTEGER_NUMBER\t12345\t"));
            assertFalse(model.getDeviceRuntimeData().getStatus().isEmpty());
            // the same device and type on the head again, scanned by the interpreter ConfigBasicBootstrap sets
            DeviceServicesImpl.INSTANCE.setDeviceInterpreterService(new DeviceInterpreter(PrimaryModuleService.INSTANCE.getConnectionFactoryService()));
            run(model, EnumDeviceDefaultOperation.CHECK_FOR_SAME_DEVICE);
            run(model, EnumDeviceDefaultOperation.CHECK_FOR_SAME_TYPE);

            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, parameter(model, "ALARM.HOLD_TIME"), 45L);
            run(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION);
            assertArrayEquals(new byte[] { 0x2D, 0x00 }, meter.get(530, 2));
            run(model, EnumDeviceDefaultOperation.SYNC_DATE);
            assertFalse(Arrays.equals(new byte[] { 0x0F, 0x36 }, meter.get(543, 2)));
            run(model, EnumDeviceDefaultOperation.RESET_ALARMS);
            assertArrayEquals("alarm bits cleared, lifetime semesters kept", new byte[] { 0x14, 0x00 }, meter.get(549, 2));

            read(model);
            assertTrue(text(model).contains("ALARM.HOLD_TIME\tINTEGER_NUMBER\t45\t"));
            assertTrue(model.getDeviceRuntimeData().getStatus().isEmpty());
        }
    }

    @Test
    public void g4ModuleIsReadWrittenResetAndItsCountersCleared() throws Exception {
        final HygroupMeterStandIn meter = g4Module();
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:02", meter)) {
            final DeviceModelImpl model = connect("00126F0F0002", EnumProtocolLayer.HY_GROUP_IRDA, "11223344");
            assertSame(EnumDeviceModule.IZAR_RADIO_RC_PULSE_G4, model.getDeviceModule());

            run(model, EnumDeviceDefaultOperation.LOGIN);
            read(model);
            assertTrue(text(model).contains("ADDRESS.OWNERSHIP_NUMBER\tSTRING\tOSN-0042\t"));
            assertEquals("OSN-0042", model.getDeviceRuntimeData().getDeviceOwnershipNumber());
            assertTrue(text(model).contains("MEASUREMENT.VOLUME\tINTEGER_NUMBER\t12345\t"));

            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, parameter(model, "ALARM.LEAK_DETECTION_DURATION"), 20L);
            run(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION);
            assertEquals(20, meter.get(1202, 1)[0]);
            run(model, EnumDeviceDefaultOperation.SYNC_DATE);
            assertFalse(Arrays.equals(new byte[] { 0x0F, 0x36 }, meter.get(703, 2)));
            run(model, EnumDeviceDefaultOperation.RESET_ALARMS);
            assertArrayEquals(new byte[2], meter.get(1500, 2));
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceOperation.RESET_COUNTERS_AND_LOGS, new DefaultOperationListener());
            // the operation reads no reply; the head sends its command in the background
            for (int i = 0; i < 500 && meter.get(9703, 1)[0] != 0; i++) {
                Thread.sleep(20);
            }
            read(model);
            assertArrayEquals(new byte[4], meter.get(9703, 4));
            assertTrue(text(model).contains("ALARM.LEAK_DETECTION_DURATION\tINTEGER_NUMBER\t20\t"));
            assertTrue(text(model).contains("MEASUREMENT.VOLUME\tINTEGER_NUMBER\t0\t"));

            try {
                run(model, EnumDeviceDefaultOperation.READ_MEASUREMENT);
                fail("the measurement telegram is interpreted only with a licence");
            } catch (final ServiceConfigurationError e) {
                assertEquals("Invalid license", e.getCause().getMessage());
            }
        }
    }

    /** The current values, as DeviceConfigImplV1R0.readMeasurement reads them, interpreted behind the licence check. */
    @Test
    public void currentValuesAreReadThroughTheOpticalHead() throws Exception {
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:03", g4Module())) {
            final ConfigurationCommunicationSettings settings = settings("00126F0F0003", EnumProtocolLayer.HY_GROUP_IRDA);
            final IApplicationHygroupIrda layer = (IApplicationHygroupIrda) new DeviceInterpreter(
                    PrimaryModuleService.INSTANCE.getConnectionFactoryService())
                    .scan(new DefaultOperationListener(), settings, EnumScanTimingSelection.FAST).getApplicationLayer();
            layer.write(new byte[] { 0 }, 80);
            final byte[] frame = ((ReceiveData) layer.read()).getUncutData();
            layer.release();
            assertEquals("a single telegram", 2, frame[6]);

            final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading =
                    (MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue>) new RawMessageInterpreter()
                    .interpret(new RawMessage(frame, System.currentTimeMillis()));
            DevicePluginRegistry.INSTANCE.interpretData2(reading, Arrays.copyOf(frame, frame.length - 3), 21, null);
            final String values = ReadingTextFormatter.toText(reading);
            assertTrue(values, values.contains("VOLUME\t12.345\tm3"));
        }
    }

    /**
     * A data logger, hourly from 01.06.2024 00:00: a full block from 1000 l with +5, a run of three
     * times +2 and two hours without consumption (the rest of the block empty runs), then the last
     * block of three entries from 07:00 with 1011 l, +10 and +1.
     */
    static int[] logger() {
        final int[] logger = new int[8 + 62 + 12];
        System.arraycopy(new int[] { 60, 1, 0, 3, 0, 0, 1, 0x36, 0, 0, 1, 0x36, 0xE8, 0x03, 0, 0, 5, 0, 0x01, 0x80, 2, 3, 2, 0x80 }, 0,
                logger, 0, 24);
        for (int i = 25; i < 70; i += 2) {
            logger[i] = 0x80;
        }
        System.arraycopy(new int[] { 0, 7, 1, 0x36, 0xF3, 0x03, 0, 0, 10, 0, 1, 0 }, 0, logger, 70, 12);
        return logger;
    }

    /** The log entries, newest first: time, volume and the increment. */
    static String log(final IDeviceOperationResult result) {
        final StringBuilder text = new StringBuilder();
        for (final IMeasurementEntry entry : ((com.bridetra.metering.izar.module.internal.iface.device.common.operationresult.OperationResultMBusDataRecords) result)
                .getContents()) {
            text.append(entry.getDate().getValue().getTime());
            for (final AbstractMeasurementData<?> value : entry.getValues()) {
                text.append(' ').append(((MeasurementQuantity<?, ?>) value).getVal()).append(((MeasurementQuantity<?, ?>) value).getUnit());
            }
            text.append(',');
        }
        return text.toString();
    }

    /** ReadLog1: the unit from the RAM read by a READ_CONFIGURATION, then the logger over PRIOS (the g4 module on a PRIOS layer of its own). */
    @Test
    public void loggerIsReadFromBothPulseModules() throws Exception {
        final String expected = "09:00:00 1022.0l 1.0l,08:00:00 1021.0l 10.0l,07:00:00 1011.0l 0.0l,06:00:00 1011.0l 0.0l,05:00:00 1011.0l 0.0l,"
                + "04:00:00 1011.0l 2.0l,03:00:00 1009.0l 2.0l,02:00:00 1007.0l 2.0l,01:00:00 1005.0l 5.0l,00:00:00 1000.0l 0.0l,";
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:08", pulseModule().set(PriosMeterStandIn.LOGGER, logger()));
                OpticalHeadStandIn g4 = head("00:12:6F:0F:00:09", g4Module().set(HygroupMeterStandIn.LOGGER, logger()));
                OpticalHeadStandIn empty = head("00:12:6F:0F:00:0A", g4Module())) {
            assertEquals(expected, log(DeviceServiceUtilImpl.INSTANCE.executeOperation(connect("00126F0F0008", EnumProtocolLayer.PRIOS,
                    "12345678"), EnumDeviceOperation.READ_LOG_1, new DefaultOperationListener())));
            assertEquals(expected, log(DeviceServiceUtilImpl.INSTANCE.executeOperation(connect("00126F0F0009", EnumProtocolLayer.HY_GROUP_IRDA,
                    "11223344"), EnumDeviceOperation.READ_LOG_1, new DefaultOperationListener())));
            try {
                DeviceServiceUtilImpl.INSTANCE.executeOperation(connect("00126F0F000A", EnumProtocolLayer.HY_GROUP_IRDA, "11223344"),
                        EnumDeviceOperation.READ_LOG_1, new DefaultOperationListener());
                fail("a logger without a period");
            } catch (final DeviceException e) {
                assertSame(EnumDeviceErrorMessage.NO_LOG_MEMORY_AVAILABLE, e.getErrorCode());
            }
        }
    }

    @Test
    public void wrongPasswordsAreRefused() throws Exception {
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:04", pulseModule()); OpticalHeadStandIn g4 = head("00:12:6F:0F:00:05", g4Module())) {
            final DeviceModelImpl model = connect("00126F0F0004", EnumProtocolLayer.PRIOS, "12345678");
            run(model, EnumDeviceDefaultOperation.LOGIN);
            ((DeviceRuntimeDataImpl<?, ?>) model.getDeviceRuntimeData()).setCommunicationPassword(new HexString("00000000"));
            try {
                run(model, EnumDeviceDefaultOperation.LOGIN);
                fail("wrong PRIOS password");
            } catch (final DeviceLoginException expected) {
                // refused by the module
            }
            final DeviceModelImpl g4Model = connect("00126F0F0005", EnumProtocolLayer.HY_GROUP_IRDA, "00000000");
            try {
                run(g4Model, EnumDeviceDefaultOperation.LOGIN);
                fail("wrong g4 password");
            } catch (final DeviceLoginException expected) {
                // application error 3
            }
        }
    }

    @Test
    public void meterConfigRefusesWithoutLicence() throws Exception {
        try {
            MeterConfig.create("00:12:6F:0F:00:01");
            fail("MeterConfig created without a licence");
        } catch (final ServiceConfigurationError e) {
            assertEquals("Invalid license", e.getCause().getMessage());
        }
    }

    @Test
    public void sensorModuleShowsItsTemperaturesAndRecalculatesItsLifetime() throws Exception {
        final PriosMeterStandIn meter = sensorModule();
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:06", meter)) {
            final DeviceModelImpl model = connect("00126F0F0006", EnumProtocolLayer.PRIOS, "12345678");
            assertSame(EnumDeviceModule.IR_T_EXT_ST, model.getDeviceModule());
            run(model, EnumDeviceDefaultOperation.LOGIN);
            read(model);
            final String text = text(model);
            assertTrue(text, text.contains("MEASUREMENT.TEMPERATURE_CELSIUS\tINTEGER_NUMBER\t21500\t"));
            assertTrue(text, text.contains("MEASUREMENT.TEMPERATURE_MIN\tINTEGER_NUMBER\t5000\t"));
            assertTrue(text, text.contains("TIME.LIFETIME\tFLOAT_NUMBER\t10.0\t"));

            // radio off: no telegrams, so the battery lasts longer (RamChange of the lifetime context)
            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, parameter(model, "RADIO.ENABLED"), false);
            DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
            final double lifetime = (Double) ParameterConverter.toConfigParam(parameter(model, "TIME.LIFETIME")).getValue();
            assertTrue("lifetime " + lifetime, lifetime > 10.0);
            run(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION);
            assertEquals(0x0F, meter.get(525, 1)[0]);
            run(model, EnumDeviceDefaultOperation.RESET_ALARMS);
            assertEquals(0, meter.get(524, 1)[0]);
        }
    }

    /** An edit not yet written survives a clock sync that the module refuses before a login, and is written later. */
    @Test
    public void pendingEditSurvivesARefusedSync() throws Exception {
        final PriosMeterStandIn meter = pulseModule();
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:0B", meter)) {
            final DeviceModelImpl model = connect("00126F0F000B", EnumProtocolLayer.PRIOS, "12345678");
            read(model);
            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, parameter(model, "ALARM.HOLD_TIME"), 45L);
            try {
                run(model, EnumDeviceDefaultOperation.SYNC_DATE);
                fail("the module refuses writing before a login");
            } catch (final DeviceException e) {
                assertTrue(e.getCause() instanceof java.io.IOException);
            }
            run(model, EnumDeviceDefaultOperation.LOGIN);
            run(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION);
            assertArrayEquals(new byte[] { 0x2D, 0x00 }, meter.get(530, 2));
        }
    }

    /** SYNC_DATE writes the host's date with its time, in a time zone where the date differs from the one in GMT. */
    @Test
    public void syncDateWritesTheLocalDateWithTheLocalTime() throws Exception {
        final java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour() < 12 ? "Etc/GMT+12" : "Etc/GMT-12"));
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:0C", sensorModule())) {
            final DeviceModelImpl model = connect("00126F0F000C", EnumProtocolLayer.PRIOS, "12345678");
            run(model, EnumDeviceDefaultOperation.LOGIN);
            read(model);
            run(model, EnumDeviceDefaultOperation.SYNC_DATE);
            read(model);
            final String date = java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            assertTrue(text(model), text(model).contains("TIME.CURRENT_DATE\tDATE\t" + date + "\t"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void failedExchangesBecomeDeviceErrors() throws Exception {
        try (OpticalHeadStandIn head = head("00:12:6F:0F:00:07", pulseModule())) {
            final DeviceModelImpl model = connect("00126F0F0007", EnumProtocolLayer.PRIOS, "12345678");
            read(model);
            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, parameter(model, "ALARM.HOLD_TIME"), 45L);
            try {
                run(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION);
                fail("the module refuses writing before a login");
            } catch (final DeviceException e) {
                assertTrue(e.getCause() instanceof java.io.IOException);
            }
        }
        final com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramParser parser =
                new com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramParser();
        try {
            parser.readLifetime(null, new ReceiveData(new byte[] { 0x02, 0x02, 0x0F, 0x01, 0x00, 0x42, 0x0E }));
            fail("the reply to another command");
        } catch (final DeviceException e) {
            assertSame(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e.getErrorCode());
        }
        try {
            parser.readCommandReply(new ReceiveAcknowledge(0L));
            fail("no telegram");
        } catch (final DeviceException e) {
            assertSame(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, e.getErrorCode());
        }
        try {
            TelegramChecker.checkCommunicationPassword(new DeviceRuntimeDataImpl<>());
            fail("no password");
        } catch (final DeviceException e) {
            assertSame(EnumDeviceErrorMessage.LOGIN_PASSWORD_MISSING, e.getErrorCode());
        }
    }
}
