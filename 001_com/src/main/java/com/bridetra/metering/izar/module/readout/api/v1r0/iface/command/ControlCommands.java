/*
 * Declares two commands: a reset, and a configure that takes a key and two bytes.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.iface.command;

public interface ControlCommands
{
    public void reset();
    public void configure(String key, byte byte1, byte byte2);
}
