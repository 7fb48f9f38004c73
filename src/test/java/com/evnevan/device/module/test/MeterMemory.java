package com.evnevan.device.module.test;

/**
 * The memory of the test meter the operations read from: the image handed in as the creation item of
 * the device's runtime data.
 */
public final class MeterMemory {

  private final byte[] image;

  public MeterMemory(final byte[] image) {
    this.image = image.clone();
  }

  public byte[] read(final int address, final int length) {
    final byte[] block = new byte[length];
    System.arraycopy(image, address, block, 0, length);
    return block;
  }
}
