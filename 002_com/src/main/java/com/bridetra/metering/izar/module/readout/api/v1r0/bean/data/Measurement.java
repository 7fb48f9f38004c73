package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a set of so called 'measurements' which are values to be retrieved via a specific
 * interface (eg. wmbus radio).
 *
 * @param <S>
 *            Any (subclass of) {@link ISemanticValue} that represents the generic semantic type of
 *            the measurement.
 */
public class Measurement<S extends ISemanticValue> implements Iterable<AbstractMeasurementData<S>>
{
	/**
	 * Stays null until a setTimePoint call. The string methods then print only the values.
	 */
	private DateTimePoint timePoint;
	private EnumTsPrecision tsPrecision = EnumTsPrecision.DATE_TIME;
	/**
	 * The TreeMap sorts IDs in natural string order, so getMeasurementIds and getAllMeasurement
	 * come back sorted by ID. IDs must not be null, because a naturally ordered TreeMap rejects
	 * null keys, also on lookup.
	 */
	private final Map<String, List<AbstractMeasurementData<S>>> measurementMap;
	/**
	 * Keeps insertion order across all IDs. The iterator and the string methods use this order.
	 */
	private final List<AbstractMeasurementData<S>> measurementVals;
	/**
	 * Starts at 0 and changes only through increaseDateCounter.
	 */
	private int dateCounter;

	// Methods --------------------------------------------------------
	public Measurement()
	{
		this.measurementMap = new TreeMap<String, List<AbstractMeasurementData<S>>>();
		this.measurementVals = new LinkedList<AbstractMeasurementData<S>>();
	}

	/**
	 * A null entry is ignored. Every other entry goes into both the flat list and its ID's list,
	 * so the count matches the sum of all per-ID lists. A repeated ID appends to the existing
	 * list.
	 */
	public final void addMeasurement( final AbstractMeasurementData<S> measurementData )
	{
		if(measurementData != null)
		{
			this.measurementVals.add( measurementData );

			final String id = measurementData.getId();
			List<AbstractMeasurementData<S>> entries = this.measurementMap.get( id );
			if(entries == null)
			{
				entries = new LinkedList<AbstractMeasurementData<S>>();
				entries.add( measurementData );
				this.measurementMap.put( id, entries );
			}
			else
			{
				entries.add( measurementData );
			}
		}
	}

	/**
	 * Gets/returns all measurement entries with all their identifier (IDs).<br>
	 * Note: This method has been marked as deprecated. Use {@link #iterator()} or other methods
	 * instead.
	 *
	 * @return Returns a flat list of all measurement data entries, grouped by their identifiers.<br>
	 *         An empty but never <code>null</code> list is returned if there are no entries.
	 */
	@Deprecated
	public List<AbstractMeasurementData<S>> getAllMeasurement()
	{
		// The result is grouped by sorted ID, with insertion order inside each ID. This can differ
		// from iterator order.
		final List<AbstractMeasurementData<S>> rval = new ArrayList<AbstractMeasurementData<S>>();
		for( final List<AbstractMeasurementData<S>> maps : this.measurementMap.values() )
		{
			rval.addAll( maps );
		}
		return rval;
	}

	public int getDateCounter()
	{
		return this.dateCounter;
	}

	/**
	 * Gets/returns the first measurement (data only) entry identified by the given ID (string).
	 * Please note that there can be several entries with the same ID. See
	 * {@link #getMeasurements(String)} if you want to get all entries related to the given ID.
	 *
	 * @param idMeasurement
	 *            The identifier of the measurement data.
	 * @return The first added measurement data entry or <code>null</code> if there is no entry's ID
	 *         matching exactly the given identifier.
	 */
	public final AbstractMeasurementData<S> getMeasurement( final String idMeasurement )
	{
		AbstractMeasurementData<S> rval = null;
		final List<AbstractMeasurementData<S>> entry = this.measurementMap.get( idMeasurement );

		if(entry == null)
		{
			rval = null;
		}
		else
		{
			// A per-ID list is only created together with its first entry, so it is never empty
			// and index 0 is always present.
			rval = entry.get( 0 );
		}
		return rval;
	}

	/**
	 * @return Returns the number of measurement data entries in total.
	 */
	public int getMeasurementCount()
	{
		return this.measurementVals.size();
	}

	/**
	 * Gets/returns all identifiers used.
	 *
	 * @return Returns a collection containing all identifier (ID) strings. Please note that a new
	 *         collection instance is returned with every call of this method.
	 */
	public final Collection<String> getMeasurementIds()
	{
		return new ArrayList<String>( this.measurementMap.keySet() );
	}

	/**
	 * Gets/returns all measurement entries related to the given identifier which is related via
	 * {@link AbstractMeasurementData#getId()}.
	 *
	 * @param idMeasurement
	 *            The identifier of the related measurement entries.
	 * @return Returns the list of all found measurement entries or <code>null</code> if there are
	 *         none.
	 *
	 */
	public final List<AbstractMeasurementData<S>> getMeasurements( final String idMeasurement )
	{
		// The map's own list is returned, not a copy. Entries added to it bypass the flat list and
		// getMeasurementCount.
		return this.measurementMap.get( idMeasurement );
	}

	public DateTimePoint getTimePoint()
	{
		return this.timePoint;
	}

