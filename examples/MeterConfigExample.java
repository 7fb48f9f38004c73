import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.text.impl.MeterConfig;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.evnevan.device.module.MeterConfigJobsTest;

import stubs.optical.OpticalHeadStandIn;
import stubs.optical.PriosMeterStandIn;

/**
 * README example: configures a meter through the Bluetooth optical head. MeterConfig, as a caller
 * would use it, refuses without a licence; behind the licence check the same meter, a PRIOS radio
 * module behind the optical head stand-in of stubs/, is scanned, recognised, read, changed,
 * written, synchronised and its alarms reset, with the job test's helpers.
 */
public class MeterConfigExample {

    public static void main(String[] args) throws Exception {
        PriosMeterStandIn meter = MeterConfigJobsTest.pulseModule();
        try (OpticalHeadStandIn head = MeterConfigJobsTest.head("00:12:6F:0F:00:01", meter)) {
            try {
                MeterConfig config = MeterConfig.create("00:12:6F:0F:00:01");
                System.out.println(config.initialize("TIMINGS\tFAST\nPASSWORD\t12345678"));
            } catch (Error e) {
                System.out.println("MeterConfig refuses: " + e.getMessage() + " (" + e.getCause().getMessage() + ")");
            }

            MeterConfigJobsTest.registerModules();
            DeviceModelImpl model = MeterConfigJobsTest.connect("00:12:6F:0F:00:01", EnumProtocolLayer.PRIOS, "12345678");
            System.out.println("DEVICETYPE\t" + model.getDeviceRuntimeData().getStaticData().getName() + " ("
                    + model.getDeviceModule() + ")");
            DeviceServiceUtilImpl.INSTANCE.executeOperation(model, EnumDeviceDefaultOperation.LOGIN, new DefaultOperationListener());
            MeterConfigJobsTest.read(model);
            System.out.println(MeterConfigJobsTest.text(model));

            for (IParameterValue value : model.getRuntimeUiScreen().getParameters()) {
                if (value.getEnum().getUniqueId().equals("ALARM.HOLD_TIME")) {
                    DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, value, 6000L);
                    System.out.println("ALARM.HOLD_TIME 6000: " + value.getErrorMessage());
                    DeviceServiceUtilImpl.INSTANCE.setParameterValue(model, value, 45L);
                }
            }
            for (EnumDeviceDefaultOperation operation : new EnumDeviceDefaultOperation[] { EnumDeviceDefaultOperation.WRITE_CONFIGURATION,
                    EnumDeviceDefaultOperation.SYNC_DATE, EnumDeviceDefaultOperation.RESET_ALARMS }) {
                DeviceServiceUtilImpl.INSTANCE.executeOperation(model, operation, new DefaultOperationListener());
            }
            MeterConfigJobsTest.read(model);
            System.out.println("after writing, synchronising and resetting the alarms:");
            System.out.println(MeterConfigJobsTest.text(model));
        }
    }
}
