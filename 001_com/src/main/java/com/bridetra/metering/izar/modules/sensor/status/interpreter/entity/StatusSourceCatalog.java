/*
 * Builds a fixed, in-memory catalogue of status sources for five status code types and looks them
 * up by type string and source name. The class initializer calls one builder per type. Each
 * builder creates StatusSource objects and fills them with parallel or exclusive StatusDefinition
 * entries, each holding a name, a hex code string, a Severity and an error flag name. Some
 * builders also attach a validBitMask attribute, and each wraps its sources in a
 * SensorStatusSources group named after the type. The groups are kept in static final fields that
 * findSource, the only public entry point, reads. The rs232 group reuses the source built for
 * default_mbus_error_report, so the builders must run in the order the initializer uses.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.entity;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;

/**
 * Externe Statusquellen-Kataloge.<br>
 *
 * <p>
 *       <b>Katalog für alle Status-Pruefer</b>
 *       Folgende Ebenen sind dabei vorgesehen:
 *       <i>Statuscode-Typ</i>:
 *             Eine Zeichenkette zur Bezeichnung des Statuscode-Typs (z.B. 'rs232')
 *       <i>Statusquelle</i>:
 *             Quelle, aus der der Status gebildet wird
 *       <i>Statusdefinitionen</i>:
 *             Parallele und exklusive Statuscode-Vorgaben
 *       <i>Einzelstatus</i>:
 *             Liste der bekannten Einzelstatus mit zugehoerigen Status-Codes und Severity (z. B. 'power_down' mit Severity HIGH)
 *  </p>
 */
@SuppressWarnings("PMD.MethodCount")
public final class StatusSourceCatalog {

    /**
     * Each group is created once during class initialization and never reassigned. Its constructor
     * argument ("izar", "scr", "default_mbus_error_report", "rs232", "ehz_alarmframe") matches the
     * case label under which findSource reads it.
     */
    private static final SensorStatusSources izarGroup;
    private static final SensorStatusSources scrGroup;
    private static final SensorStatusSources defaultMbusErrorReportGroup;
    private static final SensorStatusSources rs232Group;
    private static final SensorStatusSources ehzAlarmFrameGroup;

    /*
     * static initializer
     * default_mbus_error_report muss vor rs232 gebaut werden, da rs232 dessen Quelle uebernimmt
     */
    static {
        izarGroup = buildIzarGroup();
        scrGroup = buildScrGroup();
        defaultMbusErrorReportGroup = buildDefaultMbusErrorReportGroup();
        // If buildRs232Group ran before the previous line, defaultMbusErrorReportGroup would still
        // be null. The getStatusSource call inside the builder would then throw a
        // NullPointerException, and the class would fail to load with an
        // ExceptionInInitializerError.
        rs232Group = buildRs232Group();
        ehzAlarmFrameGroup = buildEhzAlarmFrameGroup();
    }

    /* private constructor for utility-only class */
    private StatusSourceCatalog() {
        //do nothing
    }

    /**
     * Liefert die Statusquelle <tt>sourceName</tt> im Kontext des Statuscode-Typs
     * <tt>typeName</tt>.
     * @param typeName Name des Statuscode-Typs
     * @param sourceName Name der Statusquelle
     * @return die Statusquelle oder <tt>null</tt>, falls keine passende existiert
     */
    public static StatusSource findSource(String typeName, StatusSource.Name sourceName)
    {
        StatusSource ret;
        // This guard must stay in front of the switch, because switching on a null String throws a
        // NullPointerException. Rejecting a null sourceName here means the group lookups below
        // never receive one. An empty type name would reach the default branch anyway but is
        // caught here as well.
        if( typeName == null  || typeName.isEmpty() || sourceName == null)
        {
            //fail early
            ret =  null;
        }
        else
        {

            // Matching uses String equality, so type names are case-sensitive: "RS232" or " rs232"
            // reach the default branch and yield null. Each case delegates to exactly one group.
            // What happens for a source name the group does not contain is decided by
            // SensorStatusSources.getStatusSource.
            switch(typeName)
            {
                case "rs232":
                    //RS232-Geraete
                    ret = rs232Group.getStatusSource(sourceName);
                    break;
                case "izar":
                    ret = izarGroup.getStatusSource(sourceName);
                    break;
                case "scr":
                    ret = scrGroup.getStatusSource(sourceName);
                    break;
                case "ehz_alarmframe":
                    ret = ehzAlarmFrameGroup.getStatusSource(sourceName);
                    break;
                case "default_mbus_error_report":
                    ret = defaultMbusErrorReportGroup.getStatusSource(sourceName);
                    break;
                // Any type string without its own case, such as "mbus", ends here with null, the
                // same result as the invalid arguments rejected above.
                default:
                    ret = null;
            }
        }
        return ret;
    }