	/**
	 * Gets/returns the specific timeStamp precision set. By default this is
	 * {@link EnumTsPrecision#DATE_TIME} unless {@link #setTimePoint(DateTimePoint, EnumTsPrecision)}
	 * has been used.<br>
	 * However, if {@link #setTimePoint(DatePoint)} has been used, an invalid time point will force
	 * the returned value to {@link EnumTsPrecision#DATE} as well.
	 *
	 * @return Returns the applying {@link EnumTsPrecision}.
	 */
	public final EnumTsPrecision getTsPrecision()
	{
		return this.tsPrecision;
	}

	public void increaseDateCounter()
	{
		this.dateCounter += 1;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<AbstractMeasurementData<S>> iterator()
	{
		// Removing through this iterator affects only the flat list. The entry stays reachable by
		// ID.
		return this.measurementVals.iterator();
	}

	public final void setTimePoint( final DatePoint date )
	{
		// The time is marked invalid, so the overload below switches the precision to DATE.
		this.setTimePoint( new DateTimePoint( date, TimePoint.createInvalid() ) );
	}

	public final void setTimePoint( final DateTimePoint timePoint )
	{
		this.timePoint = timePoint;

		// A valid time leaves the previous precision unchanged; it is not reset to DATE_TIME. A
		// null argument throws NullPointerException here, after the field is already set.
		if(timePoint.getTime().isInvalid())
		{
			this.setTsPrecision( EnumTsPrecision.DATE );
		}
	}

	/**
	 * Takes the precision as given, even when the time part is invalid.
	 */
	public final void setTimePoint( final DateTimePoint timePoint, EnumTsPrecision tsPrecision )
	{
		this.timePoint = timePoint;
		this.setTsPrecision( tsPrecision );
	}

	/**
	 * Sets the desired timeStamp precision manually.<br>
	 * This might be interesting if you have created the {@link DateTimePoint} object based on a
	 * date-only timestamp.
	 *
	 * @param tsPrecision
	 *            The desired {@link EnumTsPrecision}.
	 */
	public final void setTsPrecision( final EnumTsPrecision tsPrecision )
	{
		this.tsPrecision = tsPrecision;
	}

	@Override
	public String toString()
	{
		final StringBuilder sBuilder = new StringBuilder();

		if(this.timePoint != null)
		{
			// With DATE precision the time is never formatted, so an invalid time is not printed.
			// Month and day are not zero-padded, while the time uses two digits per field.
			if(this.tsPrecision == EnumTsPrecision.DATE)
			{
				final DatePoint date = this.timePoint.getDate();
				sBuilder.append( "Date= " ).append( date.getYear() ).append( '.' ).append( date.getMonth() )
						.append( '.' ).append( date.getDay() ).append( ", " );
			}
			else
			{
				final DatePoint date = this.timePoint.getDate();
				final TimePoint time = this.timePoint.getTime();
				sBuilder.append( "Date/Time= " ).append( date.getYear() ).append( '.' )
						.append( date.getMonth() ).append( '.' ).append( date.getDay() ).append( ' ' )
						.append( String.format( "%02d:%02d:%02d", time.getHour(), time.getMinute(),
								time.getSecond() ) )
						.append( ", " );
			}
		}

		sBuilder.append( "values=[" );
		final Collection<String> valueList = new LinkedList<String>();
		for( final AbstractMeasurementData<S> value : this.measurementVals )
		{
			valueList.add( value.toString() );
		}
		sBuilder.append( StringUtils.join( valueList, ", " ) );
		sBuilder.append( ']' );

		return sBuilder.toString();
	}

	/**
	 * Gets/returns a more detailed (pretty printed) string representation of the instance.
	 *
	 * @param indent
	 *            The indentation string to be prepended to the values block and to every single
	 *            value of the measurement element.
	 * @return details of the instance as string
	 */
	public String toStringHumanReadable( final String indent )
	{
		// 100 is only the initial capacity; the builder grows as needed.
		final StringBuilder sBuilder = new StringBuilder( 100 );

		if(this.timePoint != null)
		{
			if(this.tsPrecision == EnumTsPrecision.DATE)
			{
				final DatePoint date = this.timePoint.getDate();
				sBuilder.append( "Date= " ).append( date.getYear() ).append( '.' ).append( date.getMonth() )
						.append( '.' ).append( date.getDay() ).append( ",\n" );
			}
			else
			{
				final DatePoint date = this.timePoint.getDate();
				final TimePoint time = this.timePoint.getTime();
				sBuilder.append( "Date/Time= " ).append( date.getYear() ).append( '.' )
						.append( date.getMonth() ).append( '.' ).append( date.getDay() ).append( ' ' )
						.append( String.format( "%02d:%02d:%02d", time.getHour(), time.getMinute(),
								time.getSecond() ) )
						.append( ",\n" );
			}
		}

		// The indent applies to the values block and each value line, but not to the date line.
		sBuilder.append( indent ).append( "values=[\n" );
		final Collection<String> valueList = new LinkedList<String>();
		for( final AbstractMeasurementData<S> value : this.measurementVals )
		{
			valueList.add( indent + '\t' + value.toString() );
		}
		sBuilder.append( StringUtils.join( valueList, ",\n" ) );
		sBuilder.append( "\n" ).append( indent ).append( "]\n" );

		return sBuilder.toString();
	}

}
