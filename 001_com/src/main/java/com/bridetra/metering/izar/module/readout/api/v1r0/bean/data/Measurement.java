/*
 * Collects the data values of one readout together with an optional time point and its precision.
 * Each added value is kept twice: in insertion order in a list, which iteration and toString use,
 * and grouped by id in a map sorted by id, which the lookups use. addMeasurement and
 * removeMeasurement keep the two in step. The id is read from the value's semantic when it is
 * added, so a value's semantic should not change while it is in the measurement.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.data;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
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

@ApiBeanMarker
public class Measurement<S extends ISemanticValue> implements Iterable<AbstractMeasurementData<S>> {


	/**
	 * removeMeasurement drops a list once its last value is removed, so lookups do not find empty
	 * groups.
	 */
	private final Map<String, List<AbstractMeasurementData<S>>> measurementMap =
	        new TreeMap<String, List<AbstractMeasurementData<S>>>();

	

	private final List<AbstractMeasurementData<S>> measurementVals =
	        new LinkedList<AbstractMeasurementData<S>>();

	
	
	private DateTimePoint timePoint;

	/**
	 * Starts as DATE_TIME; setTimePoint switches it to DATE when the time part is invalid.
	 */
	private EnumTsPrecision tsPrecision = EnumTsPrecision.DATE_TIME;
	
	/**
	 * Starts at 0 and only increaseDateCounter changes it.
	 */
	private int dateCounter;
	
	
	
	
	

	/**
	 * A null value is ignored. Values with the same id are appended to one list, so duplicates are
	 * kept and getMeasurement returns the first one added.
	 */
	public final void addMeasurement(final AbstractMeasurementData<? extends S> data) {
		if (data == null) {
			return;
		}

		measurementVals.add((AbstractMeasurementData<S>)data);

		String id;
		if ((id = data.getId()) != null) {
			List<AbstractMeasurementData<S>> semanticfelder;
			if ((semanticfelder = measurementMap.get(id)) == null) {
				(semanticfelder = new LinkedList<AbstractMeasurementData<S>>()).add((AbstractMeasurementData<S>)data);
				measurementMap.put(id, semanticfelder);
			}
			else {
				semanticfelder.add((AbstractMeasurementData<S>)data);
			}
		}
	}

	public final void removeMeasurement(final AbstractMeasurementData<S> data) {
		if (data == null) {
			return;
		}
		
		// List.remove removes only the first element equal to data, both here and in the group
		// list.
		measurementVals.remove(data);

		String id;
		List<AbstractMeasurementData<S>> semanticfelder;
		// The id is read again here, so if the semantic changed after adding, a different group is
		// searched and the old entry stays in the map.
		if ((id = data.getId()) != null &&
		        (semanticfelder = measurementMap.get(id)) != null) {

		    if (semanticfelder.isEmpty()) {
		        return;
		    }
		    
		    semanticfelder.remove(data);
		    
		    if (semanticfelder.isEmpty()) {
		        measurementMap.remove(id);
		    }
		}
	}
    
	

    @Deprecated
	public List<AbstractMeasurementData<S>> getAllMeasurement() {
        final List<AbstractMeasurementData<S>> liste =
                new ArrayList<AbstractMeasurementData<S>>();
		
       for (final List<AbstractMeasurementData<S>> semantischeListe : measurementMap.values()) {
           liste.addAll(semantischeListe);
       }
       
       return liste;
	}

    public int getDateCounter() {
        return dateCounter;
    }
	
    public final AbstractMeasurementData<S> getMeasurement(final String uid) {
    	final List<AbstractMeasurementData<S>> msasurementListe;
    	if ((msasurementListe = measurementMap.get(uid)) == null) {
    		return null;
    	}
    	
    	// Returns the first value added under this uid, or null when there is none.
    	return msasurementListe.get(0);
    }
    
	public int getMeasurementCount() {
	    return measurementVals.size();
	}
    
    
	/**
	 * Returns a copy of the ids in sorted order, so changing it does not touch the map.
	 */
	public final Collection<String> getMeasurementIds() {
	    final Collection<String> uidCollection = new ArrayList<String>();
	    
	    uidCollection.addAll(measurementMap.keySet());
	    
	    return uidCollection;
	}
	
    /**
     * Returns the internal list itself, so changes by the caller alter the map; gives null when
     * the id is absent.
     */
    public final List<AbstractMeasurementData<S>> getMeasurements(final String systemSemantic) {
    	return measurementMap.get(systemSemantic);
    }	
	
	
	

	public DateTimePoint getTimePoint() {
		return timePoint;
	}

    /**
     * The time is marked invalid, so the overload below sets the precision to DATE.
     */
    public final void setTimePoint(final DatePoint date) {
        setTimePoint(new DateTimePoint(date, TimePoint.createInvalid()));
	}

	public final void setTimePoint(final DateTimePoint datetime) {
	    this.timePoint = datetime;
	    
	    // datetime must not be null, since its time is read. A valid time leaves the precision as
	    // it is, so an earlier DATE precision is kept.
	    if (datetime.getTime().isInvalid()) {
	        this.tsPrecision = EnumTsPrecision.DATE;
	    }
	}
	
    public final EnumTsPrecision getTsPrecision() {
        return tsPrecision;
    }

	public final void setTsPrecision(final EnumTsPrecision precision) {
        this.tsPrecision = precision;
    }

	public void increaseDateCounter() {
	    this.dateCounter++;
	}
	
	@Override
	public Iterator<AbstractMeasurementData<S>> iterator() {
		return measurementVals.iterator();
	}
	

    /**
     * Sets both fields as given, without checking whether the time is valid.
     */
    public final void setTimePoint(final DateTimePoint timePoint,
            final EnumTsPrecision precision) {
        this.timePoint = timePoint;
        this.tsPrecision = precision;
    }
	
	@Override
	public String toString() {
		
		final StringBuilder str = new StringBuilder();

		if (timePoint != null) {
		    // Year, month and day are printed without padding, while hour, minute and second are
		    // padded to two digits, so 7 becomes "07".
		    if (tsPrecision == EnumTsPrecision.DATE) {
	            final DatePoint date = timePoint.getDate();
	            
                str.append("Date= ").append(date.getYear()).append('.')
                    .append(date.getMonth()).append('.')
                    .append(date.getDay()).append(", ");
		    }
		    else {
                final DatePoint date = timePoint.getDate();
                
                final TimePoint time = timePoint.getTime();

                str.append("Date/Time= ").append(date.getYear()).append('.')
                    .append(date.getMonth()).append('.')
                    .append(date.getDay())
                    .append(' ')
                    .append(String.format("%02d:%02d:%02d", 
                            Integer.valueOf(time.getHour()),
                            Integer.valueOf(time.getMinute()), 
                            Integer.valueOf(time.getSecond())))
                    .append(", ");
		    }
		}

		str.append("values=[");
		
		final Collection<String> liste = new LinkedList<String>();
		
        for (final AbstractMeasurementData<S> data : measurementVals) {
            liste.add(data.toString());
        }
		
        str.append(StringUtils.join(liste, ", "));
		str.append(']');
        return str.toString();
	}

	
	/**
	 * Uses the same layout as toString, but each entry goes on its own line and optId is put
	 * before the values line, before each entry and before the closing bracket; a null optId is
	 * written as "null".
	 */
	public String toStringHumanReadable(final String optId) {
        final StringBuilder str = new StringBuilder(100);

		if (timePoint != null) {
            if (tsPrecision == EnumTsPrecision.DATE) {
                final DatePoint date = timePoint.getDate();
                
                str.append("Date= ").append(date.getYear()).append('.')
                    .append(date.getMonth()).append('.')
                    .append(date.getDay())
                    .append(",\n");
            }
            else {
                final DatePoint date = timePoint.getDate();
                
                final TimePoint time = timePoint.getTime();

                str.append("Date/Time= ").append(date.getYear()).append('.')
                    .append(date.getMonth()).append('.')
                    .append(date.getDay())
                    .append(' ')
                    .append(String.format("%02d:%02d:%02d", 
                            Integer.valueOf(time.getHour()),
                            Integer.valueOf(time.getMinute()), 
                            Integer.valueOf(time.getSecond())))
                    .append(",\n");
            }
        }
		
		str.append(optId).append("values=[\n");
		
		final Collection<String> liste = new LinkedList<String>();
		
        for (final AbstractMeasurementData<S> data : measurementVals) {
            liste.add(optId + '\t' + data.toString());
        }
		
        str.append(StringUtils.join(liste, ",\n"));
		str.append("\n").append(optId).append("]\n");
        return str.toString();
	}
}
