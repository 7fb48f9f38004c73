/*
 * Device plugin for LoRa readings whose device EUI begins with the one filter prefix it registers.
 * Each interpretation hook reads the EUI from the reading's frame description and looks up a
 * payload interpreter by the longest matching prefix of that EUI. The hook passes the reading to
 * that interpreter together with the default handler, or calls the default handler directly when
 * no prefix matches. Both lookup tables are built once in static initializers and wrapped as
 * unmodifiable. Head parsing leaves the reading unchanged.
 */
package com.bridetra.metering.izar.module.device.plugins.lora.elvaco;

import com.bridetra.metering.izar.module.device.plugins.lora.elvaco.impl.IPayloadInterpret;
import com.bridetra.metering.izar.module.device.plugins.lora.elvaco.impl.PayloadInterpretOmsApl;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.DeviceViewDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.ILoraDevicePluginSPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoraDevicePluginElvacoImpl implements ILoraDevicePluginSPI {


    /**
     * This list is returned from initialize as the plugin's filter set. It is unmodifiable, so
     * callers cannot add or remove filters.
     */
    private static final List<DeviceFilterLora> deviceFilters;

    static {
        LinkedList<DeviceFilterLora> filters = new LinkedList<DeviceFilterLora>();
        // Matches all Elvaco devices
        filters.add(new DeviceFilterLora("94193A"));

        deviceFilters = Collections.unmodifiableList(filters);
    }

    /**
     * The keys are EUI prefixes that findPayloadInterpreter looks up at lengths from 7 to 11
     * characters. A key of any other length can never be matched.
     */
    private static final Map<String, IPayloadInterpret> payloadInterpreters;

    static {
        HashMap<String, IPayloadInterpret> interpreters = new HashMap<String, IPayloadInterpret>();

        // This key has ten characters. For a uid that begins with these ten characters and
        // continues, length 11 finds nothing and length 10 returns this interpreter. A uid that
        // differs within its first ten characters matches nothing and falls back to the defaults.
        interpreters.put("94193A0103", PayloadInterpretOmsApl.INSTANCE);

        payloadInterpreters = Collections.unmodifiableMap(interpreters);
    }

    @Override
    public <F extends AbstractFrameDescLora> List<DeviceErrorDesc> interpretStatus(
            AbstractReadingData<F, ISemanticValue> reading,
            IDevicePluginSPI.IDefaultStatusInterpreter<AbstractFrameDescLora, ISemanticValue> defaultInterpreter,
            IInterpretCallable... callables) {
        List<DeviceErrorDesc> derrs;

        // Only the uid chooses the handler; the payload content plays no part in the choice.
        String uid = reading.getFrameDescription().getDevEui().getUid();
        IPayloadInterpret payloadInterpreter = findPayloadInterpreter(uid);
        // A null interpreter means no table prefix matched, so the default handler does all the
        // work. Otherwise the chosen interpreter also receives the default handler.
        if (payloadInterpreter == null) {
            derrs = defaultInterpreter.interpretStatus(reading, callables);
        }
        else {
            derrs = payloadInterpreter.interpretStatus(reading, defaultInterpreter, callables);
        }

        return derrs;
    }

    @Override
    public <F extends AbstractFrameDescLora> DeviceDesc interpretDeviceDesc(
            AbstractReadingData<F, ISemanticValue> reading,
            IDevicePluginSPI.IDefaultDeviceDescInterpreter<AbstractFrameDescLora, ISemanticValue> defaultInterpreter,
            IInterpretCallable... callables) {

        DeviceDesc devDesc;

        String uid = reading.getFrameDescription().getDevEui().getUid();
        IPayloadInterpret payloadInterpreter = findPayloadInterpreter(uid);
        if (payloadInterpreter == null) {
            devDesc = defaultInterpreter.interpretDeviceDesc(reading, callables);
        }
        else {
            devDesc = payloadInterpreter.interpretDeviceDesc(reading, defaultInterpreter, callables);
        }

        return devDesc;
    }

    @Override
    public <F extends AbstractFrameDescLora> DeviceViewDesc getViewDesc(
            AbstractReadingData<F, ISemanticValue> reading,
            IDevicePluginSPI.IDefaultViewDescGetter<AbstractFrameDescLora, ISemanticValue> defaultGetter,
            IInterpretCallable... callables) {

        DeviceViewDesc devViewDesc;

        String uid = reading.getFrameDescription().getDevEui().getUid();
        IPayloadInterpret payloadInterpreter = findPayloadInterpreter(uid);
        if (payloadInterpreter == null) {
            devViewDesc = defaultGetter.getViewDesc(reading, callables);
        }
        else {
            devViewDesc = payloadInterpreter.getViewDesc(reading, defaultGetter, callables);
        }

        return devViewDesc;
    }

    @Override
    public <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> interpretData(
            AbstractReadingData<F, ISemanticValue> reading, byte[] framebytes, int offset, IReadoutDecryptSPI decryptSPI,
            IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescLora, ISemanticValue> defaultInterpreter,
            IInterpretCallable... callable) {

        AbstractReadingData<F, ISemanticValue> result;

        // The framebytes and offset values are passed unchanged to whichever interpreter is
        // chosen.
        String uid = reading.getFrameDescription().getDevEui().getUid();
        IPayloadInterpret payloadInterpreter = findPayloadInterpreter(uid);
        if (payloadInterpreter == null) {
            result =
                defaultInterpreter.interpretData(reading, framebytes, offset, decryptSPI, callable);
        }
        else {
            result =
                payloadInterpreter.interpretData(reading, framebytes, offset, decryptSPI,
                    defaultInterpreter, callable);
        }

        return result;

    }

    @Override
    public <F extends AbstractFrameDescLora> AbstractReadingData<F, ISemanticValue> postHeadParsing(
            AbstractReadingData<F, ISemanticValue> reading, byte[] framebytes, int offset,
            IInterpretCallable... callables) {

        // Returns the same reading object without looking at framebytes, so head parsing adds
        // nothing for these devices.
        return reading;
    }

    @Override
    public List<DeviceFilterLora> initialize() {
        // Returns the shared unmodifiable list rather than a copy, so every call yields the same
        // instance.
        return deviceFilters;
    }

    /**
     * Tries prefixes from 11 characters down to 7 and returns the first hit, so a longer key wins
     * over a shorter one for the same uid. StringUtils.substring clamps the end index to the
     * string length and gives null for a null uid. So a uid shorter than 11 characters repeats its
     * whole string as the key, and a null key finds nothing. Returns null when no prefix matches.
     */
    private static IPayloadInterpret findPayloadInterpreter(String uid) {

        // determine the longest matching prefix of the uid
        for (int length = 11; length >= 7; length--) {
            String key = StringUtils.substring(uid, 0, length);
            IPayloadInterpret ip = payloadInterpreters.get(key);
            if (ip != null) {
                return ip;
            }
        }

        return null;
    }


}
