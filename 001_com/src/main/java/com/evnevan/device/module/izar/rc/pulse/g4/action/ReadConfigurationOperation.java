/*
 * Reads the device configuration in one session. fillRequestList builds eight read telegrams, and
 * readout exchanges two fixed preamble telegrams and then each request on the IrDA layer while
 * updating progress. parseReplies then hands the replies to the parser, which stores results in
 * the shared IRamData. Afterwards the context ownership number, when one was injected, and the
 * reversed error state are pushed into the device model. Replies are matched purely by position,
 * so the order in fillRequestList and in parseReplies must stay aligned.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.action;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceOperation;
import com.bridetra.metering.izar.module.internal.iface.device.iface.IDeviceServiceUtil;
import com.bridetra.metering.izar.module.internal.iface.device.identification.IDeviceRuntimeData;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.izar.rc.pulse.g4.context.ContextOwnershipNumber;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramCreator;
import com.evnevan.device.module.izar.rc.pulse.g4.util.ReadOperationTelegramParser;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReadConfigurationOperation implements IDeviceOperation {


    @Annotations.DeviceInject
    private IRamData ramData;
    
    @Annotations.DeviceInject
    private IDeviceModel deviceModel;
    
    @Annotations.DeviceInject
    private ContextOwnershipNumber contextOsn;
    
    @Annotations.DeviceInject
    private ReadOperationTelegramCreator telegramCreator;
    
    @Annotations.DeviceInject
    private ReadOperationTelegramParser telegramParser;
    
    @Annotations.DeviceInject
	private IDeviceServiceUtil deviceUtil;
    
    @Override
    public final void execute(ITaskController taskController) throws DeviceException {
        IDeviceRuntimeData runtimeData = deviceModel.getDeviceRuntimeData();
        IApplicationHygroupIrda applicationLayer = (IApplicationHygroupIrda) runtimeData.getApplicationLayer();
        List<HexString> requests = new ArrayList<HexString>();
        List<Object> replies = new ArrayList<Object>();
        fillRequestList(requests);
        try {
        	readout(requests, replies, applicationLayer ,taskController);
            parseReplies(replies);
            // contextOsn is optional; when it is absent, the runtime ownership number is left as
            // it was.
            if (contextOsn!=null){
            	String osn = contextOsn.getRawValue();
            	deviceModel.getDeviceRuntimeData().setDeviceOwnershipNumber(osn);
            }
            HexString errorStatusHexStr = ramData.getNewFullErrorState();
            // The error state bytes are reversed before being passed as the info code to
            // setStatusByInfoCode.
            errorStatusHexStr = HexString.getReverted(errorStatusHexStr);	    			
    		deviceUtil.setStatusByInfoCode(deviceModel, errorStatusHexStr.getByteArray());
        } catch (IOException e) {
        	throw new DeviceException(e);    
		} catch (IndexOutOfBoundsException e) {
        	throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR,e);
		} finally {
			// Marks the task done after success or after any exception.
			taskController.setDone();
		}
    }

    private void fillRequestList(List<HexString> requests) {
        // Every request is built with the same communication password taken from the runtime data.
        HexString communicationPassword = deviceModel.getDeviceRuntimeData().getCommunicationPassword();
    	requests.add(telegramCreator.prepareRfTransmissionSchemes(communicationPassword));
        requests.add(telegramCreator.prepareDateTime(communicationPassword));
        requests.add(telegramCreator.prepareLifetime(communicationPassword));
        requests.add(telegramCreator.prepareDueDate(communicationPassword));
        requests.add(telegramCreator.prepareOwnershipNumber(communicationPassword));
        requests.add(telegramCreator.preparePulseWeight(communicationPassword));
        requests.add(telegramCreator.prepareAlarms(communicationPassword));
        requests.add(telegramCreator.prepareFunctionsProfile(communicationPassword));
    }

    private void readout(List<HexString> requests, List<Object> replies, IApplicationHygroupIrda applicationLayer, ITaskController taskController) throws IOException, DeviceException {
    	taskController.setProgress(0.01);
        // Each of the n requests and the two preamble telegrams counts as one write step and one
        // read step, so the 0.98 span is cut into (n+2)*2 parts; with eight requests, part =
        // 0.98/20 = 0.049. Progress is set to 0.01 twice and then climbs by part per step. The
        // last value set is 0.01 + (2n+3)*part, which is 0.941 for eight requests, because the
        // final increment is never reported.
        double part = 0.98/((requests.size()+2)*2);
        HexString data = new HexString(EnumCommandConstant.STANDARD_REPLY.getHexValue());
		applicationLayer.write(data.getByteArray(), 80);
        taskController.setProgress(0.01); 
        double progress = 0.01 + part;
        // The first two entries in replies answer the fixed STANDARD_REPLY and COMMAND_REPLY
        // telegrams, and one entry per request follows, giving n+2 entries in all.
        Object result = applicationLayer.read();
        replies.add(TelegramChecker.checkTelegram(result));
        taskController.setProgress(progress);
        progress += part;
        data = new HexString(EnumCommandConstant.COMMAND_REPLY.getHexValue());
        applicationLayer.write(data.getByteArray(), 80);
        taskController.setProgress(progress);
        progress += part;
        result = applicationLayer.read();
        replies.add(TelegramChecker.checkTelegram(result));
        taskController.setProgress(progress);
        progress += part;
        for (HexString request : requests) {
            applicationLayer.write(request.getByteArray());
            taskController.setProgress(progress);
            progress += part;
            result = applicationLayer.read();
            taskController.setProgress(progress);
            progress += part;
            replies.add(TelegramChecker.checkTelegram(result));
        }
    }

    private void parseReplies(List<Object> replies) throws DeviceException {
        // Consumes replies by position: application reset, then command reply, then one per
        // request in fillRequestList order. A checkNext before a read turns a missing entry into
        // COMMUNICATION_DATA_ERROR instead of NoSuchElementException.
        Iterator<Object> it = replies.iterator();
        checkNext(it);
        telegramParser.readApplicationReset(ramData,it.next());
        checkNext(it);
        telegramParser.readCommandReply(it.next());
        checkNext(it);
        telegramParser.readRfTransmissionScheme(ramData, it.next());      
        telegramParser.readDateTime(ramData, it.next());
        checkNext(it);
        telegramParser.readLifetime(ramData, it.next());
        checkNext(it);
        telegramParser.readDueDate(ramData, it.next());
        checkNext(it);
        telegramParser.readOwnershipNumber(ramData,it.next());
        checkNext(it);
        telegramParser.readPulseWeight(ramData, it.next());
        checkNext(it);
        telegramParser.readAlarms(ramData, it.next());
        checkNext(it);
        telegramParser.readFunctionProfile(ramData, it.next());
    }

    private void checkNext(Iterator<Object> it) throws DeviceException {
        if(!it.hasNext()){
            throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR);
        }
    }

    /**
     * These setters let the collaborators be supplied without injection; deviceUtil has no setter
     * and relies on injection alone.
     */
    protected final void setRamData(IRamData ramData) {
        this.ramData = ramData;
    }

    protected final void setDeviceModel(IDeviceModel dModel) {
        this.deviceModel = dModel;
    }
    
	protected final void setContextOsn(ContextOwnershipNumber contextOsn) {
		this.contextOsn = contextOsn;
	}
	
	protected final void setTelegramCreator(ReadOperationTelegramCreator telegramCreator) {
		this.telegramCreator = telegramCreator;
	}

	protected final void setTelegramParser(ReadOperationTelegramParser telegramParser) {
		this.telegramParser = telegramParser;
	}
}
