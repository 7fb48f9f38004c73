/*
 * Connects to a meter through an optical head, reads and writes its configuration parameters, and
 * reads one measurement telegram, by delegating to the advanced configuration services.
 * searchAndConnect scans in up to four protocol and timing steps, builds a device handle and
 * stores it in the one instance field used by readConfiguration, setConfiguration,
 * writeConfiguration, getStatus and disconnect. The usual order is searchAndConnect, then
 * readConfiguration, any number of setConfiguration calls, writeConfiguration and finally
 * disconnect. With auto-release settings the connection is closed after each device operation and
 * reopened by readConfiguration and writeConfiguration; otherwise it stays open until disconnect.
 */
package com.bridetra.metering.izar.module.config.basic.impl.service;

import com.bridetra.metering.izar.mobile.core.services.impl.device.identification.DeviceDataFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.DeviceServiceUtilImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumScanTimingSelection;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.LoginFailedException;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumDTR;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumParity;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumRTS;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumStopBit;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.GeneralRuntimeException;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.IzarDeviceConfigService;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.common.ConfigurationSettingsAdv;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeListValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.AttributeValue;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.IParameterListener;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.exception.IncompatibleTypeException;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceFactorySPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceScanSPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IDeviceUtilSPI;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.service.IParameterUtilSPI;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.ConfigurationSettings;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamIn;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterMultiplicity;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameterList;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.service.IDeviceConfigSPI;
import com.bridetra.metering.izar.module.config.basic.impl.ConfigBasicBootstrap;
import com.bridetra.metering.izar.module.config.basic.impl.converter.DefaultOperationListener;
import com.bridetra.metering.izar.module.config.basic.impl.converter.ParameterConverter;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.config.basic.impl.device.ParameterListImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * One instance tracks at most one connected device; searchAndConnect and readMeasurement both call
 * disconnect first, so a previous handle is shut down before a new scan.
 */
@SuppressWarnings("nls")
public class DeviceConfigImplV1R0 implements IDeviceConfigSPI
{
  /**
   * Written to only for parameter type mismatches in readConfiguration and for listener errors in
   * handleListenerException.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DeviceConfigImplV1R0.class);
  /**
   * Singleton that supplies the scan, factory, device util and parameter services; some methods
   * reach the same singleton directly through its class instead of this constant.
   */
  private static final IzarDeviceConfigService ADV_CONFIG_SERVICE = IzarDeviceConfigService.INSTANCE;
  /**
   * Attempts per scan step: with four steps searchAndConnect can make up to 8 scans, and
   * readMeasurement, with two steps, up to 4.
   */
  private static final int SCAN_TRIES = 2;
  /**
   * Set by searchAndConnect and cleared by disconnect; readConfiguration throws when it is null,
   * getStatus returns null, and setConfiguration and writeConfiguration pass it on to the services
   * unchecked.
   */
  private IDeviceHandle handle;

  public DeviceConfigImplV1R0()
  {
    // Runs the module bootstrap before any method can reach the advanced services.
    ConfigBasicBootstrap.INSTANCE.initialize();
  }

