/*
 * Checks an event's value type, stores the event and triggers a cohort recalculation, keeping the
 * caller's match delegate in static state shared by all calls. All work happens in the static fire
 * method.
 */
package com.belrivia.atom.sdk.events;

import android.content.Context;

import com.google.android.gms.internal.ads.a_2;
import com.belrivia.atom.sdk.Atom;
import com.belrivia.atom.sdk.database.AtomDB;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

public final class EventAPI {

	/**
	 * Overwritten on every accepted fire call, so only the most recent delegate is held.
	 */
	private static WeakReference<ATOMEventMatchDelegate> delegate;
	private static final Logger LOGGER = Logger.getLogger(EventAPI.class.getName());

	//not meant to be instantiated
	private EventAPI(){
		
	}
	
	public static ATOMEventMatchDelegate getDelegate() {
		return null;
	}
	
	public static void fire(Event e, ATOMEventMatchDelegate dlg, Context c) throws EventError {		
		//is the value of an invalid type?
		if(!(e.getValue() instanceof Boolean || e.getValue() instanceof Float ||
		   e.getValue() instanceof Double || e.getValue() instanceof Integer ||
		   e.getValue() instanceof String)) {
			// A null value also ends here, since instanceof is false for null; a Long such as 5L
			// is rejected too.
			throw new EventError(1);
		} else {
			//only a weak reference is kept, so the delegate can still be garbage collected
			delegate = new WeakReference<ATOMEventMatchDelegate>(dlg);
			
			try {
				// If the insert throws, the cohort update below is skipped for this event.
				AtomDB.insertEvent(e);
				Atom.updateCalculatedCohorts(true, c);
			} catch (Exception err) {
				// Failures from either step go to a_2.p and are not rethrown, so callers only see
				// EventError for a bad value type.
				a_2.p(err, new StringBuilder("Error updating events. Error: "), "EventAPI");
			}
		}
	}
	
	/**
	 * This interface can be used to receive events whenever
	 * an Event matches one of the Cohorts
	 *
	 */
	public interface ATOMEventMatchDelegate {
		
		/**
		 * Called when an event matches the cohort
		 * @param cohort - the name of the cohort that matched
		 * @param value - the value that was matched
		 */
		public void matchedEvent(String cohort, Object value);
	}
}
