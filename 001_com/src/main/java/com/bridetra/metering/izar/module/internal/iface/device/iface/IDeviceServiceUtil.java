package com.bridetra.metering.izar.module.internal.iface.device.iface;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.EnumUserRole;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IParameterValue;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.api.EnumDeviceDefaultOperation;

import java.util.List;

/**
 * <p>
 * This is an interface that provides access to some of the getter and executor methods of the parameters of the
 * {@link IDeviceModel} implementations. These methods are necessary for the framework and this is checked to be sure
 * that there are no accidental dependencies from the developers of the device modules.
 * 
 *
 */
public interface IDeviceServiceUtil {

	/**
	 * Updates the device config.xml settings from its internal state (bus loader, M-Bus).
	 * <p>
	 * This should be done prior to writing back changed communication parameters, as it will set all communication
	 * parameters of all configuration settings to the correct values.
	 * </p>
	 * <p>
	 * Keep in mind that:
	 * <ul>
	 * <li>all other parameters stay untouched. So the device is inoperable because of the changed communication
	 * settings.</li>
	 * <li>all other meter relevant settings are untouched (like electronic RAM value of a M-Bus writing).</li>
	 * <li>all parameter values are not read from attached meter.</li>
	 * </ul>
	 * 
	 * @param deviceModel
	 *            the device model
	 * @see com.bridetra.metering.izar.module.internal.iface.device.modelanalysis.ParameterGroupID#COMMUNICATION_SETTINGS
	 */
	void updateConnectionSettings(IDeviceModel deviceModel);

	/**
	 * Opens the connection of the {@link IDeviceModel} physical medium based on the device application layer,
	 * transparent layer and protocol if it was closed before. Throws a DeviceException with reason fatal if a connection
	 * is already open. If it is necessary to reopen the connection, either implement a internal mechanism to reread the
	 * device data and open the internal connection again or always open connection with the parameter reconnect set to
	 * {@code true}.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param controller
	 *            the {@link ITaskController} that is used to monitor the current action and pass external requirements
	 *            to this method. If an parameter is invalid, {@link IllegalArgumentException} is thrown.
	 * 
	 * @param reconnect
	 *            forcereconnect if the connection is already open
	 * @throws DeviceException
	 *             if the protocol cannot be found or the opening of the communication layers fails
	 */
	void openConnection(IDeviceModel deviceModel, ITaskController controller, boolean reconnect)
			throws DeviceException;

	/**
	 * Closes the connection of the device model physical medium associated with the device runtime data. Throws a
	 * DeviceException with reason fatal if no connection is open.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param controller
	 *            the {@link ITaskController} that is used to monitor the current action and pass external requirements
	 *            to this method. If an parameter is invalid, {@link IllegalArgumentException} is thrown.
	 * @throws DeviceException
	 *             if the communication layers fails to close
	 */
	void closeConnection(IDeviceModel deviceModel, ITaskController controller) throws DeviceException;

	/**
	 * Closes the connection of the device runtime data physical medium and closes the associated port in the RxTxPort
	 * container. Throws a DeviceException with reason fatal if no connection is open.
	 * 
	 * <p>
	 * Note: This method should be directly called after the scanning process. Other intentions to close the connection
	 * for example normal to work with the access are not allow.
	 * <p>
	 * if additional communication settings are provided then the closing should behave according to those settings when
	 * a MBUS mode is involved.
	 * 
	 * @param runtimeData
	 *            the device model
	 * @param controller
	 *            the {@link ITaskController} that is used to monitor the current action and pass external requirements
	 *            to this method. If an parameter is invalid, {@link IllegalArgumentException} is thrown.
	 * @throws DeviceException
	 *             if the communication layers fails to close
	 */
	void closeConnection(IDeviceRuntimeData<?, ?> runtimeData, ITaskController controller) throws DeviceException;

	/**
	 * Returns the value of a RAM data.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param ramName
	 *            the ram name
	 * @return the value of the ram data or empty <code>HexString</code> instance if name is not in scope
	 */
	HexString getRamValue(IDeviceModel deviceModel, String ramName);

	/**
	 * Refreshes the parameter value in the context relevant readback action. After that the current parameter value can
	 * be requested. Internal time stamps (like in RAM access) should be set to force a reload of reference and current
	 * parameter value
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param parameter
	 *            the parameter to which the parameter value belongs
	 */
	void refreshParameterValue(IDeviceModel deviceModel, IParameterValue parameter);

	/**
	 * Refreshes all parameters that are part of the current selection. This means that the current selection is
	 * modified.
	 * 
	 * @param deviceModel
	 *            the device model
	 */
	void refreshParameterValues(IDeviceModel deviceModel);

