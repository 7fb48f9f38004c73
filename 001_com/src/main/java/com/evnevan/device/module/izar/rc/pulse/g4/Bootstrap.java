/*
 * When the device model is loaded, creates one helper object per class and registers it under that
 * class. This makes the telegram creators, parser, change detector, VT calculator, error-state
 * mapper and ASCII helper available for injection into the module's annotated code.
 */
package com.evnevan.device.module.izar.rc.pulse.g4;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.AbstractBootstrap;
import com.evnevan.device.module.common.g4.FullErrorStateMapper;
import com.evnevan.device.module.common.rc.pulse.VtCalculator;
import com.evnevan.device.module.common.utils.AsciiHelper;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadLogTelegramCreator;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramCreator;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramParser;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationChangeDetector;
import com.evnevan.device.module.izar.rc.pulse.g4.util.WriteOperationTelegramCreator;

public final class Bootstrap extends AbstractBootstrap{
	  @Override
	  public final void onModelLoaded(final IDeviceModel model) {
		    registerInjectionObjects(WriteOperationChangeDetector.class
		        ,new WriteOperationChangeDetector());
		    // The write telegram creator is the only helper built with the model's device runtime
		    // data; all the others take no arguments.
		    registerInjectionObjects(WriteOperationTelegramCreator.class
		        ,new WriteOperationTelegramCreator(model.getDeviceRuntimeData()));
		    registerInjectionObjects(ReadOperationTelegramCreator.class, new ReadOperationTelegramCreator());
		    registerInjectionObjects(ReadOperationTelegramParser.class, new ReadOperationTelegramParser());
		    registerInjectionObjects(ReadLogTelegramCreator.class, new ReadLogTelegramCreator());
		    registerInjectionObjects(VtCalculator.class, new VtCalculator());
		    

		    // Bootstrap does not override registerInjectionObjects, so these super calls reach the
		    // same inherited method as the calls above.
		    super.registerInjectionObjects(FullErrorStateMapper.class, new FullErrorStateMapper());
		    super.registerInjectionObjects(AsciiHelper.class, new AsciiHelper());
		  }
	}
