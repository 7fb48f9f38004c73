package com.bridetra.metering.izar.module.common.api.v1r0.exception;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class defines a general runtime exception. The exception will be typed by an {@link IEnumErrorCode} and might contain
 * arguments for a exception message.
 *
 */
@ApiBeanMarker
public class GeneralRuntimeException extends java.lang.RuntimeException {

    /** Serialization identifier */
    private static final long serialVersionUID = 8697892254340072795L;

    /** Arguments for the exception message */
    private transient List<Object> arguments;

    /** Error code of the exception */
    private final IEnumErrorCode<?> errorCode;

    /**
     * Instantiates a new general runtime exception.
     *
     * @param errorCode the error code, not <code>null</code>
     * @param argument the arguments; can be empty
     */
    public GeneralRuntimeException(final IEnumErrorCode<?> errorCode, final Object... argument) {
        // errorCode.name() is called first, so a null error code throws NullPointerException
        // before any field is set.
        super(errorCode.name());

        this.errorCode = errorCode;

        // A null varargs array, from (Object[]) null, gives no arguments rather than one null
        // argument.
        if (argument == null) {
            this.arguments = new ArrayList<Object>();
        } else {
            this.arguments = new ArrayList<Object>(argument.length);
            this.arguments.addAll(Arrays.asList(argument));
        }
    }

    /**
     * Instantiates a new general runtime exception.
     *
     * @param errorCode the error code, not <code>null</code>
     * @param cause the cause of the exception
     * @param argument the arguments; can be empty
     */
    public GeneralRuntimeException(final IEnumErrorCode<?> errorCode, final Throwable cause, final Object... argument) {
        super(errorCode.name(), cause);

        this.errorCode = errorCode;

        if (argument == null) {
            this.arguments = new ArrayList<Object>(1);
        } else {
            // The elements are copied, so the caller's array can change afterwards without
            // affecting the message.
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
        // After deserialization the transient list is null; an empty array is returned without
        // recreating the list.
        if (this.arguments == null) {
            return new Object[0];
        } else {
            return this.arguments.toArray(new Object[this.arguments.size()]);
        }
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

        // The separator space is only added when arguments exist, so with none the message equals
        // the code name exactly. Arguments 7 and "abc" give "NAME 7, abc".
        if (this.arguments != null && !this.arguments.isEmpty()) {
            // Append argument
            message.append(' ');

            Iterator<Object> iterator = this.arguments.iterator();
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
        // A null array adds nothing; the list is recreated if deserialization left it null.
        if (argument != null) {
            if (this.arguments == null) {
                this.arguments = new ArrayList<Object>(1);
            }

            this.arguments.addAll(Arrays.asList(argument));
        }
    }
}