	/**
	 * Sets the parameter to the given parameter value.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param parameter
	 *            the parameter to set the value
	 * @param value
	 *            the new value
	 * @param <T>
	 *            the java class accoring to the value, which is set. This is used to identify the type of the
	 *            parameterValue, in case of a {@code HexString} the class {@code String} is used to identify
	 *            {@code HexString} and {@code short[]} to identify {@code BinaryValue}
	 * @throws IllegalArgumentException
	 *             - if given parameter or value is NULL
	 */
	<T> void setParameterValue(IDeviceModel deviceModel, IParameterValue parameter, T value);

	/**
	 * Executes the operation. Throws a ClassCastException if the operation is not an instance of
	 * {@code WrappedRequest}.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operation
	 *            the wrapped operation, the describing parameters
	 * @param controller
	 *            the {@link ITaskController} that is used to monitor the current action and pass external requirements
	 *            to this method. If an parameter is invalid, {@link IllegalArgumentException} is thrown.
	 * @return the result of the operation execution, never null
	 * @throws DeviceException
	 *             if some error occurs while creation the response, reason and status byte should be set
	 */
	IDeviceOperationResult executeOperation(IDeviceModel deviceModel, EnumDeviceOperation operation,
			ITaskController controller) throws DeviceException;

	/**
	 * Executes the operation. Throws a ClassCastException if the operation is not an instance of
	 * {@code WrappedRequest}.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operation
	 *            the wrapped operation, the describing parameters
	 * @param controller
	 *            the {@link ITaskController} that is used to monitor the current action and pass external requirements
	 *            to this method. If an parameter is invalid, {@link IllegalArgumentException} is thrown.
	 * @return the result of the operation execution, never null
	 * @throws DeviceException
	 *             if some error occurs while creation the response, reason and status byte should be set
	 */
	IDeviceOperationResult executeOperation(IDeviceModel deviceModel, EnumDeviceDefaultOperation operation,
			ITaskController controller) throws DeviceException;

	/**
	 * Returns whether a operation should be executable for the user group.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operation
	 *            the operation to test for
	 * @return {@code true} if the user group contains the necessary access right to execute the operation
	 */
	boolean isOperationExecutionPermitted(IDeviceModel deviceModel, EnumDeviceDefaultOperation operation);

	/**
	 * Returns whether a operation should be executable for the user group.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operation
	 *            the operation to test for
	 * @return {@code true} if the user group contains the necessary access right to execute the operation
	 */
	boolean isOperationExecutionPermitted(IDeviceModel deviceModel, EnumDeviceOperation operation);

	/**
	 * Finds the operation with the same class as the given instance.
	 * <p>
	 * Note: this method is deprecated, because it contains coincidentally a reference to the EDC model, which is
	 * forbidden. This flaw is hard to find, so we had to deprecate this method.
	 * 
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operation
	 *            class of operation to look for
	 * @param <O>
	 *            the type of the operation
	 * @return corresponding instance from this list or NULL if none found correspondingly
	 */
	@Deprecated
	<O extends IDeviceOperation> O findOperationInstance(IDeviceModel deviceModel, Class<O> operation);

	/**
	 * Finds the operation with the same class as the given instance.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param operationName
	 *            The name of operation to look for
	 * @return corresponding instance from this list or NULL if none found correspondingly
	 * 
	 */
	@Deprecated
	IDeviceOperation findOperationInstance(IDeviceModel deviceModel, String operationName);

	/**
	 * Returns the parameters of the current selection that violate to its corresponding constraints.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @return List of parameters, that have problems.
	 */
	List<IParameterValue> findInvalidParameters(IDeviceModel deviceModel);

	/**
	 * Resets currently set context selection, which changes ...
	 * <ul>
	 * <li>to top level parameter set definitions</li>
	 * <li>to outer most parameter group definitions</li>
	 * </ul>
	 * Therefore we have the state of newly initialized device but without recreating it.
	 * <p>
	 * Note: The context is always the context parameter set:the group of the Context-Operation with higher user group
	 * than the current group, which has a selection in the mask and the group of the Context-Operation with lowest user
	 * group, which has no selection in the mask.
	 * 
	 * @param deviceModel
	 *            the device model
	 */
	void resetChanges(IDeviceModel deviceModel);

	/**
	 * Gets the ram range names in the given <code>XMLDataModel</code>.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @return a list of all ram range names, never <code>null</code>.
	 */
	List<String> getRamRangeNames(IDeviceModel deviceModel);

