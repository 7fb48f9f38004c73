/*
 * Lists parsing levels, each flagged by whether it stops at the header, and finds a level from its
 * name or its ordinal.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines up to which level parsing shall be applied (i.e. up to which "layer") if there is an
 * alternative interpretation possible.
 */
public enum EnumParsingLevel
{
	FULL_CIPHERED( false ),
	FULL_CLEARTEXT( false ),
	HEAD_ONLY( true ),
	HEAD_NOKEY( true );

	/**
	 * Filled once in the static block and keyed by name(), so an unknown or null code makes
	 * getFromCode return null.
	 */
	private final static Map<String, EnumParsingLevel> LOOKUP_CODE = new HashMap<String, EnumParsingLevel>();
	static
	{
		for( final EnumParsingLevel choItem : EnumParsingLevel.values() )
		{
			LOOKUP_CODE.put( choItem.name(), choItem );
		}
	}

	// Attributes --------------------------------------------------------------
	private final boolean head;

	private EnumParsingLevel( boolean head )
	{
		this.head = head;
	}

	public static EnumParsingLevel getFromCode( final String choCode )
	{
		return LOOKUP_CODE.get( choCode );
	}

	/**
	 * Falls back to FULL_CIPHERED when no ordinal matches, so 2 gives HEAD_ONLY but 4 or -1 give
	 * FULL_CIPHERED.
	 */
	public static EnumParsingLevel getFromOrdinal( final int choOrdinal )
	{
		EnumParsingLevel rval = FULL_CIPHERED;
		for( final EnumParsingLevel choItem : EnumParsingLevel.values() )
		{
			if(choItem.ordinal() == choOrdinal)
			{
				rval = choItem;
				break;
			}
		}
		return rval;
	}



	public final boolean isHead()
	{
		return this.head;
	}

}
