package com.torreren.bayprocessor.slee.meascounters;

import java.util.Iterator;

/**
 * 
 * This class is responsible to manage the relations between Measurement Sets and
 * Measurement Counters. Each set has one or many counters associated to it and each 
 * counter may be part of one or many sets. 
 * This class keeps the info of the relations between them.
 *
 */
class SetCounterAssocMgr extends AssocMgr {

	public SetCounterAssocMgr(){
		super();
	}
	
	/**
	 * This method associates a counter to a set 
	 * @param set
	 * @param counter
	 */
	public void register(MeasSet set, MeasCounter counter) {
		super.register(set, counter);
		// Runs after super.register, so if building this message throws, the association is
		// already in place.
		System.out.println("Associated set " + set.id + " with counter " + counter.getEntity().getEntityId() + "." + counter.getId());
	}
	
	/**
	 * This method removes the association between counter and set.
	 * @param set
	 * @param counter
	 */
	public void deregister(MeasSet set, MeasCounter counter) {
		super.deregister(set, counter);
		// Runs after super.deregister, so if building this message throws, the association is
		// already gone.
		System.out.println("Removed association of set " + set.id + " with counter " + counter.getEntity().getEntityId() + "." + counter.getId());
	}
	
	/**
	 * This method removes all the Counters associated with set passed through.
	 * @param set Set from where all counters association should be removed
	 */
	public void removeAllAssociationsForSet(MeasSet set) {
		// Sets are the A side of the base manager and counters the B side.
		super.removeAllEntriesForA(set);
	}

	/**
	 * This method removes all the Measurement Set associated with counter passed.
	 * @param counter MeasCounter to be de-registered from all sets that it belongs.
	 */
	public void removeAllAssociationsForCounter(MeasCounter counter) {
		super.removeAllEntriesForB(counter);
	}

	/**
	 * This method returns all the counters associated with the set passed through
	 * @param set MeasSet from where counters are needed
	 * @return Iterator containing the MeasCounters associated with set passed through.
	 */
	public Iterator getAllCounters(MeasSet set) {
		// The raw Iterator yields the counters registered against this set.
		return super.getAllEntriesForA(set);
	}
	
	/**
	 * This method returns all the Measurement Sets associated with counter passed through.
	 * @param counter MeasurementCounter 
	 * @return Iterator containing all the measurement sets associated with counter
	 */
	public Iterator getAllSets(MeasCounter counter) {
		// Yields the sets this counter was registered with, from the B side.
		return super.getAllEntriesForB(counter);
	}

}
