package com.bridetra.metering.izar.module.common.api.v1r0.bean;

/**
 * Interface number to decimal.
 * 
 * 
 */
public interface IDmNumber {


	/**
	 * @return numberValue
	 */
	double doubleValue();

	
	/**
	 * 
	 * 
	 * @return numberValue
	 */
	float floatValue();

	
	/**
	 * 
	 * 
	 * @return numberValue
	 */
	int intValue();
	
	
	/**
	 * 
	 * 
	 * @return numberValue
	 */
	long longValue();
	
	/**
	 * @return numberValue
	 */
	String toString(); 
	
	/**
	 * @return numberValue
	 */
	Double getValue();


	/**
	 * @return minDigits
	 */
	int getMinDigits();

	
	/**
	 * @return validDigits
	 */
	int getValidDigits();	
	
	/**
	 * Builds an IDmNumber holding the given number; it is declared on the instance rather than as
	 * a static factory.
	 */
	IDmNumber create(Number number);
}
