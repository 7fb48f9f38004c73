/*
 * Creates device models of the test device module from runtime data that holds a fixed meter
 * memory image. It then checks the chain built on them: screen layout, parameter bindings and
 * user-group rights. It also checks the read operation that fills the RAM variables, changes and
 * their undo on the EMF command stack, and refused values that must not reach the RAM. Wherever
 * values are compared, readConfiguration follows createModel, because the values come from the RAM
 * that the read fills. Other tests cover the licence refusal of the config service, decryption
 * from a short-reading stream and a module without a model file.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.metering.izar.mobile.core.services.impl.device.crypto.AesGcmStreamCipher;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceStaticDataImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations.DeviceOperationExecutor;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.IzarDeviceConfigService;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.enums.EnumMeasurementParams;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.config.basic.impl.service.DeviceFactoryImplV1R0;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceModelFileMissingException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.evnevan.device.module.test.EnumParameters;
import com.evnevan.device.module.test.SimpleParameterValues;
import com.evnevan.device.module.test.SimpleRawValues;
import com.evnevan.device.module.test.action.ReadConfigurationOperation;
import com.evnevan.device.module.test.context.ContextHoldTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceConfigurationError;

import org.eclipse.emf.common.command.CommandStack;
import org.junit.Test;

/**
 * Builds device models of the test device module (src/test) from its model file, behind the
 * licence check: factory, initialisers, command stack and operation executor.
 */
public class DeviceModelFactoryTest {

    /**
     * The test meter's memory: volume 12345 (4 bytes, LSB first), due date 2024-06-30 (type G, LSB
     * first) and a hold time of 7 days.
     */
    private static final byte[] METER_IMAGE = { 0x39, 0x30, 0x00, 0x00, (byte) 0x1E, (byte) 0x36, 0x07, 0x00 };

    /**
     * Between tests only the module, its package name, its name and the user group vary; the rest
     * of the static data is fixed.
     */
    private static DeviceModelImpl createModel(final EnumDeviceModule module, final UserGroup group) throws Exception {
        final DeviceStaticDataImpl staticData = new DeviceStaticDataImpl(1, null, new HexString(new int[] { 0x24, 0x23 }), 1, 0, 0,
                "Test meter", module.getPackageName(), module.name(), "HYD", module, null, EnumProtocolLayer.PRIOS, null, true, "",
                Collections.<String>emptyList(), false);
        final DeviceRuntimeDataImpl<?, byte[]> runtimeData = new DeviceRuntimeDataImpl<>();
        runtimeData.setStaticData(staticData);
        runtimeData.setAvailableUserGroup(group);
        // Each model gets its own copy of the image, so whatever a model does with its creation
        // item leaves the shared constant unchanged for the next test.
        runtimeData.setCreationItem(METER_IMAGE.clone());
        // The factory's result is cast to DeviceModelImpl, the type that every helper and test
        // here works with.
        return (DeviceModelImpl) DeviceModelFactory.INSTANCE.createDeviceModel(runtimeData);
    }

    private static IParameterValue parameter(final DeviceModelImpl model, final EnumParameters parameter) {
        // Parameters are found by a linear search on their enum. A missing one fails the test with
        // its name instead of returning null.
        for (final IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
            if (value.getEnum() == parameter) {
                return value;
            }
        }
        throw new AssertionError("No parameter value " + parameter);
    }

    /** The volume RAM variable, most significant byte first. */
    private static byte[] volumeInRam(final DeviceModelImpl model) {
        // The image's bytes 39 30 00 00 are read LSB first and held here MSB first, so an
        // unchanged model gives 00 00 30 39, that is 0x3039 = 12345.
        return DeviceServiceUtilImpl.INSTANCE.getRamValue(model, "Volume").getByteArray();
    }

