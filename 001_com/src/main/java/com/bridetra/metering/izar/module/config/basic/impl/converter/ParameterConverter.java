/*
 * Converts between the EMF runtime parameter model of a device and the module's parameter beans.
 * The shared INSTANCE holds a lenient flag that findParameterValue checks. createConfigParam first
 * looks up the runtime value in the device handle's model, matching group and name without regard
 * to case, then toConfigParam turns that value into a ConfigParamOutImpl. Static helpers map EMF
 * structural features to ParameterAttribute constants and back, map parameter type enums both
 * ways, and map operation enums by constant name.
 */
package com.bridetra.metering.izar.module.config.basic.impl.converter;

import com.bridetra.metering.izar.module.common.api.v1r0.exception.IEnumErrorCode;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.IDeviceHandle;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.parameter.ParameterAttribute;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterRuntimeException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterMultiplicity;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.impl.device.ConfigParamOutImpl;
import com.bridetra.metering.izar.module.config.basic.impl.device.DeviceHandle;
import com.bridetra.metering.izar.module.config.basic.impl.device.ValueParameter;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.ParameterEnumHelper;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;

import java.util.List;

import javax.measure.Unit;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of static conversion methods <br>
 * Towards/From EMF Parameter model <br>
 * Towards/From Module Parameter
 */
public final class ParameterConverter {

  /**
   * Logger
   */
  private static final Logger LOG = LoggerFactory.getLogger(ParameterConverter.class);

  /**
   * Singleton
   */
  public static final ParameterConverter INSTANCE = new ParameterConverter();

  /**
   * Parameter Helper
   */
  public final ParameterEnumHelper parameterEnumHelper = ParameterEnumHelper.INSTANCE;

  /**
   * When false, findParameterValue rejects any definition that parameterEnumHelper does not report
   * as default, and does so before searching the model. The constructor is private, so INSTANCE is
   * the only holder of this flag and it governs every caller.
   */
  private boolean lenient;

  /**
   * Constructor
   */
  private ParameterConverter() {
  }

  /**
   * Sets Lenient
   *
   * @param lenient
   *          TRUE or FALSE
   */
  public final void setLenient(final boolean lenient) {
    // Changing the flag on INSTANCE changes the outcome of every later findParameterValue and
    // createConfigParam call made through it.
    this.lenient = lenient;
  }

  /**
   * Compare two Parameters
   *
   * @param parameterToCheck
   *          The parameter to check
   * @param referenceParameter
   *          The parameter to match
   * @return 0 if same <br>
   *         either positive if greater than, or negative if less than
   */
  private static int compareParameters(final IParameter parameterToCheck, final IParameter referenceParameter) {
    // Null sorts before non-null, and two nulls compare equal, so a null definition can only match
    // a null reference.
    if (parameterToCheck == null) {
      return referenceParameter == null ? 0 : -1;
    } else if (referenceParameter == null) {
      return 1;
    } else {
      // The trace line is logged for each candidate, so a failed lookup leaves one trace entry per
      // parameter in the scanned screen.
      LOG.trace("Matching enum {}.{} vs model {}.{}", parameterToCheck.getGroupName(), parameterToCheck.getName(),
          referenceParameter.getGroupName(), referenceParameter.getName());

      int cmp;
      // Group name decides first and the name only breaks ties; both comparisons ignore case, so
      // "Radio"/"Mode" against "radio"/"MODE" yields 0, while groups "A" and "B" give a negative
      // result whatever the names are.
      if ((cmp = StringUtils.compareIgnoreCase(parameterToCheck.getGroupName(), referenceParameter.getGroupName())) == 0) {
        cmp = StringUtils.compareIgnoreCase(parameterToCheck.getName(), referenceParameter.getName());
      }
      // Callers test only for 0, so only the sign-free equality result matters here.
      return cmp;
    }
  }

