package com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescLora;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import javax.measure.Unit;

/**
 * API is used to get more Unit information 
 * of the specific device with respect to specific dimension.
 * 
 *
 */
@MarkerTag
public interface ILoraMetaDataProvider extends IInterpretCallable
{
    /**
     * Passed to getUnit to choose which measured quantity the returned unit information describes.
     */
    public enum Dimension
    {
        INDEX,
        AMBIENT_TEMPERATURE,
        MEDIUM_TEMPERATURE,
        MIN_MEDIUM_TEMPERATURE,
        MAX_FLOW_RATE,
        MIN_FLOW_RATE,
        MAX_FLOW_RATE_PER_DAY,
        MIN_FLOW_RATE_PER_DAY,
        ALARM_DATA 
    }

    /**
     * Result of getUnit and getUnitAlarmData: a numeric code, a measurement unit and an optional
     * enum description.
     */
    public class UnitInfo
    {
        private int        code;
        private Unit< ? >  unit;

        private SemanticValueMBus.EnumDescription enumDescription;
        
        /**
         * string tokens to get format information for izar stella meter models.
         */
        private static String IZAR_STELLA_EXPONENT    = "IzarStellaExponent";
        private static String IZAR_STELLA_UNIT_FLOW   = "IzarStellaUnitFlow";
        private static String IZAR_STELLA_UNIT_VOLUME = "IzarStellaUnitVolume";
        private static String IZAR_STELLA_UNIT_TEMP   = "IzarStellaUnitTemp";

        private static String MDC_TOKEN = "mdcToken";

        /**
         * Private, so only code inside this interface can call it; enumDescription stays null.
         */
        private UnitInfo( int code, Unit< ? > unit )
        {
            this.code = code;
            this.unit = unit;
        }
        
        /**
         * The only constructor that sets enumDescription.
         */
        public UnitInfo( int code, Unit< ? > unit, SemanticValueMBus.EnumDescription enumDescription )
        {
            this.code = code;
            this.unit = unit;
            this.enumDescription = enumDescription;
        }

        public final int getCode()
        {
            return code;
        }

        /**
         * Returns the unit given at construction; null for instances built with the no-argument
         * constructor.
         */
        public final Unit< ? > getUnit2()
        {
            return unit;
        }

        /**
         * Null unless the three-argument constructor received a non-null description.
         */
        public final SemanticValueMBus.EnumDescription getEnumDescription()
        {
            return enumDescription;
        }

        /**
         * Leaves code at 0 and both unit and enumDescription null, so callers must handle null
         * getters.
         */
        public UnitInfo()
        {
        }

    }

    /**
     * get the device specific unit information for the given dimension.
     */
    public abstract < F extends AbstractFrameDescLora > UnitInfo getUnit( AbstractReadingData < F, ISemanticValue > reading, Dimension dimension );
    /**
     * get the device specific alarm data unit information for lora.
     * 
     * @param alarmCode the alarm code.
     * @param reading data block to identify which unit information should be used
     * @return the unit information
     */
    public < F extends AbstractFrameDescLora > UnitInfo getUnitAlarmData( long alarmCode, AbstractReadingData< F, ISemanticValue > reading );
 

}
