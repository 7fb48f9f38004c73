package com.evnevan.device.module.profile;

import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.evnevan.device.module.common.types.SelectableConnectedMeter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * Singleton. All profile files from every IDeviceFileProfile provider are loaded once, when the
 * instance is created.
 */
public class DeviceProfileFileLoader {
  private static final Logger LOG = LoggerFactory.getLogger(DeviceProfileFileLoader.class);
  public final static DeviceProfileFileLoader INSTANCE = new DeviceProfileFileLoader();

  private final Map<EnumDeviceModule, Map<Integer, SelectableConnectedMeter>> profilemap = new EnumMap<>(
          EnumDeviceModule.class);

  private DeviceProfileFileLoader() {
    this.init();

  }

  /**
   * Loads all device profile files of the registered profile providers.
   */
  private void init() {
    // first init map and values
    for (final EnumDeviceModule module : EnumDeviceModule.values()) {
      // Every module gets a map first, so lookups for a module without profiles find an empty map
      // rather than null.
      this.profilemap.put(module, new HashMap<>());
    }

    final ServiceLoader<IDeviceFileProfile> loader = ServiceLoader
            .load(IDeviceFileProfile.class);
    for (final IDeviceFileProfile profile : loader) {
      final List<SelectableConnectedMeter> profileFileList = this
              .initProfileFile(profile);
      for (final SelectableConnectedMeter device : profileFileList) {
        final EnumDeviceModule devModule = profile.getSupportedDevice();
        // Profiles are keyed by profile ID within their module. A later profile with the same ID
        // replaces the earlier one, so provider order decides which is kept.
        this.profilemap.get(devModule)
                .put(device.getDeviceProfileID(), device);
      }
    }
  }

  /**
   * Init the profile file.
   *
   * @param profile
   *          Handler for device profile file loading
   *
   * @return List with the loaded devices. Can be empty
   */
  private List<SelectableConnectedMeter> initProfileFile(
          IDeviceFileProfile profile) {
    final List<SelectableConnectedMeter> deviceProfileFileList = new LinkedList<>();

    final Set<String> deviceFilesToLoad = profile.getProfiles();

    for (final String profileFile : deviceFilesToLoad) {
      // The path is resolved against this class's package unless it starts with "/".
      try (final InputStream is = this.getClass().getResourceAsStream(profileFile)) {
        // A missing resource is logged and skipped. A parse failure is logged in the catch below,
        // so one bad file does not stop the others.
        if (is == null) {
          LOG.error("cannot load {}", profileFile);
        } else {
          final SelectableConnectedMeter genericDevice = SelectableConnectedMeter
                  .create(is, profileFile);
          // create logs a file whose contents it cannot read and gives null
          if (genericDevice != null) {
            deviceProfileFileList.add(genericDevice);
          }
        }
      } catch (final Exception e) {
        LOG.error(e.getMessage(), e);
      }
    }
    return deviceProfileFileList;

  }

  /**
   * Get the specific device profile file for the specific device type.
   *
   * @param module
   *          Specific device type
   * @param profileID
   *          Unique profile id
   * @return Instance or null, if not found
   */
  public SelectableConnectedMeter getDeviceProfileFile(
          final EnumDeviceModule module, final int profileID) {
    final Map<Integer, SelectableConnectedMeter> deviceMap = this.profilemap
            .get(module);
    // Returns null for an unknown profile ID.
    final SelectableConnectedMeter file = deviceMap.get(profileID);
    return file;
  }

  /**
   * Load an generic device for the specific parameters.
   *
   * @param module
   *          Module identifier
   * @param deviceID
   *          Device id
   * @param profileName
   *          Profile name
   * @return Instance or null, if param generic device not found
   */
  public SelectableConnectedMeter getDeviceProfileFile(
          final EnumDeviceModule module, final int deviceID,
          final String profileName) {
    final Map<Integer, SelectableConnectedMeter> deviceMap = this.profilemap
            .get(module);
    // Returns the first entry matching both device ID and name. Map order is unspecified, so if
    // several match, the one returned is not fixed. A null profileName never matches.
    for (final Map.Entry<Integer, SelectableConnectedMeter> entry : deviceMap
            .entrySet()) {
      final SelectableConnectedMeter file = entry.getValue();
      if (file.getDeviceID() == deviceID
              && file.getDeviceProfileName()
                      .equals(profileName)) {
        return file;
      }
    }
    return null;

  }

  /**
   * Get the list with already parsed device profile files for an specific
   * device id.
   *
   * @param module
   *          Specific device module from which the meter is derived
   * @param deviceID
   *          Unique device id
   * @return sorted list of device profile files for an device id. Can be
   *         empty but not <code>null</code>
   */
  public List<SelectableConnectedMeter> getDeviceProfiles(
          final EnumDeviceModule module, final int deviceID) {
    // The list may be empty but is never null.
    final List<SelectableConnectedMeter> retList = new ArrayList<>();

    final Map<Integer, SelectableConnectedMeter> deviceMap = this.profilemap
            .get(module);
    for (final Map.Entry<Integer, SelectableConnectedMeter> entry : deviceMap
            .entrySet()) {
      final SelectableConnectedMeter file = entry.getValue();
      if (file.getDeviceID() == deviceID) {
        retList.add(file);
      }
    }
    // Sorted by the natural ordering of SelectableConnectedMeter.
    Collections.sort(retList);

    return retList;
  }
}
