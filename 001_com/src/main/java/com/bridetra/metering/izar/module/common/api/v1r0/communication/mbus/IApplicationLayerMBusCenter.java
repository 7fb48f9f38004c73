package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.TelegramGeneratorException;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;

import java.io.IOException;
import java.util.List;

/**
 * Adds operations for a center. setMaintenanceMode and setMbusEcho require login() and
 * identifyCenter() to have been invoked first.
 */
@ApiBeanMarker
public interface IApplicationLayerMBusCenter extends IApplicationLayerMBus {

  /**
   * This method can be used to identify Remote Data Concentrators Center.
   * 
   * @return {@link MBusCenterDevice} containing address and mac
   * @throws IOException
   */
  MBusCenterDevice identifyCenter() throws IOException;

  /**
   * This method can be used to get basic information about remote data concentrators center.
   * Its regard as light id operation.
   * 
   * @return {@link MBusCenterDevice} containing address
   * @throws IOException
   */
  MBusCenterDevice identifyCenterSimple() throws IOException;

  /**
   * Reads the center's device entries; writeDeviceList sends such a list back, with an
   * ITaskController.
   */
  List<SlaveDevice> readDeviceList() throws IOException;

  /**
   * @param enable
   *          {@link #login(String, String)} and
   *          {@link #identifyCenter()} have to be invoked before
   * @throws IOException
   */
  void setMaintenanceMode(boolean enable) throws IOException;

  /**
   * @param enable
   *          {@link #login(String, String)} and
   *          {@link #identifyCenter()} have to be invoked before
   * @throws IOException
   */
  void setMbusEcho(boolean enable) throws IOException;

  /**
   * @return if maintenance mode is active
   * @throws IOException
   */
  boolean getMaintenanceMode() throws IOException;

  /**
   * @param baudrate
   * @throws TelegramGeneratorException
   */
  void setICBaudrate(int baudrate) throws TelegramGeneratorException, IOException;

  /**
   * @param username
   * @param password
   * @throws IOException
   */
  void login(String username, String password) throws IOException;

  /**
   * @param list
   *          liste der Einträge des datenkonzentrators
   * @param iTaskController
   * @throws IOException
   */
  void writeDeviceList(List<SlaveDevice> list, ITaskController iTaskController) throws IOException;

}
