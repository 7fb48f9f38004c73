/*
 * Builds the runtime UI screen (tabs, subgroups, operations and typed parameter values) from the
 * UI definition held by a device model. selectUIDefinition must run first, because loadUi reads
 * the definition it stores on the model. loadUi walks groups, then subgroups, then UI parameters.
 * It hands each parameter to createParameterValue, which picks a primitive, single-selection or
 * multi-selection factory by array kind and converts the model's string possible values through
 * convertValues. One map keyed by parameter enum is shared across the whole walk, so each enum
 * gets one value instance that is reused wherever it appears. The date and time formats are
 * instance fields on the singleton and are reused by every conversion.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.CustomTimeZone;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.internal.iface.device.ParameterEnumHelper;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ArrayType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDeviceGUI;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.ParameterType;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.util.DeviceModelNameParser;
import com.bridetra.metering.izar.module.internal.iface.device.enums.IEnumParameters;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceServiceInitialisationException;
import com.bridetra.metering.izar.module.internal.iface.device.exception.NoUIDefinitionAvailableException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IMultiSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterFactory;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.MultiSelectionParameterValueImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.ParameterPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.PrimitiveParameterValueImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.impl.SingleSelectionParameterValueImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl.SubGroupImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl.TabImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.util.IUiFactory;
import com.bridetra.metering.izar.module.internal.utils.UnitRegistry;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.measure.Unit;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Initialise device UI.
 * Important note: The following naming is used in this class:
 * "old" = "old device parametrisation model"
 * "new" = "runtime device parametrisation model" EMF IScreen etc.
 */
public final class DeviceModelInitialiser2 {

   /** singleton instance */
   public static final DeviceModelInitialiser2 INSTANCE = new DeviceModelInitialiser2();

   private static final Logger logger = LoggerFactory.getLogger(DeviceModelInitialiser2.class);

