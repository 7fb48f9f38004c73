package com.bridetra.metering.izar.module.common.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;

/**
 * Describes the operating system, processor architecture and JVM word size of the running
 * platform, so callers can branch on platform-dependent handling.
 */
@MarkerTag
public interface IOSHelper
{

  /**
   * @return <code>true</code> if the system is a Windows system, <code>false</code> otherwise.
   */
  boolean isWindows();



  /**
   * @return <code>true</code> if the system is a mac OS system, <code>false</code> otherwise.
   */
  boolean isMac();



  /**
   * @return <code>true</code> if the system is a Linux/Unix system, <code>false</code> otherwise.
   */
  boolean isUnix();

  /**
   * @return <code>true</code> if the system is an Android OS system, <code>false</code> otherwise.
   */
  boolean isAndroid();


  /**
   * @return name of the OS
   */
  String getOsName();

  /**
   * @return Returns true if the current OS and JVM are 32 Bit.
   */
  boolean is32BitVM();

  /**
   * @return JVM word size.
   */
  String getJvmBitness();



  boolean isARM();



  boolean isX86();



  String getArch();

  /**
   * @return <code>true</code> if the system is a Windows 8.1 system, <code>false</code> otherwise.
   */
  boolean isWindows_8_1();

  /**
   * @return <code>true</code> if the system is a Windows 10 system, <code>false</code> otherwise.
   */
  boolean isWindows_10();

}
