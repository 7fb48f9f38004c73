/*
 * Builds the RAM cache of a device model from its static device data and attaches a RAM value
 * listener to the model's UI command stack. loadDeviceData reads the static device data list and
 * passes it to selectDeviceData, which picks the entries to use. fillRamCache then turns every RAM
 * position of each picked entry into a RAM value. Each value is registered in the model's RAM
 * cache by name, by enum constant, by read and write roles, and by every byte offset it covers.
 * All methods are static and keep no state of their own, writing only into the device model passed
 * in, and registerCommandListener is called separately from the loading.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.RamValueCache;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMData;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IRAMPosition;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMByteValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.util.IRamFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.command.CommandStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public final class RamInitialiser {

  /** {@link Logger} for class {@link RamInitialiser}. */
  private static final Logger log = LoggerFactory.getLogger(RamInitialiser.class);

  /** Singleton instance. */
  public static final RamInitialiser INSTANCE = new RamInitialiser();

  /**
   * Private so that INSTANCE stays the only instance, although all working methods are static.
   */
  private RamInitialiser() {
  }

  /**
   * Selects the device data by the given names and fills the RAM cache with it.
   * 
   * @param pDeviceModel
   *          The device model.
   * @param pDeviceDataModelNames
   *          The device data model names.
   */
  public static void loadDeviceData(final DeviceModelImpl pDeviceModel,
      final List<String> pDeviceDataModelNames) {

    final List<IDeviceData> deviceDataList = pDeviceModel.getStaticDeviceModel().getDeviceData();

    // An empty device data list ends the load with only an error logged, leaving the RAM cache
    // untouched.
    if (deviceDataList.isEmpty()) {
      log.error("No device data available. Cannot fill it.");
      return;
    }

    // The selection can come back empty when several device data exist and none matches a
    // requested name; nothing is loaded then.
    final List<IDeviceData> deviceModelsToLoad = selectDeviceData(deviceDataList, pDeviceDataModelNames);

    if (!deviceModelsToLoad.isEmpty()) {
      fillRamCache(pDeviceModel, deviceModelsToLoad);
    }
  }

  /**
   * Selects and returns the device data which shall be used.
   * 
   * @param pDeviceDataList
   *          The available device data. Cannot be <code>null</code>.
   * @param pDeviceDataModelNames
   *          The names of the expected device data. Can be <code>null</code> or
   *          empty.
   * @return The selected device data. Never <code>null</code>, but may be empty.
   */
  private static List<IDeviceData> selectDeviceData(final List<IDeviceData> pDeviceDataList,
      final List<String> pDeviceDataModelNames) {
    // This is only the initial capacity; the list grows to as many entries as names are matched.
    final List<IDeviceData> result = new ArrayList<>(3);

    // With exactly one device data it is always taken, whatever names are requested; the names
    // only produce a warning.
    if (pDeviceDataList.size() == 1) {
      if ((pDeviceDataModelNames != null) && !pDeviceDataModelNames.isEmpty()) {
        final String expectedNames = StringUtils.join(
            pDeviceDataModelNames.toArray(new String[pDeviceDataModelNames.size()]),
            ',');
        log.warn(
            "Names for RAM given: {}. But only one device data is available. Using default one.",
            expectedNames);
      }

      log.info("Selecting default device data");
      result.add(pDeviceDataList.get(0));
    } else if (pDeviceDataList.size() > 1) {
      // multiple device data available
      if ((pDeviceDataModelNames != null) && !pDeviceDataModelNames.isEmpty()) {
        // Names are matched in request order, and the first device data with an equal name wins.
        // The result therefore follows the request order, and a name requested twice adds the same
        // device data twice.
        for (final String expectedName : pDeviceDataModelNames) {
          IDeviceData foundDeviceData = null;

          for (final IDeviceData deviceData : pDeviceDataList) {
            if (StringUtils.equals(deviceData.getName(), expectedName)) {
              foundDeviceData = deviceData;
              break;
            }
          }

          if (foundDeviceData == null) {
            log.warn("No device data found for name {}.", expectedName);
          } else {
            log.info("Add device data with name {}", expectedName);
            result.add(foundDeviceData);
          }
        }

        // This only logs; the empty result is still returned, and the caller then skips filling
        // the cache.
        if (result.isEmpty()) {
          final String availableDeviceDataNames = StringUtils.join(pDeviceDataList.toArray());
          final String requestedDeviceDataNames = StringUtils.join(pDeviceDataModelNames.toArray());
          log.error(
              "Device data name requested but no device data was loaded at all. Stopping. "
                  + "(Device data requested: {}; device data available: "
                  + "{}",
              requestedDeviceDataNames,
              availableDeviceDataNames
              );
        }
      } else {
        // No names given, take the first one
        log.info("Using default device data");
        // Without requested names, the first entry of the list serves as the default.
        result.add(pDeviceDataList.get(0));
      }
    }

    return result;
  }

  /**
   * Fill up the ram cache.
   * 
   * @param pDeviceModel
   *          The device model.
   * @param impliedDeviceDatas
   *          The device data to load into the RAM cache.
   */
  private static void fillRamCache(final DeviceModelImpl pDeviceModel, final List<IDeviceData> impliedDeviceDatas) {
    // The enum class may be null; each RAM value is then stored without an enum constant, and an
    // error is logged per position.
    final Class<? extends IEnumParameters> enumClazz = pDeviceModel.getObjectCache().getRamEnumClass();
    final IRamCache ramCache = pDeviceModel.getRamCache();

    for (final IDeviceData deviceData : impliedDeviceDatas) {
      // Remember the names of all loaded device data
      ramCache.getLoadedDeviceDataNames().add(deviceData.getName());

      final List<IData> data = deviceData.getData();
      final Iterator<IData> dataIter = data.iterator();

      while (dataIter.hasNext()) {
        final IData ramData = dataIter.next();
        // Each data entry is cast to IRAMData, so device data holding any other IData kind fails
        // here with a ClassCastException.
        final Iterator<IRAMPosition> ramPosIter = ((IRAMData) ramData).getRAMPosition().iterator();

        while (ramPosIter.hasNext()) {
          final IRAMPosition ramPosition = ramPosIter.next();
          // One new RAM value is created per RAM position, copying the position's layout
          // attributes (byte order, mask, name, offset, size, type).
          final IRAMValue ramValue = IRamFactory.INSTANCE.createRAMValue();
          ramValue.setByteOrder(ramPosition.getByteOrder());
          ramValue.setMask(ramPosition.getMask());
          ramValue.setName(ramPosition.getName());
          ramValue.setOffset(ramPosition.getOffset());
          ramValue.setSize(ramPosition.getSize());
          ramValue.setType(ramPosition.getType());

          IEnumParameters foundEnum = null;

          if (enumClazz == null) {
            log.error("Enum class null. Cannot load constants.");
          } else {
            // The enum constant is looked up by the position name within the enum class.
            foundEnum = DeviceModelInitialiser.findEnumByUniqueId(ramPosition.getName(), enumClazz);
          }

          if (foundEnum == null) {
            log.error("No enum constant found for RAM variable {}", ramPosition.getName());
          } else {
            ramValue.setEnum(foundEnum);
          }

          // Store ram value
          ramCache.getRAMValues().add(ramValue);

          // Link RAM variable and name
          ramCache.getNameCache().put(ramValue.getName(), ramValue);

          // Read and write roles
          ramCache.getNameToRolesRead().put(ramValue.getName(), ramData.getReadRoles());
          // Both role maps take the roles of the enclosing data entry, so all positions of one
          // entry share the same read and write roles.
          ramCache.getNameToRolesWrite().put(ramValue.getName(), ramData.getWriteRoles());

          // Add ram name to enum cache (if available)
          if (foundEnum != null) {
            // Values without an enum constant are reachable only by name and by byte offset, not
            // through the enum cache.
            ramCache.getEnumCache().put(foundEnum, ramValue);
          }

          // Add byte offset
          for (int j = 0; j < ramValue.getCalculatedSize(); j++) {
            // Byte offsets run from the position offset across the calculated size. For example,
            // offset 10 with calculated size 4 gives keys 10, 11, 12 and 13, and the sum is
            // narrowed to int for the key.
            final Integer offset = Integer.valueOf((int) (ramPosition.getOffset() + j));
            IRAMByteValue ramByteValue = ramCache.getOffsetRAMByteValueCache().get(offset);

            // Byte entries are shared, so a byte already created for an earlier overlapping value
            // is reused; a new one starts with value and modified bits both zero.
            if (ramByteValue == null) {
              ramByteValue = IRamFactory.INSTANCE.createRAMByteValue();
              ramByteValue.setModifiedBits((byte) 0);
              ramByteValue.setOffset(offset);
              ramByteValue.setValue((byte) 0);
              ramCache.getOffsetRAMByteValueCache().put(offset, ramByteValue);
            }

            // partOf collects every RAM value covering this byte, so a change to the byte can be
            // traced to all values it belongs to.
            ramByteValue.getPartOf().add(ramValue);
          }
        }
      }
    }
  }

  /**
   * Registers the listeners necessary for RAM updates.
   * 
   * @param pDeviceModel
   *          The device model.
   */
  public static void registerCommandListener(final DeviceModelImpl pDeviceModel) {
    // Each call creates a new RamValueCache, registers it on the UI command stack and stores it as
    // the model's RAM command listener, replacing the reference stored before.
    final CommandStack commandStackUI = pDeviceModel.getUiCommandStack();

    final RamValueCache ramValueCache = new RamValueCache();
    commandStackUI.addCommandStackListener(ramValueCache);

    pDeviceModel.setRamCommandListener(ramValueCache);
  }
}
