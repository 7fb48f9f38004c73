package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceRuntimeDataImpl;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIDefinition;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IUIParameter;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.UserGroup;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.api.IRamCache;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IOperation;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.IScreen;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ISubGroup;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.ITab;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.emf.ecore.EClass;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Calculates the user rights for read and write of parameters and for execution of operations
 * out of the UI definition of a {@link DeviceModelImpl} and applies them to its runtime UI screen.
 * The rights are taken from the {@link IUIOperation} and the {@link IUIParameter} definitions.
 *
 * A parameter or operation right is granted if 'effectiveRight' >= 'requiredRight'.
 *
 * <p>
 * If the role concept is enabled, the read and write roles of the parameters are evaluated as well.
 * </p>
 */
public final class UserRightsInitializer {

    /**
     * Shared instance. Per-call state lives only in local maps.
     */
    private static final Logger logger = LoggerFactory.getLogger(UserRightsInitializer.class);
    public static final UserRightsInitializer INSTANCE = new UserRightsInitializer();
    private final UserRoleResolver roleResolver = new UserRoleResolver();
    /**
     * EMF classes used to restrict rights collection to simple and context parameters.
     */
    private final EClass simpleParameterClass = DeviceModelPackageImpl.eINSTANCE.getSimpleParameter();
    private final EClass contextParameterClass = DeviceModelPackageImpl.eINSTANCE.getContextParameter();

    private UserRightsInitializer() { }