   /**
    * Parses DATE possible values in convertValues, e.g. "31.12.2020" becomes a java.util.Date;
    * text that does not match is logged and dropped from the list.
    */
   private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);

   /**
    * Parses TIME possible values such as "14:30"; convertValues then reads only the hour and
    * minute of the parsed date.
    */
   private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

   /**
    * Decides whether a parameter's default reference is forced, and supplies that forced default
    * in createParameterValue.
    */
   private final ParameterEnumHelper enumHelper = ParameterEnumHelper.INSTANCE;

   /**
    * Creates the instance of this singleton.
    */
   private DeviceModelInitialiser2() {
      //private ctor
   }

   /**
    * Needs the model's UI definition to be set already (see selectUIDefinition); with none, the
    * first call on uiDefinition fails with a NullPointerException. The finished screen is stored
    * on the model only at the end, so a failure part way through leaves the previous runtime
    * screen in place.
    */
   public final void loadUi(DeviceModelImpl model) {
      final String localRepositoryName = model.getStaticDeviceModel().getPackageName();

      logger.debug("Loading from {}", localRepositoryName);

      final IUIDefinition uiDefinition = model.getUiDefinition();

      final Class<? extends IEnumParameters> enumClass = model.getParametersEnumClass();

      final IScreen newScreen = newScreen();

      // Screen-level operations come from the definition's own operation list; tabs and subgroups
      // get theirs from their own UI groups below.
      List<IOperation> operations = createOperations(uiDefinition.getUIOperations());
      newScreen.getOperations().addAll(operations);

      // Shared by every tab and passed into createParameterValue, so a parameter listed in several
      // subgroups maps to one value object. The LinkedHashMap keeps first-seen order, which is the
      // order in which values reach the screen.
      final Map<IEnumParameters, IParameterValue> copyOfAllParameters = new LinkedHashMap<>();

      for (IUIGroup uiGroup : uiDefinition.getUIGroups()) {
         final TabImpl newTab = (TabImpl) IUiFactory.INSTANCE.createTab();
         newTab.setName(uiGroup.getName());
         // The translation key is derived from the group name, so renaming a group in the model
         // also changes its label key.
         newTab.setTranslationKey(DeviceModelNameParser.getParameterGroupLabelKey(uiGroup.getName()));
         newTab.getOperations().addAll(createOperations(uiGroup.getUIOperations()));

         for (final IUIGroup uiSubGroup : uiGroup.getSubGroups()) {
            final SubGroupImpl newSubGroup = (SubGroupImpl) IUiFactory.INSTANCE.createSubGroup();
            newSubGroup.setName(uiSubGroup.getName());
            newSubGroup.setTranslationKey(DeviceModelNameParser.getParameterGroupLabelKey(uiSubGroup.getName()));
            newSubGroup.getOperations().addAll(createOperations(uiSubGroup.getUIOperations()));

            // A subgroup with no UI parameters is only logged; it is still attached to the tab
            // below as an empty subgroup.
            if (uiSubGroup.getUIParameter().isEmpty()) {
               logger.warn("Found empty subgroup {}", uiSubGroup.getName());
            } else {
               if (uiSubGroup.getUIParameter().isEmpty() && uiSubGroup.getSubGroups().isEmpty()) {
                  logger.warn("Found empty subgroup {} which has no further subgroups", uiSubGroup.getName());
               } else {

                  for (IUIParameter uiParameter : uiSubGroup.getUIParameter()) {
                     try {
                        // Returns null for unsupported types, TABLE parameters or unknown enums,
                        // and throws when the UI parameter has no model parameter; both cases are
                        // handled just below.
                        IParameterValue copyParameter = createParameterValue(copyOfAllParameters, uiParameter, enumClass);
                        if (copyParameter == null) {
                           // For the log only: a missing parameter or default group is printed as
                           // the text "null" rather than failing.
                           final String groupName = uiParameter.getParameter() == null
                                                   || uiParameter.getParameter().getDefaultGroup() == null ? "null"
                                                         : uiParameter.getParameter().getDefaultGroup().getName();
                           final String parameterName = uiParameter.getParameter() == null ? "null" : uiParameter
                                 .getParameter().getDefaultParameter();
                           logger.error("Did not add parameter {}.{} (old name {}) because its type is not supported",
                                 groupName, parameterName, uiParameter.getName());
                        } else {
                           // True when createParameterValue returned the cached instance for this
                           // enum. The map is left alone, but the same object is still added to
                           // this subgroup, so one value can sit in several subgroups.
                           if (copyOfAllParameters.containsKey(copyParameter.getEnum())) {
                              // there is already an instance of that parameter
                              logger.debug("Did not add parameter {} because it is already contained in UI.",
                                    copyParameter.getEnum().getUniqueId());
                           } else {
                              copyOfAllParameters.put(copyParameter.getEnum(), copyParameter);
                           }
                           newSubGroup.getParameters().add(copyParameter);
                        }
                     } catch (NoUIDefinitionAvailableException e) {
                        // A UI parameter without a model parameter is logged, and the loop carries
                        // on with the next parameter of the subgroup.
                        logger.error(e.getUiDefinitionName(), e);
                     }
                  }
               }
            }
            // Subgroups are attached even when all their parameters were skipped.
            newTab.getSubGroups().add(newSubGroup);
         }

         newScreen.getTabs().add(newTab);
         // Runs after every tab with the whole accumulated map, so values collected for earlier
         // tabs are handed to addAll again on each later tab.
         newScreen.getParameters().addAll(copyOfAllParameters.values());
      }

      model.setRuntimeUiScreen(newScreen);
   }

   /**
    * Selects an UI definition from the model depending on the given prefix and suffix.
    *
    * @param model the device model with the ui definitions
    * @param fdmName the fdm depending part of the name to select the ui definition
    * @param appTypeName the application type depending part of the name to select the ui definition
    * @throws DeviceServiceInitialisationException thrown if an entry cannot be found in the model
    */
   public static void selectUIDefinition(DeviceModelImpl model, String fdmName, String appTypeName)
         throws DeviceServiceInitialisationException {

      // The search name is always "Office". fdmName is passed as the prefix and appTypeName as the
      // suffix, so with both set the definition looked up is appTypeName + fdmName + "Office",
      // e.g. "A" and "B" give "BAOffice".
      final IDeviceGUI deviceGUI = model.getStaticDeviceModel().getDeviceGUI();
      final IUIDefinition uiDefinition =
            findUIDefinition(deviceGUI, "Office", fdmName, appTypeName);

      // Only reached when a definition was found; otherwise findUIDefinition throws and the
      // model's definition is left unchanged.
      model.setUiDefinition(uiDefinition);
   }

   /**
    * Copies the converted values into a fresh multi-selection value and starts it with no
    * selection; the raw cast lets the typed result be returned without unchecked generic checks.
    */
   private static <T> MultiSelectionParameterValueImpl<T> createMultiSelectionValue(final List<T> temp) {
      final IMultiSelectionParameterValue multiValue = IParameterFactory.INSTANCE.createMultiSelectionParameterValue();
      multiValue.getPossibleValues().addAll(temp);
      multiValue.getSelection().clear();
      return (MultiSelectionParameterValueImpl) multiValue;
   }

   /**
    * Maps the model parameter type to the Java element class for the possible values. ANY gets an
    * empty value, and every other type returns null, which makes loadUi skip the parameter. Unlike
    * the single-selection variant, no unit is set here.
    */
   private MultiSelectionParameterValueImpl<?> createMultiSelectionValueOfType(final ParameterType parameterType,
         final List<String> possibleValues) {
      MultiSelectionParameterValueImpl<?> value;
      if (parameterType == ParameterType.BOOLEAN) {
         value = createMultiSelectionValue(convertValues(possibleValues, Boolean.class));
      } else if (parameterType == ParameterType.FLOAT) {
         value = createMultiSelectionValue(convertValues(possibleValues, Double.class));
      } else if (parameterType == ParameterType.STRING) {
         value = createMultiSelectionValue(possibleValues);
      } else if (parameterType == ParameterType.HEX_STRING) {
         value = createMultiSelectionValue(convertValues(possibleValues, HexString.class));
      } else if (parameterType == ParameterType.LONG) {
         value = createMultiSelectionValue(convertValues(possibleValues, Long.class));
      } else if (parameterType == ParameterType.DATE) {
         value = createMultiSelectionValue(convertValues(possibleValues, Date.class));
      } else if (parameterType == ParameterType.TIME) {
         value = createMultiSelectionValue(convertValues(possibleValues, TimePoint.class));
      } else if (parameterType == ParameterType.ANY) {
         // ANY ignores the model's possible values entirely.
         value = (MultiSelectionParameterValueImpl) IParameterFactory.INSTANCE.createMultiSelectionParameterValue();

      } else if (parameterType == ParameterType.FIXED_COMMA_NUMBER) {
         value = createMultiSelectionValue(convertValues(possibleValues, DmNumber.class));
      } else {

         // An unsupported type is an error only when it actually came with possible values;
         // otherwise null is returned without logging.
         if (!possibleValues.isEmpty()) {
            logger.error("Possible values of type {} are currently not supported", parameterType.getLiteral());
         }
         return null;
      }
      return value;
   }

   /**
    * Creates primitive parameter value.
    *
    * @param param The parameter enum.
    * @param type Parameter type.
    * @param unit Parameter unit.
    * @return primitive parameter value
    */
   @SuppressWarnings({"rawtypes", "unchecked"})
   private static PrimitiveParameterValueImpl createPrimitiveValue(IEnumParameters param, ParameterType type, String unit) {
      // Builds a value with a type-specific placeholder instead of real device data. The unit,
      // when given, is resolved through the registry and stored with a reflective eSet on the unit
      // feature.
      final PrimitiveParameterValueImpl value =
            (PrimitiveParameterValueImpl) IParameterFactory.INSTANCE.createPrimitiveParameterValue();
      if (unit != null) {
         final Unit<?> u = parseUnit(unit);
         value.eSet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit(), u);
      }
      switch (type) {
      case BOOLEAN:
         value.setValue(false);
         break;
      case DATE:
         value.setValue(new DatePoint(2000, 1, 1));
         break;
      case ENUM_DISPLAYED_NAMES:
         // No placeholder exists for this type, so the value starts as null.
         value.setValue(null);
         break;
      case FIXED_COMMA_NUMBER:
         value.setValue(new DmNumber(0));
         break;
      case FLOAT:
         // Double.MIN_VALUE is the smallest positive double, not the most negative one, so FLOAT
         // starts just above zero.
         value.setValue(Double.MIN_VALUE);
         break;
      case HEX_STRING:
         value.setValue(new HexString(new byte[] {}));
         break;
      case LONG:
         // LONG starts at the most negative long, distinct from any ordinary count.
         value.setValue(Long.MIN_VALUE);
         break;
      case MULTI_LINE_STRING:
         value.setValue("");
         break;
      case STRING:
         value.setValue("");
         break;
      case TIME:
         value.setValue(new TimePoint(0, 0, 0));
         break;
      default:
         // Types without a case here, such as ANY, yield null, and loadUi logs the parameter as
         // unsupported.
         logger.error("Unsupported type {} for primitive parameter: {}", type, param);
         return null;
      }
      return value;
   }

   /**
    * Preselects the first possible value; with an empty list the selection stays unset.
    */
   private static <T> SingleSelectionParameterValueImpl<T> createSingleSelectionValue(final List<T> temp) {
      final ISingleSelectionParameterValue singleValue =
            IParameterFactory.INSTANCE.createSingleSelectionParameterValue();
      singleValue.getPossibleValues().addAll(temp);
      if (!singleValue.getPossibleValues().isEmpty()) {
         singleValue.setSelection(singleValue.getPossibleValues().get(0));
      }
      return (SingleSelectionParameterValueImpl) singleValue;
   }

   private SingleSelectionParameterValueImpl<?> createSingleSelectionValueOfType(final ParameterType parameterType,
         final List<String> possibleValues, final String unit) {
      SingleSelectionParameterValueImpl<?> singleValue;
      if (parameterType == ParameterType.BOOLEAN) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, Boolean.class));
      } else if (parameterType == ParameterType.FLOAT) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, Double.class));
      } else if (parameterType == ParameterType.STRING) {
         // STRING values need no conversion and are copied into a new list as they are.
         final List<String> temp = new ArrayList<>(possibleValues.size());
         for (String s : possibleValues) {
            temp.add(s);
         }
         singleValue = createSingleSelectionValue(temp);
      } else if (parameterType == ParameterType.HEX_STRING) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, HexString.class));
      } else if (parameterType == ParameterType.LONG) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, Long.class));
      } else if (parameterType == ParameterType.DATE) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, Date.class));
      } else if (parameterType == ParameterType.TIME) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, TimePoint.class));
      } else if (parameterType == ParameterType.ANY) {
         // ANY gets an empty single-selection value with no possible values and no selection.
         singleValue = (SingleSelectionParameterValueImpl) IParameterFactory.INSTANCE.createSingleSelectionParameterValue();
      } else if (parameterType == ParameterType.FIXED_COMMA_NUMBER) {
         singleValue = createSingleSelectionValue(convertValues(possibleValues, DmNumber.class));
      } else {
         if (!possibleValues.isEmpty()) {
            logger.error("Possible values of type {} are currently not supported", parameterType.getLiteral());
         }
         singleValue = null;
      }

      // The unit is applied only after a value was created for a supported type, so unsupported
      // types never reach parseUnit.
      if (unit != null && singleValue != null) {
         final Unit<?> u = parseUnit(unit);
         singleValue.eSet(ParameterPackageImpl.eINSTANCE.getParameterWithUnit_Unit(), u);
      }
      return singleValue;
   }

   /**
    * Creates a parameter value for the {@link IUIParameter}.
    */
   private IParameterValue createParameterValue(final Map<IEnumParameters, IParameterValue> copyOfAllParameters,
         final IUIParameter uiParameter, Class<? extends IEnumParameters> enumClass)
               throws NoUIDefinitionAvailableException {

      // Resolves the UI parameter to its model parameter and enum, reuses any value already built
      // for that enum, and otherwise builds, names and flags a new value of the right shape.
      final IParameter parameter = uiParameter.getParameter();
      if (parameter == null) {
         String name = "??";
         // The container is read only to name the group in the error message; "??" stays when the
         // container is not a UI group.
         EObject eContainer = uiParameter.eContainer();

         if (eContainer instanceof IUIGroup) {
            IUIGroup uiGroup = (IUIGroup) eContainer;
            name = uiGroup.getName();
         }

         String uiDefinitionMessage = "Static model error: A UI parameter in group " + name
               + " did not have a corresponding model parameter";
         throw new NoUIDefinitionAvailableException(uiDefinitionMessage);
      }

      IParameterValue parameterValue = null;

      Boolean forceDefault = Boolean.FALSE;
      Boolean hasDefault = Boolean.FALSE;

      // Blank names become null, so a later id shows the text "null" for a missing part rather
      // than an empty string.
      final String defaultGroupName =
            parameter.getDefaultGroup() == null ? null : StringUtils.defaultIfBlank(parameter.getDefaultGroup()
                  .getName(), null);
      final String defaultParameterName = StringUtils.defaultIfBlank(parameter
            .getDefaultParameter(), null);
      // Both names must be non-blank. Only then is the parameter treated as having a default
      // reference, and only then is the helper asked whether that default is forced.
      if (StringUtils.isNoneBlank(defaultGroupName, defaultParameterName)) {
         forceDefault = enumHelper.isDefault(defaultGroupName, defaultParameterName);
         hasDefault = true;
      }

      final StringBuilder idBuffer = new StringBuilder();
      // The lookup id is "group.parameter", e.g. "G.P"; when a name is missing, appending null
      // gives text such as "null.P".
      idBuffer.append(defaultGroupName).append('.').append(defaultParameterName);

      final DeviceModelInitialiser helper = DeviceModelInitialiser.INSTANCE;
      // The enum is looked up by this id within enumClass through the other initialiser's
      // singleton; a null result ends the method with null.
      final IEnumParameters enumValue = helper.findEnumByUniqueId(idBuffer.toString(), enumClass);

      if (enumValue == null) {
         logger.error("Could not load enum constant for parameter {}", idBuffer);
         return parameterValue;
      }

      // Returning the cached object before the type checks means a later occurrence keeps every
      // setting of the first one, even if its own UI parameter differs.
      if (copyOfAllParameters.containsKey(enumValue)) {
         // reuse the value already created for this parameter
         return copyOfAllParameters.get(enumValue);
      }

      final ArrayType uiArrayType = uiParameter.getArray();

      final ParameterType type = uiParameter.getParameter().getType();
      // TABLE parameters are skipped with null, and loadUi logs them as unsupported.
      if (type == ParameterType.TABLE) {
         // parameters of type table are currently not supported
         return null;
      }

      switch (uiArrayType) {
      case MULTIPLE_SELECTION:
         // The multi-selection branch receives no unit, so parameter.getUnit() is dropped for this
         // array kind.
         parameterValue = createMultiSelectionValueOfType(parameter.getType(), parameter.getPossibleValues());
         break;
      case NO_ARRAY:
         parameterValue = createPrimitiveValue(enumValue, parameter.getType(), parameter.getUnit());
         break;
      case SINGLE_SELECTION:
         parameterValue = createSingleSelectionValueOfType(parameter.getType(), parameter.getPossibleValues(), parameter.getUnit());
         break;
      default:
         return null;
      }

      if (parameterValue == null) {
         return null;
      }

      // The value is named by the enum's unique id, not by the UI parameter name.
      parameterValue.setName(enumValue.getUniqueId());

      // A forced default comes from the enum helper. Otherwise, when both names were present, a
      // small anonymous IParameter just carries the group and parameter names. With neither, no
      // default parameter is set.
      if (forceDefault) {
         parameterValue.setDefaultParameter(enumHelper.getDefault(defaultGroupName, defaultParameterName));
      } else if (hasDefault) {
         parameterValue.setDefaultParameter(
               new com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter() {

            private String name = defaultParameterName;

            private String groupName = defaultGroupName;

            @Override
            public final String getName() {
               return this.name;
            }

            @Override
            public final String getGroupName() {
               return this.groupName;
            }
         });
      }
      // The read-only flag is the inverse of the model's writeable flag.
      parameterValue.setReadOnly(!parameter.isWriteable());
      parameterValue.setInProfile(parameter.isInProfile());

      // Type and enum are set last, after the factory methods, so all three value kinds get them.
      parameterValue.setType(type);
      parameterValue.setEnum(enumValue);

      return parameterValue;
   }

   @SuppressWarnings("unchecked")
   private <T> List<T> convertValues(List<String> values, Class<T> clazz) {
      // Converts each string to clazz one by one. Values that fail as hex, date or time are logged
      // and skipped, so the result can be shorter than the input. A bad number from Double.valueOf
      // or Long.valueOf throws NumberFormatException out of this method, and a class matching no
      // branch adds nothing.
      final List<Object> ret = new ArrayList<>(values.size());
      for (String value : values) {
         if (clazz.equals(Boolean.class)) {
            // Boolean.valueOf gives true only for "true" in any letter case; every other text
            // becomes false.
            ret.add(Boolean.valueOf(value));
         } else if (clazz.equals(Double.class)) {
            ret.add(Double.valueOf(value));
         } else if (clazz.equals(Float.class)) {
            ret.add(Float.valueOf(value));
         } else if (clazz.equals(String.class)) {
            ret.add(value);
         } else if (clazz.equals(HexString.class)) {
            try {
               ret.add(new HexString(value));
            } catch (HexStringException e) {
               logger.error(e.getMessage(), e);
            }
         } else if (clazz.equals(Long.class) || clazz.equals(Integer.class)) {
            // Integer also produces Long elements, so both classes yield the same list.
            ret.add(Long.valueOf(value));
         } else if (clazz.equals(Date.class)) {
            try {
               ret.add(dateFormat.parse(value));
            } catch (ParseException e) {
               logger.error("Could not parse date value from model. Supported format is dd.MM.YYYY", e);
            }
         } else if (clazz.equals(TimePoint.class)) {
            try {
               // The parsed time is read through a GMT calendar; only HOUR_OF_DAY and MINUTE go
               // into the TimePoint.
               Calendar c = Calendar.getInstance(CustomTimeZone.GMT);
               c.setTime(timeFormat.parse(value));
               ret.add(new TimePoint(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
            } catch (ParseException e) {
               logger.error("Could not parse time value from model. Supported format is HH:mm", e);
            }
         } else if (clazz.isEnum() && ISelectionKey.class.isAssignableFrom(clazz)) {
            // For an enum that implements ISelectionKey, every constant is added for each input
            // string, so the input text itself is never looked at.
            ret.addAll(Arrays.asList(clazz.getEnumConstants()));
         }
      }
      return (List<T>) ret;
   }

   /**
    * Builds one runtime operation per UI operation that has a device operation with a default
    * operation. All others are logged and left out, and the result keeps input order.
    */
   private static List<IOperation> createOperations(Collection<IUIOperation> uiOperations) {
      final List<IOperation> operations = new LinkedList<>();
      for (final IUIOperation uiOperation : uiOperations) {
         final IOperation operation = IUiFactory.INSTANCE.createOperation();
         final com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IOperation devOperation =
               uiOperation.getDeviceOperation();
         if (devOperation != null && devOperation.getDefaultOperation() != null) {
            EnumDeviceOperation defaultOperation = devOperation.getDefaultOperation();
            String suffix = devOperation.getSuffix();
            operation.setLongRunning(uiOperation.isLongRunning());
            operation.setID(defaultOperation);
            // The class name comes from the default operation's literal plus the optional suffix,
            // e.g. literal "R" with suffix "X" gives "RX" before DeviceModelNameParser processes
            // it.
            operation.setClassName(DeviceModelNameParser.getOperationClassName(defaultOperation.getLiteral()
                  + (suffix == null ? "" : suffix)));
            // The translation key uses the enum constant's name(), not its literal, so the two can
            // differ.
            operation.setTranslationKey(devOperation.getDefaultOperation().name());

            operations.add(operation);
         } else {
            EObject container = uiOperation.eContainer();
            EAttribute name = DeviceModelPackageImpl.eINSTANCE.getUIDefinition_Name();
            // Identifies the container for the log: a UI definition by its name, otherwise a group
            // by its NLS key. A group without an NLS key is skipped without any log entry.
            if (DeviceModelPackageImpl.eINSTANCE.getUIDefinition().isInstance(container)) {
               String containerName = (String) container.eGet(name);
               logger.error("Found empty operation in UI. Container is UI definition with name {}", containerName);
            } else {
               EAttribute nlsKey = DeviceModelPackageImpl.eINSTANCE.getUIGroup_NLSKey();
               if (container.eIsSet(nlsKey)) {
                  String containerKey = (String) container.eGet(nlsKey);
                  logger.error("Found empty operation in UI. Container is UI group with NLS_KEY {}", containerKey);
               }
            }
            continue;
         }
      }

      return operations;
   }

   /**
    * Creates a new instance of {@link IScreen}.
    *
    * @return The created instance.
    */
   private static IScreen newScreen() {
      return IUiFactory.INSTANCE.createScreen();
   }

   /**
    * Finds an UI definition for the given name.
    * <p>
    * If both suffix and prefix are given, the definition named
    *
    * <pre>
    * [suffix][prefix][name]
    * </pre>
    *
    * is searched; if only one of them is given, that part followed by the name is searched; otherwise the name
    * alone is searched.<br>
    * <br>
    * @param deviceGUI
    * @param name
    * @param prefix
    * @param suffix
    *
    * @return The uiDefinition
    */
   private static IUIDefinition findUIDefinition(IDeviceGUI deviceGUI, String name, String prefix, String suffix)
         throws NoUIDefinitionAvailableException {

      // With no definitions at all the exception carries only the base name, whatever the prefix
      // and suffix are.
      if (deviceGUI.getUIDefinition().isEmpty()) {
         logger.error("No UI definition found at all.");
         throw new NoUIDefinitionAvailableException(name);
      }

      // With both parts set, the search string is suffix + prefix + name. There is no fallback to
      // shorter forms: a miss throws straight away with the full search string.
      if (StringUtils.isNoneBlank(suffix, prefix)) {
         String searchString = suffix + prefix + name;
         for (IUIDefinition uiDefinition : deviceGUI.getUIDefinition()) {
            if (searchString.equals(uiDefinition.getName())) {

               return uiDefinition;
            }
         }
         throw new NoUIDefinitionAvailableException(searchString);
      } else if (StringUtils.isNotBlank(suffix) && StringUtils.isBlank(prefix)) {
         String searchString = suffix + name;
         for (IUIDefinition uiDefinition : deviceGUI.getUIDefinition()) {
            if (searchString.equals(uiDefinition.getName())) {

               return uiDefinition;
            }
         }
         throw new NoUIDefinitionAvailableException(searchString);
      } else if (StringUtils.isBlank(suffix) && StringUtils.isNotBlank(prefix)) {
         String searchString = prefix + name;
         for (IUIDefinition uiDefinition : deviceGUI.getUIDefinition()) {
            if (searchString.equals(uiDefinition.getName())) {

               return uiDefinition;
            }
         }
         throw new NoUIDefinitionAvailableException(searchString);
      } else {
         for (IUIDefinition definition : deviceGUI.getUIDefinition()) {
            // With both parts blank, the name must match exactly, with case significant.
            if (definition.getName().equals(name)) {
               return definition;
            }
         }
      }

      // Reached only from the plain-name branch when no definition matched.
      throw new NoUIDefinitionAvailableException(name);
   }

   /**
    * Parses a unit from a supplied symbol.
    *
    * @param symbol The symbol.
    * @return The parsed unit.
    */
   private static Unit<?> parseUnit(final String symbol) {
      // Returns whatever UnitRegistry yields for the symbol; no check is made here before the unit
      // is stored on a parameter value.
      return UnitRegistry.INSTANCE.getUnit(symbol);
   }
}
