/*
 * Writes its message to the debug log when executed and changes nothing else; prepare always
 * succeeds, and undo and redo do nothing, so adding it to a compound command adds a log entry
 * without adding any model state to undo.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.command;

import org.eclipse.emf.common.command.AbstractCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingCommand extends AbstractCommand {
    private final static Logger logger = LoggerFactory.getLogger(LoggingCommand.class);
    private final String message;

    public LoggingCommand(String message) {
        this.message = message;
    }

    @Override
    public void execute() {
        logger.debug(message);
    }

    @Override
    protected final boolean prepare() {
        return true;
    }

    @Override
    public void redo() {
        //Nothing to do here
    }

    @Override
    public void undo() {
        //Nothing to do here
    }
}