  /**
   * Returns null rather than throwing when no step yields a handle; on success the handle is kept
   * in the field and the device has already run INITIALIZE.
   */
  @Override
  public IDeviceIdentification searchAndConnect(ConfigurationSettings configSettings)
      throws LoginFailedException, DeviceException
  {
    IDeviceScanSPI deviceService = ADV_CONFIG_SERVICE.getDefaultDeviceScanService();
    IDeviceFactorySPI deviceFactoryService = ADV_CONFIG_SERVICE.getDefaultDeviceFactoryService();
    IScanResult scanResult = null;
    IDeviceHandle deviceHandle = null;
    // Wraps the caller's settings for the factory; its auto-release flag decides whether the
    // finally block closes the connection.
    ConfigurationSettingsAdv settings = new ConfigurationSettingsAdv(configSettings);
    sleep();

    // disconnect old handles
    disconnect();

    // One settings object serves all four steps; only the protocol layer is changed between them,
    // while the timing is passed with each scan call.
    ConfigurationCommunicationSettings comSettings = initCommunicationSettings(configSettings);
    try
    {
      // 1. Step use PRIOS on optohead
      comSettings.setProtocolLayer(EnumProtocolLayer.PRIOS);
      // Stops at the first non-null scan result, so a step makes at most SCAN_TRIES attempts and
      // none at all once an earlier step has succeeded.
      for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
      {
        scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.FAST,
            new DefaultOperationListener());
      }

      if (scanResult != null)
      {
        // create handle
        deviceHandle = deviceFactoryService.createDeviceHandle(scanResult, settings);
        if (deviceHandle == null)
        {
          // Clearing the result lets the next step scan again; left non-null, every later loop
          // would be skipped and the method would return null without trying other layers.
          scanResult = null;
        }
      }
      // 2. Step use HY GROUP IRDA on optohead
      comSettings.setProtocolLayer(EnumProtocolLayer.HY_GROUP_IRDA);
      // Example: if step 1 produced a handle, scanResult is still non-null, so this loop and the
      // ones in steps 3 and 4 do not run.
      for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
      {
        scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.FAST,
            new DefaultOperationListener());
      }

