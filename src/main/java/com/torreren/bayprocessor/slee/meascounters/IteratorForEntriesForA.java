/*
 * Walks the chain that AssocMgr.getAllEntriesForA starts at the head entry for one a, following
 * nextEntryForA and returning each entry's b, so it yields everything associated with that a.
 */
package com.torreren.bayprocessor.slee.meascounters;

import java.util.Iterator;

class IteratorForEntriesForA implements Iterator
{
	private AssocEntry currEntry = null;

	public
	IteratorForEntriesForA(AssocEntry first)
	{
		currEntry = first;
	}

	@Override
	public
	boolean hasNext()
	{
		return (currEntry != null);
	}

	@Override
	public
	Object next()
	{
		Object retVal = currEntry.b;
		currEntry = currEntry.nextEntryForA;
		return retVal;
	}

	@Override
	public
	void remove()
	throws UnsupportedOperationException
	{
		throw new UnsupportedOperationException();
	}
}
