package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.AbstractKamstrupDevice;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.FlowIq2101Device;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.FlowIq31xxDevice;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.Mc21Device;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.Mc403HeatDevice;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides specific interpreters: There are two ways to get access via a name or via the frame definition parameters.
 */
public class MeterInterpreterRegistry {

  /**
   * The message when the meter name is not specified.
   */
  private static final String meterNameMissingMessage = "The meter name is not specified.";

  /**
   * Helper map for the DeviceFilter connection used by
   * {@link #getInterpreterByDefinition(HexString, HexString, HexString)}.
   */
  private final static Map<IMBusDevicePluginSPI.DeviceFilterMBus, AbstractKamstrupDevice> interpretersByFilter;

  /**
   * List of all available device filters coming from {@link #interpretersByFilter}.
   */
  public final static List<IMBusDevicePluginSPI.DeviceFilterMBus> deviceFilters;

  /**
   * Constant interpreter for MC21.
   */
  private static final Mc21Device mc21Interpreter = new Mc21Device();

  /**
   * Constant interpreter for FlowIQ2101.
   */
  private static final FlowIq2101Device flowIq2101Interpreter = new FlowIq2101Device();

  /**
   * Constant interpreter for FlowIQ31xx.
   */
  private static final FlowIq31xxDevice flowIq31xxInterpreter = new FlowIq31xxDevice();

  /**
   * Constant interpreter for MC403.
   */
  private static final Mc403HeatDevice mc403Interpreter = new Mc403HeatDevice();

  /**
   * Logging.
   */
  private final static Logger logger = LoggerFactory.getLogger(MeterInterpreterRegistry.class);

  /**
   * Filling constant helper maps.
   */
  static {
    // These static initializers run in textual order, so this block must stay after the
    // interpreter constant declarations it reads.
    final Map<IMBusDevicePluginSPI.DeviceFilterMBus, AbstractKamstrupDevice> map = new HashMap<>();
    map.put(Mc21Device.FILTER, mc21Interpreter);
    map.put(FlowIq2101Device.FILTER2, flowIq2101Interpreter);
    map.put(FlowIq31xxDevice.FILTER, flowIq31xxInterpreter);
    // The MC403 instance is registered under two filters, so both filters resolve to the same
    // shared object.
    map.put(Mc403HeatDevice.HEAT_FILTER_4, mc403Interpreter);
    map.put(Mc403HeatDevice.HEAT_FILTER_12, mc403Interpreter);

    // Only this unmodifiable view escapes, and nothing else holds the HashMap, so the lookup table
    // cannot change after class initialization.
    interpretersByFilter = Collections.unmodifiableMap(map);
    // This is a separate copy of the key set, so it has the same entries as the map but iterates
    // in HashMap order.
    deviceFilters = Collections.unmodifiableList(new ArrayList<>(map.keySet()));
  }

  /**
   * Utility constructor.
   */
  private MeterInterpreterRegistry() {
  }

  /**
   * Get a device interpreter by meter name that is a part of additional information.
   *
   * @param meterName The name of the meter or null.
   * @return The interpreter of the meter.
   * @throws KamstrupInterpretException a missing interpreter.
   */
  static AbstractKamstrupDevice getInterpreterByMeterName(final String meterName) throws KamstrupInterpretException {
    // The null check is needed because a switch on a null String throws a NullPointerException.
    if (meterName == null) {
      throw new KamstrupInterpretException(meterNameMissingMessage);
    }
    String errorMsg;
    // Names are matched exactly and case-sensitively. Unlike lookup by definition, each call
    // returns a new device instance instead of a shared constant.
    switch (meterName) {
      case "MC21":
        return new Mc21Device();
      case "FLOWIQ 2101":
        return new FlowIq2101Device();
      case "FLOWIQ 31XX":
        return new FlowIq31xxDevice();
      case "MC403":
        return new Mc403HeatDevice();
      default:
        errorMsg = "There is no Kamstrup device implemented for the passed meterName ("
            + meterName + ").";
        logger.error(errorMsg);
        throw new KamstrupInterpretException(errorMsg);
    }
  }

  /**
   * Get a device interpreter by filter parameters:
   * - Manufacturer
   * - Version, and
   * - Medium (Media)
   *
   * @param manufId    The ID of the manufacturer.
   * @param version    The version of the device.
   * @param mediumName The name of the medium.
   * @return The interpreter for the defined meter.
   * @throws KamstrupInterpretException when there is no interpreter for the passed parameters.
   */
  static AbstractKamstrupDevice getInterpreterByDefinition(final HexString manufId,
                                                           final HexString version, final HexString mediumName) throws KamstrupInterpretException {
    AbstractKamstrupDevice interpreter;
    final IMBusDevicePluginSPI.DeviceFilterMBus deviceFilter = new IMBusDevicePluginSPI.DeviceFilterMBus(manufId,
        version, mediumName);
    // The lookup depends on DeviceFilterMBus equality, so manufacturer, version and medium must
    // all match a registered filter.
    if ((interpreter = interpretersByFilter.get(deviceFilter)) == null) {
      final String errorMsg = "There is no Kamstrup device definition for the passed  (" + deviceFilter + ").";
      logger.error(errorMsg);
      throw new KamstrupInterpretException(errorMsg);
    }
    return interpreter;
  }
}