      // The handle check keeps a handle made in an earlier step from being replaced.
      if (deviceHandle == null && scanResult != null)
      {
        // create handle
        deviceHandle = deviceFactoryService.createDeviceHandle(scanResult, settings);
        if (deviceHandle == null)
        {
          scanResult = null;
        }
      }
      // 3. Step use PRIOS, SLOW on optohead
      comSettings.setProtocolLayer(EnumProtocolLayer.PRIOS);
      for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
      {
        scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.SLOW,
            new DefaultOperationListener());
      }

      if (deviceHandle == null && scanResult != null)
      {
        // create handle
        deviceHandle = deviceFactoryService.createDeviceHandle(scanResult, settings);
        if (deviceHandle == null)
        {
          scanResult = null;
        }
      }
      // 4. Step use HY GROUP IRDA, SLOW on optohead
      comSettings.setProtocolLayer(EnumProtocolLayer.HY_GROUP_IRDA);
      for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
      {
        scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.SLOW,
            new DefaultOperationListener());
      }

      // No reset is needed here because a null handle after this step ends the method.
      if (deviceHandle == null && scanResult != null)
      {
        // create handle
        deviceHandle = deviceFactoryService.createDeviceHandle(scanResult, settings);
      }
      // check if handle available
      if (deviceHandle == null)
      {
        return null;
      }
      // The finally block stores the handle again, so even if INITIALIZE throws, the field keeps
      // it and a later disconnect can shut it down.
      this.handle = deviceHandle;
      // initialize
      ADV_CONFIG_SERVICE.getDefaultDeviceUtilService().executeOperation(deviceHandle,
          EnumDeviceDefaultOperation.INITIALIZE, new DefaultOperationListener());

      // Relies on the factory returning the module's own DeviceHandle; any other implementation
      // fails here with a ClassCastException.
      IDeviceIdentification result = DeviceDataFactory.INSTANCE
          .createDeviceData(((DeviceHandle) deviceHandle).getDeviceModel().getDeviceRuntimeData());
      return result;
    }
    finally
    {
      if (deviceHandle != null)
      {
        this.handle = deviceHandle;
        // With auto-release the connection is closed right after connecting, even on success, so
        // later operations must open it again themselves.
        if (settings.isAutoRelease())
        {
          DeviceServiceUtilImpl.INSTANCE.closeConnection(((DeviceHandle) handle).getDeviceModel(),
              new DefaultOperationListener());
        }
      }
    }
  }

  /**
   * Builds port settings from the opto head address; only the physical layer is decided here,
   * while the protocol layer is set by the caller.
   */
  private ConfigurationCommunicationSettings initCommunicationSettings(ConfigurationSettings config)
  {
    ConfigurationCommunicationSettings result = new ConfigurationCommunicationSettings();
    String address = config.getOptoHeadAddress();
    EnumPhysicalLayer layer = getPhysicalLayer(address);
    result.setPhysicalLayer(layer);
    if (layer == EnumPhysicalLayer.BLUETOOTH)
    {
      // Bluetooth gets only the address; serial line parameters are left at their defaults.
      result.setPhysicalAddress(address);
    }
    else if (layer == EnumPhysicalLayer.SERIAL)
    {
      // The address doubles as the COM port name; the line is fixed at 9600 baud, 8 data bits, one
      // stop bit, no parity, with RTS and DTR set.
      result.setPhysicalAddress(address);
      result.setSerialComPort(address);
      result.setSerialBaudRate(9600);
      result.setDataBits(8);
      result.setStopBits(EnumStopBit.ONE);
      result.setParity(EnumParity.NONE);
      result.setRts(EnumRTS.SET);
      result.setDtr(EnumDTR.SET);
      // The communication layer follows the caller's Bluetooth flag even though the physical layer
      // here is serial.
      if (config.isOptoHeadBluetooth()) {
   	   result.setCommunicationLayer(EnumCommunicationLayer.HYD_OPTO_HEAD);
      }
      else
      {
    	  result.setCommunicationLayer(EnumCommunicationLayer.WIRED_OPTO_HEAD);
      }
    }
    return result;
  }

  /**
   * Reads one telegram without creating a device handle; disconnect beforehand clears any stored
   * handle, so configuration calls need a new searchAndConnect afterwards.
   */
  @Override
  public AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readMeasurement(ConfigurationSettings configSettings)
      throws DeviceException
  {
    IScanResult scanResult = null;
    sleep();
    // disconnect old handles
    disconnect();

    IDeviceScanSPI deviceService = ADV_CONFIG_SERVICE.getDefaultDeviceScanService();
    ConfigurationCommunicationSettings comSettings = initCommunicationSettings(configSettings);
 // 1. Step use HY GROUP IRDA on optohead
    comSettings.setProtocolLayer(EnumProtocolLayer.HY_GROUP_IRDA);
    for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
    {
      scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.FAST,
          new DefaultOperationListener());
    }

 // 2. Step use HY GROUP IRDA, SLOW on optohead
    comSettings.setProtocolLayer(EnumProtocolLayer.HY_GROUP_IRDA);
    for (int i = 0; i < SCAN_TRIES && scanResult == null; i++)
    {
      scanResult = deviceService.scanDevicesWithOptohead(comSettings, EnumScanTimingSelection.SLOW,
          new DefaultOperationListener());
    }

    if (scanResult == null)
    {
      // No device answered in either step; the caller gets null rather than an exception.
      return null;
    }

    IApplicationLayer appLayer = null;
    try
    {
      appLayer = scanResult.getApplicationLayer();
      // Retries and timeouts are set on the shared settings and then handed to the application
      // layer by setParams, so they must be set before that call.
      comSettings.setRetries(3);
      comSettings.setTimeoutNoAnswer(1600);
      comSettings.setTimeoutNoDataFollows(1800);
      appLayer.setParams(comSettings);
      HexString telegrammHexA = readTelegrammByApplicationReset(appLayer);
      // Stamps the raw bytes with the current wall-clock time before interpretation.
      RawMessage raw = new RawMessage(telegrammHexA.getByteArray(), System.currentTimeMillis());
      // Decodes the telegram with the interpreter for the same protocol layer that was used for
      // scanning.
      AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> result = IzarInterpretationService.INSTANCE
          .getDefaultReadoutInterpret().getInterpretHyGroupIrda().interpret(raw);
      return result;
    }
    finally
    {
      if (appLayer != null)
      {
        // The application layer is released even when reading or interpreting throws.
        appLayer.release();
      }
    }
  }

  /**
   * Sends a single zero byte, then checks the reply before returning it; a read failure is wrapped
   * in a DeviceException.
   */
  private HexString readTelegrammByApplicationReset(IApplicationLayer appLayer) throws DeviceException
  {
    HexString appResetData = new HexString(new byte[]
    {
        0
    });
    ReceiveData recData;
    try
    {
      appLayer.write(appResetData.getByteArray(), 80);
      recData = (ReceiveData) appLayer.read();
    }
    catch (IOException e)
    {
      throw new DeviceException(e);
    }
    byte[] data = recData.getUncutData();
    // Example: a 5-byte reply, or a 10-byte reply whose seventh byte is not 2, raises
    // COMMUNICATION_DATA_ERROR; a 10-byte reply with 2 at index 6 is returned whole.
    if (data.length < 7 || !(data[6] == 2))
    {
      throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
    }
    return new HexString(data);
  }

  /**
   * Example: "COM3" or "com1" selects SERIAL by a case-insensitive prefix test; any other string,
   * including null, selects BLUETOOTH.
   */
  private EnumPhysicalLayer getPhysicalLayer(String address)
  {
    EnumPhysicalLayer result;
    if (StringUtils.startsWithIgnoreCase(address, "com"))
    {
      result = EnumPhysicalLayer.SERIAL;
    }
    else
    {
      result = EnumPhysicalLayer.BLUETOOTH;
    }
    return result;
  }

  /**
   * Logs in, reads the parameter list and the device configuration, then converts each parameter's
   * attributes into a ParameterListImpl.
   */
  @Override
  public IParameterList readConfiguration() throws DeviceException
  {
    sleep();
    if (handle == null)
    {
      throw new DeviceRuntimeException(EnumDeviceErrorMessage.DEVICE_HANDLE_NULL);
    }
    List<IParameter> parameters = Collections.emptyList();
    List<?> possibleValues;

    IParameterUtilSPI parameterService = IzarDeviceConfigService.INSTANCE.getDefaultParameterUtilService();
    IDeviceUtilSPI deviceService = IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService();
    if (parameterService == null)
    {
      throw new DeviceRuntimeException(EnumDeviceErrorMessage.INTERNAL_ERROR, "Parameter service not available");
    }
    if (deviceService == null)
    {
      throw new DeviceRuntimeException(EnumDeviceErrorMessage.INTERNAL_ERROR, "Device util service not available");
    }

    // The settings of the stored handle decide whether this call opens and later closes the
    // connection itself.
    ConfigurationSettingsAdv settings = IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().getConfiguration(
        handle);

    try
    {
      // login
      if (settings.isAutoRelease())
      {
        DeviceServiceUtilImpl.INSTANCE.openConnection(((DeviceHandle) handle).getDeviceModel(),
            new DefaultOperationListener(), false);
      }
      ADV_CONFIG_SERVICE.getDefaultDeviceUtilService().executeOperation(handle, EnumDeviceDefaultOperation.LOGIN,
          new DefaultOperationListener());

      // The parameter list is fetched before READ_CONFIGURATION; attribute values are read from
      // the handle in the loop below, after the read operation has run.
      parameters = parameterService.getParameters(handle);
      IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().executeOperation(handle,
          EnumDeviceDefaultOperation.READ_CONFIGURATION, new DefaultOperationListener());
    }
    finally
    {
      // Runs even when login or reading fails, matching the open in the try block.
      if (settings.isAutoRelease())
      {
        DeviceServiceUtilImpl.INSTANCE
            .closeConnection(((DeviceHandle) handle).getDeviceModel(), new DefaultOperationListener());
      }
    }

    // convert parameter
    ParameterListImpl parameterList = new ParameterListImpl();
    EnumParameterType parameterType = null;
    EnumParameterMultiplicity multiplicity;
    boolean active;
    boolean valid;
    boolean readonly;
    Unit<?> unit;
    IEnumErrorCode<?> errorMessage;
    Object value;
    Class<?> clazz = null;
    // Each parameter is converted on its own; one type mismatch aborts the whole call, because the
    // exception is rethrown.
    for (IParameter parameter : parameters)
    {
      readonly = parameterService.getParameterAttributeValue(handle, parameter, ParameterAttribute.READONLY)
          .booleanValue();
      valid = parameterService.getParameterAttributeValue(handle, parameter, ParameterAttribute.VALID).booleanValue();
      active = parameterService.getParameterAttributeValue(handle, parameter, ParameterAttribute.ACTIVE).booleanValue();
      // A unit is read only where supported; otherwise it is null.
      if (parameterService.isParameterAttributeSupported(handle, parameter, ParameterAttribute.UNIT))
      {
        unit = parameterService.getParameterAttributeValue(handle, parameter, ParameterAttribute.UNIT);
      }
      else
      {
        unit = null;
      }
      // The error message is read only for invalid parameters; valid ones carry null.
      if (valid)
      {
        errorMessage = null;
      }
      else
      {
        errorMessage = parameterService.getParameterAttributeValue(handle, parameter, ParameterAttribute.ERROR_MESSAGE);
      }
      AttributeValue parameterValueCast;
      // Reset on each pass so the log in the catch block never shows the previous parameter's type
      // or class.
      parameterType = null;
      clazz = null;

      try
      {
        // Value kinds are tried in a fixed order: primitive, then single selection, then multi
        // selection; the first supported one wins.
        if (parameterService.isParameterAttributeSupported(handle, parameter, ParameterAttribute.VALUE_PRIMITIVE))
        {
          parameterValueCast = parameterService
              .getParameterAttributeValue(handle, parameter, ParameterAttribute.VALUE_PRIMITIVE);
          parameterType = parameterValueCast.getType();
          multiplicity = EnumParameterMultiplicity.PRIMITIVE;
          clazz = parameterType.getClazz();
          // Inactive parameters get no value.
          value = active ? parameterValueCast.getValue(clazz) : null;
          possibleValues = null;
        }
        else if (parameterService.isParameterAttributeSupported(handle, parameter,
            ParameterAttribute.VALUE_SINGLE_SELECTION))
        {
          parameterValueCast = parameterService.getParameterAttributeValue(handle, parameter,
              ParameterAttribute.VALUE_SINGLE_SELECTION);
          parameterType = parameterValueCast.getType();
          multiplicity = EnumParameterMultiplicity.SINGLE_SELECTION;
          clazz = parameterType.getClazz();
          value = active ? parameterValueCast.getValue(clazz) : null;
          // Possible values are read only for active selection parameters that support them;
          // otherwise null.
          if (active
              && parameterService.isParameterAttributeSupported(handle, parameter,
                  ParameterAttribute.POSSIBLE_VALUES))
          {
            AttributeListValue listValue = parameterService.getParameterAttributeValue(handle,
                parameter, ParameterAttribute.POSSIBLE_VALUES);
            possibleValues = listValue.getValue();
          }
          else
          {
            possibleValues = null;
          }
        }
        else if (parameterService.isParameterAttributeSupported(handle, parameter,
            ParameterAttribute.VALUE_MULTI_SELECTION))
        {
          AttributeListValue listValue;
          listValue = parameterService.getParameterAttributeValue(handle, parameter,
              ParameterAttribute.VALUE_MULTI_SELECTION);
          parameterType = listValue.getType();
          multiplicity = EnumParameterMultiplicity.MULTI_SELECTION;
          clazz = parameterType.getClazz();
          value = active ? listValue.getValue(clazz) : null;
          if (active
              && parameterService.isParameterAttributeSupported(handle, parameter,
                  ParameterAttribute.POSSIBLE_VALUES))
          {
            listValue = parameterService.getParameterAttributeValue(handle, parameter,
                ParameterAttribute.POSSIBLE_VALUES);
            possibleValues = listValue.getValue();
          }
          else
          {
            possibleValues = null;
          }
        }
        else
        {
          // Parameters that support none of the three value kinds are left out of the result.
          continue;
        }

        // Active parameters carry all attributes; inactive ones are added with only their type and
        // multiplicity.
        if (active)
        {
          parameterList.addParameter(parameter, parameterType, multiplicity, active, valid, readonly, value,
              possibleValues, unit, errorMessage);
        }
        else
        {
          parameterList.addParameter(parameter, parameterType, multiplicity);
        }
      }
      catch (IncompatibleTypeException e)
      {
        // Logs group, name, expected class and parameter type before rethrowing, since the
        // exception alone does not name the parameter.
        LOG.error("Type exception for parameter {}.{}. Expected java type {} for parameter type {}",
            parameter.getGroupName(), parameter.getName(), (clazz == null) ? "null" : clazz.getName(),
            (parameterType == null) ? "null" : parameterType.name());
        throw e;
      }
    }
    return parameterList;
  }

  /**
   * A null code is logged as unknown, PARAMETER_UNKNOWN is dropped silently, and every other code
   * is logged under its own text; nothing is rethrown.
   */
  private static void handleListenerException(Exception e, IEnumErrorCode<?> errorCode)
  {
    if (errorCode == null)
    {
      // unknown exception
      LOG.error("Unknown exception", e);
    }
    else
    {
      if (!errorCode.equals(EnumParameterErrorMessage.PARAMETER_UNKNOWN))
      {
        LOG.error(errorCode.toString(), e);
      }
    }
  }

  /**
   * Sets one parameter and returns the target parameter plus every parameter the service reported
   * as changed while the value was set.
   */
  @Override
  public IParameterList setConfiguration(ConfigParamIn<?> parameterIn)
  {
    IParameterUtilSPI parameterService = IzarDeviceConfigService.INSTANCE.getDefaultParameterUtilService();

    final ParameterListImpl parameterList = new ParameterListImpl();
    IParameter iparam = parameterIn.getParameter();
    IParameterListener listener = null;
    try
    {
      // The current value is looked up first to learn the parameter's multiplicity and type, which
      // pick the setter below.
      IParameterValue runtimeParamNew = ParameterConverter.INSTANCE.findParameterValue(handle, iparam);
      ConfigParamOut<?> configParamNew = ParameterConverter.toConfigParam(runtimeParamNew);
      // Collects each parameter the service reports as changed; conversion errors are only logged,
      // so one failing entry does not abort the set.
      listener = new IParameterListener()
      {
        @Override
        public final void changedParameter(IDeviceHandle deviceHandle, IParameter parameter,
            ParameterAttribute<?> parameterAttribute, Object oldValue, Object newValue)
        {
          try
          {
            IParameterValue runtimeParam = ParameterConverter.INSTANCE.findParameterValue(deviceHandle, parameter);
            ConfigParamOut<?> configParam = ParameterConverter.toConfigParam(runtimeParam);
            parameterList.addParameter(configParam);
          }
          catch (GeneralRuntimeException e)
          {
            handleListenerException(e, e.getErrorCode());
          }
        }
      };
      // Registered before the value is set so that changes to dependent parameters are caught.
      parameterService.addParameterListener(listener, handle);
      switch (configParamNew.getMultiplicity())
      {
        case PRIMITIVE:
          parameterService.setParameterAttributeValue(handle, iparam, ParameterAttribute.VALUE_PRIMITIVE,
              configParamNew.getType(), parameterIn.getValue());
          break;
        case SINGLE_SELECTION:
          parameterService.setParameterAttributeValue(handle, iparam, ParameterAttribute.VALUE_SINGLE_SELECTION,
              configParamNew.getType(), parameterIn.getValue());
          break;
        case MULTI_SELECTION:
          // Multi selection expects a List as the input value; any other type fails with a
          // ClassCastException.
          parameterService.setParameterAttributeListValue(handle, iparam, ParameterAttribute.VALUE_MULTI_SELECTION,
              configParamNew.getType(), (List<?>) parameterIn.getValue());

          break;
        default:
          // Reached for any multiplicity other than the three handled above.
          throw new ParameterRuntimeException(iparam, EnumParameterErrorMessage.PARAMETER_ATTRIBUTE_NOT_SUPPORTED);
      }
      // Read again after the set so the result holds the value as the service stored it, not the
      // caller's input.
      runtimeParamNew = ParameterConverter.INSTANCE.findParameterValue(handle, iparam);
      configParamNew = ParameterConverter.toConfigParam(runtimeParamNew);
      parameterList.addParameter(configParamNew);
    }
    finally
    {
      // Always unregistered, so a later set does not add to this call's list.
      parameterService.removeParameterListener(handle, listener);
    }
    return parameterList;
  }

  /**
   * Logs in, writes the configuration, then optionally resets alarms and syncs the date, each only
   * when the settings ask for it and the device permits it.
   */
  @Override
  public void writeConfiguration() throws DeviceException
  {
    sleep();
    ConfigurationSettingsAdv settings = IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().getConfiguration(
        handle);
    IDeviceUtilSPI deviceService;
    try
    {
      if (settings.isAutoRelease())
      {
        // Reopens a connection that auto-release closed after the previous operation.
        DeviceServiceUtilImpl.INSTANCE.openConnection(((DeviceHandle) handle).getDeviceModel(),
            new DefaultOperationListener(), false);
      }
      deviceService = ADV_CONFIG_SERVICE.getDefaultDeviceUtilService();
      // LOGIN must run before WRITE_CONFIGURATION on the same connection.
      deviceService.executeOperation(handle, EnumDeviceDefaultOperation.LOGIN, new DefaultOperationListener());
      IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().executeOperation(handle,
          EnumDeviceDefaultOperation.WRITE_CONFIGURATION, new DefaultOperationListener());
      // Alarm reset and date sync run only after a successful write; if the write throws, neither
      // runs.
      if (settings.isResetAlarmsOnWrite())
      {
        if (deviceService.isOperationPermitted(handle, EnumDeviceDefaultOperation.RESET_ALARMS))
        {
          deviceService.executeOperation(handle, EnumDeviceDefaultOperation.RESET_ALARMS,
              new DefaultOperationListener());
        }
      }
      if (settings.isSyncTimeOnWrite())
      {
        if (deviceService.isOperationPermitted(handle, EnumDeviceDefaultOperation.SYNC_DATE))
        {
          deviceService.executeOperation(handle, EnumDeviceDefaultOperation.SYNC_DATE, new DefaultOperationListener());
        }
      }
    }
    finally
    {
      // Closes the connection again even when one of the operations throws.
      if (settings.isAutoRelease())
      {
        DeviceServiceUtilImpl.INSTANCE
            .closeConnection(((DeviceHandle) handle).getDeviceModel(), new DefaultOperationListener());
      }
    }
  }

  /**
   * Does nothing without a handle, apart from the pause.
   */
  @Override
  public void disconnect() throws DeviceException
  {
    sleep();
    if (handle != null)
    {
      ConfigurationSettingsAdv settings = IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService()
          .getConfiguration(this.handle);
      if (settings != null)
      {
        // Only non-auto-release connections are still open here; auto-release ones were closed
        // after their last operation.
        if (!settings.isAutoRelease())
        {
          DeviceServiceUtilImpl.INSTANCE.closeConnection(((DeviceHandle) handle).getDeviceModel(),
              new DefaultOperationListener());
        }
      }
      // SHUTDOWN runs whenever a handle exists, even if its settings are null. The handle field is
      // cleared afterwards.
      IzarDeviceConfigService.INSTANCE.getDefaultDeviceUtilService().executeOperation(this.handle,
          EnumDeviceDefaultOperation.SHUTDOWN, new DefaultOperationListener());
      this.handle = null;
    }
  }

  /**
   * Pauses 150 ms before each device operation; an interrupt restores the flag and lets the caller
   * continue.
   */
  private void sleep()
  {
    try
    {
      Thread.sleep(150);
    }
    catch (InterruptedException iex)
    {
      // set interrupt flag again
      Thread.currentThread().interrupt();
      // we won't throw here and continue
    }
  }

  /**
   * Returns null rather than an empty list when no device is connected.
   */
  @Override
  public List<DeviceErrorDesc> getStatus()
  {
    List<DeviceErrorDesc> result = null;
    if (handle != null)
    {
      IDeviceUtilSPI deviceService = ADV_CONFIG_SERVICE.getDefaultDeviceUtilService();
      result = deviceService.getStatus(handle);
    }
    return result;
  }

}
