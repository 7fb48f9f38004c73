package com.evnevan.device.module.common.sharky;

/**
 * The hardware and firmware variant of a Sharky meter, as SharkyVariantUtil tells it from the
 * device's runtime data.
 */
public interface ISharkyVariant {

    boolean isR3();

    boolean isR4();

    boolean isR4OrMore();

    boolean isFacelift2();

    boolean isFacelift2OrMore();

    boolean isFacelift3();

    boolean isFacelift3OrMore();

    boolean isSharky774();
}
