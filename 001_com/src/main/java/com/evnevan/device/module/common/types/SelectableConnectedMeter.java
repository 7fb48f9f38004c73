/*
 * Builds a selectable meter profile from a text resource. create derives an ID, a profile ID and a
 * profile name from the file name. The constructor then reads the stream line by line, sending '#'
 * lines to parseDefinitionLine, which fills the scalar fields, and ':' lines to
 * parseProgrammingLine, which fills ramValues. Numeric fields start at Integer.MIN_VALUE and keep
 * it when absent or unparseable. Equality, hashing and ordering go by the profile name.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class SelectableConnectedMeter extends AbstractSelectionKey implements Comparable<SelectableConnectedMeter>{
    private static final Logger LOG = LoggerFactory.getLogger(SelectableConnectedMeter.class);

    private static final char FILE_SEP_CHAR = '/';

    private static final String SEP_CHAR = "|";

    /**
     * Integer.MIN_VALUE marks a value that no definition line set; stringToInt returns the same
     * value for empty or non-numeric text, so both cases look alike.
     */
    private int deviceType = Integer.MIN_VALUE;

    private int dateFormat = Integer.MIN_VALUE;

    private int timeFormat = Integer.MIN_VALUE;

    private String kamProgID = "";

    private int zveiPeriod = Integer.MIN_VALUE;

    private int rfPeriod = Integer.MIN_VALUE;

    private int realDataType = Integer.MIN_VALUE;

    private int ehzMode = Integer.MIN_VALUE;

    private String serialNumber = "";

    private String meterCount = "";

    private String meterUnit = "";

    private int deviceID = Integer.MIN_VALUE;

    private int deviceProfileID = Integer.MIN_VALUE;

    private String deviceProfileName = "";

    /**
     * Stays null until the first ':' line is parsed.
     */
    private Map<String, String> ramValues;

    /**
     * Returns null when the name or content does not fit the expected format, after logging the
     * IOException; the stream is not closed here and stays with the caller. Example:
     * meters/012_Foo.txt gives deviceID 0 from the first character, deviceProfileID 12 from the
     * first three, and profile name Foo.
     */
    public static SelectableConnectedMeter create(final InputStream inputStream, final String fullName) {
        SelectableConnectedMeter ret = null;
        try {
            String fileName = fullName.substring(fullName.lastIndexOf(FILE_SEP_CHAR)+ 1);
            final int deviceID = stringToInt(fileName.substring(0, 1));
            final int deviceProfileID = stringToInt(fileName.substring(0,3));
            fileName = fileName.substring(3);
            // Index of the last dot in the text after the required underscore, so the extension is
            // cut off; a fourth character other than '_' raises IOException.
            final int lastUnderscoreIndex = requestChar(fileName, '_').lastIndexOf('.');
            final String deviceProfileName = requestChar(fileName, '_').substring(0, lastUnderscoreIndex);

            ret = new SelectableConnectedMeter(inputStream, deviceProfileName,  deviceID, deviceProfileID);
        } catch (final IOException e) {
            SelectableConnectedMeter.LOG.error(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Empty lines are skipped, '/' lines are ignored, and any other first character aborts the
     * whole parse with IOException; a later '#' line overwrites fields set by an earlier one.
     */
    private SelectableConnectedMeter(final InputStream inputStream, final String deviceProfileName, final int deviceID, final int deviceProfileID) throws IOException{
        super(SelectableConnectedMeter.class.getSimpleName(), deviceProfileName);
        this.deviceProfileID = deviceProfileID;
        this.deviceID = deviceID;
        this.deviceProfileName = deviceProfileName;
        final InputStreamReader reader = new InputStreamReader(inputStream);
        final BufferedReader bufferedReader = new BufferedReader(reader);

        String line = bufferedReader.readLine();
        while(line != null){
            if(! StringUtils.isEmpty(line)){
                final char c = line.charAt(0);

                switch(c){
                case '#':
                    parseDefinitionLine(line);
                    break;
                case ':':
                    parseProgrammingLine(line);
                    break;
                case '/':
                    break;
                default:
                    throw new IOException(new StringBuilder().append("File contains unknown start sign: ").append(c).toString());
                }
            }
            line = bufferedReader.readLine();
        }
    }


    /**
     * Parses a '|'-separated line that must begin with #| and end with a separator, e.g.
     * #|10|1|2|5-10|0|123|4|m3| gives deviceType 10, dateFormat 1, timeFormat 2, zveiPeriod 5,
     * rfPeriod 10, ehzMode 0, serialNumber 123, meterCount 4 and meterUnit m3.
     */
    private void parseDefinitionLine(final String lineIn) throws IOException{
        String remaining = requestChar(lineIn, '#');
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value = readUntilNext(remaining, SEP_CHAR);
        this.deviceType = stringToInt(value);

        // removeUntilNext keeps the separator, so each field step ends with requestChar to consume
        // it before the next field.
        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value2 = readUntilNext(remaining, SEP_CHAR);
        this.dateFormat = stringToInt(value2);

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value3 = readUntilNext(remaining, SEP_CHAR);
        this.timeFormat = stringToInt(value3);

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        // The fourth field depends on deviceType: types 7 and 8 store it as kamProgID, and type 10
        // splits it at the hyphen into zveiPeriod and rfPeriod. For other types it is not
        // consumed, so it must be empty or the following requestChar throws.
        if((this.deviceType == 7) || (this.deviceType == 8)){
            final String value4 = readUntilNext(remaining, SEP_CHAR);
            this.kamProgID = value4;

            remaining = removeUntilNext(remaining, SEP_CHAR);
        }else if(this.deviceType == 10){
            final String value4 = readUntilNext(remaining, SEP_CHAR);
            if(! value4.equals("")){
                final int hyphenIndex = value4.indexOf('-');
                final String zveiString = value4.substring(0, hyphenIndex);
                this.zveiPeriod = stringToInt(zveiString);
                final String rfString = value4.substring(hyphenIndex+1);
                this.rfPeriod = stringToInt(rfString);

                remaining = removeUntilNext(remaining, SEP_CHAR);
            }
        }

        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        // The fifth field becomes realDataType for types 7 and 8 and ehzMode for type 10; for
        // other types it is skipped without being read.
        if((this.deviceType == 7) || (this.deviceType == 8)){
            final String value5 = readUntilNext(remaining, SEP_CHAR);
            this.realDataType = stringToInt(value5);
        }else if(this.deviceType == 10){
            final String value5 = readUntilNext(remaining, SEP_CHAR);
            this.ehzMode = stringToInt(value5);
        }

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value6 = readUntilNext(remaining, SEP_CHAR);
        this.serialNumber = value6;

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value7 = readUntilNext(remaining, SEP_CHAR);
        this.meterCount = value7;

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

        final String value8 = readUntilNext(remaining, SEP_CHAR);
        this.meterUnit = value8;

        remaining = removeUntilNext(remaining, SEP_CHAR);
        remaining = requestChar(remaining, SEP_CHAR.charAt(0));

    }

    /**
     * Eight characters after the colon form the key and the rest is the value, which is stored
     * only if HexString accepts it. Example: :0A0B0C0D1122 stores key 0D0C0B0A with value 1122,
     * and a repeated key overwrites the earlier value.
     */
    private void parseProgrammingLine(final String lineIn) throws IOException {
        if(this.ramValues == null){
            this.ramValues = new HashMap<String, String>(4);
        }

        String remaining = lineIn;

        remaining = requestChar(remaining, ':');

        // key is built from the first four bytes in reversed order
        final StringBuilder builder = new StringBuilder();
        builder.append(remaining.substring(6, 8));
        builder.append(remaining.substring(4, 6));
        builder.append(remaining.substring(2, 4));
        builder.append(remaining.substring(0, 2));

        final String key = builder.toString();

        remaining = remaining.substring(8);

        // An empty value skips the loop and stores nothing; the loop only repeats after an MM
        // marker has been trimmed.
        while(! StringUtils.isEmpty(remaining)){
            try{
                // Called only to validate the text; the parsed bytes are discarded and the
                // original text is stored.
                HexString.getByteArray(remaining);
                this.ramValues.put(key, remaining);
                break;
            } catch (final HexStringException e) {
                // Rejected values containing UU or KK are dropped silently. Otherwise one
                // containing MM loses its last two characters and is retried, so 1122MM becomes
                // 1122, and anything else is logged with line breaks shown as <\n> and dropped.
                if(remaining.indexOf("UU") == -1 && remaining.indexOf("KK") == -1){
                    if(remaining.indexOf("MM") != -1){
                        remaining = remaining.substring(0, remaining.length()-2);
                        continue;
                    }else{
                        LOG.info("Ignored: {}", StringUtils.replaceAll(remaining, "(\r)?\n", "<\\n>"));
                    }
                }
                break;
            }
        }
    }


    /**
     * Checks that the line starts with c and returns the rest, raising IOException naming the
     * expected and found characters otherwise.
     */
    private static String requestChar(final String line, final char c) throws IOException{
        final char requestChar = line.charAt(0);
        if(requestChar != c){
            throw new IOException(new StringBuilder().append("Wrong letter: expected ").append(c).append(", was ").append(requestChar).toString());
        }
        return line.substring(1);
    }

    private String readUntilNext(final String line, final String sepCar){
        return line.substring(0, line.indexOf(sepCar));
    }

    private String removeUntilNext(final String line, final String sepCar){
        return line.substring(line.indexOf(sepCar));
    }

    /**
     * Parses a decimal int; empty input returns Integer.MIN_VALUE silently, while non-numeric
     * input is logged and also returns Integer.MIN_VALUE.
     */
    private static int stringToInt(final String str){
        if(StringUtils.isNotEmpty(str)){
            try{
                return Integer.parseInt(str);
            } catch(final NumberFormatException e){
                LOG.error(e.getMessage(), e);
            }
        }
        return Integer.MIN_VALUE;
    }


    @Override
    public String toString() {
        // Profile ID then name, e.g. 12_Foo; leading zeros from the file name are lost because the
        // ID was parsed as an int.
        final StringBuilder builder = new StringBuilder();
        builder.append(getDeviceProfileID()).append('_').append(getDeviceProfileName());
        return builder.toString();
    }


    /**
     * Combines the superclass hash with deviceProfileName only, matching equals, so parsed fields
     * and ramValues do not affect the hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.deviceProfileName == null) ? 0 : this.deviceProfileName.hashCode());
        return result;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Superclass equality is checked first, then the exact class and the profile name, so
        // meters with equal names but different file contents count as equal.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SelectableConnectedMeter other = (SelectableConnectedMeter) obj;
        if (this.deviceProfileName == null) {
            if (other.deviceProfileName != null) {
                return false;
            }
        }else
            if (!this.deviceProfileName.equals(other.deviceProfileName)) {
                return false;
            }
        return true;
    }


    /**
     * Orders by profile name only; a null argument sorts before this instance by returning 1.
     */
    @Override
    public int compareTo(final SelectableConnectedMeter other) {
        if(other == null){
            return 1;
        }
        return getDeviceProfileName().compareTo(other.getDeviceProfileName());
    }

    public int getDeviceType() {
        return this.deviceType;
    }



    public int getDateFormat() {
        return this.dateFormat;
    }



    public int getTimeFormat() {
        return this.timeFormat;
    }



    public String getKamProgID() {
        return this.kamProgID;
    }



    public int getZveiPeriod() {
        return this.zveiPeriod;
    }



    public int getRfPeriod() {
        return this.rfPeriod;
    }



    public int getRealDataType() {
        return this.realDataType;
    }



    public int getEhzMode() {
        return this.ehzMode;
    }



    public String getSerialNumber() {
        return this.serialNumber;
    }



    public String getMeterCount() {
        return this.meterCount;
    }



    public String getMeterUnit() {
        return this.meterUnit;
    }



    public int getDeviceID() {
        return this.deviceID;
    }

    public int getDeviceProfileID() {
        return this.deviceProfileID;
    }

    public String getDeviceProfileName() {
        return this.deviceProfileName;
    }

    public Map<String, String> getRamValues() {
        return this.ramValues;
    }


}
