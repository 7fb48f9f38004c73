package com.evnevan.device.module.test;

import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.evnevan.device.module.profile.IDeviceFileProfile;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The profile files of the test module: four that it ships, one of them unreadable, and one that
 * is missing.
 */
public final class DeviceFileProfile implements IDeviceFileProfile {

  private static final String FOLDER = "/com/evnevan/device/module/test/profile/";

  @Override
  public Set<String> getProfiles() {
    return new HashSet<>(Arrays.asList(FOLDER + "701_HeatMeter.txt", FOLDER + "702_Electricity.txt", FOLDER + "103_Water.txt",
        FOLDER + "704_Broken.txt", FOLDER + "705_Missing.txt"));
  }

  @Override
  public EnumDeviceModule getSupportedDevice() {
    return EnumDeviceModule.TEST_DEVICE;
  }
}
