/*
 * Runs a batch of parameter and RAM variable changes on a device and writes the resulting RAM
 * modifications over the Prios application layer. A subclass calls initialize, queues changes with
 * addParameterToChange and addRamValueToChange, and then calls execute. Execute sets aside any
 * modifications already pending in the RAM data and applies the queued changes. It then sends each
 * modified block while reporting progress, and finally rewrites the set-aside blocks and marks the
 * task done.
 */
package com.evnevan.device.module.common.rc.pulse;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.common.IGenericRamData;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class AbstractPriosSetParameterOperation<R extends IEnumParameters> implements IDeviceOperation {

    /**
     * Keyed by parameter, so adding the same parameter twice keeps only the last value. The same
     * holds for the RAM variable map below.
     */
    private final Map<IParameterValue, Object> parametersToChangeMap = new HashMap<>();
    private final Map<R, HexString> ramVariablesToChange = new HashMap<>();

    private IDeviceModel deviceModel;
    private IGenericRamData<R> ramData;

    /**
     * Must run before execute, which reads both fields without a null check.
     */
    protected void initialize(IDeviceModel deviceModel, IGenericRamData<R> ramData) {
        this.ramData = ramData;
        this.deviceModel = deviceModel;
    }

    protected void addParameterToChange(IParameterValue parameter, Object value) {
        parametersToChangeMap.put(parameter, value);
    }

    protected void addRamValueToChange(R parameter, HexString hex) {
        ramVariablesToChange.put(parameter, hex);
    }

    @Override
    public void execute(ITaskController controller) throws DeviceException {
        boolean keepRAM = false;
        Map<Integer, byte[]> dump = null;
        try {
            // The application layer is cast to IApplicationPrios, so a device using another layer
            // type fails here, before any RAM is touched.
            final IApplicationPrios applicationPrios = (IApplicationPrios) deviceModel.getDeviceRuntimeData()
                    .getApplicationLayer();


            // Save keep RAM
            dump = ramData.retrieveModificationMap();
            // Pending modifications are cleared so that only this operation's changes reach the
            // device. keepRAM records that the finally block must put them back.
            if (!dump.isEmpty()) {
                // clear modifications
            	keepRAM = true;
                ramData.clearModifications();
            }

            // set parameters
            for (Entry<IParameterValue, Object> entry : parametersToChangeMap.entrySet()) {
                DeviceServiceUtilImpl.INSTANCE.setParameterValue(deviceModel, entry.getKey(), entry.getValue());
            }

            // modify RAM
            for (Entry<R, HexString> entry : ramVariablesToChange.entrySet()) {
                ramData.setRamVariableValue(entry.getKey(), entry.getValue());
            }

            // write modifications
            Map<Integer, byte[]> modifications = ramData.retrieveModificationMap();
            // Progress is the fraction of blocks sent. With 4 blocks, the second write reports 1.0
            // / 4 × 2 = 0.5.
            if (!modifications.isEmpty()) {
                int currentParam = 0;
                double maxParams = modifications.size();

                for (Entry<Integer, byte[]> entry : modifications.entrySet()) {
                    // An interrupt stops the loop, and the clearModifications call after the loop
                    // still drops the blocks that were not sent.
                    if (controller.isInterrupted()) {
                        break;
                    }
                    Integer ramAddress = entry.getKey();
                    byte[] data = entry.getValue();

                    // A failed write records COMMUNICATION_FAILED, and the loop continues with the
                    // next block.
                    try {
                        applicationPrios.sendWritingDataMultiframe(ramAddress, data);
                    } catch (IOException e) {
                        controller.setErrorMessage(EnumDeviceErrorMessage.COMMUNICATION_FAILED);
                    }
                    currentParam++;
                    controller.setProgressTimer(1.0 / maxParams * currentParam, 1.0);
                }
            }

            ramData.clearModifications();
        } finally {
            try {
                // Restore RAM
                if (keepRAM) {
                    // Clears whatever this run left behind before the saved blocks are rewritten.
                    // If an exception came before keepRAM was set, nothing is restored.
                    ramData.clearModifications();
                    for (Entry<Integer, byte[]> entry : dump.entrySet()) {
                        Integer ramAddress = entry.getKey();
                        byte[] data = entry.getValue();
                        ramData.writeRam(ramAddress, data);
                    }
                }
            } finally {
                // The nested finally makes setDone run even if restoring the RAM throws.
                controller.setDone();
            }
        }
    }
}