  /**
   * Returns the corresponding parameter feature Attribute from the given structural feature
   *
   * @param structuralFeature
   *          The structural Feature
   * @return the parameter feature attribute
   */
  public static ParameterAttribute<?> attributeOf(final EStructuralFeature structuralFeature) {
    // Each candidate is compared by identity against the singleton feature objects of
    // ParameterPackageImpl, so only those exact feature instances are recognised.
    ParameterAttribute<?> ret = null;
    if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterValue_Active()) {
      ret = ParameterAttribute.ACTIVE;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage()) {
      ret = ParameterAttribute.ERROR_MESSAGE;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly()) {
      ret = ParameterAttribute.READONLY;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit()) {
      ret = ParameterAttribute.UNIT;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterValue_Valid()) {
      ret = ParameterAttribute.VALID;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getParameterValue_Visible()) {
      ret = ParameterAttribute.VISIBLE;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value()) {
      ret = ParameterAttribute.VALUE_PRIMITIVE;
    } else if ((structuralFeature == ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues())
        ||

        (structuralFeature == ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_PossibleValues())
        ) {
      // Both the single- and multi-selection possible-values features collapse into
      // POSSIBLE_VALUES. For that reason featureOf needs the value object to map this attribute
      // back.
      ret = ParameterAttribute.POSSIBLE_VALUES;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection()) {

      ret = ParameterAttribute.VALUE_SINGLE_SELECTION;
    } else if (structuralFeature == ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection()) {
      ret = ParameterAttribute.VALUE_MULTI_SELECTION;
    } else {
      // Any other feature, including null, yields null, so callers must handle an unmapped
      // feature.
      ret = null;
    }
    return ret;
  }

  /**
   * Converts the passed internal parameter type into the equivalent EnumParameterType.
   */
  public static EnumParameterType toEnumParameterType(final ParameterType parameterType) {
    EnumParameterType ret = null;
    // A null parameterType makes the switch throw NullPointerException.
    switch (parameterType) {
      case BOOLEAN:
        ret = EnumParameterType.BOOL;
        break;
      case DATE:
        ret = EnumParameterType.DATE;
        break;
      case FIXED_COMMA_NUMBER:
        ret = EnumParameterType.FIXED_COMMA_NUMBER;
        break;
      case FLOAT:
        ret = EnumParameterType.FLOAT_NUMBER;
        break;
      case HEX_STRING:
        ret = EnumParameterType.HEX_STRING;
        break;
      case LONG:
        ret = EnumParameterType.INTEGER_NUMBER;
        break;
      case TIME:
        ret = EnumParameterType.TIME;
        break;
      case STRING:
        ret = EnumParameterType.STRING;
        break;
      case ANY:
      // ANY and ENUM_DISPLAYED_NAMES both become SELECTION, and STRING and MULTI_LINE_STRING both
      // become STRING, so the mapping loses detail.
      case ENUM_DISPLAYED_NAMES :
        ret = EnumParameterType.SELECTION;
        break;
      case MULTI_LINE_STRING:
        ret = EnumParameterType.STRING;
        break;
      // Any ParameterType constant not listed above returns null.
      default:
        break;
    }
    return ret;
  }

  /**
   * Returns the default parameter of the passed iParameterValue
   *
   * @param iParameterValue
   *          The parameter value's configuration parameter.
   * @return the parameter
   */
  public static IParameter defaultParameterOf(final IParameterValue iParameterValue) {

    // eIsSet reports whether the default-parameter reference was set on this value. An unset
    // reference logs an error and returns null, so callers must check the result.
    if (iParameterValue.eIsSet(ParameterPackageImpl.eINSTANCE.getParameterValue_DefaultParameter())) {
      return iParameterValue.getDefaultParameter();
    } else {
      LOG.error("Parameter {} is not a default parameter", iParameterValue.getEnum().getUniqueId());
      return null;
    }
  }

  /**
   * Creates the configuration parameter output for the runtime parameter value matching the passed parameter
   * definition in the passed device handle&#39;s device model.
   *
   * @param handle
   *          The device handle
   * @param parameter
   *          The parameter definition.
   * @return the configuration parameter output
   */
  public final ConfigParamOut<?> createConfigParam(final IDeviceHandle handle, final IParameter parameter) {
    // findParameterValue either returns a list element it has already dereferenced or throws, so
    // toConfigParam never gets null from here.
    return toConfigParam(this.findParameterValue(handle, parameter));
  }

  /**
   * Converts the passed runtime parameter value into a configuration parameter output
   *
   * @param parameterValue
   *          The runtime parameter value
   * @return the configuration parameter output
   */
  public static ConfigParamOut<?> toConfigParam(final IParameterValue parameterValue) {
    // A value with a default-parameter reference reports that definition. Otherwise the value
    // itself is wrapped in a ValueParameter to act as its definition.
    final IParameter parameterDefinition = parameterValue.eIsSet(ParameterPackageImpl.eINSTANCE
        .getParameterValue_DefaultParameter()) ? parameterValue.getDefaultParameter() : new ValueParameter(parameterValue);

    boolean readOnly = parameterValue.isReadOnly();
    boolean valid = parameterValue.isValid();
    boolean active = parameterValue.isActive();
    // The unit is read reflectively through eGet, and only when the unit feature is set; otherwise
    // it is null.
    Unit<?> unit =

        (Unit<?>) ((parameterValue
            .eIsSet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit()))
                ? parameterValue.eGet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit()) : null);

    // The error message is read only for invalid values; a valid value always carries a null error
    // message.
    IEnumErrorCode errorMessage = valid ? null : parameterValue.getErrorMessage();

    EnumParameterType enumParameterType = null;
    EnumParameterMultiplicity enumMulti = null;
    Object enumValue = null;

    List<?> enumPossibleValues = null;

    // The primitive check runs first. Only primitive and single-selection values are handled, and
    // any other kind, such as a multi-selection value, throws UnsupportedOperationException.
    if (ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue().isInstance(parameterValue)) {
      enumParameterType = toEnumParameterType(parameterValue.getType());
      enumMulti = EnumParameterMultiplicity.PRIMITIVE;
      enumValue = ((IPrimitiveParameterValue) parameterValue).getValue();
      // A primitive value has no choice list, so possible values stay null.
      enumPossibleValues = null;
    } else if (ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue().isInstance(parameterValue)) {
      enumParameterType = toEnumParameterType(parameterValue.getType());
      enumMulti = EnumParameterMultiplicity.SINGLE_SELECTION;
      enumValue = ((ISingleSelectionParameterValue) parameterValue).getSelection();
      // The selection and possible values are passed on as the getters return them.
      enumPossibleValues = ((ISingleSelectionParameterValue) parameterValue).getPossibleValues();
    } else {
      throw new UnsupportedOperationException("Type not supported");
    }
    // The flags, unit and error message hold the values read above, at the moment of this call.
    ConfigParamOutImpl<?> ret = new ConfigParamOutImpl<>(parameterDefinition, enumParameterType, enumMulti, enumValue, active, readOnly, valid,
        enumPossibleValues, unit, errorMessage);
    return ret;
  }

  /**
   * Returns the feature for the given parameter value and attribute.
   */
  public static EStructuralFeature featureOf(final IParameterValue parameterValue, final ParameterAttribute<?> iParameterAttribute) {
    EStructuralFeature ret = null;

    // The five general attributes resolve to ParameterValue features whatever kind of value is
    // passed.
    if (iParameterAttribute == ParameterAttribute.ACTIVE) {
      return ParameterPackageImpl.eINSTANCE.getParameterValue_Active();
    } else if (iParameterAttribute == ParameterAttribute.ERROR_MESSAGE) {
      return ParameterPackageImpl.eINSTANCE.getParameterValue_ErrorMessage();
    } else if (iParameterAttribute == ParameterAttribute.READONLY) {
      return ParameterPackageImpl.eINSTANCE.getParameterValue_ReadOnly();
    } else if (iParameterAttribute == ParameterAttribute.VALID) {
      return ParameterPackageImpl.eINSTANCE.getParameterValue_Valid();
    } else if (iParameterAttribute == ParameterAttribute.VISIBLE) {
      return ParameterPackageImpl.eINSTANCE.getParameterValue_Visible();
    }

    // The remaining attributes resolve only when the value's EClass has the matching feature.
    // POSSIBLE_VALUES gives the single-selection feature for a single-selection value and the
    // multi-selection feature for a multi-selection value.
    if (ParameterPackageImpl.eINSTANCE.getParameterWithUnit().isInstance(parameterValue)) {
      if (iParameterAttribute == ParameterAttribute.UNIT) {
        return ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit();
      }
    }
    if (ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue().isInstance(parameterValue)) {
      if (iParameterAttribute == ParameterAttribute.VALUE_PRIMITIVE) {
        return ParameterPackageImpl.eINSTANCE.getPrimitiveParameterValue_Value();
      }
    }
    if (ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue().isInstance(parameterValue)) {
      if (iParameterAttribute == ParameterAttribute.POSSIBLE_VALUES) {
        return ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_PossibleValues();
      } else if (iParameterAttribute == ParameterAttribute.VALUE_SINGLE_SELECTION) {
        return ParameterPackageImpl.eINSTANCE.getSingleSelectionParameterValue_Selection();
      }
    }
    if (ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue().isInstance(parameterValue)) {
      if (iParameterAttribute == ParameterAttribute.POSSIBLE_VALUES) {
        return ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_PossibleValues();
      } else if (iParameterAttribute == ParameterAttribute.VALUE_MULTI_SELECTION) {
        return ParameterPackageImpl.eINSTANCE.getMultiSelectionParameterValue_Selection();
      }
    }
    // Combinations that match none of the branches return null; for example, VALUE_PRIMITIVE asked
    // of a single-selection value.
    return ret;
  }

  /**
   * Returns the device model of the passed parameters handle.
   */
  public static IDeviceModel modelOf(IDeviceHandle deviceHandle) {
    // Only the concrete DeviceHandle exposes its model. Other IDeviceHandle implementations, and
    // null (for which instanceof is false), give null.
    return deviceHandle instanceof DeviceHandle ? ((DeviceHandle) deviceHandle).getDeviceModel() : null;
  }

  /**
   * Return the internal enum device operation.
   */
  public static EnumDeviceOperation toInternalOperation(
      com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceOperation enumDeviceOperation) {
    // The mapping is by constant name. valueOf throws IllegalArgumentException if the internal
    // enum has no constant of the same name.
    return EnumDeviceOperation.valueOf(enumDeviceOperation.name());
  }

  /**
   * Returns the internal enum device default operation.
   */
  public static EnumDeviceDefaultOperation toInternalDefaultOperation(
      com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceDefaultOperation enumDeviceDefaultOperation) {
    // Same name-based mapping as toInternalOperation, with the same IllegalArgumentException when
    // a name is missing.
    return EnumDeviceDefaultOperation.valueOf(enumDeviceDefaultOperation.name());
  }

  /**
   * Returns the enum of the given operation.
   */
  public static com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceOperation
      operationEnumOf(final IOperation operation) {
    // The operation's ID name must equal an API constant name exactly, including case, or valueOf
    // throws IllegalArgumentException.
    return com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.EnumDeviceOperation.valueOf(
        operation.getID().getName());
  }

  /**
   * Finds the parameter&#39;s runtime parameter value object matching the passed parameter definition in the passed
   * device handle&#39;s device model.
   *
   * @param iDeviceHandle
   *          The device handle
   * @param parameterDefinition
   *          The parameter definition.
   * @return the matching runtime parameter value
   */
  public final IParameterValue findParameterValue(final IDeviceHandle iDeviceHandle, final IParameter parameterDefinition) {
    // In strict mode a non-default definition fails at once without touching the model; lenient
    // mode lets any definition be searched.
    if (!this.lenient && !this.parameterEnumHelper.isDefault(parameterDefinition)) {
      throw new ParameterRuntimeException(parameterDefinition, EnumParameterErrorMessage.PARAMETER_UNKNOWN);
    }
    // A handle that is not a DeviceHandle gives a null model, so the search is skipped and the
    // method falls through to the throw below.
    IDeviceModel iDeviceModel = modelOf(iDeviceHandle);
    if (null != iDeviceModel) {
      // The scan is linear, in the order of the runtime UI screen's parameter list. The first
      // match wins, so later duplicates with the same group and name are never returned.
      for (IParameterValue iParameterValue : iDeviceModel.getRuntimeUiScreen().getParameters()) {
        // Values without a default-parameter reference are skipped, so they can never be found by
        // definition.
        if (iParameterValue
            .eIsSet(ParameterPackageImpl.eINSTANCE.getParameterValue_DefaultParameter()) && compareParameters(iParameterValue.getDefaultParameter(), parameterDefinition) == 0) {
          return iParameterValue;
        }
      }
    }
    // Reached when there is no model or no match. It throws the same PARAMETER_UNKNOWN as
    // strict-mode rejection, so a caller cannot tell these cases apart.
    throw new ParameterRuntimeException(parameterDefinition, EnumParameterErrorMessage.PARAMETER_UNKNOWN);
  }

  /**
   * Reverse of toEnumParameterType. SELECTION maps back to ANY only, so ENUM_DISPLAYED_NAMES comes
   * back as ANY and MULTI_LINE_STRING comes back as STRING.
   */
  private static ParameterType toParameterType(EnumParameterType type) {
    ParameterType ret = null;
    // A null type makes the switch throw NullPointerException.
    switch (type) {
      case BOOL:
        ret = ParameterType.BOOLEAN;
        break;
      case DATE:
        ret = ParameterType.DATE;
        break;
      case FIXED_COMMA_NUMBER:
        ret = ParameterType.FIXED_COMMA_NUMBER;
        break;
      case FLOAT_NUMBER:
        ret = ParameterType.FLOAT;
        break;
      case HEX_STRING:
        ret = ParameterType.HEX_STRING;
        break;
      case INTEGER_NUMBER:
        ret = ParameterType.LONG;
        break;
      case TIME:
        ret = ParameterType.TIME;
        break;
      case STRING:
        ret = ParameterType.STRING;
        break;
      case SELECTION:
        ret = ParameterType.ANY;
        break;
      // Any constant not listed above leaves ret null.
      default:
        ;
    }
    return ret;
  }

  /**
   * Finds operation by name and returns.
   */
  @SuppressWarnings("unchecked")
  private static IOperation findOperationByName(final EObject object, final EStructuralFeature f, final String name) {
    // The cast is unchecked: it assumes the feature holds a list of IOperation, and a wrong
    // element type would show up as ClassCastException during the loop.
    List<IOperation> operations = (List<IOperation>) object.eGet(f);
    for (IOperation o : operations) {
      // StringUtils.equals treats two nulls as equal, so a null name matches an operation whose ID
      // name is null. Matching is case-sensitive, and the first match is returned.
      if (StringUtils.equals(o.getID().getName(), name)) {
        return o;
      }
    }
    // Null when no operation in the list has the requested name, so callers must check for it.
    return null;
  }
}
