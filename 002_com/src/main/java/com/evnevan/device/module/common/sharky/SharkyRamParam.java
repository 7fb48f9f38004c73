package com.evnevan.device.module.common.sharky;

import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;

import java.beans.ConstructorProperties;

/**
 * A wrapper container class to hold all relevant RAM parameters
 * for a register.
 *
 * @param <E>
 *            the generic parameter
 */
public final class SharkyRamParam<E extends IEnumParameters> {
    /**
     * All fields are final and set once in the constructor. There is no null check, so each getter
     * returns exactly what was passed, including null.
     */
    private final E paramZCEINH;
    private final E paramTEMPUF;
    private final E paramUNITVG;
    private final E paramPUMBTU;
    private final E paramKOMMAE;
    private final E paramKOMMAV;
    private final E paramKOMMAQ;
    private final E paramKOMMAP;

    /**
     * The names must stay in constructor parameter order and match the getter property names, so
     * java.beans tools can rebuild an instance through this constructor.
     */
    @ConstructorProperties({"paramZCEINH", "paramTEMPUF", "paramUNITVG", "paramPUMBTU", "paramKOMMAE", "paramKOMMAV",
            "paramKOMMAQ", "paramKOMMAP"})
    public SharkyRamParam(final E zceinh, final E tempuf, final E unitvg, final E pumbtu, final E paramkommae,
            final E paramkommav, final E paramkommaq, final E paramkommap) {
        paramZCEINH = zceinh;
        paramTEMPUF = tempuf;
        paramUNITVG = unitvg;
        paramPUMBTU = pumbtu;
        paramKOMMAE = paramkommae;
        paramKOMMAV = paramkommav;
        paramKOMMAQ = paramkommaq;
        paramKOMMAP = paramkommap;
    }

    /**
     * @return the paramZCEINH
     */
    public final E getParamZCEINH() {
        return paramZCEINH;
    }

    /**
     * @return the paramTEMPUF
     */
    public final E getParamTEMPUF() {
        return paramTEMPUF;
    }

    /**
     * @return the paramUNITVG
     */
    public final E getParamUNITVG() {
        return paramUNITVG;
    }

    /**
     * @return the paramPUMBTU
     */
    public final E getParamPUMBTU() {
        return paramPUMBTU;
    }

    /***
     * @return the paramKOMMAE
     */
    public final E getParamKOMMAE() {
        return paramKOMMAE;
    }

    /***
     * @return the paramKOMMAV
     */
    public final E getParamKOMMAV() {
        return paramKOMMAV;
    }

    /***
     * @return the paramKOMMAQ
     */
    public final E getParamKOMMAQ() {
        return paramKOMMAQ;
    }

    /***
     * @return the paramKOMMAP
     */
    public final E getParamKOMMAP() {
        return paramKOMMAP;
    }
}
