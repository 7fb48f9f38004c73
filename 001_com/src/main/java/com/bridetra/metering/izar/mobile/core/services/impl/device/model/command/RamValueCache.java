/*
 * Keeps, for each RAM value object, the byte array that a parameter change command on the command
 * stack last gave its value feature. On each stack change it looks at the most recent command,
 * works out from the redo command whether that command was undone, and stores the new value after
 * an execute or redo and the old value after an undo.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change.ParameterChangeCommand;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl.RamPackageImpl;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.command.CommandStackListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache Ram values on changes in the command stack.
 */
public class RamValueCache implements CommandStackListener {

    /** Logger for this class */
    private static final Logger logger = LoggerFactory.getLogger(RamValueCache.class);

    /**
     * One entry per RAM value key, so a later change to the same key replaces the earlier bytes
     * instead of keeping a history.
     */
    private final Map<IRAMValue, byte[]> cachedValues = new HashMap<IRAMValue, byte[]>();

    public RamValueCache() {
    }

    /**
     * Gets the cached values.
     */
    private Map<IRAMValue, byte[]> getCachedValues() {

        // Returns a read-only view that still shows later puts and clears of the backing map.
        return Collections.unmodifiableMap(this.cachedValues);
    }

    /**
     * Clears the cache.
     */
    public final void clear() {

        this.cachedValues.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commandStackChanged(final EventObject event) {

        // Events whose source is not a command stack are ignored and leave the cache untouched.
        if (event.getSource() instanceof CommandStack) {

            final CommandStack parameterSetCommandStack = (CommandStack)event.getSource();
            final Command mostRecentCommand = parameterSetCommandStack.getMostRecentCommand();
            // After an undo the undone command is both the most recent and the redo command.
            final boolean undone = mostRecentCommand != null && mostRecentCommand == parameterSetCommandStack.getRedoCommand();

            // A null most recent command, as on an empty or flushed stack, fails this check, as
            // does any other command type.
            if (mostRecentCommand instanceof ParameterChangeCommand) {
                final ParameterChangeCommand ramValueCommand = (ParameterChangeCommand)mostRecentCommand;
                // Example: a command changing bytes A to B caches B when executed or redone, but A
                // once undone, so the cache follows what the model now holds.
                final Object cachedValue = undone ? ramValueCommand.getOldValue() : ramValueCommand.getNewValue();
                // Only used for the debug log below.
                final Object replacedValue = undone ? ramValueCommand.getNewValue() : ramValueCommand.getOldValue();

                // Feature is matched by identity. A null or non-byte-array value to cache fails the
                // check and is not cached.
                if(ramValueCommand.getFeature() == RamPackageImpl.eINSTANCE.getRAMValue_Value() && ramValueCommand.getObject() instanceof IRAMValue && cachedValue instanceof byte[]) {
                    final IRAMValue ramValue = (IRAMValue) ramValueCommand.getObject();
                    final byte[] value = (byte[]) cachedValue;

                    // cache RamValue
                    this.cachedValues.put(ramValue, value);

                    // The hex strings are built only when debug logging is on.
                    if (logger.isDebugEnabled()) {
                        final String oldValueString= HexString.getHumanReadableString((byte[]) replacedValue);
                        final String newValueString= HexString.getHumanReadableString(value);
                        logger.debug("Changed {} from {} to {}", ramValue.getName(), oldValueString, newValueString);
                    }

                }
            }
        }
    }

}