	/**
	 * Gets the user roles that are allowed to read the given RAM range of the current model.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param ramName
	 *            name of the RAM range
	 * @return list of user roles; {@code null} if the RAM range is not known
	 */
	List<EnumUserRole> getRamRangeRolesReading(IDeviceModel deviceModel, String ramName);

	/**
	 * Gets the user roles that are allowed to write to the given RAM range of the current model.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param ramName
	 *            name of the RAM range
	 * @return list of user roles; {@code null} if the RAM range is not known
	 */
	List<EnumUserRole> getRamRangeRolesWriting(IDeviceModel deviceModel, String ramName);

	/**
	 * Returns the start and end of the RAM range.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param ramName
	 *            the name of the RAM range
	 * @return a {@code Pair} containing in the first term the start, in the second the end. {@code null} if the name is
	 *         not in scope
	 */
	Pair<Integer, Integer> getRamRangeBounds(final IDeviceModel deviceModel, final String ramName);

	/**
	 * Set the error status bit given by the {@link EnumInfoCode}. A {@code null} input sets the status to ok.
	 * <p>
	 * Inheritance exception:
	 * <ul>
	 * <li>{@code EnumInfoCode.ERROR_CODE_LIST_CORRUPT}: In case of EN-13757-3, do not forward this, because the status
	 * byte should inherit the values of the last telegram to ensure backward compatibility. In case of CLOUG this is no
	 * problem, as this case should be handled by all protocol adapters.
	 * <li>{@code EnumInfoCode.SCRBYTE_FORMAT_MISMATCH}: Do not reset status byte in this case because the
	 * scr byte will not be set in a scan result until a mbus status byte is masked on the given information code.
	 * </ul>
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param infoCode
	 *            the infoCode to set
	 */
	void setStatusByInfoCode(IDeviceModel deviceModel, byte[] infoCode);

	/**
	 * Set the corresponding error status bit given by the error flag of a BW. A meter acknowledge will set it to 0x00. A
	 * function return telegram by a slave on a maser request with additional status byte will set the corresponding bits
	 * given by the error flags.
	 * 
	 * @param deviceModel
	 *            the device model
	 * @param statusByte
	 *            The error status byte given by a WZ error telegram. 0x38 (ERROR flag with Transmission error,
	 *            Collision error and Framing error) does not have a defined value in EN 13757-3. So the generic bit 6 is
	 *            set instead.
	 */
	void setStatusByMBusStatusByte(IDeviceModel deviceModel, byte statusByte);

	/**
	 * Analog to {@code public void setStatusByMBusStatusByte(IDeviceModel deviceModel, byte statusByte);}
	 * 
	 * @param runtimeData
	 *            the runtimeData
	 * @param statusByte
	 *            The scr byte
	 */
	void setStatusByMBusStatusByte(IDeviceRuntimeData<?, ?> runtimeData, byte statusByte);

	/**
	 * Tests the scr byte 1 and scr byte 2 to set the corresponding error status bit according to specification of EN
	 * 13757-3.
	 * 
	 * @param deviceModel
	 *            the deviceModel
	 * @param scrBytes
	 *            the array, consisting of scr byte 1 and scr byte 2
	 */
	void setStatusByPriosBytes(IDeviceModel deviceModel, byte[] scrBytes);

	/**
	 * Sets the status bits regarding the scr byte already read.
	 * 
	 * @param deviceModel
	 *            the deviceModel
	 * @param scrByte
	 *            the scr byte
	 */
	void setStatusByScrBytes(IDeviceModel deviceModel, byte scrByte);

	/**
	 * Saves all RAM values, which are referenced by a parameter of this model from the beginning of the context with the
	 * lowest user group and no current selection in the corresponding parameter set.
	 * <p>
	 * Note: This method acts as Regenerate state → Store state.
	 * 
	 * @param deviceModel
	 *            the deviceModel
	 * @throws DeviceException
	 *             if there is a problem with the communication or device
	 */
	void saveReadoutRamState(IDeviceModel deviceModel) throws DeviceException;

	/**
	 * Gets the ui model operation. Note that devices without explicit general operation definitions in the EDC model
	 * returns {@code null}.
	 * 
	 * @param deviceModel
	 *            the deviceModel
	 * @param operation
	 *            the operation to get
	 * @return if the <code>GalleryDevice</code> is <code>Gallery2</code>-> {@code IDeviceOperation} else
	 *         <code>null</code>
	 */
	IDeviceOperation getOperation(IDeviceModel deviceModel, EnumDeviceDefaultOperation operation);
}