    /**
     * Applies the rights calculated out of the static model to the runtime ui model.
     * @param deviceModel the device model to which the evaluated rights should be set.
     * @param level a user level if one was defined in the license
     * @param role a user role, may be null
     */
    public final void applyUserRights(final DeviceModelImpl deviceModel, final UserGroup level, final EnumUserRole role) {
        // A missing license level falls back to STANDARD so rights can still be compared.
        UserGroup userRight = level;
        if (level == null) {
            logger.error("No user group given from license. Falling back to level STANDARD");
            userRight = UserGroup.STANDARD;
        }
        boolean enumRead = deviceModel.getStaticDeviceModel().isRoleConceptEnabled();
        EnumUserRole userRole = role;
        // The CONSUMER fallback is used only for role checks. The stored user role below stays the
        // given, possibly null, value.
        if (role == null && enumRead) {
            logger.error("No user role given for the meter. Falling back to CONSUMER");
            userRole = EnumUserRole.CONSUMER;
        }

        ((DeviceRuntimeDataImpl)deviceModel.getDeviceRuntimeData()).setUserRole(role);

        final IUIDefinition					uiDefinition				= deviceModel.getUiDefinition();
        // Keys are "defaultGroup.defaultParameter" names, matched later against the parameter enum
        // unique ids.
        final Map<String,UserGroup>			paramNameReadRight	= new ConcurrentHashMap<>();
        final Map<String,UserGroup>			paramNameWriteRight	= new ConcurrentHashMap<>();
        final Map<String,UserGroup>			opNameExecuteRight	= new ConcurrentHashMap<>();

        final Map<String,List<EnumUserRole>> readRolesByName		= new ConcurrentHashMap<>();
        final Map<String,List<EnumUserRole>> writeRolesByName 	= new ConcurrentHashMap<>();

        // All rights are collected from the static model before any runtime element is touched.
        for (final IUIGroup group : uiDefinition.getUIGroups()) {
            collectGroupRights(group, paramNameReadRight, paramNameWriteRight, enumRead, readRolesByName, writeRolesByName, deviceModel.getRamCache());
        }
        collectOperationRights(uiDefinition, opNameExecuteRight);

        final IScreen runtimeScreen = deviceModel.getRuntimeUiScreen();

        for (final IOperation operation : runtimeScreen.getOperations()) {
            applyOperationRight(operation, opNameExecuteRight, userRight);
        }

        // Visibility is derived bottom-up: parameters, then the sub group, then the tab. Tab
        // operations do not make a tab visible.
        for (final ITab iTab : runtimeScreen.getTabs()) {
            //Important: visibility on tabs can only be calculated after the visibility on the sub groups.
            boolean isUserVisibleOnTab = false;
            for (final IOperation tabOperation : iTab.getOperations()) {
                applyOperationRight(tabOperation, opNameExecuteRight, userRight);
            }
            for (final ISubGroup subGroup : iTab.getSubGroups()) {
                //Important: visibility on sub groups can only be calculated after the visibility of all parameters.
                boolean isUserVisibleOnSubGroup = false;
                for (final IOperation subGroupOperation : subGroup.getOperations()) {
                    applyOperationRight(subGroupOperation, opNameExecuteRight, userRight);
                }
                for (final IParameterValue paramValue : subGroup.getParameters()) {
                    final UserGroup readRight = paramNameReadRight.get(paramValue.getEnum().getUniqueId());
                    UserGroup writeRight = paramNameWriteRight.get(paramValue.getEnum().getUniqueId());
                    boolean	isUserVisible;
                    boolean	isUserWriteable;
                    // A parameter without both rights is hidden and read-only.
                    if (readRight == null || writeRight == null) {
                        logger.error("Devicemodel error: Read or write right was null for parameter {}. Skipping parameter.",
                                paramValue.getEnum().getUniqueId());
                            isUserWriteable	= false;
                            isUserVisible	= false;
                    } else {
                        // UserGroup is compared by enum order. A read right above the write right
                        // raises the write right to the read level, so a parameter is never
                        // writable but unreadable through this path.
                        if (readRight.compareTo(writeRight) > 0) {
                            logger.warn("Possible devicemodel error for parameter {}: requested read right {} is higher than requested write right {}. Write right will be set to read right.",
                                    paramValue.getEnum().getUniqueId(), readRight, writeRight);
                            writeRight = readRight;
                        }
                    	isUserVisible = userRight.compareTo(readRight) >= 0;
                        isUserWriteable = userRight.compareTo(writeRight) >= 0;
                    }

                    // Role checks can only withdraw visibility or writability granted by the level
                    // check, never add it.
                    if (enumRead) {
                        final List<EnumUserRole> paramReadRoles = readRolesByName.getOrDefault(paramValue.getEnum().getUniqueId(), new LinkedList<>());
                        final List<EnumUserRole> paramWriteRoles = writeRolesByName.getOrDefault(paramValue.getEnum().getUniqueId(), new LinkedList<>());

                        final List<EnumUserRole>	directReadRoles	= new LinkedList<>(); // Contains the contributing roles from the parameter and the parameters it listens on
                        final List<IParameterValue>	dependencies	= new LinkedList<>(); // List of parameters which were already processed

                        collectRoles(paramValue, directReadRoles, dependencies, readRolesByName);

                        boolean hasParamRoles = !paramReadRoles.isEmpty();
                        // The visited list always holds the parameter itself, so more than one
                        // entry means it listens on others.
                        boolean hasDependencies	= dependencies.size() > 1;
                        boolean hasDirectRoles = !directReadRoles.isEmpty();

                        if (hasParamRoles && hasDependencies && hasDirectRoles) {
                            // Roles of the parameter and of the parameters it listens on
                            isUserVisible &= paramReadRoles.contains(userRole) & directReadRoles.contains(userRole);
                        } else if (hasParamRoles) {
                            // Only the roles of the parameter itself
                            isUserVisible &= paramReadRoles.contains(userRole);

                        } else if (hasDependencies && hasDirectRoles) {
                            // Only the roles of the parameters it listens on
                            isUserVisible &= directReadRoles.contains(userRole);
                        } else {
                            // Error. No role defined
                            logger.warn("Parameter {} does not have any role information. Do not show it.", paramValue.getEnum().getUniqueId());
                            isUserVisible = false;
                        }

                        // Writability depends only on the parameter's own write roles, not on
                        // those of the parameters it listens on.
                        isUserWriteable &= paramWriteRoles.contains(userRole);
                    }

                    paramValue.setUserVisible(isUserVisible);
                    paramValue.setUserWriteable(isUserWriteable);

                    if (isUserVisible && !isUserVisibleOnSubGroup) {
                        isUserVisibleOnSubGroup = true;
                    }
                }
                // A sub group with operations but no visible parameter stays hidden.
                subGroup.setUserVisible(isUserVisibleOnSubGroup);
                if (subGroup.isUserVisible() && !isUserVisibleOnTab) {
                    isUserVisibleOnTab = true;
                }
            }
            iTab.setUserVisible(isUserVisibleOnTab);
        }

        // Default: the first tab will always be visible to the user
        if (!runtimeScreen.getTabs().isEmpty()) {
            // Set after the loop so it overrides the computed visibility of the first tab.
            runtimeScreen.getTabs().get(0).setUserVisible(true);
        }
    }

