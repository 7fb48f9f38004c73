/*
 * Answers operating system and JVM questions from system properties. property() reads a key with
 * an empty string as default and lowercases it with the English locale, so the checks ignore case
 * and the default locale, and a missing property makes the prefix and substring tests false
 * instead of throwing.
 */
package com.bridetra.metering.izar.module.osintegration.pc.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.service.IOSHelper;

import java.util.Locale;

/**
 * The PC {@link IOSHelper}: answers from the JVM's system properties os.name, os.arch,
 * sun.arch.data.model and java.vendor.
 */
public class OSHelperImpl implements IOSHelper
{

    private static String property(final String key)
    {
        return System.getProperty(key, "").toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean isWindows()
    {
        return property("os.name").startsWith("windows");
    }

    @Override
    public boolean isMac()
    {
        return property("os.name").startsWith("mac");
    }

    @Override
    public boolean isUnix()
    {
        final String os = property("os.name");
        // Unix is matched by substrings, so linux, unix, aix, sunos and freebsd all count, while a
        // Mac OS X name matches none of them.
        return os.contains("nux") || os.contains("nix") || os.contains("aix") || os.contains("sunos") || os.contains("bsd");
    }

    @Override
    public boolean isAndroid()
    {
        return property("java.vendor").contains("android");
    }

    @Override
    public String getOsName()
    {
        return System.getProperty("os.name");
    }

    @Override
    public boolean is32BitVM()
    {
        // Any other bitness, 64 or an unexpected value, gives false.
        return "32".equals(getJvmBitness());
    }

    @Override
    public String getJvmBitness()
    {
        final String model = System.getProperty("sun.arch.data.model");
        if (model != null)
        {
            return model;
        }
        // Without sun.arch.data.model the architecture decides: amd64 or aarch64 give 64, x86 or
        // arm give 32.
        return getArch().contains("64") ? "64" : "32";
    }

    @Override
    public boolean isARM()
    {
        final String arch = property("os.arch");
        return arch.startsWith("arm") || arch.startsWith("aarch");
    }

    @Override
    public boolean isX86()
    {
        final String arch = property("os.arch");
        // amd64 holds no 86, so it is matched apart; x86, i386 and x86_64 match by substring.
        return arch.contains("86") || arch.equals("amd64");
    }

    @Override
    public String getArch()
    {
        return System.getProperty("os.arch", "");
    }

    @Override
    public boolean isWindows_8_1()
    {
        // Only this exact name matches; any other release name gives false.
        return property("os.name").equals("windows 8.1");
    }

    @Override
    public boolean isWindows_10()
    {
        return property("os.name").equals("windows 10");
    }
}
