/*
 * Serves calls made on a dynamic proxy by reading and changing one device's RAM model. The
 * constructor takes the RAM cache, UI command stack, editing domain, parameter enum class and the
 * getter/setter annotation types from the device model. invoke sends getter-annotated methods to
 * readAnnotatedValue, which looks up the enum constant named by the annotation's value(). It sends
 * setter-annotated methods to writeAnnotatedValue, which writes through a command on the command
 * stack. Unannotated methods are matched in dispatchRamCall by name, return type and runtime
 * argument types, and forwarded to the static RamAccessor operations on the same cache.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.operations;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.command.change.ParameterChangeCommand;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.IDeviceModelInternal;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.EnumHexStringErr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.EnumRamErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.RamDataException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRAMValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl.RamPackageImpl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.edit.domain.EditingDomain;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Invocation handler based on annotations
 */
public class RamInvocationHandler implements InvocationHandler {
    private static final Logger logger = LoggerFactory.getLogger(RamInvocationHandler.class);
    private final IRamCache ramCache;
    private final CommandStack commandStack;
    private final EditingDomain editingDomain;
    /**
     * Device-specific parameter enum; dispatchRamCall uses it to match typed enum arrays and
     * single enum arguments, and passes it to retrieveModifiedVariables.
     */
    private final Class<? extends IEnumParameters> ramEnumClass;
    /**
     * Annotation types looked up on every invoked method to decide between annotated access and
     * dispatch by method name.
     */
    private final Class<? extends Annotation> ramGetterAnnotation;
    private final Class<? extends Annotation> ramSetterAnnotation;