    /**
     * The izar group holds a single PRIOS_FRAME source with ten parallel definitions, each using
     * one distinct bit of a 16-bit code, so several can be set in one status word at once. For
     * example, 0x8021 has the bits of izar_is_leak (0x8000), izar_overflow (0x0020) and
     * izar_was_manip_mec (0x0001) set. Bits 0x1000 to 0x0100 and 0x0010 carry no definition, and
     * no validBitMask attribute is attached to this source.
     */
    private static SensorStatusSources buildIzarGroup()
    {
        StatusSource izarSource = new StatusSource(StatusSource.Name.PRIOS_FRAME.getValue());

        //Definiere die existierenden Status-Einzelwerte mit Code
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_is_leak"
                        , "0x8000"
                        , Severity.HIGH
                        , EnumErrorFlag.LEAKAGE.name()));
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_was_leak"
                        , "0x4000"
                        , Severity.MEDIUM
                        , EnumErrorFlag.LEAKAGE_HIST.name()));
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_blocked"
                        , "0x2000"
                        , Severity.HIGH
                        , EnumErrorFlag.BLOCKED.name()));
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_backflow"
                        , "0x0080"
                        , Severity.HIGH
                        , EnumErrorFlag.BACKFLOW.name()));
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_underflow"
                        , "0x0040"
                        , Severity.HIGH
                        , EnumErrorFlag.UNDERFLOW.name()));
        // In the four manipulation entries below, 0x0008 and 0x0002 both map to MANIPULATION with
        // HIGH severity, and 0x0004 and 0x0001 both map to MANIPULATION_HIST with MEDIUM. An error
        // flag name therefore does not identify which bit it came from; only the definition name
        // does.
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_overflow"
                        , "0x0020"
                        , Severity.HIGH
                        , EnumErrorFlag.OVERFLOW.name()));
        // manipulation_electronic_live
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_is_manip_ele"
                        , "0x0008"
                        , Severity.HIGH
                        , EnumErrorFlag.MANIPULATION.name()));
        // manipulation_electronic_lastperiod
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_was_manip_ele"
                        , "0x0004"
                        , Severity.MEDIUM
                        , EnumErrorFlag.MANIPULATION_HIST.name()));
        // manipulation_mechanic_live
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_is_manip_mec"
                        , "0x0002"
                        , Severity.HIGH
                        , EnumErrorFlag.MANIPULATION.name()));
        // manipulation_mechanic_lastperiod
        izarSource.addParallelDefinition(
                new StatusDefinition(
                        "izar_was_manip_mec"
                        , "0x0001"
                        , Severity.MEDIUM
                        , EnumErrorFlag.MANIPULATION_HIST.name()));

        SensorStatusSources sources = new SensorStatusSources("izar");
        sources.addStatusSource(izarSource);

        return sources;
    }

    /**
     * The scr group's six definitions are exclusive, and their codes are multiples of 0x20 from
     * 0x00 to 0xA0, so they are values of the top three bits of a byte rather than separate flags.
     * For example, 0x60 has the bits of 0x20 and 0x40 both set, yet it is defined as
     * mbus_protocol, not as no_answer plus communication_timeout.
     */
    private static SensorStatusSources buildScrGroup()
    {
        StatusSource scrSource = new StatusSource(StatusSource.Name.PRIOS_SCR_FRAME.getValue());

        //Definiere die existierenden Status-Einzelwerte mit Code
        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "no_error"
                        , "0x00"
                        , Severity.LOW
                        , EnumErrorFlag.UNKNOWN.name()));
        // The no_error entry at 0x00 is the only Severity.LOW definition in the whole catalogue.
        // Every scr code from here on is HIGH and maps to COMMUNICATION.
        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "no_answer"
                        , "0x20"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));
        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "communication_timeout"
                        , "0x40"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));
        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "mbus_protocol"
                        , "0x60"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));
        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "protocol_err2"
                        , "0x80"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));

        scrSource.addExclusiveDefinition(
                new StatusDefinition(
                        "protocol_err3"
                        , "0xA0"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));

        // A validBitMask of 0xE0 (binary 1110 0000) covers exactly the bits used by all six codes.
        // For example, 0xA0 is 1010 0000 and 0x60 is 0110 0000, while 0x00 has no bits set, so the
        // low five bits lie outside every definition.
        StatusAttributes Attribs = new StatusAttributes();
        Attribs.setAttribute("validBitMask", "0xE0");
        scrSource.setInterpretationInformation(Attribs);

        SensorStatusSources sources = new SensorStatusSources("scr");
        sources.addStatusSource(scrSource);

        return sources;
    }

    /**
     * Every entry in the M-Bus error report source is exclusive, and its validBitMask of 0xFF
     * spans all eight bits of a byte. Hand-written definitions cover 0x00 to 0x09, 0x11 to 0x16,
     * 0x20 to 0x22 and 0xF0. The loops fill the reserved and manufacturer-specific ranges with
     * generic entries whose names repeat, so names are not unique within this source.
     */
    @SuppressWarnings("PMD.ExcessiveMethodLength")

    private static SensorStatusSources buildDefaultMbusErrorReportGroup()
    {

        StatusSource defaultMbusErrorReportSource = new StatusSource(StatusSource.Name.MBUS_ERROR_REPORT.getValue());

        StatusAttributes Attribs = new StatusAttributes();
        Attribs.setAttribute("validBitMask", "0xFF");
        defaultMbusErrorReportSource.setInterpretationInformation(Attribs);

        //Definiere die existierenden Status-Einzelwerte mit Code

        //gleiche Wertebereiche mit "Reserved"
        for(int i=10;i<=15;i++)
        {
            // Each iteration adds one RESERVED entry. String.format("0x%02X", i) gives two
            // upper-case hex digits, so i = 10 yields "0x0A" and i = 15 yields "0x0F", the same
            // spelling as the hand-written codes below.
            defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RESERVED"
                    , String.format("0x%02X", i)
                    , Severity.HIGH
                    , EnumErrorFlag.UNKNOWN.name()));
        }
        // Values 23 to 31 become "0x17" to "0x1F", nine RESERVED entries.
        for(int i=23;i<=31;i++)
        {
            defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RESERVED"
                    , String.format("0x%02X", i)
                    , Severity.HIGH
                    , EnumErrorFlag.UNKNOWN.name()));
        }
        // Values 35 to 239 become "0x23" to "0xEF", 205 RESERVED entries and the bulk of this
        // source.
        for(int i=35;i<=239;i++)
        {
            defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RESERVED"
                    , String.format("0x%02X", i)
                    , Severity.HIGH
                    , EnumErrorFlag.UNKNOWN.name()));
        }
        //Reservierte d.h: Manufacturer Specific
        for(int i=241;i<=255;i++)
        {
            // Values 241 to 255 give "0xF1" to "0xFF", fifteen MANUFACTURER_SPECIFIC entries. 0xF0
            // (240) falls outside this loop and is defined separately as DYNAMIC_APPLICATION_ERROR
            // at the end.
            defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("MANUFACTURER_SPECIFIC"
                    , String.format("0x%02X", i)
                    , Severity.HIGH
                    , EnumErrorFlag.UNKNOWN.name()));
        }

        // All hand-written codes share Severity.HIGH, but their flags vary between UNKNOWN,
        // COMMUNICATION and APPLICATION_ERROR. Within this source, only the flag distinguishes the
        // kind of error.
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("UNSPECIFIC_ERROR"
                , "0x00"
                , Severity.HIGH
                , EnumErrorFlag.UNKNOWN.name()));
        // CI_FIELD_ERROR
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("CI_FIELD_ERROR"
                , "0x01"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        // Buffer Overflow
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("BUFFER_OVERFLOW"
                , "0x02"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RECORD_OVERFLOW"
                , "0x03"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RECORD_ERROR"
                , "0x04"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("DIFE_ERROR"
                , "0x05"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("VIFE_ERROR"
                , "0x06"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        // 0x07 is a single RESERVED code inside the explicit block and is not covered by any loop,
        // so it is written out like the named codes around it.
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("RESERVED"
                , "0x07"
                , Severity.HIGH
                , EnumErrorFlag.UNKNOWN.name()));
        // APPLICATION_BUSY is the first code mapped to APPLICATION_ERROR; DATA_ERROR,
        // ROUTING_RELAYING_ERROR and ACCESS_VIOLATION (0x12 to 0x14) share that flag.
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("APPLICATION_BUSY"
                , "0x08"
                , Severity.HIGH
                , EnumErrorFlag.APPLICATION_ERROR.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("CREDIT_OVERFLOW"
                , "0x09"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));

        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("NO_FUNCTION"
                , "0x11"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("DATA_ERROR"
                , "0x12"
                , Severity.HIGH
                , EnumErrorFlag.APPLICATION_ERROR.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("ROUTING_RELAYING_ERROR"
                , "0x13"
                , Severity.HIGH
                , EnumErrorFlag.APPLICATION_ERROR.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("ACCESS_VIOLATION"
                , "0x14"
                , Severity.HIGH
                , EnumErrorFlag.APPLICATION_ERROR.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("PARAMETER_ERROR"
                , "0x15"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("SIZE_ERROR"
                , "0x16"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));

        // RESERVED
        // 17h-1Fh Reserved for subcomponents           Subcomponent error
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("SECURITY_ERROR"
                , "0x20"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));

        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("SECURITY_MECHANISM_NOT_SUPPORTED"
                , "0x21"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("INADEQUATE_SECURITY_METHOD"
                , "0x22"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));

        // RESERVED
        // 23h-EFh Reserved -
        // F1h-FFh Manufacturer specific error

        defaultMbusErrorReportSource.addExclusiveDefinition(new StatusDefinition("DYNAMIC_APPLICATION_ERROR"
                , "0xF0"
                , Severity.HIGH
                , EnumErrorFlag.UNKNOWN.name()));



        // The source is registered under "default_mbus_error_report". The rs232 builder later asks
        // this group for the same source by its MBUS_ERROR_REPORT name.
        SensorStatusSources sources = new SensorStatusSources("default_mbus_error_report");
        sources.addStatusSource(defaultMbusErrorReportSource);

        return sources;
    }

    /**
     * The rs232 group has four sources. The real-data and error-flag sources receive the very same
     * four StatusDefinition objects created here: two parallel (power_down 0x0004,
     * any_application_error 0x0002) and two exclusive (mbus_protocol 0x0050, no_answer 0x0030).
     * The exclusive codes are combined values rather than single bits; for example, 0x0030 is
     * 0x0020 plus 0x0010.
     */
    private static SensorStatusSources buildRs232Group()
    {
        StatusDefinition powerDown;
        StatusDefinition anyApplicationError;
        StatusDefinition mbusProtocol;
        StatusDefinition noAnswer;;

        powerDown = new StatusDefinition("power_down"
                , "0x0004", Severity.HIGH
                , EnumErrorFlag.BATTERY.name());
        anyApplicationError = new StatusDefinition("any_application_error"
                , "0x0002"
                , Severity.HIGH
                , EnumErrorFlag.UNKNOWN.name());
        mbusProtocol = new StatusDefinition("mbus_protocol"
                , "0x0050"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name());
        noAnswer = new StatusDefinition("no_answer"
                , "0x0030"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name());

        StatusSource rs232RealDataSource = new StatusSource(StatusSource.Name.REAL_DATA_ERROR_REPORT_FRAME_STATUS.getValue());
        rs232RealDataSource.addParallelDefinition(powerDown);
        rs232RealDataSource.addParallelDefinition(anyApplicationError);
        rs232RealDataSource.addExclusiveDefinition(mbusProtocol);
        rs232RealDataSource.addExclusiveDefinition(noAnswer);

        // This source is filled with the same object references as the real-data source above, not
        // copies, so both sources hold one shared instance per definition.
        StatusSource rs232MbusErrorFlagsSource = new StatusSource(StatusSource.Name.MBUS_ERROR_FLAGS.getValue());
        rs232MbusErrorFlagsSource.addParallelDefinition(powerDown);
        rs232MbusErrorFlagsSource.addParallelDefinition(anyApplicationError);
        rs232MbusErrorFlagsSource.addExclusiveDefinition(mbusProtocol);
        rs232MbusErrorFlagsSource.addExclusiveDefinition(noAnswer);


        // The status byte source defines the same names, flags and values as the two sources
        // above, but uses newly built objects and writes the codes as byte values (0x04 instead of
        // 0x0004). It is the only one of the three own rs232 sources that gets a validBitMask, set
        // to 0xFF.
        StatusSource rs232MbusStatusByteSource = new StatusSource(StatusSource.Name.MBUS_STATUS_BYTE.getValue());

        //Definiere die existierenden Status-Einzelwerte mit Code
        rs232MbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "power_down"
                        , "0x04"
                        , Severity.HIGH
                        , EnumErrorFlag.BATTERY.name()));
        rs232MbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "any_application_error"
                        , "0x02"
                        , Severity.HIGH
                        , EnumErrorFlag.UNKNOWN.name()));
        rs232MbusStatusByteSource.addExclusiveDefinition(
                new StatusDefinition(
                        "mbus_protocol"
                        , "0x50"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));
        rs232MbusStatusByteSource.addExclusiveDefinition(
                new StatusDefinition(
                        "no_answer"
                        , "0x30"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name()));

        StatusAttributes attributes = new StatusAttributes();
        attributes.setAttribute("validBitMask", "0xFF");
        rs232MbusStatusByteSource.setInterpretationInformation(attributes);

        // Besides its three own sources, the group receives the source that
        // defaultMbusErrorReportGroup hands out for the MBUS_ERROR_REPORT name rather than
        // building its own. This step depends on that field already being set by the static
        // initializer.
        SensorStatusSources sources = new SensorStatusSources("rs232");
        sources.addStatusSource(rs232RealDataSource);
        sources.addStatusSource(rs232MbusErrorFlagsSource);
        sources.addStatusSource(rs232MbusStatusByteSource);
        //noch den default_mbus_error_report holen!
        sources.addStatusSource(defaultMbusErrorReportGroup.getStatusSource(StatusSource.Name.MBUS_ERROR_REPORT.getValue()));

        return sources;
    }

    /**
     * The ehz alarm-frame group has two sources with the same eight parallel definitions, one per
     * bit from 0x01 to 0x80, so a full byte of flags is covered. The status byte source writes the
     * codes as byte values and gets a validBitMask of 0xFF. The real-data source writes them as
     * 16-bit codes and has no attribute. Unlike rs232, each source here builds its own definition
     * objects.
     */
    private static SensorStatusSources buildEhzAlarmFrameGroup()
    {
        StatusSource ehzMbusStatusByteSource = new StatusSource(StatusSource.Name.MBUS_STATUS_BYTE.getValue());

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "obis_mismatch"
                        , "0x01"
                        , Severity.HIGH
                        , EnumErrorFlag.MINOR_SW.name() ));

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "communication_timeout"
                        , "0x02"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name() ));

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "no_answer"
                        , "0x04"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name() ));

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "power_down"
                        , "0x08"
                        , Severity.HIGH
                        , EnumErrorFlag.BATTERY.name() ));

        // Bits 0x10, 0x20 and 0x40 are three separate definitions that all carry the name
        // protocol_err2. Within this source the name alone does not tell which bit was set; only
        // the code does.
        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "protocol_err2"
                        , "0x10"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name() ));

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "protocol_err2"
                        , "0x20"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name() ));

        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "protocol_err2"
                        , "0x40"
                        , Severity.HIGH
                        , EnumErrorFlag.COMMUNICATION.name() ));

        // MAIN_HW appears only for this top bit, here and in the matching real-data definition
        // below.
        ehzMbusStatusByteSource.addParallelDefinition(
                new StatusDefinition(
                        "e_meter_error"
                        , "0x80"
                        , Severity.HIGH
                        , EnumErrorFlag.MAIN_HW.name() ));



        StatusAttributes attributes = new StatusAttributes();
        attributes.setAttribute("validBitMask", "0xFF");
        ehzMbusStatusByteSource.setInterpretationInformation(attributes);


        StatusSource ehzRealDataSource = new StatusSource(StatusSource.Name.REAL_DATA_ERROR_REPORT_FRAME_STATUS.getValue());
        //Definiere die existierenden Status-Einzelwerte mit Code
        ehzRealDataSource.addParallelDefinition(
                new StatusDefinition(
                        "obis_mismatch"
                        , "0x0001"
                        , Severity.HIGH
                        , EnumErrorFlag.MINOR_SW.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "communication_timeout"
                , "0x0002"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "no_answer"
                , "0x0004"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "power_down"
                , "0x0008"
                , Severity.HIGH
                , EnumErrorFlag.BATTERY.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "protocol_err2"
                , "0x0010"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "protocol_err2"
                , "0x0020"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "protocol_err2"
                , "0x0040"
                , Severity.HIGH
                , EnumErrorFlag.COMMUNICATION.name()));
        ehzRealDataSource.addParallelDefinition(new StatusDefinition(
                "e_meter_error"
                , "0x0080"
                , Severity.HIGH
                , EnumErrorFlag.MAIN_HW.name()));

        // The group takes the status byte source first and the real-data source second. findSource
        // reaches either one through the "ehz_alarmframe" type name together with the matching
        // StatusSource.Name.
        SensorStatusSources sources = new SensorStatusSources("ehz_alarmframe");
        sources.addStatusSource(ehzMbusStatusByteSource);
        sources.addStatusSource(ehzRealDataSource);

        return sources;

    }
}
