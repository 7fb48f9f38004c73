package com.bridetra.metering.izar.module.internal.iface.device.operation;

import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;

import java.util.List;

/**
 * Every method receives the DeviceModel it acts on explicitly. initialize prepares a model for use
 * and shutdown ends it.
 */
public interface DeviceOperationHandler {

  /**
   * Initialize the user interface for a specific device model.
   * 
   * @param model The device model to prepare
   */
  public void initialize(DeviceModel model);

  /**
   * Shutdown the user interface for the given device model.
   * 
   * @param model The device model to shutdown
   */
  public void shutdown(DeviceModel model);

  /**
   * newValue is generic, so the compiler does not tie its type to the kind of value passed.
   */
  public <T> void setParameterValue(DeviceModel model, IParameterValue value, T newValue);

  /**
   * Named operations return a result object, and failures are reported as DeviceException.
   */
  public IDeviceOperationResult executeOperation(DeviceModel model, EnumDeviceOperation operation, ITaskController taskController) throws DeviceException;

  /**
   * Default operations return nothing, so a caller learns of a failure only through
   * DeviceException.
   */
  public void executeDefaultOperation(DeviceModel model, EnumDeviceDefaultOperation operation, ITaskController taskController) throws DeviceException;

  public List<IParameterValue> getParameterValues(DeviceModel model);

  /**
   * Resets the RAM content of the given device model.
   * 
   * @param model The device model whose RAM is reset
   */
  public void reset(DeviceModel model);

  public void writeBytes(DeviceModel model, byte[] data);

  public void writeByte(DeviceModel model, byte data);

  public void sendBytes(DeviceModel model, byte[] data);
}
