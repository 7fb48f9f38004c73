package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class defines a general exception. The exception will be typed by an {@link IEnumErrorCode} and might contain arguments for
 * a exception message.
 *
 */
@ApiBeanMarker
public class GeneralException extends java.lang.Exception {

    /** Serialization identifier */
    private static final long serialVersionUID = -5953977470160617179L;

    /** Arguments for the exception message */
    private transient List<Object> arguments;

    /** Error code of the exception */
    private final IEnumErrorCode<?> errorCode;

    /**
     * Instantiates a new general exception.
     *
     * @param errorCode the error code, not <code>null</code>
     * @param argument the arguments; can be empty
     */
    public GeneralException(final IEnumErrorCode<?> errorCode, final Object... argument) {
        // errorCode.name() is called before anything else, so a null error code throws
        // NullPointerException here.
        super(errorCode.name());

        this.errorCode = errorCode;

        // A null varargs array comes from a caller passing (Object[]) null; it becomes an empty
        // list, not a list holding one null.
        if (argument == null) {
            this.arguments = new ArrayList<Object>();
        } else {
            // The elements are copied into a new list, so later changes to the caller's array do
            // not reach the exception.
            this.arguments = new ArrayList<Object>(argument.length);
            this.arguments.addAll(Arrays.asList(argument));
        }
    }

    /**
     * Instantiates a new general exception.
     *
     * @param errorCode the error code, not <code>null</code>
     * @param cause the cause of the exception
     * @param argument the arguments; can be empty
     */
    public GeneralException(final IEnumErrorCode<?> errorCode, final Throwable cause, final Object... argument) {
        super(errorCode.name(), cause);

        this.errorCode = errorCode;

        if (argument == null) {
            this.arguments = new ArrayList<Object>();
        } else {
            this.arguments = new ArrayList<Object>(argument.length);
            this.arguments.addAll(Arrays.asList(argument));
        }
    }

    /**
     * Gets the arguments.
     *
     * @return the arguments as a array (may be empty)
     */
    public final Object[] getArguments() {
        // The list is transient and therefore null after deserialization; recreating it here keeps
        // getArguments from failing.
        if (this.arguments == null) {
            this.arguments = new ArrayList<Object>(1);
        }

        // Returns a copy; changing the returned array leaves the stored arguments untouched.
        return this.arguments.toArray(new Object[this.arguments.size()]);
    }

    /**
     * Gets the error code of the exception.
     *
     * @return the error code, not <code>null</code>
     */
    public final IEnumErrorCode<?> getErrorCode() {
        return this.errorCode;
    }

    /*
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public final String getMessage() {
        final StringBuilder message = new StringBuilder();

        // Append error name
        message.append(this.errorCode.name());

        // Append argument
        message.append(' ');

        // The space is appended even with no arguments, so the message is then the code name plus
        // a trailing space. With arguments 1 and null it reads "NAME 1, null".
        if (this.arguments != null && !this.arguments.isEmpty()) {
            final Iterator<Object> iterator = this.arguments.iterator();

            while (iterator.hasNext()) {
                message.append(String.valueOf(iterator.next()));

                if (iterator.hasNext()) {
                    message.append(", ");
                }
            }
        }

        return message.toString();
    }

    /**
     * Adds a argument to the arguments of the exception.
     *
     * @param argument the argument
     */
    protected final void addArgument(final Object... argument) {
        // A null array adds nothing; a list lost through deserialization is recreated first.
        if (argument != null) {
            if (this.arguments == null) {
                this.arguments = new ArrayList<Object>(1);
            }

            this.arguments.addAll(Arrays.asList(argument));
        }
    }
}