    /**
     * Depth-first walk over listensOn. The dependencies list doubles as the visited set, so cycles
     * end.
     */
    private void collectRoles(IParameterValue startParameter, List<EnumUserRole> retainedRoles, List<IParameterValue> dependencies,
            Map<String, List<EnumUserRole>> readRolesByName) {

        dependencies.add(startParameter);

        for (IParameterValue listener: startParameter.getListensOn()) {

            if (dependencies.contains(listener)) {
                continue;
            }
             // Step into all parameters this parameter listens on
            collectRoles(listener, retainedRoles, dependencies, readRolesByName);
        }

        // Add the calculated roles
        String paramID = startParameter.getEnum().getUniqueId();
        List<EnumUserRole> paramList = readRolesByName.get(paramID);

        // The first non-empty list is taken as it is, and each later one keeps only the roles
        // both share. With retained [A] and list [B] the result is [], and with list [A, B] it is
        // [A].
        if (paramList != null && !paramList.isEmpty()) {
            if (retainedRoles.isEmpty()) {
                retainedRoles.addAll(paramList);
            } else {
                retainedRoles.retainAll(paramList);
            }
        }
    }

    /**
     * Later definitions of the same operation name overwrite earlier ones. Only groups and their
     * direct sub groups are scanned here.
     */
    private static void collectOperationRights(final IUIDefinition uiDefinition, final Map<String,UserGroup> operationNameExecuteRight) {
        for (final IUIOperation operation : uiDefinition.getUIOperations()) {
            operationNameExecuteRight.put(operation.getDeviceOperation().getDefaultOperation().getName(), operation.getExecutePermission());
        }
        for (final IUIGroup group : uiDefinition.getUIGroups()) {
            for (final IUIOperation operation : group.getUIOperations()) {
                operationNameExecuteRight.put(operation.getDeviceOperation().getDefaultOperation().getName(), operation.getExecutePermission());
            }
            for (final IUIGroup subgroup : group.getSubGroups()) {
                for (final IUIOperation operation : subgroup.getUIOperations()) {
                    operationNameExecuteRight.put(operation.getDeviceOperation().getDefaultOperation().getName(), operation.getExecutePermission());
                }
            }
        }
    }

    /**
     * Sub groups are handled first, so a parent group's definition of the same parameter name
     * overwrites the child's.
     */
    private void collectGroupRights(final IUIGroup group, final Map<String,UserGroup> paramNameReadRight, final Map<String,UserGroup> paramNameWriteRight,
            boolean isEnumModel, Map<String, List<EnumUserRole>> readRolesByName, Map<String, List<EnumUserRole>> writeRolesByName, IRamCache cache) {
        for (final IUIGroup subgroup : group.getSubGroups()) {
            collectGroupRights(subgroup, paramNameReadRight, paramNameWriteRight, isEnumModel, readRolesByName, writeRolesByName, cache);
        }
        for (final IUIParameter iuiParameter : group.getUIParameter()) {
            final IUIParameter uiParameter = iuiParameter;
            final IParameter parameter = uiParameter.getParameter();
            // Without a default group and name no lookup key can be built, so the parameter gets
            // no rights and is later hidden.
            if (parameter.getDefaultGroup() == null || StringUtils.isAnyBlank(parameter.getDefaultGroup().getName(), parameter.getDefaultParameter())) {
                logger.warn("Found parameter with old name {} which does not have defined default group and name. Skipping it.", parameter.getName());
                continue;
            }
            // Group "G" with parameter "P" gives the key "G.P".
            final String defaultParameterName = parameter.getDefaultGroup().getName() + '.' + parameter.getDefaultParameter();
            // Other parameter kinds get no rights and end up hidden and read-only.
            if (simpleParameterClass.isInstance(parameter) || contextParameterClass.isInstance(parameter)) {
                paramNameReadRight.put(defaultParameterName, uiParameter.getReadPermission());
                paramNameWriteRight.put(defaultParameterName, uiParameter.getWritePermission());
                if (isEnumModel) {
                    UserRoleResolver.collectRoles(defaultParameterName, uiParameter, readRolesByName, writeRolesByName,
                            cache.getNameToRolesRead(), cache.getNameToRolesWrite());
                }
            }
        }
    }

    /**
     * Operations without a known right are never executable.
     */
    private static void applyOperationRight(final IOperation operation, final Map<String,UserGroup> operationNameExecuteRight, final UserGroup userRight) {
        final UserGroup userRightRequired = operationNameExecuteRight.get(operation.getID().getName());
        if (userRightRequired == null) {
            logger.error("Right was null for operation {}", operation.getID().getName());
        }
        // By default operations are restricted
        boolean isOperationAllowed = userRightRequired != null && userRight.compareTo(userRightRequired) >= 0;
        operation.setUserExecutable(isOperationAllowed);
    }

}
