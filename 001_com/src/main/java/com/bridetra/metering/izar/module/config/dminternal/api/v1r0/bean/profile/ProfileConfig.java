/*
 * Mutable settings for profile storage, as passed to the storage service through setConfig. They
 * hold an auto-deletion mode and value, a creation mode and a separator string. Each field starts
 * from a class-wide default. The getters and setters read and replace the fields without checks,
 * so a setter can store null.
 */
package com.bridetra.metering.izar.module.config.dminternal.api.v1r0.bean.profile;

public final class ProfileConfig
{

    private static String                                autoDeletionModeKey        = "autoDeletionMode";
    private static String                                creationModeKey            = "creationMode";
    private static String                                autoDeletionValueKey       = "autoDeletionValue";

    /**
     * These defaults are copied into each new instance's fields when it is constructed. Changing a
     * static default later would not alter instances that already exist.
     */
    private static EnumControlSnaphsotAutoDeletion       defaultAutoDeletion        = EnumControlSnaphsotAutoDeletion.OFF;
    private static EnumControlSnaphsotCreation           defaultCreation            = EnumControlSnaphsotCreation.EVERY_READOUT;
    private static Integer                               defaultAutoDeletionValue   = 400;
    private static String                                defaultSeparator           = ".";

    private EnumControlSnaphsotAutoDeletion              autoDeletion               = ProfileConfig.defaultAutoDeletion;

    private EnumControlSnaphsotCreation                  creation                   = ProfileConfig.defaultCreation;

    /**
     * This is a boxed Integer, so unlike a primitive it can be set to null, and callers that unbox
     * it must handle that case.
     */
    private Integer                                      autoDeletionValue = ProfileConfig.defaultAutoDeletionValue;
    
    /**
     * The separator defaults to a single dot.
     */
    private String separator = defaultSeparator;
   
    public EnumControlSnaphsotAutoDeletion getAutoDeletion()
    {
        return this.autoDeletion;
    }

    public void setAutoDeletion(EnumControlSnaphsotAutoDeletion autoDeletion)
    {
        this.autoDeletion = autoDeletion;
    }

    public EnumControlSnaphsotCreation getCreation()
    {
        return this.creation;
    }

    public void setCreation(EnumControlSnaphsotCreation creation)
    {
        this.creation = creation;
    }

    public Integer getAutoDeletionValue()
    {
        return this.autoDeletionValue;
    }

    public void setAutoDeletionValue(Integer autoDeletionValue)
    {
        this.autoDeletionValue = autoDeletionValue;
    }

    public String getSeparator()
    {
        return this.separator;
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

}
