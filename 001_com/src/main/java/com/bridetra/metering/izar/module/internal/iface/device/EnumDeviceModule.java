package com.bridetra.metering.izar.module.internal.iface.device;

/**
 * The device modules a device model can be built for. Each module names the package that holds its
 * classes (Annotations, Bootstrap, EnumParameters, EnumRamVariables, actions, contexts) and its model
 * file under <code>model/model.devicemodel</code>.
 */
public enum EnumDeviceModule {

    IZAR_RADIO_RC_PULSE("com.evnevan.device.module.izar.rc.pulse"),

    IZAR_RADIO_RC_PULSE_G4("com.evnevan.device.module.izar.rc.pulse.g4"),

    IR_T_EHZ("com.evnevan.device.module.izar.re.ehz"),

    IR_T_EXT_LBUS("com.evnevan.device.module.izar.re.lbus"),

    IR_T_EXT_MBUS("com.evnevan.device.module.izar.re.mbus"),

    IR_T_EXT_MBUS_OMS("com.evnevan.device.module.izar.re.mbus.oms"),

    IR_T_EXT_SCR("com.evnevan.device.module.izar.re.scr"),

    IR_T_EXT_SCR_OMS("com.evnevan.device.module.izar.re.scr.oms"),

    IR_T_EXT_ST("com.evnevan.device.module.izar.re.st.rd"),

    HYDRUS_R4("com.evnevan.device.module.hydrus.r4"),

    HYDRUS_V2("com.evnevan.device.module.hydrus.v2"),

    TEST_DEVICE("com.evnevan.device.module.test");

    private final String packageName;

    EnumDeviceModule(final String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the Java package of the module, e.g. "com.evnevan.device.module.izar.rc.pulse".
     */
    public String getPackageName() {
        return packageName;
    }
}