    /**
     * Instantiates a new ram invocation handler.
     * 
     * @param deviceModelInternal
     *            {@link IDeviceModelInternal} containing the data model.
     */
    public RamInvocationHandler(final IDeviceModelInternal deviceModelInternal) {
        // All collaborators are read once here and kept in final fields, so every later call works
        // on these same references.
        ramCache = deviceModelInternal.getRamCache();
        commandStack = deviceModelInternal.getUiCommandStack();
        editingDomain = deviceModelInternal.getUiEditingDomain();
        ramEnumClass = deviceModelInternal.getRamEnumClass();
        ramGetterAnnotation = deviceModelInternal.getAnnotations().getRamGetterClass();
        ramSetterAnnotation = deviceModelInternal.getAnnotations().getRamSetterClass();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {

        Annotation ramGetterAnnotationLocal = method.getAnnotation(ramGetterAnnotation);
        Annotation ramSetterAnnotationLocal = method.getAnnotation(ramSetterAnnotation);

        // A method carrying both annotations is ambiguous, so it is rejected before any RAM
        // access.
        if (ramGetterAnnotationLocal != null && ramSetterAnnotationLocal != null) {
            throw new InvocationTargetException(new Throwable(), new StringBuilder().append("Getter and setter annotations are set on method ")
                    .append(method.getName()).toString());
        }

        if (ramGetterAnnotationLocal != null || ramSetterAnnotationLocal != null) {
            // A proxy passes null args for a method without parameters, so a no-argument setter is
            // caught here.
            if ((ramSetterAnnotationLocal != null) && (args == null)) {
                throw new InvocationTargetException(new Throwable(), new StringBuilder().append("Setter annotation on method without parameters")
                        .append(method.getName()).append(" is invalid!").toString());
            }
            // Handle annotated methods. ------------------------------------------
            if (ramSetterAnnotationLocal == null) {
                // Getter calls ignore any arguments and return the value as a HexString.
                return readAnnotatedValue(ramGetterAnnotationLocal);
            } else {
                // Setter calls fall through to the final return, so the proxy call yields null.
                writeAnnotatedValue(ramSetterAnnotationLocal, args);
            }
        } else {
            // Handle hard coded methods ------------------------------------------
            return dispatchRamCall(method, args);
        }

        // Reached only after a setter write.
        return null;
    }

    /**
     * @param method
     *            the {@link Method} to check, if its a certain method
     * @param args
     *            the {@link Object}s that are sent to the method
     * @param name
     *            the name of the method to compare
     * @param returnType
     *            the return type of the method. If <code>null</code>, the return type won't be checked.
     * @param parameterTypes
     *            the expected argument types; a <code>null</code> type never matches.
     * @return <code>true</code>, if the method and its arguments match
     */
    private static boolean matchesMethod(final Method method, final Object[] args, final String name, final Class<?> returnType,
            final Class<?>... parameterTypes) {

        // Null-safe comparison, so a null name simply fails to match.
        if (!StringUtils.equals(method.getName(), name)) {
            return false;
        }

        // ArrayUtils.getLength returns 0 for null, so a proxy's null args match an empty parameter
        // list: clearModifications() gives args null, 0 arguments against 0 types, and matches.
        final int numArgs = ArrayUtils.getLength(args);
        final int numParams = ArrayUtils.getLength(parameterTypes);

        // A null returnType skips the return check. Otherwise the types are compared exactly, so
        // Boolean.class matches only a method declared to return Boolean, not boolean.
        if (numArgs != numParams || (returnType != null && !method.getReturnType().equals(returnType))) {
            return false;
        }
        for (int i = 0; i < numParams; i++) {
            final Class<?> type = parameterTypes[i];

            // This lets callers pass enumClasses when ramEnumClass is null without that branch
            // ever matching.
            if (type == null) {
                return false;
            }

            // Checked against the runtime argument, so a null argument never matches, and
            // primitive parameters, which the proxy boxes, must be given as wrapper classes such
            // as Integer.
            if (!type.isInstance(args[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * @param method
     *            The called method.
     * @param args
     *            the arguments
     * @return the created return argument
     */
    private Object dispatchRamCall(final Method method, final Object[] args) {

        // Helper class informations. -----------------------------------------
        final Class<?> enumClasses = (ramEnumClass == null) ? null : Array.newInstance(ramEnumClass, 0).getClass();
        // Array class of the base interface, so an isAvailable or isModified call with an
        // IEnumParameters[] matches even when it is not of the device-specific array type.
        final Class<?> iFamilyAccessorDataTypes = Array.newInstance(IEnumParameters.class, 0).getClass();

        // Stays null for operations that return nothing.
        Object returnValue = null;

        // Ram access ---------------------------------------------------------
        if (matchesMethod(method, args, "clearModifications", null)) {
            // The accessor methods are static; calling them through the singleton binds them to
            // this handler's cache.
            RamAccessor.INSTANCE.clearModifications(ramCache);
        } else if (matchesMethod(method, args, "retrieveModificationMap", Map.class)) {
            returnValue = RamAccessor.INSTANCE.retrieveModificationMap(ramCache);
        } else if (matchesMethod(method, args, "retrieveModifiedVariables", Map.class)) {
            returnValue = RamAccessor.INSTANCE.retrieveModifiedVariables(ramCache, ramEnumClass);
        } else if (matchesMethod(method, args, "readRam", byte[].class, Integer.class, Integer.class)) {
            // The Integer arguments are unboxed, and a negative offset or a length below 1 raises
            // RamDataException. Offsets missing from the cache come back as 0xFF.
            returnValue = RamAccessor.INSTANCE.readRam(ramCache, (Integer) args[0], (Integer) args[1]);
        } else if (matchesMethod(method, args, "writeRam", void.class, Integer.class, byte[].class)) {
            // Offsets missing from the model are created on the fly, and each written byte gets
            // modified bits 0xFF.
            RamAccessor.INSTANCE.writeRam(ramCache, (Integer) args[0], (byte[]) args[1]);
        }
        // Handle parameter definition requests. ------------------------------
        else if (matchesMethod(method, args, "isAvailable", Boolean.class, enumClasses)
                || matchesMethod(method, args, "isAvailable", Boolean.class, iFamilyAccessorDataTypes)) {
            // Cast into handable array list.
            final List<IEnumParameters> enumList = new ArrayList<IEnumParameters>();
            // The array is copied into a list because the accessor takes lists.
            for (IEnumParameters param : (IEnumParameters[]) args[0]) {
                enumList.add(param);
            }
            // An empty array yields true, since the loop never clears the initial TRUE.
            returnValue = RamAccessor.INSTANCE.hasAllVariables(ramCache, enumList);
        } else if (matchesMethod(method, args, "isModified", Boolean.class, enumClasses)
                || matchesMethod(method, args, "isModified", Boolean.class, iFamilyAccessorDataTypes)) {
            // Cast into handable array list.
            final List<IEnumParameters> enumList = new ArrayList<IEnumParameters>();
            for (IEnumParameters param : (IEnumParameters[]) args[0]) {
                enumList.add(param);
            }
            // Parameters missing from the model are skipped; the result is false if none are
            // present and modified.
            returnValue = RamAccessor.INSTANCE.isAnyModified(ramCache, enumList);
        } else if (matchesMethod(method, args, "setModified", null, Boolean.class, enumClasses)) {
            // Cast into handable array list.
            final List<IEnumParameters> enumList = new ArrayList<IEnumParameters>();
            for (IEnumParameters param : (IEnumParameters[]) args[1]) {
                enumList.add(param);
            }
            // Array form; it is tested before the single-value form, and isInstance tells the two
            // apart by the runtime type of the second argument.
            RamAccessor.INSTANCE.setModified(ramCache, (Boolean) args[0], enumList);
        } else if (matchesMethod(method, args, "setModified", null, Boolean.class, ramEnumClass)) {
            final List<IEnumParameters> enumList = new ArrayList<IEnumParameters>();
            enumList.add((IEnumParameters) args[1]);
            // Single enum constant, wrapped in a one-element list to reuse the same accessor.
            RamAccessor.INSTANCE.setModified(ramCache, (Boolean) args[0], enumList);
        } else if (matchesMethod(method, args, "getModifiedBits", null, Long.class)) {
            // The long offset is narrowed to int for the cache lookup; an unknown offset logs an
            // error and returns 0.
            returnValue = RamAccessor.INSTANCE.getModifiedBits2(ramCache, (Long) args[0]);
        } else if (matchesMethod(method, args, "getRamVariableOffset", null, IEnumParameters.class)) {
            // An unknown parameter yields Long.MIN_VALUE rather than an exception, and
            // getRamVariableSize below does the same.
            returnValue = RamAccessor.INSTANCE.getRamVariableOffset(ramCache, (IEnumParameters) args[0]);
        } else if (matchesMethod(method, args, "getRamVariableSize", null, IEnumParameters.class)) {
            returnValue = RamAccessor.INSTANCE.getRamVariableSize(ramCache, (IEnumParameters) args[0]);
        } else if (matchesMethod(method, args, "getRamVariableValue", null, IEnumParameters.class)) {
            // An unknown parameter yields an empty HexString.
            returnValue = RamAccessor.INSTANCE.getRamVariableValue(ramCache, (IEnumParameters) args[0]);
        } else if (matchesMethod(method, args, "setRamVariableValue", null, IEnumParameters.class, HexString.class)) {
            // Throws for an unknown parameter or an empty value. It also throws on a size
            // mismatch, unless the variable's mask is non-blank and has two characters per given
            // byte, e.g. a 2-byte value against a 4-character mask.
            RamAccessor.INSTANCE.setRamVariableValue(ramCache, (IEnumParameters) args[0], (HexString) args[1]);
        } else {
            final StringBuilder builder = new StringBuilder();
            builder.append('(');

            // Parameter type simple names are joined into the message of the unknown-method
            // exception.
            for (Class<?> paramType : method.getParameterTypes()) {
                builder.append(paramType.getSimpleName());
                builder.append(',');
            }

            throw new RamDataException(EnumRamErrorMessage.UNKNOWN_METHOD_CALLED, method.getName(), builder.toString());
        }

        return returnValue;
    }

    /**
     * Read annotated value method
     * 
     * @param annotation
     *            The annotation object.
     * @throws NullPointerException
     *             if no RAM value exists for the annotated parameter.
     * @return A {@link HexString} representation of the field
     */

    private HexString readAnnotatedValue(final Annotation annotation) {
        // The annotation's value() element names the enum constant to read.
        final IEnumParameters enumEntry = getAnnotationValue(annotation, IEnumParameters.class);
        IRAMValue iramEntry = ramCache.getEnumCache().get(enumEntry);
        // A parameter missing from the model is reported as NullPointerException naming the
        // parameter.
        if (iramEntry == null) {
            throw new NullPointerException(new StringBuilder().append("No ram value found for name ").append(enumEntry).toString());
        } else {
            return new HexString(iramEntry.getValue());
        }
    }

    /**
     * Write annotated value method
     * 
     * @param annotation
     *            Annotation.
     * @param args
     *            Input arguments
     */
    private void writeAnnotatedValue(final Annotation annotation, final Object[] args) {

        // A setter must receive exactly one HexString argument; anything else is treated as
        // unparseable.
        if (args == null || args.length != 1 || !(args[0] instanceof HexString)) {
            throw new HexStringException(EnumHexStringErr.CANNOT_PARSE_VALUE);
        }

        final HexString hstr = (HexString) args[0];
        final IEnumParameters enumEntry = getAnnotationValue(annotation, IEnumParameters.class);
        IRAMValue ramModel = ramCache.getEnumCache().get(enumEntry);
        if (ramModel == null) {
            throw new NullPointerException(new StringBuilder().append("No ram value found for name ").append(enumEntry).toString());
        }

        // The value may be shorter than the calculated size but never longer.
        if (hstr.getByteCount() > ramModel.getCalculatedSize()) {
            throw new HexStringException(EnumHexStringErr.LENGTH_MUST_BE_LESS_OR_EQUAL_BYTECOUNT);
        }

        // Without a command stack the write is only logged and the model stays unchanged.
        if (commandStack == null) {
            logger.error("No command stack available");
        } else {
            ParameterChangeCommand command;

            // The new bytes go to the RAMValue value feature through the editing domain's command
            // stack rather than a direct setter.
            command = new ParameterChangeCommand(editingDomain, ramModel, RamPackageImpl.eINSTANCE.getRAMValue_Value(), hstr.getByteArray());
            commandStack.execute(command);
        }
    }

    /**
     * Get the annotation value.
     * 
     * @param annotation
     *            the annotation
     * @param clazz
     *            the class to cast the value to
     * @return the annotation value
     * @param <T>
     *            Class type of return type.
     */
    private static <T> T getAnnotationValue(final Annotation annotation, final Class<T> clazz) {
        try {
            // The element is found on the annotation's runtime class by name, so any annotation
            // type with a value() element works here.
            final Method method = annotation.getClass().getMethod("value");
            Object returnObject = method.invoke(annotation);
            // A value that is not of type T throws ClassCastException, which this catch does not
            // handle.
            return clazz.cast(returnObject);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            // Reflection failures are logged and end in a null result, which the callers then use
            // as the cache key.
            logger.error(e.getMessage(), e);
        }
        return null;
    }
}