    /** Reads the meter as READ_CONFIGURATION does: run the operation, drop changes, refresh. */
    private static void readConfiguration(final DeviceModelImpl model) throws Exception {
        DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.READ_CONFIGURATION, new DefaultOperationListener());
        // Dropping the changes after the read makes the filled RAM the unmodified state, and the
        // isModified checks in the range test rely on that.
        DeviceServiceUtilImpl.INSTANCE.resetChanges(model);
        // The refresh makes the parameter values show what the read operation put into the RAM.
        DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
    }

    @Test
    public void testModelIsLoadedBoundReadChangedUndoneAndOperated() throws Exception {
        final DeviceModelImpl model = createModel(EnumDeviceModule.TEST_DEVICE, UserGroup.STANDARD);

        // Screen of the UI definition "Office": one tab, one sub group with three parameters and an operation
        final IScreen screen = model.getRuntimeUiScreen();
        assertEquals("Meter", screen.getTabs().get(0).getName());
        final ISubGroup values = screen.getTabs().get(0).getSubGroups().get(0);
        // The sub group's three parameters are all the parameters the screen has, so both counts
        // are 3.
        assertEquals(3, values.getParameters().size());
        assertEquals(3, screen.getParameters().size());
        assertSame(EnumDeviceOperation.RESET_COUNTERS_AND_LOGS, values.getOperations().get(0).getID());
        assertTrue(values.getOperations().get(0).isUserExecutable());

        // Parameters bound to the module's value objects, context and RAM
        final IParameterValue meterCount = parameter(model, EnumParameters.METER_COUNT);
        final IParameterValue holdTime = parameter(model, EnumParameters.ALARM_HOLD_TIME);
        assertTrue(meterCount.getInvocationObject() instanceof SimpleParameterValues);
        assertTrue(meterCount.getRawInvocationObject() instanceof SimpleRawValues);
        assertEquals("getMeterCount", meterCount.getRawGetterMethod().getName());
        assertEquals("validateMeterCount", meterCount.getRawValidatorMethod().getName());
        // The hold time is bound to a context object rather than to the module's value objects
        // like the meter count.
        assertTrue(holdTime.getContextObject() instanceof ContextHoldTime);
        assertEquals("Volume", meterCount.getReadsRam().get(0).getName());
        assertTrue(meterCount.getReadsRam().get(0).getReadByParameter().contains(meterCount));
        // The meter count writes one RAM variable made of four bytes, which matches the four-byte
        // volume in the image.
        assertEquals(4, meterCount.getWritesRam().get(0).getConsistsOf().size());
        // Rights of group STANDARD: the hold time needs EXTENDED to be written
        assertTrue(meterCount.isUserVisible() && meterCount.isUserWriteable());
        assertTrue(holdTime.isUserVisible());
        // In group STANDARD the hold time is visible but read-only, which is why the range test
        // uses EXTENDED to write it.
        assertFalse(holdTime.isUserWriteable());
        assertTrue(screen.getDefaultOperations().get(EnumDeviceDefaultOperation.READ_CONFIGURATION) instanceof ReadConfigurationOperation);

        // Read: the default operation is injected and run, the values come from the RAM it filled
        readConfiguration(model);
        final DeviceHandle handle = new DeviceHandle(model, null);
        final ConfigParamOut<?> volume = ParameterConverter.INSTANCE.createConfigParam(handle, EnumMeasurementParams.VOLUME);
        // 12345 comes from the image's first four bytes 39 30 00 00 read LSB first, that is
        // 0x3039.
        assertEquals(12345L, volume.getValue());
        assertEquals(new DatePoint(2024, 6, 30), ParameterConverter.toConfigParam(parameter(model, EnumParameters.DUE_DATE)).getValue());
        // 7 is the last byte of the image, a single byte of days.
        assertEquals(7L, ParameterConverter.toConfigParam(holdTime).getValue());

        // Change through the command stack: RAM and value follow, the handle's listener is told
        final List<Object> changes = new ArrayList<>();
        // The listener reacts to VALUE_PRIMITIVE on VOLUME only and records the attribute, so the
        // test can check that exactly one notification arrived.
        handle.getDispatcher().addListener(EnumMeasurementParams.VOLUME,
                (device, parameter, attribute, oldValue, newValue) -> changes.add(attribute), ParameterAttribute.VALUE_PRIMITIVE);
        DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, meterCount, 54321L);
        assertEquals(54321L, ParameterConverter.toConfigParam(meterCount).getValue());
        // 54321 is 0xD431, which the RAM holds most significant byte first as 00 00 D4 31.
        assertArrayEquals(new byte[] { 0x00, 0x00, (byte) 0xD4, 0x31 }, volumeInRam(model));
        assertTrue(meterCount.getWritesRam().get(0).isModified());
        assertEquals(Collections.singletonList(ParameterAttribute.VALUE_PRIMITIVE), changes);

        // Undo: the parameter change first, then the RAM write it made
        final CommandStack stack = model.getUiCommandStack();
        // The set left two undoable steps on the stack. The first undo restores the parameter
        // value, and the second restores the RAM bytes it had written.
        stack.undo();
        assertEquals(12345L, ParameterConverter.toConfigParam(meterCount).getValue());
        stack.undo();
        assertArrayEquals(new byte[] { 0x00, 0x00, 0x30, 0x39 }, volumeInRam(model));

        // Special operation of the module, run by the executor with its parameter injected
        DeviceOperationExecutor.INSTANCE.execute(screen.getSpecialOperations().get(EnumDeviceOperation.RESET_COUNTERS_AND_LOGS), model,
                new DefaultOperationListener());
        DeviceServiceUtilImpl.INSTANCE.refreshParameterValues(model);
        assertEquals(0L, ParameterConverter.toConfigParam(meterCount).getValue());
    }

    @Test
    public void testValuesOutOfRangeAreRefused() throws Exception {
        // EXTENDED makes the hold time writeable, so the context's setter check can be reached.
        final DeviceModelImpl model = createModel(EnumDeviceModule.TEST_DEVICE, UserGroup.EXTENDED);
        readConfiguration(model);
        final IParameterValue meterCount = parameter(model, EnumParameters.METER_COUNT);
        final IParameterValue dueDate = parameter(model, EnumParameters.DUE_DATE);
        final IParameterValue holdTime = parameter(model, EnumParameters.ALARM_HOLD_TIME);
        assertTrue(holdTime.isUserWriteable());

        // The module's validator refuses more than 8 digits
        DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, meterCount, 100000000L);
        assertFalse(meterCount.isValid());
        assertSame(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, meterCount.getErrorMessage());
        // Dates before 2000 are refused before the module is asked
        DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, dueDate, new DatePoint(1999, 12, 31));
        assertFalse(dueDate.isValid());
        assertSame(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, dueDate.getErrorMessage());
        // The context's setter throws its error code for more than one byte of days
        DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, holdTime, 256L);
        assertFalse(holdTime.isValid());
        assertSame(EnumParameterErrorMessage.VALUE_OUT_OF_RANGE, holdTime.getErrorMessage());
        // None of them reached the RAM
        assertArrayEquals(new byte[] { 0x00, 0x00, 0x30, 0x39 }, volumeInRam(model));
        assertFalse(meterCount.getWritesRam().get(0).isModified());
        assertFalse(holdTime.getWritesRam().get(0).isModified());

        // A valid value clears the error again
        DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, holdTime, 30L);
        assertTrue(holdTime.isValid());
        assertEquals(30L, ParameterConverter.toConfigParam(holdTime).getValue());
    }

    @Test
    public void testConfigServicesAreRegisteredAndRefuseWithoutLicence() {
        try {
            // ServiceLoader finds the registered implementation, but creating it fails. The
            // resulting error names the provider class and carries the licence refusal as its
            // cause.
            IzarDeviceConfigService.INSTANCE.getDefaultDeviceFactoryService();
            fail("factory service created without licence");
        } catch (final ServiceConfigurationError e) {
            assertTrue(e.getMessage().contains(DeviceFactoryImplV1R0.class.getName()));
            assertEquals("Invalid license", e.getCause().getMessage());
        }
    }

    @Test
    public void testEncryptedModelIsReadFromAStreamGivingShortReads() throws Exception {
        final AesGcmStreamCipher cipher = new AesGcmStreamCipher("test");
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The cipher wraps the byte stream, and closing the wrapper ends the encryption before the
        // bytes are taken from it.
        final OutputStream out = cipher.encrypt(file);
        out.write("<model/>".getBytes(StandardCharsets.UTF_8));
        out.close();
        // Like an inflating jar entry, the stream hands out fewer bytes than asked for
        final InputStream in = new FilterInputStream(new ByteArrayInputStream(file.toByteArray())) {
            @Override
            public int read(final byte[] b, final int off, final int len) throws IOException {
                // Each call hands out at most 5 bytes, whatever len asks for, so decrypt must keep
                // reading until the stream ends instead of trusting a single read.
                return super.read(b, off, Math.min(len, 5));
            }
        };
        // The 8-byte text must come back whole even though it arrives over several short reads.
        assertEquals("<model/>", new String(cipher.decrypt(in).readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void testModuleWithoutModelFile() throws Exception {
        try {
            // IR_T_EHZ has no model file, so creation stops with DeviceModelFileMissingException,
            // which carries the path it looked for.
            createModel(EnumDeviceModule.IR_T_EHZ, UserGroup.STANDARD);
            fail("model file found");
        } catch (final DeviceModelFileMissingException e) {
            assertEquals("/com/evnevan/device/module/izar/re/ehz/model/model.devicemodel.aes", e.getModelPath());
        }
    }
}
