package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

/**
 * This interface has to be implemented by every parameter.
 *
 */
public interface IParameter 
{
  /**
   * Returns the parameter group name of this parameter.
   * @return the parameter group name of this parameter.
   */
  public String getGroupName();
  
  /**
   * Returns the name of this parameter.
   * @return the name of this parameter.
   */
  public String getName();
}
