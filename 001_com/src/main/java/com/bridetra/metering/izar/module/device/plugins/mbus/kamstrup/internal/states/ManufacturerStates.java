/*
 * Builds the status mapping used to interpret Kamstrup manufacturer-specific status flags. create
 * assembles one source named manufacturer_specific with four parallel flag definitions and a
 * validBitMask attribute. It wraps that source in a mapping under the manufacturer name and
 * returns a new StatusMappings on each call. A StatusMappingException during assembly is logged
 * and rethrown as the unchecked StatesInitException.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.states;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusMapping;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorStatusSources;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.Severity;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusAttributes;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import org.slf4j.LoggerFactory;

public class ManufacturerStates {
	
	private static String manufacturer = "kamstrup";
	private static final String initFailureMessage = "Kamstrup manufacturer device states cannot be initialized.";
	private static final String sourceName = "manufacturer_specific";
	
	/**
	 * Unchecked wrapper that always carries the fixed init failure message and keeps the original
	 * exception as its cause.
	 */
	static final class StatesInitException extends RuntimeException {
		private static final long serialVersionUID = -2633872432734964373L;

		StatesInitException(Throwable cause) {
			super(initFailureMessage, cause);
		}
	}
	
	/**
	 * Private constructor, because the class is used only through the static create.
	 */
	private ManufacturerStates() { }
	
	public static StatusMappings create() {
		StatusMappings statusMappingList = null;
		try {
			StatusSource statusFlagSource = new StatusSource(sourceName);
			// Each definition links a name and a hex value string to a severity and to the name of
			// an EnumErrorFlag constant.
			statusFlagSource.addParallelDefinition(new StatusDefinition("dry", "0x0100", Severity.MEDIUM, EnumErrorFlag.MINOR_HW.name()));
			statusFlagSource.addParallelDefinition(new StatusDefinition("reverse", "0x0200", Severity.MEDIUM, EnumErrorFlag.BACKFLOW.name()));
			statusFlagSource.addParallelDefinition(new StatusDefinition("leak", "0x0400", Severity.HIGH, EnumErrorFlag.LEAKAGE.name()));
			statusFlagSource.addParallelDefinition(new StatusDefinition("burst", "0x0800", Severity.HIGH, EnumErrorFlag.MAIN_HW.name()));
			StatusAttributes statusFlagAttribute = new StatusAttributes();
			statusFlagAttribute.setAttribute("validBitMask", "0x000F");
			statusFlagSource.setInterpretationInformation(statusFlagAttribute);
			
			SensorStatusSources statusSources = new SensorStatusSources(manufacturer);
			statusSources.addStatusSource(statusFlagSource);
			
			statusMappingList = new StatusMappings();
			SensorStatusMapping statesMapping = new SensorStatusMapping(manufacturer);
			statesMapping.addStatusSource(statusFlagSource);
			
			statusMappingList.addSensorStatusMapping(statesMapping);
		} catch (StatusMappings.StatusMappingException e) {
			LoggerFactory.getLogger(ManufacturerStates.class).error(initFailureMessage, e);
			throw new StatesInitException(e);
		}
		return statusMappingList;
	}
}
