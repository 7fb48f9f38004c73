/*
 * An EMF command that only logs its message at debug level on execute; undo and redo do nothing,
 * so it adds a logged step without touching the model.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.eclipse.emf.common.command.AbstractCommand;

/**
 * A command that just logs a message.
 */
public class MessageCommand extends AbstractCommand
{
    private static final Logger logger = LoggerFactory.getLogger(MessageCommand.class);
    private final String message;

    public MessageCommand(String message)
    {
        this.message = message;
    }

    @Override
    public void execute()
    {
        logger.debug(message);
    }

    @Override
    public void undo()
    {
        // Do nothing
    }

    @Override
    public void redo()
    {
        // Do nothing
    }

    /**
     * The inherited prepare returns false, so returning true here is what lets canExecute accept
     * the command.
     */
    @Override
    protected final boolean prepare()
    {
        return true;
    }
}
