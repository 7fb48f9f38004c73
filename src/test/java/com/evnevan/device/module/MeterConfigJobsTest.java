package com.evnevan.device.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.bridetra.metering.izar.mobile.core.services.impl.device.exception.DeviceMatcher;
import com.bridetra.metering.izar.mobile.core.services.impl.device.identification.DeviceInterpreter;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceMetaDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceModelFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.utils.scan.ScanResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.optical.OpticalHeadStandIn;
import stubs.optical.PriosMeterStandIn;

/**
 * The configuration jobs on the device modules, from behind the licence check: the scanners over the
 * stand-in optical head, the module's matcher files, the device model factory and the operations.
 */
public class MeterConfigJobsTest {

    @BeforeClass
    public static void registerModules() throws Exception {
        final Method register = DeviceMatcher.class.getDeclaredMethod("registerModels", IDeviceModelSPI.class);
        register.setAccessible(true);
        for (final IDeviceModelSPI module : ServiceLoader.load(IDeviceModelSPI.class)) {
            register.invoke(DeviceMatcher.INSTANCE, module);
        }
    }

    static PriosMeterStandIn pulseModule() {
        return new PriosMeterStandIn(0x87, 0x14, new byte[] { 0, 0, 0, 0, 0, 0x12, 0x34, 0x56 }, new byte[] { 0x12, 0x34, 0x56, 0x78 },
                new PriosMeterStandIn.Layout(512, 527, 529, 549))
                .set(512, 0x24, 0x23, 0x04, 0x07, 0x78, 0x56, 0x34, 0x12, 0x13, 0x39, 0x30, 0x00, 0x00, 0x1F, 0x3C, 0x42, 0x01, 0x01)
                .set(530, 0x1E, 0x00, 7, 10, 60, 0x78, 0x00, 0x1E, 0x00, 0x00, 0x00, 1, 10, 0x0F, 0x36, 30, 12, 0x42, 0x0E, 0x34, 0x05)
                .set(551, 20, 40, 50, 90, 2, 0xB0, 0x04, 60, 60, 60, 60, 60, 60, 60, 60);
    }

    static ConfigurationCommunicationSettings settings(final String address, final EnumProtocolLayer protocol) {
        final ConfigurationCommunicationSettings settings = new ConfigurationCommunicationSettings();
        settings.setPhysicalLayer(EnumPhysicalLayer.BLUETOOTH);
        settings.setPhysicalAddress(address);
        settings.setProtocolLayer(protocol);
        return settings;
    }

    static String text(final DeviceModelImpl model) {
        final List<String> lines = new ArrayList<>();
        for (final IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
            final ConfigParamOut<?> out = ParameterConverter.toConfigParam(value);
            lines.add(out.getParameter().getGroupName() + "." + out.getParameter().getName() + "\t" + out.getType() + "\t" + out.getValue()
                    + "\t" + (out.isValid() ? "" : out.getErrorCode().name()));
        }
        Collections.sort(lines);
        return String.join("\n", lines);
    }

    static IParameterValue parameter(final DeviceModelImpl model, final String id) {
        for (final IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
            if (value.getEnum().getUniqueId().equals(id)) {
                return value;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void pulseModuleIsScannedReadWrittenSynchronisedAndReset() throws Exception {
        final PriosMeterStandIn meter = pulseModule();
        try (OpticalHeadStandIn head = new OpticalHeadStandIn("00:12:6F:0F:00:01", meter)) {
            System.setProperty("wcl.bluetooth.btoh", head.listen());
            final ConfigurationCommunicationSettings settings = settings("00126F0F0001", EnumProtocolLayer.PRIOS);
            final ScanResult<?> scan = (ScanResult<?>) new DeviceInterpreter(PrimaryModuleService.INSTANCE.getConnectionFactoryService())
                    .scan(new DefaultOperationListener(), settings, EnumScanTimingSelection.FAST);
            assertNotNull(scan);
            final DeviceRuntimeDataImpl<?, ?> runtime = DeviceMetaDataFactory.buildRuntimeData(scan, settings);
            runtime.setCommunicationPassword(new HexString("12345678"));
            System.out.println(runtime.getStaticData());
            final DeviceModelImpl model = (DeviceModelImpl) DeviceModelFactory.INSTANCE.createDeviceModel(runtime);
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.LOGIN, new DefaultOperationListener());
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.READ_CONFIGURATION, new DefaultOperationListener());
            DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
            DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
            System.out.println(text(model));
            System.out.println(runtime.getStatus());

            final IParameterValue holdTime = parameter(model, "ALARM.HOLD_TIME");
            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, holdTime, 45L);
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.WRITE_CONFIGURATION, new DefaultOperationListener());
            DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
            System.out.println(HexString.getString(meter.get(530, 2)) + " " + HexString.getString(meter.get(566, 2)));
            DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, holdTime, 6000L);
            System.out.println(holdTime.isValid() + " " + holdTime.getErrorMessage());
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.SYNC_DATE, new DefaultOperationListener());
            System.out.println("date " + HexString.getString(meter.get(543, 4)));
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.RESET_ALARMS, new DefaultOperationListener());
            System.out.println("alarms " + HexString.getString(meter.get(549, 2)));
            DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.READ_CONFIGURATION, new DefaultOperationListener());
            DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
            DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
            System.out.println(text(model));
            System.out.println(runtime.getStatus());
            runtime.setCommunicationPassword(new HexString("00000000"));
            try {
                DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.LOGIN, new DefaultOperationListener());
            } catch (Exception e) {
                System.out.println("login: " + e);
            }
        }
    }
}
